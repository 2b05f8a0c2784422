/*
 * Setting type for URI text: validate and asValue both parse with java.net.URI, which checks
 * syntax only, so relative forms such as a/b also pass.
 */
package ssg.tools.easyconfig.data.types;

import java.net.URI;
import java.net.URISyntaxException;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

/**
 * uri=uri
 * 
 */
public class UriType extends BaseSettingType {
    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        if(value == null)
            return null;
        try {
            new URI(value);
            // The original text is stored, not a normalized form.
            return value;
        } catch(URISyntaxException usex) {
            throw new NValidationException("Invalid URL '"+value+"': "+usex);
        }
    }

    @Override
    public Class valueType() {
        return URI.class;
    }

    @Override
    public URI asValue(String value) {
        if(value == null)
            return null;
        // Unparsable text gives null instead of an exception.
        try {
            return new URI(value);
        } catch(URISyntaxException usex) {
            return null;
        }
    }

    @Override
    public boolean supports(String type) {
        return "uri".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        if(params == null || params.length < 1 || !supports(params[0]))
            return null;
        return new UriType();
    }
}
