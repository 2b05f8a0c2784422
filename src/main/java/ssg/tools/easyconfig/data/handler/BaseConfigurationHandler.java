/*
 * Provides shared state and template handling for configuration handlers: the list of setting
 * sources, a lazily built map from group name to settings, two-way links between settings,
 * timestamps, and the apply strategy, which defaults to backup. A template is plain text in
 * templateEncoding: a compatibility section, then one bracketed section per source with name=,
 * group=, locator=, default=, options=, type= and value= lines. saveConfigurationTemplate writes
 * it. loadConfigurationTemplate reads it back through the loadConfigurationTemplateCustom hook,
 * which returns false here, and then through loadConfigurationTemplateAsText. setSettings clears
 * the group map so the next getGroups rebuilds it.
 */
package ssg.tools.easyconfig.data.handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;
import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.sources.NSettingSourceFactory;

public abstract class BaseConfigurationHandler implements IConfigurationHandler {

    /**
     * Sources held by the handler; duplicates are decided by NSettingSource.equals, which compares
     * path and type.
     */
    List<NSettingSource>                settings      = new ArrayList<NSettingSource>();
    /**
     * Maps each setting to the settings linked to it; keys are found through NSetting.hashCode,
     * which includes source, name and locator.
     */
    private Map<NSetting, List<NSetting>> syncSettings = new HashMap<NSetting, List<NSetting>>();
    /**
     * Insertion-ordered, so groups come back in the order they were first seen.
     */
    private Map<String, List<NSetting>>   settingGroups = new LinkedHashMap<String, List<NSetting>>();
    protected String                    templateEncoding = "UTF-8";
    private long                        lastModified;
    private long                        lastLoaded;
    private APPLY_STRATEGY               applyStrategy = APPLY_STRATEGY.backup;

    /**
     * Header name of the template section that holds the compatibility text.
     */
    static final String TMPL_S_COMPATIBILITY = "*Compatibility*";

    @Override
    public List<NSettingSource> getSettings() {
        // Returns a copy, so callers can change the list without touching the handler's own.
        ArrayList<NSettingSource> result = new ArrayList<NSettingSource>(settings.size());
        result.addAll(settings);
        return result;
    }

    @Override
    public void setSettings(List<NSettingSource> newSettings, boolean replace) {
        // Cleared so the group cache is rebuilt from the new sources on the next getGroups.
        settingGroups.clear();
        if (replace) {
            settings.clear();
        }
        for (NSettingSource nss : newSettings) {
            // When not replacing, a source equal to one already held is skipped.
            if (!settings.contains(nss)) {
                settings.add(nss);
            }
        }
        setLastModified(System.currentTimeMillis());
    }

    @Override
    public List<String> getGroups() {
        List<String> result = new ArrayList<String>();
        // The cache is built only when it is empty and there are sources. Once built, later group
        // changes on settings are not seen until setSettings or initSettingGroups runs again.
        if (settings != null && !settings.isEmpty() && settingGroups.isEmpty()) {
            initSettingGroups();
        }
        result.addAll(settingGroups.keySet());
        return result;
    }
    
    @Override
    public List<NSetting> getGroup(String group) {
        // Returns the cached list itself, or null for an unknown group or before the cache has
        // been built.
        return settingGroups.get(group);
    }

    public void initSettingGroups() {
        settingGroups.clear();
        if (settings == null) {
            return;
        }
        for (NSettingSource nss : settings) {
            if (nss == null) {
                continue;
            }
            for (NSetting ns : nss.getSettings()) {
                if (ns == null) {
                    continue;
                }
                String group = ns.getGroup();
                // Example: settings with groups "Net", "" and null give the keys "Net" and then
                // "Default", the latter holding two settings.
                if (group == null || group.trim().isEmpty()) {
                    group = "Default";
                }
                List<NSetting> items = settingGroups.get(group);
                if (items == null) {
                    items = new ArrayList<NSetting>();
                    settingGroups.put(group, items);
                }
                items.add(ns);
            }
        }
    }

    @Override
    public void synchronizeSettings(NSetting setting1, NSetting setting2, boolean enable) {
        // Links are kept in both directions. Enabling adds each setting to the other's list,
        // skipping duplicates; disabling removes them but leaves the lists in place, possibly
        // empty.
        List<NSetting> lst = syncSettings.get(setting1);
        if (lst == null && enable) {
            lst = new ArrayList<NSetting>();
            syncSettings.put(setting1, lst);
        }
        if (lst != null && setting2 != null) {
            if (!enable) {
                if (lst.contains(setting2)) {
                    lst.remove(setting2);
                }
            }else {
                if (!lst.contains(setting2)) {
                    lst.add(setting2);
                }
            }
        }
        lst = syncSettings.get(setting2);
        if (lst == null && enable) {
            lst = new ArrayList<NSetting>();
            syncSettings.put(setting2, lst);
        }
        if (lst != null && setting1 != null) {
            if (!enable) {
                if (lst.contains(setting1)) {
                    lst.remove(setting1);
                }
            }else {
                if (!lst.contains(setting1)) {
                    lst.add(setting1);
                }
            }
        }
    }

