/*
 * Checks how setting types validate text when resolved by name through SettingTypeFactory. Custom
 * types can be loaded from text lines, and a range-bounded type built from int is one of them.
 * Built-in number, boolean, binary, string, uri and url types are also covered. Validation results
 * are read through NSetting.validate, and a failure leaves a message on the setting. The factory
 * is a shared singleton, so a type defined in one test stays registered for later lookups.
 */
package ssg.tools.easyconfig.data.types;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import ssg.tools.easyconfig.data.NSetting;

public class SettingTypesTest {

    /**
     * Builds a setting with no source, so only its type decides validation; an unregistered type
     * name such as "unknown" makes every value fail.
     */
    static NSetting setting(String type) {
        NSetting ns = new NSetting(null, "s", null);
        ns.setType(type);
        return ns;
    }

    @Test
    void numbersWithRangeAndHex() throws Exception {
        // The definition line has the form name=baseType;key=value, so "port" is an int limited to
        // 1..65535.
        SettingTypeFactory.getInstance().loadTypeDefinitions(new ByteArrayInputStream("port=int;min=1;max=65535\n".getBytes()));
        NSetting port = setting("port");
        assertTrue(port.validate("8080"));
        // Hex is accepted: 0x50 is 80, which is inside the range. The type's validate returns the
        // original text "0x50", not a decimal form.
        assertTrue(port.validate("0x50"));
        assertEquals("0x50", SettingTypeFactory.getInstance().getType("port").validate(port, "0x50"));
        // A null value passes for a plain int.
        assertTrue(setting("int").validate(null));
        // Zero and 65536 are one step outside the bounds 1 and 65535.
        assertFalse(port.validate("0"));
        assertFalse(port.validate("65536"));
        assertFalse(port.validate("abc"));
        assertNotNull(port.getValidationError());
        assertTrue(setting("int").validate("-5"));
        // 40000 is above the short maximum of 32767.
        assertFalse(setting("short").validate("40000"));
        assertTrue(setting("double").validate("1.5"));
    }

    @Test
    void booleansMandatoryUrisAndUrls() {
        assertTrue(setting("boolean").validate("TRUE"));
        assertTrue(setting("boolean").validate("false"));
        assertFalse(setting("boolean").validate("maybe"));
        // The constructor takes the words that count as true and as false, so "ja" maps to TRUE.
        assertEquals(Boolean.TRUE, new BooleanType(new String[] { "ja" }, new String[] { "nein" }, false).asValue("ja"));
        // Each character becomes one byte equal to its code, so U+00E9 gives the single byte 0xe9.
        assertArrayEquals(new byte[] { (byte) 0xe9 }, (byte[]) new BinaryType().asValue("\u00e9"));
        NSetting mandatory = setting("string");
        // An empty string is valid until the O_MANDATORY option is set.
        assertTrue(mandatory.validate(""));
        mandatory.setOptions(NSetting.O_MANDATORY);
        assertFalse(mandatory.validate(""));
        assertTrue(mandatory.validate("x"));
        // A relative URI is accepted, but a space makes the text an invalid URI. A URL needs a
        // scheme, so the bare "localhost" fails.
        assertTrue(setting("uri").validate("relative/path"));
        assertFalse(setting("uri").validate("a b"));
        assertTrue(setting("url").validate("http://localhost/"));
        assertFalse(setting("url").validate("localhost"));
        assertFalse(setting("unknown").validate("x"));
    }
}
