/*
 * Builds settings from a list of template URIs plus named option sections, all kept in a sectioned
 * text file at uri. loadSettings reads that file when uri is set and merges its "templates"
 * section into the list without duplicates. It keeps the other sections as options, then loads
 * each template and appends its sources without replacing. saveSettings writes the list and
 * options back in the same sectioned form.
 */
package ssg.tools.easyconfig.data.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.IOUtils;

public class TemplateConfigurationHandler extends BaseConfigurationHandler {
    public static final String TEMPLATE_EXTENSION = ".ctmpl";

    private URI uri;
    /**
     * Keeps its order; each position becomes the key number when saved.
     */
    private List<URI> templates = new ArrayList<URI>();
    private Map<String,Map<String,String>> options = new LinkedHashMap<String, Map<String,String>>();

    /** Creates a new instance of TemplateConfigurationHandler */
    public TemplateConfigurationHandler() {
    }
    
    public TemplateConfigurationHandler(URI uri) {
        this.uri = uri;
    }
    
    public String getLocation() {
        return getUri() != null ? getUri().toString() : "undefined";
    }
    
    public void initSettingsList() {
    }    
    
    public void loadSettings() throws IOException {
        if (getUri() != null) {
            // The file is decoded with the inherited templateEncoding.
            Map<String,Map<String,String>> maps = IOUtils.loadTextConfiguration(IOUtils.uri2InputStream(getUri(), null), templateEncoding);
            Map<String,String> map = maps.get("templates");
            if (map != null) {                          // contatenate with imported templates
                for (String key: map.keySet()) {
                    try {
                        // Only the values of the "templates" section are used, each as a URI. An
                        // invalid value aborts loading, while URIs added before it stay in the
                        // list.
                        URI tURI = new URI(map.get(key));
                        if (!getTemplates().contains(tURI)) {
                            getTemplates().add(tURI);
                        }
                    } catch (URISyntaxException usex) {
                        throw new IOException("Failed to read template URI '" + map.get(key) + "' in " + getUri() + ": " + usex, usex);
                    }
                }
                // Removed so that the "templates" section is not also stored as an option.
                maps.remove("templates");
            }
            // A section with an existing name replaces the previous map for that name.
            getOptions().putAll(maps);
        }
        
        for (URI template: getTemplates()) {
            // Runs even when uri is null. Each template's sources are appended, since replace is
            // false.
            List<NSettingSource> ss = loadConfigurationTemplate(IOUtils.uri2InputStream(template, null), "*");
            setSettings(ss, false);
        }
        
        setLastLoaded(System.currentTimeMillis());
    }
    
    public void saveSettings() throws IOException {
        if (getUri() != null) {
            OutputStream os = IOUtils.uri2OutputStream(getUri(), null);
            Writer wr = new OutputStreamWriter(os, templateEncoding);
            try {
                wr.write("#composed template, saved at " + new Date() + "\n");
            
                wr.write("[templates]\n");
                for (URI uri: getTemplates()) {
                    // The key is the URI's position in the list; the third URI is written as
                    // "uri2=...".
                    wr.write("uri" + getTemplates().indexOf(uri) + "=" + uri + "\n");
                }
            
                for (String key: getOptions().keySet()) {
                    wr.write("\n[" + key + "]\n");
                    Map<String,String> map = getOptions().get(key);
                    for (String on: map.keySet()) {
                        wr.write("" + on + " = " + map.get(on) + "\n");
                    }
                }
            } finally {
                // Closing the writer also closes the underlying stream.
                wr.close();
            }
        }
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public List<URI> getTemplates() {
        return templates;
    }

    public void setTemplates(List<URI> templates) {
        this.templates = templates;
        // Setters record a modification time; changes made through the getters' live collections
        // do not.
        setLastModified(System.currentTimeMillis());
    }

    public Map<String, Map<String, String>> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Map<String, String>> options) {
        this.options = options;
        setLastModified(System.currentTimeMillis());
    }

    /**
     * Copies the settings by writing them to a template in memory and parsing it back, so the
     * result holds newly loaded source objects.
     */
    public List<NSettingSource> cloneSettings() throws IOException {
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = null;
        
        try {
            bos = new ByteArrayOutputStream();
            saveConfigurationTemplate(getSettings(), bos, "*");
        
            bis = new ByteArrayInputStream(bos.toByteArray());
        
            return loadConfigurationTemplate(bis, "*");
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }
}
