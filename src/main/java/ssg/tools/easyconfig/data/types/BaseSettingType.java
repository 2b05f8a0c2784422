/*
 * Common base for setting types, holding the display size and the mandatory-value check that
 * subclass validate methods call first.
 */
package ssg.tools.easyconfig.data.types;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public abstract class BaseSettingType implements ISettingType{

    int size = 20;

    public BaseSettingType() {
    }

    public BaseSettingType(int size) {
        this.size = size;
    }

    @Override
    public int getSize() {
        return size;
    }
    
    public void testMandatory(NSetting ns, String value) throws NValidationException{
        // Empty and null both count as missing, and a null setting is never treated as mandatory.
        if ((value == null || value.isEmpty()) && ns != null && ns.isMandatory()){
            throw new NValidationException("Mandatory value for '"+ns.getName()+"' is missing.");
        }
    }
    
}
