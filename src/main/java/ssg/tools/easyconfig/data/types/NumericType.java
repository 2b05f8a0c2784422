/*
 * Defines numeric setting types whose Java number class comes from a prototype Number called the
 * restriction; only the prototype's runtime class decides how text is parsed. instanceFor turns a
 * definition such as int;min=10;max=100 into a configured instance. It parses the bounds with the
 * same prototype, so validate can compare them to a parsed value through compareTo. validate,
 * asValue and string2number follow the same rules: a leading 0x switches to base 16, and a null
 * restriction falls back to Double. Binary reads and writes go through ByteUtils at offset 0, with
 * the size taken from the restriction.
 */
package ssg.tools.easyconfig.data.types;

import java.math.BigDecimal;
import java.math.BigInteger;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;
import ssg.tools.easyconfig.utils.ByteUtils;
import ssg.tools.easyconfig.utils.IOUtils;

/**
 * int=int;max=100;min=10
 * int=byte;max=100
 * int=short;
 * int=long;min=10
 * int=float;min=0.1;max=1.0
 * int=double;min=1000
 * int=decimal;
 * int=bigint;max=1000000000000
 * 
 */
public class NumericType extends BaseSettingType implements IBinarySettingType {
    /**
     * Prototype whose class, not its value, picks the parse type, e.g. (byte)0 means byte; null is
     * treated as Double throughout.
     */
    Number restriction;

    /**
     * Inclusive bounds held in the restriction's class; null means no bound on that side.
     */
    Number min;
    Number max;

    /**
     * Leaves the restriction and bounds null, so the instance parses as Double; a public
     * no-argument constructor is also what ServiceLoader needs to create a provider.
     */
    public NumericType() {
    }

    public NumericType(Number restriction, Number min, Number max) {
        super(type2size(restriction));
        this.restriction = restriction;
        this.min = min;
        this.max = max;
    }

    /**
     * Takes the display size from the caller instead of type2size and sets no bounds.
     */
    public NumericType(Number restriction, int size) {
        super(size);
        this.restriction = restriction;
    }

    public NumericType(Number restriction) {
        super(type2size(restriction));
        this.restriction = restriction;
    }

    /**
     * Convert numeric type to size in characters.
     */
    public static int type2size(Number type) {
        // A null type counts as Double, and any class not matched below, such as Float, Double,
        // BigInteger or BigDecimal, gets 50; e.g. Short gives 6, room for -32768.
        if(type == null) {
            type = Double.MAX_VALUE;
        }
        if(type instanceof Byte || byte.class.equals(type.getClass()))
            return 4;
        if(type instanceof Short || short.class.equals(type.getClass()))
            return 6;
        if(type instanceof Integer || int.class.equals(type.getClass()))
            return 13;
        if(type instanceof Long || long.class.equals(type.getClass()))
            return 25;
        return 50;
    }

    /**
     * Parses value with the number class of likeThis and returns an instance of that class, e.g.
     * ("0x1F", 0) gives Integer 31 and ("12.5", 0f) gives Float 12.5. Float and Double have no hex
     * branch, so a 0x value for them, or any unmatched prototype class, returns null rather than
     * failing. Every error, including a null value, is rethrown as NumberFormatException.
     */
    public static Number string2number(String value, Number likeThis) throws NumberFormatException {
        try {
            Number type = likeThis;
            Number n = null;
            if(type == null) {
                type = Double.MAX_VALUE;
            }
            // normalize hex
            int radix = 10;
            // Only a leading 0x or 0X is recognized, so a sign before it, as in -0x10, reaches the
            // decimal parser and fails.
            if(value.toLowerCase().startsWith("0x")) {
                radix = 16;
                value = value.substring(2);
            }
    
            if(type instanceof Byte || byte.class.equals(type.getClass()))
                n = Byte.parseByte(value, radix);
            else if(type instanceof Short || short.class.equals(type.getClass()))
                n = Short.parseShort(value, radix);
            else if(type instanceof Integer || int.class.equals(type.getClass()))
                n = Integer.parseInt(value, radix);
            else if(type instanceof Long || long.class.equals(type.getClass()))
                n = Long.parseLong(value, radix);
            else if(type instanceof BigInteger)
                n = new BigInteger(value, radix);
            else if(type instanceof BigDecimal) {
                // BigDecimal has no radix constructor, so hex text is read as a BigInteger and
                // wrapped, which always gives a whole number.
                if(radix == 10)
                    n = new BigDecimal(value);
                else
                    n = new BigDecimal(new BigInteger(value, radix));
            } else if(radix == 10) {
                if(type instanceof Float || float.class.equals(type.getClass()))
                    n = Float.parseFloat(value);
                else if(type instanceof Double || double.class.equals(type.getClass()))
                    n = Double.parseDouble(value);
            }
    
            return n;
        }  catch(Throwable th) {
            throw new NumberFormatException("Failed to convert '"+value+"' to number: "+th);
        }
    }