    @Override
    public boolean isModified() {
        if (settings != null) {
            for (NSettingSource nss : settings) {
                if (nss.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void saveConfigurationTemplate(List<NSettingSource> settings, OutputStream os, String compatibility) throws IOException {
        System.out.println("Writing template to " + os);
        // Closing the writer in finally also closes os.
        Writer wr = new OutputStreamWriter(new BufferedOutputStream(os), templateEncoding);
        try {
            wr.write("\n[" + TMPL_S_COMPATIBILITY + "]\n");
            // The compatibility text is written as given, on the line after its header.
            wr.write(compatibility + "\n");
            // Writes the sources passed in, not the handler's own list, which this parameter
            // shadows.
            for (NSettingSource nss : settings) {
                wr.write("\n[" + nss.getType() + ", " + nss.getPath() + "]\n");
                for (NSetting ns : nss.getSettings()) {
                    wr.write("name=" + ns.getName() + "\n");
                    // a missing (null) group, locator, default or value is left out, so that it loads back as missing
                    if (ns.getGroup() != null) {
                        wr.write("group=" + ns.getGroup() + "\n");
                    }
                    if (ns.getLocator() != null) {
                        wr.write("locator=" + ns.getLocator() + "\n");
                    }
                    if (ns.getDefaultValue() != null) {
                        wr.write("default=" + ns.getDefaultValue() + "\n");
                    }
                    // Options are written in hex with a 0x prefix, so 3 becomes "options=0x3",
                    // which the loader parses back as base 16.
                    wr.write("options=0x" + Long.toHexString(ns.getOptions()) + "\n");
                    wr.write("type=" + ns.getType() + "\n\n");
                    if (ns.getValue() != null) {
                        wr.write("value=" + ns.getValue() + "\n\n");
                    }
                }
            }
        } finally {
            wr.close();
        }
    }

    @Override
    public List<NSettingSource> loadConfigurationTemplate(InputStream is, String compatibility) throws IOException {
        List<NSettingSource> ss = new ArrayList<NSettingSource>();

        // The hook and the text parser both read the same buffered stream.
        BufferedInputStream bis = new BufferedInputStream(is);

        // Subclasses can override the hook to parse the stream in their own format and return true
        // to skip the text parser.
        if (!loadConfigurationTemplateCustom(bis, ss)) {
            loadConfigurationTemplateAsText(bis, ss);
        }
        return ss;
    }

    public boolean loadConfigurationTemplateCustom(BufferedInputStream bis, List<NSettingSource> ss) {
        return false;
    }

    public boolean loadConfigurationTemplateAsText(InputStream is, List<NSettingSource> ss) throws IOException {
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, templateEncoding));
        String s = null;
        String templateCompatibility = null;
        NSettingSource nss = null;
        NSetting ns = null;
        while ((s = lnr.readLine()) != null) {
            s = s.trim();
            // Each line is trimmed; blank lines and lines starting with # or // are skipped
            // everywhere, including inside the compatibility section.
            if (s.startsWith("#") || s.startsWith("//") || s.isEmpty()) {
                continue;
            }
            if (s.startsWith("[")) {
                s = s.substring(1);
                if (s.endsWith("]")) {
                    s = s.substring(0, s.length() - 1);
                }
                s = s.trim();
                // The compatibility marker starts a setting with no source, whose value collects
                // the lines that follow.
                if (s.equals(TMPL_S_COMPATIBILITY)) {
                    nss = null;
                    ns = new NSetting(nss, TMPL_S_COMPATIBILITY, TMPL_S_COMPATIBILITY, TMPL_S_COMPATIBILITY);
                    ns.setValue("");
                    continue;
                }else {
                    // The first comma splits the type from the path: "[ini, a,b.conf]" gives type
                    // "ini" and path "a,b.conf". With no comma, the whole text is the path and the
                    // type is "properties".
                    int idx = s.indexOf(",");
                    String type = "properties";
                    if (idx != -1) {
                        try {
                            type = s.substring(0, idx).trim();
                        }catch (Throwable th) {
                            th.printStackTrace();
                        }
                        s = s.substring(idx + 1).trim();
                    }
                    nss = NSettingSourceFactory.getInstance().newSource(type, s);
                    ss.add(nss);
                    // A setting with no source here is the compatibility block; its collected text
                    // is read out before the new section starts.
                    if (ns != null && ns.getSource() == null) {
                        templateCompatibility = ns.getValue();
                    }
                    ns = null;
                    continue;
                }
            }
            // While inside the compatibility block, each remaining line is appended with a
            // trailing newline.
            if (ns != null && ns.getSource() == null) {
                ns.setValue(ns.getValue() + s + "\n");
                continue;
            }
            // Splits at the first '=', so "value=a=b" sets the value "a=b". Lines without '=' and
            // keys that do not match exactly, such as "name ", are ignored.
            int idx = s.indexOf("=");
            if (idx == -1) {
                continue;
            }
            String key = s.substring(0, idx);
            String value = s.substring(idx + 1);
            if ("name".equals(key)) {
                // Each name= line starts a new setting in the current source, and the keys after
                // it fill that setting until the next name=.
                ns = new NSetting(nss, value, null, null);
            } else if ("group".equals(key)) {
                ns.setGroup(value);
            } else if ("locator".equals(key)) {
                ns.setLocator(value);
            } else if ("value".equals(key)) {
                ns.setValue(value);
            } else if ("default".equals(key)) {
                ns.setDefaultValue(value);
            } else if ("type".equals(key)) {
                ns.setType(value);
            } else if ("options".equals(key)) {
                try {
                    // Accepts 0x-prefixed hex ("0x3" gives 3) or decimal; a bad number prints a
                    // stack trace and leaves the options as they were.
                    if (value.toLowerCase().startsWith("0x")) {
                        ns.setOptions(Long.parseLong(value.substring(2), 16));
                    }else {
                        ns.setOptions(Long.parseLong(value));
                    }
                }catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        lnr.close();
        return true;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastLoaded() {
        return lastLoaded;
    }

    public void setLastLoaded(long lastLoaded) {
        this.lastLoaded = lastLoaded;
    }

    @Override
    public APPLY_STRATEGY getApplyStrategy() {
        return applyStrategy;
    }

    @Override
    public void setApplyStrategy(APPLY_STRATEGY applyStrategy) {
        this.applyStrategy = applyStrategy;
    }

    
}
