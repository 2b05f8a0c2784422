/*
 * Validates setting text as a file or folder path and converts it to a File. The existence and
 * kind checks run only when checkExists is set. instanceFor never sets it, so the types it creates
 * enforce only the mandatory check.
 */
package ssg.tools.easyconfig.data.types;

import java.io.File;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NValidationException;

public class FileType extends BaseSettingType{

    boolean asFolder = false;
    boolean checkExists = false;

    public FileType() {
    }

    public FileType(boolean asFolder) {
        this.asFolder = asFolder;
    }

    public FileType(boolean asFolder, boolean checkExists) {
        this.asFolder = asFolder;
        this.checkExists = checkExists;
    }

    @Override
    public String validate(NSetting ns, String value) throws NValidationException{
        testMandatory(ns, value);
        if (value == null) return null;
        try{
            File f = new File(value);
            if (checkExists){
                if (!f.exists()){
                    throw new NValidationException("Specified "+value+" "+(asFolder ? "folder" : "file")+" is missing");
                }
                if (asFolder && !f.isDirectory())
                    throw new NValidationException("Not a folder: "+value);
                if (!asFolder && !f.isFile())
                    throw new NValidationException("Not a file: "+value);
            } 
            return value;
        }catch(NValidationException nvex){
            throw nvex;
        }catch(Throwable th){
            throw new NValidationException("Failed to validate '"+value+"' as "+(asFolder ? "folder" : "file")+": "+th);
        }
    }

    @Override
    public Class valueType() {
        return File.class;
    }

    @Override
    public File asValue(String value) {
        // No existence check happens here; only validate tests the file system.
        if (value == null) return null;
        return new File(value);
    }

    @Override
    public boolean supports(String type) {
        return "file".equalsIgnoreCase(type) || "folder".equalsIgnoreCase(type) || "directory".equalsIgnoreCase(type);
    }

    @Override
    public ISettingType instanceFor(String[] params) {
        if (params != null && params.length >= 1 && supports(params[0])){
            // "folder" and "directory" create a folder type, and "file" creates a file type.
            return new FileType("folder".equalsIgnoreCase(params[0])||"directory".equalsIgnoreCase(params[0]));
        }
        return null;
    }

}