    /**
     * Repeats the parsing rules of string2number and then checks the bounds. Any failure,
     * including a bound violation, becomes an NValidationException naming the expected class.
     */
    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        if(value == null)
            return null;
        // Saved before the 0x prefix is stripped, so the caller gets back the original text, e.g.
        // 0x20 is stored with its prefix.
        String validated = value;
        try {
            Number type = restriction;
            Number n = null;
            if(type == null) {
                type = Double.MAX_VALUE;
            }
            // normalize hex
            int radix = 10;
            if(value.toLowerCase().startsWith("0x")) {
                radix = 16;
                value = value.substring(2);
            }
    
            if(type instanceof Byte || byte.class.equals(type.getClass()))
                n = Byte.parseByte(value, radix);
            else if(type instanceof Short || short.class.equals(type.getClass()))
                n = Short.parseShort(value, radix);
            else if(type instanceof Integer || int.class.equals(type.getClass()))
                n = Integer.parseInt(value, radix);
            else if(type instanceof Long || long.class.equals(type.getClass()))
                n = Long.parseLong(value, radix);
            else if(type instanceof BigInteger)
                n = new BigInteger(value, radix);
            else if(type instanceof BigDecimal) {
                if(radix == 10)
                    n = new BigDecimal(value);
                else
                    n = new BigDecimal(new BigInteger(value, radix));
            } else if(radix == 10) {
                if(type instanceof Float || float.class.equals(type.getClass()))
                    n = Float.parseFloat(value);
                else if(type instanceof Double || double.class.equals(type.getClass()))
                    n = Double.parseDouble(value);
            }
    
            // A null result arises when no branch parsed, as for a 0x value on a Float or Double
            // type.
            if(n != null) {
                // Bounds share the restriction's class because instanceFor parsed them with it;
                // e.g. with min 10, value 5 gives 10.compareTo(5) = 1 and is rejected.
                if(min != null && min instanceof Comparable && ((Comparable)min).compareTo(n) > 0)
                    throw new Exception("less than minimum ("+min+")");
                if(max != null && max instanceof Comparable && ((Comparable)max).compareTo(n) < 0)
                    throw new Exception("more than maximum ("+max+")");
            } else
                throw new NumberFormatException("no hexadecimal form");
    
            return validated;
        } catch(Throwable th) {
            // Uses value after prefix stripping, so the message shows 20 for the input 0x20.
            throw new NValidationException("Failed to interpret "+value+" as "+(this.restriction != null ? this.restriction.getClass().getName() : Double.class.getName())+" number: "+th, th);
        }
    }

    @Override
    public Class valueType() {
        // Mirrors the Double fallback used when parsing.
        return this.restriction != null ? this.restriction.getClass() : Double.class;
    }

    @Override
    public Number asValue(String value) {
        // Returns null for text that string2number cannot parse, including null text and 0x values
        // of Float or Double types.
        try {
            return string2number(value, this.restriction);
        } catch(NumberFormatException nfex) {
            return null;
        }
    }

    @Override
    public boolean supports(String type) {
        return "byte".equalsIgnoreCase(type) || 
                "short".equalsIgnoreCase(type) || 
                "int".equalsIgnoreCase(type) || 
                "long".equalsIgnoreCase(type) || 
                "float".equalsIgnoreCase(type) || 
                "double".equalsIgnoreCase(type) || 
                "decimal".equalsIgnoreCase(type) || 
                "bigint".equalsIgnoreCase(type); 
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        // params[0] is the type name, and later entries are name=value pairs, as produced by
        // splitting a definition line on semicolons.
        if(params == null || params.length < 1 || !supports(params[0]))
            return null;
        String tt = params[0];
        Number num = null;
        Number min = null;
        Number max = null;

        if("byte".equalsIgnoreCase(tt)) {
            // The zero values serve only as prototypes; their class fixes both parsing and
            // comparison.
            num = (byte)0;
        } else if("short".equalsIgnoreCase(tt)) {
            num = (short)0;
        } else if("int".equalsIgnoreCase(tt)) {
            num = 0;
        } else if("long".equalsIgnoreCase(tt)) {
            num = 0l;
        } else if("float".equalsIgnoreCase(tt)) {
            num = 0f;
        } else if("double".equalsIgnoreCase(tt)) {
            num = 0d;
        } else if("decimal".equalsIgnoreCase(tt)) {
            num = new BigDecimal(0);
        } else if("bigint".equalsIgnoreCase(tt)) {
            num = new BigInteger("0");
        }

        if(num != null) {
            String minS = IOUtils.findParam(params, "min");
            String maxS = IOUtils.findParam(params, "max");
            // Bounds are parsed like values, so min=0x10 on an int becomes 16, while a hex bound
            // on a float yields null and leaves that side open.
            min = minS != null ? string2number(minS, num) : null;
            max = maxS != null ? string2number(maxS, num) : null;

            return new NumericType(num, min, max);
        }

        return null;
    }

    @Override
    public void setBinary(NSetting ns, byte[] data) throws NValidationException {
        // Reads the number at offset 0 in the format chosen for the restriction's class and stores
        // its decimal text, or clears the value when nothing is read.
        ByteUtils bu = new ByteUtils(data);
        Number n = bu.getNumber(0, this.restriction); 
        if(n != null)
            ns.setValue(n.toString());
        else
            ns.setValue(null);
    }

    @Override
    public byte[] getBinary(NSetting ns) {
        // A size of -1 from ByteUtils means there is no fixed binary form for this class, so no
        // bytes are produced.
        int nSize = ByteUtils.sizeOf(this.restriction, null);
        if(nSize == -1)
            return null;
        ByteUtils bu = new ByteUtils(new byte[nSize]);
        // The stored text is parsed again through asValue before being written at offset 0.
        bu.setNumber(0, asValue(ns.getValue()));
        return bu.getData();
    }

    @Override
    public int getBinarySize() {
        // This is the same size that getBinary allocates, including -1.
        return ByteUtils.sizeOf(this.restriction, null);
    }
}
