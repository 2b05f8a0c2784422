/*
 * Checks that an XML setting source reports a failed write by returning false rather than
 * throwing. It also checks that the setting is then still marked modified, so the change is not
 * lost.
 */
package ssg.tools.easyconfig.data.sources;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

import ssg.tools.easyconfig.data.NSetting;

public class SettingSourcesTest {

    /**
     * A minimal document with one element holding the value.
     */
    static final byte[] WEB_XML = "<web-app><session-timeout>15</session-timeout></web-app>".getBytes();

    @Test
    void xmlSaveThatFailsToWriteKeepsChange() throws Exception {
        XMLSettingSource xml = new XMLSettingSource("web.xml");
        // The locator is an XPath selecting the element's text node.
        NSetting timeout = new NSetting(xml, "Timeout", null, "/web-app/session-timeout/text()");
        assertTrue(xml.load(new ByteArrayInputStream(WEB_XML)));
        timeout.setValue("45");
        // Every byte written throws, which simulates a full disk.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        // The save fails, yet the setting stays modified, so a later save can retry it.
        assertFalse(xml.save(new ByteArrayInputStream(WEB_XML), full));
        assertTrue(timeout.isModified());
    }
}
