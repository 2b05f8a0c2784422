/*
 * Lets callers read and write a setting's value as a byte array and query its binary size.
 */
package ssg.tools.easyconfig.data.types;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public interface IBinarySettingType {
    void setBinary(NSetting ns, byte [] data) throws NValidationException;
    byte[] getBinary(NSetting ns);
    int getBinarySize();
}
