/*
 * Text setting type that checks a minimum length and, when set, a regular expression that must
 * match the whole value; the maximum length is handed to the base class.
 */
package ssg.tools.easyconfig.data.types;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

/**
 * String=string
 * 
 */
public class StringType extends BaseSettingType {
    /**
     * Defaults to 0, so values of any length pass the length check.
     */
    int minLen;
    String mask;
    String regExp;
    private String encoding;

    public StringType() {
        // The default maximum length is 255.
        super(255);
    }

    public StringType(int maxLen) {
        super(maxLen);
    }

    public StringType(int minLen, int maxLen, String mask, String regExp) {
        super(maxLen);
        this.minLen = minLen;
        this.mask = mask;
        this.regExp = regExp;
    }

    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        if (value != null && value.length() < minLen) {
            throw new NValidationException("Value '" + value + "' is shorter than " + minLen + " characters.");
        }
        // String.matches requires the entire value to match, not just a part of it.
        if (value != null && regExp != null && !value.matches(regExp)) {
            throw new NValidationException("Value '" + value + "' does not match '" + regExp + "'.");
        }
        return value;
    }

    @Override
    public Class valueType() {
        return String.class;
    }

    @Override
    public String asValue(String value) {
        return value;
    }

    @Override
    public boolean supports(String type) {
        return "string".equalsIgnoreCase(type) || "text".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        if(params == null || params.length < 1 || !supports(params[0]))
            return null;
        // Parameters after the type name are ignored, so every defined string type gets the
        // defaults.
        return new StringType();
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
