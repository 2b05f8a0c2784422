package ssg.tools.easyconfig.data.handler;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.setting;
import static ssg.tools.easyconfig.data.handler.ArchiveSourcesTest.source;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ssg.tools.easyconfig.utils.JDBCContext;

/**
 * Needs the MariaDB test database that scripts/test.sh starts; its URL comes from the easyconfig.test.jdbc setting.
 */
public class JDBCSourceTest {

    static final String JDBC = System.getProperty("easyconfig.test.jdbc", "jdbc:mariadb://easyconfig:easyconfig@localhost:3306/easyconfig");

    static Connection connect() throws Exception {
        URI u = new URI(JDBC.substring("jdbc:".length()));
        String[] user = u.getUserInfo().split(":");
        return DriverManager.getConnection("jdbc:" + u.getScheme() + "://" + u.getHost() + ":" + u.getPort() + u.getPath(), user[0], user[1]);
    }

    @BeforeEach
    void createTable() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("drop table if exists app_settings");
            st.execute("create table app_settings (name varchar(50) primary key, value varchar(100))");
            st.execute("insert into app_settings values ('port', '8081'), ('host', 'db1')");
        }
    }

    @Test
    void loadAndApplyReachTheDatabase() throws Exception {
        CompositeConfigurationHandler ch = source(JDBC, "[jdbc, " + JDBC + "]\nname=Port\nlocator=app_settings[name='port'].value\ntype=int\n\n"
                + "name=Host\nlocator=app_settings[name='host'].value\n");
        assertEquals("8081", setting(ch, "Port").getValue());
        assertEquals("db1", setting(ch, "Host").getValue());
        setting(ch, "Port").setValue("9000");
        ch.saveSettings();
        try (Connection c = connect(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select name, value from app_settings order by name")) {
            assertTrue(rs.next());
            assertEquals("db1", rs.getString(2));
            assertTrue(rs.next());
            assertEquals("9000", rs.getString(2));
        }
        assertFalse(ch.isModified());

        // without a port the driver's default one is taken; a context connects again once disconnected
        JDBCContext ctx = new JDBCContext(new URI(JDBC.replace(":3306/", "/")));
        assertEquals("9000", ctx.read("app_settings[name='port'].value"));
        ctx.disconnect();
        assertEquals("db1", ctx.read("app_settings[name='host'].value"));
        ctx.disconnect();
    }
}
