/*
 * Parses setting text as a boolean by matching it, ignoring case, against lists of true and false
 * words. It can fall back to a number, where any non-zero value means true. The static
 * string2boolean uses a shared instance that also accepts yes, no, on, off and numbers, while
 * instances from instanceFor accept only true and false.
 */
package ssg.tools.easyconfig.data.types;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public class BooleanType extends BaseSettingType{

    static BooleanType extendedBoolean = new BooleanType(true, true);
    String [] trues = {"true"};
    String [] falses = {"false"};
    boolean allowNumeric = false;

    public BooleanType() {
        // Size 5 fits the longest default word, "false".
        super(5);
    }

    public BooleanType(boolean extended, boolean allowNumeric) {
        super(5);
        if (extended){
            trues  = new String []{"true", "yes", "on"};
            falses = new String []{"false", "no", "off"};
        }
        this.allowNumeric = allowNumeric;
    }

    public BooleanType(String[] trues, String[] falses, boolean allowNumeric) {
        // Size is the longest word in either list, e.g. {"enabled"} and {"off"} give 7.
        super(Math.max(BooleanType.maxSize(trues), BooleanType.maxSize(falses)));
        this.trues = trues;
        this.falses = falses;
        this.allowNumeric = allowNumeric;
    }

    public static int maxSize(String [] samples){
        // Starts at 1, so null or empty lists still give a positive size.
        int result = 1;
        if (samples != null && samples.length != 0){
            for(String s : samples){
                if (s != null && s.length() > result)
                    result = s.length();
            }
        }
        return result;
    }

    public static boolean string2boolean(String value) throws NValidationException{
        return extendedBoolean.string2boolean(null, value);
    }

    public boolean string2boolean(NSetting ns, String value) throws NValidationException{
        // False words are tested first, so a word found in both lists reads as false.
        if (falses != null){
            for(String s : falses){
                if (s != null && s.equalsIgnoreCase(value))
                    return false;
            }
        }
        if (trues != null){
            for(String s : trues){
                if (s != null && s.equalsIgnoreCase(value))
                    return true;
            }
        }
        if (allowNumeric){
            try{
                // Values starting with 0x pass a Long zero to string2number, all others pass null;
                // text that parses as no number is rejected with NValidationException.
                Number n = NumericType.string2number(value, value.toLowerCase().startsWith("0x") ? new Long(0): null);
                return n.longValue() != 0;
            }catch(NumberFormatException nfex){
                throw new NValidationException("Failed to interpret '"+value+"' as boolean");
            }
        }else{
            throw new NValidationException("Unknown boolean '"+value+"'");
        }

    }

    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        if (value == null) return null;
        // Called only for its exception; the original text is returned, not a normalized form.
        string2boolean(ns, value);
        return value;
    }

    @Override
    public Class valueType() {
        return Boolean.class;
    }

    @Override
    public Boolean asValue(String value) {
        if (value == null) return null;
        try{
            return string2boolean(null, value);
        }catch(NValidationException nvex){
        }
        return null;
    }

    @Override
    public boolean supports(String type) {
        return "boolean".equalsIgnoreCase(type) || "bool".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        if (params != null && params.length >= 1 && supports(params[0])){
            return new BooleanType();
        }
        return null;
    }
}
