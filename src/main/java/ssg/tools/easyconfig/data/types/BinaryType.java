/*
 * Stores raw bytes in a string setting by mapping each byte to the ISO-8859-1 character with the
 * same code. Every byte value from 0 to 255 survives the round trip, e.g. byte 0xFF becomes
 * character U+00FF and back.
 */
package ssg.tools.easyconfig.data.types;

import java.nio.charset.StandardCharsets;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public class BinaryType extends BaseSettingType implements IBinarySettingType{

    public BinaryType(int size) {
        super(size);
    }

    public BinaryType() {
        // The no-argument form has size 0, while instanceFor defaults to 255.
        super(0);
    }

    @Override
    public String validate(NSetting ns, String value) throws NValidationException {
        testMandatory(ns, value);
        // Any text is accepted as binary; only the mandatory check applies.
        return value;
    }

    @Override
    public Class valueType() {
        return byte[].class;
    }

    @Override
    public Object asValue(String value) {
        return value != null ? value.getBytes(StandardCharsets.ISO_8859_1) : null;
    }

    @Override
    public boolean supports(String type) {
        return "binary".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        int size = 255;
        // params[0] is the type name, the size follows it
        if (params != null && params.length > 1){
            try{
                size = NumericType.string2number(params[1], 0).intValue();
            }catch(Throwable th){}
        }
        return new BinaryType(size);
    }

    @Override
    public void setBinary(NSetting ns, byte [] data) throws NValidationException {
        if (data != null){
            try{
                // A null array clears the value, and non-null data is decoded byte for byte.
                ns.setValue(new String(data, "ISO-8859-1"));
            }catch(Throwable th){}
        }else{
            ns.setValue(null);
        }
    }

    @Override
    public byte[] getBinary(NSetting ns) {
        if (ns.getValue() != null){
            try{
                return ns.getValue().getBytes("ISO-8859-1");
            }catch(Throwable th){}            
        }
        return null;
    }

    @Override
    public int getBinarySize() {
        return getSize();
    }

}
