/*
 * Loads settings from a Java properties stream, and saves them by copying an existing properties
 * text line by line to an output stream. Only lines whose key belongs to a modified, writable
 * setting are rewritten. Comment lines, lines without a separator and lines that match no setting
 * are copied unchanged. Modified settings whose key never appeared are appended at the end. Both
 * streams are read and written as UTF-8 and are left open for the caller.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;

public class PropertiesSettingSource extends NSettingSource implements IWritableSource<InputStream, OutputStream>{
    public static final String SOURCE_TYPE = "properties";

    public PropertiesSettingSource() {
        super(null, SOURCE_TYPE);
    }

    public PropertiesSettingSource(String path) {
        super(path, SOURCE_TYPE);
    }

    @Override
    public boolean load(InputStream is) throws IOException{
        Properties props = new Properties();
        props.load(new InputStreamReader(is, "UTF-8"));
        for(NSetting ns: getSettings()){
            String value = props.getProperty(ns.getLocator());
            // A key absent from the stream leaves both the setting's value and its loaded value as
            // they were.
            if (value != null){
                ns.setLoadedValue(value);
                ns.setValue(value);
            }
        }
        setLoadedAt(System.currentTimeMillis());
        return true;
    }

    @Override
    public boolean save(InputStream is, OutputStream os)  throws IOException{
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
        Writer wr = new OutputStreamWriter(new BufferedOutputStream(os), "UTF-8");
        List<NSetting> written = new ArrayList<NSetting>();
        String s = null;
        while((s = lnr.readLine())!=null){
            // Only lines starting with # or // after trimming count as comments, and they are
            // copied as they are.
            if (!(s.trim().startsWith("#") || s.trim().startsWith("//"))){ // skip comments
                String separator = "";
                // use the first unescaped ':' or '=' as separator
                int idx0 = s.indexOf(':');
                int idx1 = s.indexOf('=');
                // Only the first occurrence of each character is examined, and an escaped one is
                // dropped, so "a\=b=c" ends up with no separator and is copied as is.
                if (idx0 > 0 && s.charAt(idx0-1) == '\\')
                    idx0 = -1;
                if (idx1 > 0 && s.charAt(idx1-1) == '\\')
                    idx1 = -1;
                // When both remain the earlier one wins, e.g. "host:port=80" uses ':' and gives
                // the key "host".
                if (idx0 != -1 && idx1 != -1){
                    if (idx0 < idx1){
                        idx1 = -1;
                    }else{
                        idx0 = -1;
                    }
                }
                if (idx0 != -1){
                    separator = ":";
                }else if (idx1 != -1){
                    separator = "=";
                }
                if (!separator.isEmpty()){
                    // The limit of 2 splits only at the chosen separator, so any later ':' or '='
                    // stays in the value part.
                    String [] ss = s.split(separator, 2);
                    if (ss.length > 1){
                        String key = ss[0].trim();
                        for (NSetting ns : getSettings()){
                            if (ns.getLocator().equals(key) && ns.isModified() && !ns.isReadOnly()){
                                // The rewritten line loses the old value and any leading spaces,
                                // e.g. "  port=80" with new value 81 becomes "port= 81".
                                s = key+separator+" "+ns.getValue();
                                written.add(ns);
                                // Only the first setting with this key rewrites the line.
                                break;
                            }
                        }
                    }
                }
            }
            wr.write(s+"\n");
        }
        // modified settings missing from the file are added at its end
        for (NSetting ns : getSettings()){
            if (ns.isModified() && !ns.isReadOnly() && !written.contains(ns)){
                wr.write(ns.getLocator()+"= "+ns.getValue()+"\n");
            }
        }
        wr.flush();
        
        // Every setting, including unmodified and read-only ones, takes its current value as
        // loaded and loses any save error.
        for (NSetting ns : getSettings()){
            ns.setLoadedValue(ns.getValue());
            ns.setSaveError(null);
        }
        
        setAppliedAt(System.currentTimeMillis());

        return true;
    }

    @Override
    public NSettingSource instanceFor(String path) {
        return path != null ? new PropertiesSettingSource(path) : null;
    }

}
