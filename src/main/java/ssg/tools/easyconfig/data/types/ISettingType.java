/*
 * Describes a setting type: text validation, display size, Java value class and conversion, and
 * new instances built from a type name and parameters.
 */
package ssg.tools.easyconfig.data.types;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public interface ISettingType {
    
    public String validate(NSetting ns, String value) throws NValidationException;
    
    public int getSize();

    public Class valueType();
    
    public Object asValue(String value);

    public boolean supports(String type);
    
    public ISettingType instanceFor(String [] params);
}
