/*
 * Reads and writes setting values inside an in-memory object graph, finding the object through
 * this source's path and each setting through its locator, with every lookup and write going
 * through the p field. load stores what it finds in each setting as a string, while save first
 * converts each string with the setting type's asValue before writing it back. Neither method
 * throws for a missing location. Each setting carries its own load or save error instead, and both
 * methods return true.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.IOException;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.types.ISettingType;
import ssg.tools.easyconfig.data.types.SettingTypeFactory;
import ssg.tools.easyconfig.utils.P;

public class ObjectSource extends NSettingSource implements IWritableSource{
    public static final String SOURCE_TYPE = "object";

    /**
     * Built with P.DEFAULT_OPTIONS plus P.EXPANSIONS; every get, exists and set call in this class
     * goes through it.
     */
    public P.PP p = new P.PP(P.DEFAULT_OPTIONS | P.EXPANSIONS);

    public ObjectSource() {
        super(null, SOURCE_TYPE);
    }

    public ObjectSource(String path) {
        super(path, SOURCE_TYPE);
    }

    @Override
    public boolean save(Object input, Object output) throws IOException{
        Object in = p.get(input, getPath());
        // With no output object, values are written back into the object found in the input.
        Object out = output == null ? in: p.get(output, getPath());

        for (NSetting ns : getSettings()){
            // Clears the error left by any earlier save, so only this call's outcome stays on the
            // setting.
            ns.setSaveError(null);
            if (out != null && p.exists(out, ns.getLocator())) {
                ISettingType st = SettingTypeFactory.getInstance().getType(ns.getType(), null);
                Object value = st.asValue(ns.getValue());
                try{
                    p.set(out, ns.getLocator(), value);
                    // Reached only when p.set returned normally, so a failed write keeps the old
                    // loaded value and records the error instead.
                    ns.setLoadedValue(ns.getValue());
                } catch (Throwable th){
                    ns.setSaveError(th);
                }
            }else{
                if (output == null){
                    ns.setSaveError(new Exception("No object for path '"+getPath()+"' to save value."));
                }else{
                    ns.setSaveError(new Exception("Location '"+ns.getLocator()+"' is not found in object "+output+" for path '"+getPath()+"'."));
                }
            }
        }
        // Stamped even when some settings failed, so callers must check each setting's save error.
        setAppliedAt(System.currentTimeMillis());

        return true;
    }

    @Override
    public boolean load(Object input) throws IOException{
        Object in = p.get(input, getPath());

        for (NSetting ns : getSettings()){
            ns.setLoadError(null);
            if (in != null && p.exists(in, ns.getLocator())) {
                Object objValue = p.get(in, ns.getLocator());
                if (objValue != null){
                    // Any value is stored through toString, e.g. an Integer 8080 becomes "8080".
                    String value = objValue.toString();
                    ns.setLoadedValue(value);
                    ns.setValue(value);
                }else{
                    ns.setLoadedValue(null);
                    ns.setValue(null);
                }
            }else{
                if (input == null){
                    ns.setLoadError(new Exception("No object for path '"+getPath()+"' to read value."));
                }else{
                    ns.setLoadError(new Exception("Location '"+ns.getLocator()+"' is not found in object "+input+" for path '"+getPath()+"'."));
                }
            }
        }
        setLoadedAt(System.currentTimeMillis());

        return true;
    }

    /**
     * Creates configuration source corresponding to specified path.
     * Path must correspont to existing Java object.
     * 
     * Typically set of subclasses will create sources for their appropriate
     * types of objects.
     * e.g. "/sectionName" for object from application object model.
     */
    @Override
    public NSettingSource instanceFor(String path) {
        return new ObjectSource(path);
    }
}
