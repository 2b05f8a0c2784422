package ssg.tools.easyconfig.data.handler;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.support.ZipStreamSourceHandler;
import ssg.tools.easyconfig.data.sources.PropertiesSettingSource;
import ssg.tools.easyconfig.data.types.SettingTypeFactory;
import ssg.tools.easyconfig.utils.IOUtils;

public class ArchiveSourcesTest {

    static final String WAR_TEMPLATE = "[properties, WEB-INF/app.properties]\nname=Port\nlocator=server.port\ntype=int\n\n"
            + "[xml, WEB-INF/web.xml]\nname=Timeout\nlocator=/web-app/session-config/session-timeout/text()\ntype=int\n";
    static final String WEB_XML = "<web-app><session-config><session-timeout>15</session-timeout></session-config></web-app>";

    @TempDir
    File tmp;

    static List<NSettingSource> template(String text) throws IOException {
        TemplateConfigurationHandler t = new TemplateConfigurationHandler();
        t.setSettings(t.loadConfigurationTemplate(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "*"), true);
        return t.cloneSettings();
    }

    /** A source as EasyConfigurator builds it for -source, with the template's settings loaded. */
    static CompositeConfigurationHandler source(String source, String template) throws IOException {
        CompositeConfigurationHandler ch = new CompositeConfigurationHandler(IOUtils.string2uri(source));
        ch.setSettings(template(template), true);
        ch.loadSettings();
        return ch;
    }

