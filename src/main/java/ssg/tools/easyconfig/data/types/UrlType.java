/*
 * Setting type for URL text: validate and asValue both parse with java.net.URL, which rejects text
 * without a protocol or with one the runtime has no handler for.
 */
package ssg.tools.easyconfig.data.types;

import java.net.MalformedURLException;
import java.net.URL;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

/**
 * url=url
 * 
 */
public class UrlType extends BaseSettingType {
    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        if(value == null)
            return null;
        try {
            new URL(value);
            // The original text is returned unchanged.
            return value;
        } catch(MalformedURLException muex) {
            throw new NValidationException("Invalid URL '"+value+"': "+muex);
        }
    }

    @Override
    public Class valueType() {
        return URL.class;
    }

    @Override
    public Object asValue(String value) {
        if(value == null)
            return null;
        try {
            // Returns null for unparsable text rather than throwing.
            return new URL(value);
        } catch(MalformedURLException muex) {
            return null;
        }
    }

    @Override
    public boolean supports(String type) {
        return "url".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        if(params == null || params.length < 1 || !supports(params[0]))
            return null;
        return new UrlType();
    }
}
