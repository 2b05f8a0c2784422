/*
 * Checks that an object source reads and writes fields of a live Java object through the object
 * handler. The object is registered under a URI, the handler is opened on that URI, and the source
 * loads values into the settings bound to it. After the values are changed, a second open in write
 * mode lets the source push them back into the object. A setting bound to a path the object lacks
 * must record a load error and a save error, while the other settings still work.
 */
package ssg.tools.easyconfig.data.sources;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;

import org.junit.jupiter.api.Test;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.handler.support.ObjectSourceHandler;

public class ObjectSourceTest {

    public static class Server {
        public int port = 8080;
    }

    public static class App {
        public Server server = new Server();
        private String name = "app";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void readsAndWritesObjectThroughHandler() throws Exception {
        App app = new App();
        // The handler below is built with the same URI string, so it is expected to find this
        // instance under that key.
        ObjectSourceHandler.set("object:/app", app);
        ObjectSourceHandler sh = new ObjectSourceHandler(new URI("object:/app"));
        ObjectSource os = new ObjectSource("/");
        // The last argument is a dotted path into the object: "name" is a private field that has a
        // public getter and setter, and "server.port" walks through the public nested Server
        // field.
        NSetting name = new NSetting(os, "Name", null, "name");
        NSetting port = new NSetting(os, "Port", null, "server.port");
        // Typing the setting as int lets the saved text "9090" land in the int field, as the
        // second half of the test asserts.
        port.setType("int");
        // Server has no host member, so this setting must fail on load and on save.
        NSetting missing = new NSetting(os, "Missing", null, "server.host");

        // The handler must be opened for reading and advanced with next() before getInput() has
        // anything to give the source.
        sh.open(true, null);
        sh.next();
        os.load(sh.getInput());
        sh.close();
        assertEquals("app", name.getValue());
        // Values are exposed as strings, so the int field 8080 reads back as "8080".
        assertEquals("8080", port.getValue());
        assertNull(port.getLoadError());
        assertNotNull(missing.getLoadError());

        name.setValue("renamed");
        port.setValue("9090");
        // In write mode, save needs both the current input and the output of the same handler.
        sh.open(false, null);
        sh.next();
        os.save(sh.getInput(), sh.getOutput());
        sh.close();
        assertEquals("renamed", app.getName());
        assertEquals(9090, app.server.port);
        // A successful save clears the modified flag.
        assertFalse(port.isModified());
        assertNotNull(missing.getSaveError());
    }
}