    static String entry(File zip, String name) throws IOException {
        try (ZipFile zf = new ZipFile(zip)) {
            return zf.getEntry(name) == null ? null : new String(zf.getInputStream(zf.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    File war(File f) throws IOException {
        return zip(f, true, "WEB-INF/app.properties", "server.port=8081\n", "WEB-INF/web.xml", WEB_XML, "zlast.txt", "last");
    }

    @Test
    void storedWarKeepsEveryEntryAndBackups() throws Exception {
        File war = war(new File(tmp, "app.war"));
        CompositeConfigurationHandler ch = source(war.getPath(), WAR_TEMPLATE);
        assertEquals("8081", setting(ch, "Port").getValue());
        assertEquals("15", setting(ch, "Timeout").getValue());
        setting(ch, "Port").setValue("9000");
        setting(ch, "Timeout").setValue("45");
        ch.saveSettings();
        assertTrue(entry(war, "WEB-INF/app.properties").contains("server.port= 9000"));
        assertTrue(entry(war, "WEB-INF/web.xml").contains("<session-timeout>45</session-timeout>"));
        assertEquals("last", entry(war, "zlast.txt"));
        assertEquals("server.port=8081\n", entry(new File(tmp, "app.war.bak"), "WEB-INF/app.properties"));

        setting(ch, "Port").setValue("9001");
        ch.saveSettings();
        assertTrue(entry(war, "WEB-INF/app.properties").contains("server.port= 9001"));
        assertEquals("last", entry(war, "zlast.txt"));
        assertTrue(entry(new File(tmp, "app.war.bak.0"), "WEB-INF/app.properties").contains("server.port= 9000"));
    }

    @Test
    void archiveInsideFolderBesidePlainFile() throws Exception {
        File dir = new File(tmp, "app");
        write(new File(dir, "app.properties"), "name=plain\n");
        write(new File(dir, "main.properties"), "name=srv\n");
        File war = war(new File(dir, "app.war"));
        CompositeConfigurationHandler ch = source(dir.getPath(), "[properties, app.properties]\nname=Name\nlocator=name\n\n"
                + "[properties, app.war!WEB-INF/app.properties]\nname=Port\nlocator=server.port\ntype=int\n\n"
                + "[properties, main.properties]\nname=Main\nlocator=name\n\n"
                + "[xml, app.war!WEB-INF/web.xml]\nname=Timeout\nlocator=/web-app/session-config/session-timeout/text()\ntype=int\n");
        assertEquals("plain", setting(ch, "Name").getValue());
        assertEquals("8081", setting(ch, "Port").getValue());
        assertEquals("srv", setting(ch, "Main").getValue());
        assertEquals("15", setting(ch, "Timeout").getValue());
        assertNull(setting(ch, "Name").getDefaultValue());
        setting(ch, "Name").setValue("changed");
        setting(ch, "Port").setValue("9000");
        setting(ch, "Main").setValue("main");
        ch.saveSettings();
        assertTrue(read(new File(dir, "app.properties")).contains("name= changed"));
        assertTrue(read(new File(dir, "main.properties")).contains("name= main"));
        assertTrue(entry(war, "WEB-INF/app.properties").contains("server.port= 9000"));
        assertEquals(WEB_XML, entry(war, "WEB-INF/web.xml"));
        assertEquals("last", entry(war, "zlast.txt"));
        assertFalse(new ZipStreamSourceHandler().canRead(new PropertiesSettingSource("app.war!WEB-INF/app.properties")));
    }

    @Test
    void warInsideZipSource() throws Exception {
        File zip = zip(new File(tmp, "outer.zip"), true, "conf.properties", "name=outer\n",
                "app.war", new String(Files.readAllBytes(war(new File(tmp, "app.war")).toPath()), StandardCharsets.ISO_8859_1));
        CompositeConfigurationHandler ch = source(zip.getPath(), "[properties, conf.properties]\nname=Name\nlocator=name\n\n"
                + "[properties, app.war!WEB-INF/app.properties]\nname=Port\nlocator=server.port\ntype=int\n");
        assertEquals("outer", setting(ch, "Name").getValue());
        assertEquals("8081", setting(ch, "Port").getValue());
        setting(ch, "Port").setValue("9000");
        ch.saveSettings();
        File war = new File(tmp, "app.war");
        try (ZipFile zf = new ZipFile(zip)) {
            Files.copy(zf.getInputStream(zf.getEntry("app.war")), war.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(entry(war, "WEB-INF/app.properties").contains("server.port= 9000"));
        assertEquals("last", entry(war, "zlast.txt"));
        assertEquals("name=outer\n", entry(zip, "conf.properties"));
    }

    @Test
    void folderFilesWithEmptyMissingAndUngroupedKeys() throws Exception {
        File dir = new File(tmp, "conf");
        write(new File(dir, "app.properties"), "empty=\nport=1\n");
        write(new File(dir, "db.ini"), "timeout=5\n[database]\npass=\n");
        CompositeConfigurationHandler ch = source(dir.getPath(), "[properties, app.properties]\nname=Empty\nlocator=empty\n\nname=Missing\nlocator=missing\n\n"
                + "[groupped-properties, db.ini]\nname=Timeout\nlocator=timeout\n\nname=Pass\nlocator=[database].pass\n");
        assertEquals("5", setting(ch, "Timeout").getValue());
        for (String name : new String[] { "Empty", "Missing", "Timeout", "Pass" }) {
            setting(ch, name).setValue("x");
        }
        ch.saveSettings();
        assertEquals("empty= x\nport=1\nmissing= x\n", read(new File(dir, "app.properties")));
        assertEquals("timeout= x\n[database]\npass= x\n", read(new File(dir, "db.ini")));
        assertFalse(ch.isModified());
    }

    @Test
    void binaryFileByOffsets() throws Exception {
        File dir = new File(tmp, "bin");
        dir.mkdirs();
        byte[] data = { 1, 0, 0, 0, 2, 0, (byte) 0xff, (byte) 0xff, 3, 0, 0, 0, 9, 9 };
        Files.write(new File(dir, "data.bin").toPath(), data);
        SettingTypeFactory.getInstance().loadTypeDefinitions(new ByteArrayInputStream("bin2=binary;2\n".getBytes()));
        CompositeConfigurationHandler ch = source(dir.getPath(), "[binary, data.bin]\nname=A\nlocator=0\ntype=int\n\n"
                + "name=B\nlocator=4\ntype=short\n\nname=C\nlocator=0x8\ntype=int\n\nname=D\nlocator=12\ntype=bin2\n");
        assertEquals("1", setting(ch, "A").getValue());
        assertEquals("2", setting(ch, "B").getValue());
        assertEquals("3", setting(ch, "C").getValue());
        assertEquals("\t\t", setting(ch, "D").getValue());
        setting(ch, "B").setValue("258");
        setting(ch, "D").setValue(null);
        ch.saveSettings();
        byte[] expected = data.clone();
        expected[4] = 2;
        expected[5] = 1;
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "data.bin").toPath()));
    }

    @Test
    void urlSourceLoadsAndWritesNothing() throws Exception {
        byte[] war = Files.readAllBytes(war(new File(tmp, "app.war")).toPath());
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, war.length);
            exchange.getResponseBody().write(war);
            exchange.close();
        });
        server.start();
        try {
            CompositeConfigurationHandler ch = source("http://127.0.0.1:" + server.getAddress().getPort() + "/app.war", WAR_TEMPLATE);
            assertEquals("8081", setting(ch, "Port").getValue());
            assertEquals("15", setting(ch, "Timeout").getValue());
            ch.saveSettings();
        } finally {
            server.stop(0);
        }
        assertTrue(requests.stream().allMatch(r -> r.equals("GET /app.war")), "" + requests);
    }

    @Test
    void fileConfigurationHandlerByFileAndUrl() throws Exception {
        File war = war(new File(tmp, "app.war"));
        FileConfigurationHandler fh = new FileConfigurationHandler(war, template(WAR_TEMPLATE));
        assertEquals("8081", setting(fh, "Port").getValue());
        setting(fh, "Port").setValue("9000");
        fh.saveSettings();
        assertTrue(entry(war, "WEB-INF/app.properties").contains("server.port= 9000"));
        assertEquals("last", entry(war, "zlast.txt"));

        FileConfigurationHandler uh = new FileConfigurationHandler(war.toURI().toURL());
        uh.setSettings(template(WAR_TEMPLATE), true);
        uh.loadSettings();
        assertEquals("9000", setting(uh, "Port").getValue());
        assertEquals("15", setting(uh, "Timeout").getValue());
    }
}
