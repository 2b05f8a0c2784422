/*
 * Reads and writes all settings of one location through a single source handler that
 * SourceHandlerFactory builds from the location's URI. Loading matches entry names against source
 * paths and gives each matching readable source that entry's input. Saving streams every entry to
 * the output: modified writable sources rewrite their own entry, and the rest are copied. The File
 * constructors load at once, while the URL constructor only prepares the handler.
 */
package ssg.tools.easyconfig.data.handler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.support.ISourceHandler;
import ssg.tools.easyconfig.data.handler.support.SourceHandlerFactory;
import ssg.tools.easyconfig.data.sources.IReadableSource;
import ssg.tools.easyconfig.data.sources.IWritableSource;

public class FileConfigurationHandler extends BaseConfigurationHandler {

    File configFile;
    URL configURL;
    URI configURI;
    
    /**
     * The source handler for configURI, used by both loadSettings and saveSettings.
     */
    ISourceHandler sr;
    
    // new from file
    public FileConfigurationHandler(File file) throws IOException {
        this.configFile = file;
        this.configURI = configFile.toURI();
        
        this.sr = SourceHandlerFactory.getInstance().newSourceHandler(this.configURI);
        
        try {
            // A load failure is logged and rethrown, so construction fails.
            loadSettings();
        } catch (IOException ioex) {
            System.err.println("Error while loading settings: " + ioex);
            
            throw ioex;
        }
    }
    
    // new from file
    public FileConfigurationHandler(File file, List<NSettingSource> settings) throws IOException {
        this.configFile = file;
        this.configURI = configFile.toURI();
        
        // Settings are stored before loading so that loadSettings has sources to map.
        this.setSettings(settings, true);
        
        this.sr = SourceHandlerFactory.getInstance().newSourceHandler(this.configURI);
        
        try {
            loadSettings();
        } catch (IOException ioex) {
            System.err.println("Error while loading settings: " + ioex);
            
            throw ioex;
        }
    }
    
    /**
     * Does not load. configFile stays null, so toString and getLocation fall back to the URL.
     */
    public FileConfigurationHandler(URL url) throws IOException {
        this.configURL = url;
        try {
            this.configURI = url.toURI();
        } catch (URISyntaxException usex) {
            throw new IOException("Failed to convert URL '" + url + "' to URI: " + usex, usex);
        }
        this.sr = SourceHandlerFactory.getInstance().newSourceHandler(this.configURI);
    }
    
    public String toString() {
        return (this.configFile != null ? this.configFile.getName() : "" + this.configURL) + " [" + (this.sr != null ? this.sr.getClass().getSimpleName() : "unknown") + "]";
    }
    
    public String getLocation() {
        return this.configFile != null ? this.configFile.getAbsolutePath() : "" + this.configURL;
    }
    
    public void loadSettings() throws IOException {
                
        Map<String, NSettingSource> mappedNSS = new HashMap<String, NSettingSource>();
        for (NSettingSource nss: settings) {
            // If two sources have the same path, the later one replaces the earlier in the map.
            mappedNSS.put(nss.getPath(), nss);
        }
        
        int processedSettings = 0;
        
        sr.open(true, getApplyStrategy());
        try {
            // Stops once every mapped source has loaded. A load that returns false is not counted,
            // and with no settings no entry is read at all.
            while (sr.hasNext() && (processedSettings < mappedNSS.size())) {
                sr.next();
            
                NSettingSource nss = mappedNSS.get(sr.getName());
                if ((nss != null) && (nss instanceof IReadableSource)) {
                    if (((IReadableSource) nss).load(sr.getInput())) {
                        processedSettings ++;
                    }
                }
            }
        } finally {
            sr.close();
        }
        
        setLastLoaded(System.currentTimeMillis());
    }
    
    public void saveSettings() throws IOException {
        
        Map<String, NSettingSource> mappedNSS = new HashMap<String, NSettingSource>();
        for (NSettingSource nss: settings) {
            mappedNSS.put(nss.getPath(), nss);
        }
        
        sr.open(false, getApplyStrategy());
        // No early stop here, because every entry must be written to the output.
        while (sr.hasNext()) {

            sr.next();
            
            NSettingSource nss = mappedNSS.get(sr.getName());
            
            if ((nss != null) && (nss.isModified()) && (nss instanceof IWritableSource)) {
                sr.prepareForWrite(true);
                
                if (!((IWritableSource) nss).save(sr.getInput(), sr.getOutput())) {
                    throw new IOException("Failed to apply settings to " + nss);
                }
            } else {
                // Untouched entries are copied so that the rewritten location keeps them.
                sr.copyInputToOutput();
            }
        }
        
        sr.close();
    }

    public void initSettingsList() {
    }
    
    public URI getUri() {
        return this.configURI;
    }
}
