/*
 * Keeps a lazily created, shared factory that maps names to setting types, filled from defaults
 * and from definition files. Each definition line names a type and lists its parameters. The
 * factory asks each ISettingType provider found by ServiceLoader whether it supports the type
 * name, and lets it build a configured instance.
 */
package ssg.tools.easyconfig.data.types;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ServiceLoader;

import ssg.tools.easyconfig.utils.NFactoryPrototype;

public class SettingTypeFactory extends NFactoryPrototype<ISettingType> {
    /**
     * Shared by all factories; ServiceLoader caches the provider instances it creates, so they act
     * as reusable prototypes.
     */
    private static ServiceLoader<ISettingType> typesLoader = ServiceLoader.load(ISettingType.class);

    static SettingTypeFactory factory;

    protected SettingTypeFactory() {
    }

    public static SettingTypeFactory getInstance() {
        // Created on the first call and filled with default types before being returned.
        if(factory == null) {
            factory = new SettingTypeFactory();
            factory.initDefaultTypes(true);
        }
        return factory;
    }

    public void loadTypeDefinitions(File typeDefinitionsFile) throws IOException {
        loadTypeDefinitions(new FileInputStream(typeDefinitionsFile));
    }

    @Override
    public void loadTypeDefinitions(InputStream is) throws IOException {
        /**
         * format: lines starting with # are comments
         * [typename]=type;param=value;...
         * decimal3=decimal;max=1001;min=999
         */
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new BufferedInputStream(is), "UTF-8"));
        String s = null;

        try {
            // Example: decimal3=decimal;max=1001;min=999 # note yields the name decimal3 and the
            // parameters decimal, max=1001 and min=999. Lines with no = before any # are skipped.
            while((s = lnr.readLine()) != null) {
                s = s.trim();
                if(s.startsWith("#"))
                    continue;
                int idxComment = s.indexOf("#");
                int idx = s.indexOf("=");
                if(idx != -1 && (idxComment < 0 || idx <= idxComment)) {
                    String name = s.substring(0, idx);
                    s = s.substring(idx+1);
                    if(idxComment >= 0)
                        s = s.substring(0, s.indexOf("#")).trim();
                    // A name already in the map is kept, so an earlier or default definition is
                    // not replaced.
                    if(!types.containsKey(name)) {
                        String[] ss = s.split(";");
                        String tt = ss[0];
                        ISettingType nt = null;

                        // nt ends up as the result of the last provider that supports the type
                        // name.
                        for(ISettingType st : typesLoader) {
                            if(st != null && st.supports(tt)) {
                                nt = st.instanceFor(ss);
                            }
                        } // for

                        if(nt != null) {
                            types.put(name, nt);
                        } else
                            System.err.println(getClass().getName()+".loadTypeDefinitions: unsupported type '"+name+"' with parameters '"+s+"'");
                    } // if
                } // if
            } // while
        } finally {
            // Closing the reader also closes the stream passed in, including the one opened by the
            // File overload.
            lnr.close();
        }
    }

    public void saveTypeDefinitions(File typeDefinitionsFile) throws IOException {
    }

    @Override
    public boolean matchType(ISettingType type, Object obj, boolean exact) {
        if(type == null || obj == null)
            return false;
        Class oc = obj.getClass();
        // Exact mode needs the same class; otherwise a subclass of the type's value class also
        // matches.
        return type.valueType() != null && (exact ? type.valueType().equals(oc) : type.valueType().isAssignableFrom(oc));
    }
}
