#!/usr/bin/env bash
# Build and test EasyConfig Tool on a clean Debian machine, as root:
# installs and starts what the tests need (Xvfb for the window tests, MariaDB for the JDBC tests),
# creates the test database and user, then runs the Maven build with all tests.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v Xvfb >/dev/null || need+=(xvfb)
command -v mariadbd >/dev/null || need+=(mariadb-server)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

# virtual display :99
if [ ! -e /tmp/.X11-unix/X99 ]; then
    Xvfb :99 -screen 0 1280x1024x24 >/tmp/easyconfig-xvfb.log 2>&1 &
    for i in $(seq 1 50); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.2; done
fi
export DISPLAY=:99

# MariaDB on localhost:3306 with the test database and user (see README)
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS easyconfig;
CREATE USER IF NOT EXISTS 'easyconfig'@'localhost' IDENTIFIED BY 'easyconfig';
CREATE USER IF NOT EXISTS 'easyconfig'@'127.0.0.1' IDENTIFIED BY 'easyconfig';
GRANT ALL ON easyconfig.* TO 'easyconfig'@'localhost';
GRANT ALL ON easyconfig.* TO 'easyconfig'@'127.0.0.1';
SQL

mvn -B verify "$@"
