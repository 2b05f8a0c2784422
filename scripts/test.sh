#!/usr/bin/env bash
# Build and test EasyConfig Tool on a clean Debian machine, as root:
# installs and starts what the tests need (Xvfb for the window tests, MariaDB for the JDBC tests),
# creates the test database and user, then runs the Maven build with all tests.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v xvfb-run >/dev/null || need+=(xvfb)
command -v xauth >/dev/null || need+=(xauth)
command -v mariadbd >/dev/null || need+=(mariadb-server)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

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

# the window tests run on a virtual display of their own
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B verify "$@"
