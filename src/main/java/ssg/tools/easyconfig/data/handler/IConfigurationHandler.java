/*
 * Declares the contract for configuration handlers. It covers location and URI, setting sources
 * and their groups, loading and saving, reading and writing templates through streams,
 * modification and load timestamps, and the apply strategy that handlers pass to source handlers
 * when opening.
 */
package ssg.tools.easyconfig.data.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;
import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;

public interface IConfigurationHandler {
    public String getLocation();
    
    public URI getUri();
    public List<NSettingSource> getSettings();
    public List<String> getGroups();
    public List<NSetting> getGroup(String groupName);
    
    public void initSettingsList();
    public void initSettingGroups();
    
    public boolean isModified();
    
    public void loadSettings() throws IOException;
    public void saveSettings() throws IOException;
    
    public void setSettings(List<NSettingSource> newSettings, boolean replace);
    public void synchronizeSettings(NSetting source, NSetting target, boolean force);
    
    public List<NSettingSource> loadConfigurationTemplate(InputStream input, String encoding) throws IOException;
    public void saveConfigurationTemplate(List<NSettingSource> settings, OutputStream output, String encoding) throws IOException;

    public long getLastModified();
    /**
     * The handlers shown set this at the end of a completed loadSettings.
     */
    public long getLastLoaded();

    public APPLY_STRATEGY getApplyStrategy();
    public void setApplyStrategy(APPLY_STRATEGY strategy);
}
