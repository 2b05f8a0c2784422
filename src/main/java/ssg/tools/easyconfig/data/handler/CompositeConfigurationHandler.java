/*
 * Groups the setting sources under source handlers, each handler reading one location, then loads
 * and saves them, linking handlers whose URIs are nested so that an inner handler is reached
 * through an entry of its outer one. setSettings runs init, which gives each source to an existing
 * handler that can read it or asks SourceHandlerFactory for a new one. init then initializes every
 * handler and builds the nesting trees through evaluateDependencies. loadSettings and saveSettings
 * walk the handlers in insertion order and share one processed set, so a nested handler already
 * visited through its parent's entry is not opened again on its own.
 */
package ssg.tools.easyconfig.data.handler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.support.INestedSourceHandler;
import ssg.tools.easyconfig.data.handler.support.ISourceHandler;
import ssg.tools.easyconfig.data.handler.support.SourceHandlerFactory;
import ssg.tools.easyconfig.data.sources.IReadableSource;
import ssg.tools.easyconfig.data.sources.IWritableSource;
import ssg.tools.easyconfig.utils.Tree;

public class CompositeConfigurationHandler extends BaseConfigurationHandler {
    
    /**
     * Base location. init passes it to the factory when it creates handlers and compares it with
     * handler URIs to decide which plain-path sources a nested handler may take.
     */
    URI uri;
    
    // setting sources per source handler
    Map<ISourceHandler, List<NSettingSource>> handlers;
    /**
     * Roots of trees that link each outer handler to the handlers directly nested in it.
     * evaluateDependencies fills it, findTree searches it, and init clears it.
     */
    Set<Tree<ISourceHandler>> dependencies; 

    /**
     * Stores the location only; handlers stay empty until setSettings runs init.
     */
    public CompositeConfigurationHandler(URI uri) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        this.uri = uri;
    }
    
    public CompositeConfigurationHandler(URL url) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        try {
            // A URISyntaxException is wrapped as an IOException, so callers handle one exception
            // type.
            this.uri = url.toURI();
        } catch (URISyntaxException usex) {
            throw new IOException("Failed to convert URL '" + url + "' to URI: " + usex, usex);
        }
    }
    
    public CompositeConfigurationHandler(File file) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        this.uri = file.toURI();
    }    
    
    /**
     * uri is assigned before setSettings because init hands it to the factory and compares it with
     * handler URIs; in the other order, handlers would be built against a null uri.
     */
    public CompositeConfigurationHandler(URI uri, List<NSettingSource> settings) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        this.uri = uri;
        this.setSettings(settings, true);
    }
    
    public CompositeConfigurationHandler(URL url, List<NSettingSource> settings) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        try {
            this.uri = url.toURI();
        } catch (URISyntaxException usex) {
            throw new IOException("Failed to convert URL '" + url + "' to URI: " + usex, usex);
        }
        this.setSettings(settings, true);
    }
    
    public CompositeConfigurationHandler(File file, List<NSettingSource> settings) throws IOException {
        super();
        
        handlers = new LinkedHashMap<ISourceHandler, List<NSettingSource>>();
        dependencies = new HashSet<Tree<ISourceHandler>>();
        this.uri = file.toURI();
        this.setSettings(settings, true);
    }    
    
    @Override
    public void setSettings(List<NSettingSource> newSettings, boolean replace) {
        // The superclass stores the list first, because init reads it back through getSettings.
        super.setSettings(newSettings, replace);
        
        this.init();
    }
    
    public String toString() {
        return getLocation() + " (" + handlers.size() + " handlers)";
    }
    
    public String getLocation() {
        return this.uri != null ? this.uri.toString() : "unknown";
    }
    
    /**
     * Nothing to do here, because init builds the handlers from the settings.
     */
    public void initSettingsList() {
    }

    public void loadSettings() throws IOException {
        // Shared across all handlers, so a nested handler already loaded through its parent is
        // skipped when the outer loop reaches it.
        Set<ISourceHandler> processed = new HashSet<ISourceHandler>();
        for (ISourceHandler sh: handlers.keySet()) {
            loadSettings(sh, processed);
        }
        
        // The timestamp is set only after every handler has finished; an IOException leaves the
        // previous value.
        setLastLoaded(System.currentTimeMillis());
    }
    
    /**
     * Marks sh before reading, so a recursive call made for a nested handler cannot come back into
     * sh.
     */
    public void  loadSettings(ISourceHandler sh, Set<ISourceHandler> processed) throws IOException { 
        if (processed.contains(sh)) {
            return;
        }
        processed.add(sh);

        List<NSettingSource> sources = handlers.get(sh);
        
        Map<String, NSettingSource> mappedNSS = new HashMap<String, NSettingSource>();
        INestedSourceHandler nsh = sh instanceof INestedSourceHandler ? (INestedSourceHandler) sh : null;
        
        // Maps each source under the entry name it has inside this handler. For a nested handler
        // whose URI ends with "conf.jar", the path "conf.jar!app.properties" splits at the last
        // "!" into pp "conf.jar" and is stored as "app.properties". If two sources share a key,
        // the later one replaces the earlier.
        for (NSettingSource nss: sources) {
            String p = nss.getPath();
            if (p.contains("!") && (nsh != null)) {
                String pp = p.substring(0, p.lastIndexOf("!"));
                if (nsh.getUri().toString().endsWith(pp)) {
                    p = p.substring(p.lastIndexOf("!") + 1);
                }
            }
            
            mappedNSS.put(p, nss);
        }
        
        // Counts the loaded sources plus the nested handlers entered. Reading stops once both
        // expected totals are met, so the remaining entries are not read.
        int processedSettings = 0;
        Tree<ISourceHandler> tt = this.findTree(sh);
        // nested handlers are read from entries of this handler too
        int nestedHandlers = tt != null ? tt.getChildren().size() : 0;
        
        // Opened for reading; the finally block closes it even when a load throws.
        sh.open(true, getApplyStrategy());
        try {
            // A source whose load returns false is not counted, so the loop may run to the last
            // entry.
            while (sh.hasNext() && (processedSettings < mappedNSS.size() + nestedHandlers)) {
                sh.next();
            
                NSettingSource nss = mappedNSS.get(sh.getName());
                // A null lookup also fails instanceof, so entries with no source, and sources that
                // cannot be read, both go on to the nested-handler check.
                if (nss instanceof IReadableSource) {
                    if (((IReadableSource) nss).load(sh.getInput())) {
                        processedSettings ++;
                    }
                } else { // check nested here
                    try {                
                        // The URI a nested handler must have for this entry; for example,
                        // "file:/a/conf.zip" and entry "inner.jar" give
                        // "file:/a/conf.zip/inner.jar".
                        URI luri = new URI(sh.getUri().toString() + "/" + sh.getName());
                    
                        for (ISourceHandler nsh1: handlers.keySet()) {
                            if (processed.contains(nsh1)) { 
                                continue;
                            }
                        
                            if (tt != null) {
                                // Only handlers whose path in sh's tree includes sh are
                                // considered.
                                if (tt.path(nsh1).contains(sh)) {
                                    if (nsh1.getUri().equals(luri)) {
                                        if (nsh1 instanceof INestedSourceHandler) {
                                            INestedSourceHandler nnsh = (INestedSourceHandler) nsh1;
                                            // The nested handler reads through sh's current entry.
                                            // The parent is cleared afterwards so that the link
                                            // does not outlive this entry.
                                            nnsh.setParentSource(sh);
                                        
                                            // check for nested sources and process
                                            loadSettings(nsh1, processed);
                                            // Counts against the nestedHandlers allowance in the
                                            // loop condition.
                                            processedSettings ++;

                                            nnsh.setParentSource(null);
                                        }
                                    }
                                }
                            }
                        }
                    
                    } catch (URISyntaxException usex) {
                        usex.printStackTrace();
                    }   
                }
            }
        } finally {
            sh.close();
        }
    }

    public void evaluateDependencies() {
        // outer handlers (shorter URIs) first, so that each handler is placed before its nested ones
        List<ISourceHandler> shs = new ArrayList<ISourceHandler>(handlers.keySet());
        // Shorter URIs come first; ties keep insertion order because Collections.sort is stable.
        Collections.sort(shs, new Comparator<ISourceHandler>() {
            @Override
            public int compare(ISourceHandler o1, ISourceHandler o2) {
                // Sorting by string length guarantees that a containing URI is visited before any
                // URI nested inside it.
                return o1.getUri().toString().length() - o2.getUri().toString().length();
            }
        });
        for (ISourceHandler sh1: shs) {
            for (ISourceHandler sh2: shs) {
                if (sh1.equals(sh2)) {
                    continue;
                }
                String s1 = sh1.getUri().toString();
                String s2 = sh2.getUri().toString();
                // sh2 is nested in sh1, and in no other handler nested in sh1
                boolean nested = s2.startsWith(s1 + "/");
                for (ISourceHandler sh3: shs) {
                    String s3 = sh3.getUri().toString();
                    // sh3 lies strictly between sh1 and sh2, so sh2 belongs under sh3 and not
                    // directly under sh1. For URIs "a", "a/b" and "a/b/c", this rejects "a/b/c"
                    // under "a"; "a/b" becomes a child of "a", and later "a/b/c" becomes a child
                    // of that node.
                    if (s3.length() > s1.length() && s3.startsWith(s1 + "/") && s2.startsWith(s3 + "/")) {
                        nested = false;
                    }
                }
                if (nested) {
                    Tree<ISourceHandler> t2 = findTree(sh2);
                    // A handler already placed is skipped, so each handler gets at most one
                    // parent.
                    if (t2 == null) {
                        Tree<ISourceHandler> t1 = findTree(sh1);
                        if (t1 == null) {
                            // sh1 is not yet in any tree, so it becomes a new root.
                            t1 = new Tree<ISourceHandler>(sh1);
                            dependencies.add(t1);
                        }
                        t1.addChild(sh2);
                    }
                }
            }
        }
    }
    
    /**
     * Searches each root down to Tree.MAX_DEPTH and returns the node for sh, or null when sh has
     * neither parent nor children.
     */
    Tree<ISourceHandler> findTree(ISourceHandler sh) {
        for (Tree<ISourceHandler> tt: dependencies) {
            Tree<ISourceHandler> tt2 = tt.find(sh, Tree.MAX_DEPTH);
            if (tt2 != null) {
                return tt2;
            }
        }
        return null;
    }
    
    public void saveSettings() throws IOException {
        // Shared set, as in loadSettings, so each handler is written only once.
        Set<ISourceHandler> processed = new HashSet<ISourceHandler>();
        for (ISourceHandler sh: handlers.keySet()) {
            saveSettings(sh, processed);
        }
    }
    
    /**
     * Rewrites the handler entry by entry. Modified writable sources save their entry, a nested
     * handler writes into its parent's entry, and every other entry is copied unchanged.
     */
    public void saveSettings(ISourceHandler sh, Set<ISourceHandler> processed) throws IOException {
        List<NSettingSource> sources = handlers.get(sh);
        
        if (processed.contains(sh)) {
            return;
        }
        processed.add(sh);
        
        Map<String, NSettingSource> mappedNSS = new HashMap<String, NSettingSource>();
        INestedSourceHandler nsh = sh instanceof INestedSourceHandler ? (INestedSourceHandler) sh : null;

        for (NSettingSource nss: sources) {
            String p = nss.getPath();
            if (p.contains("!") && (nsh != null)) {
                String pp = p.substring(0, p.lastIndexOf("!"));
                if (nsh.getUri().toString().endsWith(pp)) {
                    p = p.substring(p.lastIndexOf("!") + 1);
                }
            }
            
            mappedNSS.put(p, nss);
        }
        
        Tree<ISourceHandler> tt = findTree(sh);
        
        // Opened for writing. Unlike loading there is no early stop, because every entry must
        // reach the output.
        sh.open(false, getApplyStrategy());
        while (sh.hasNext()) {
            sh.next();
            
            NSettingSource nss = mappedNSS.get(sh.getName());
            
            // A matched source that is unmodified or cannot be written is copied as it is. Only
            // entries with no source are checked for a nested handler.
            if (nss == null || !nss.isModified() || !(nss instanceof IWritableSource)) {

                if (nss == null) {
                    boolean f = false;
                    try {
                        URI luri = new URI(sh.getUri().toString() + "/" + sh.getName());
                        
                        for (ISourceHandler nsh1: handlers.keySet()) {
                            if (processed.contains(nsh1)) {
                                continue;
                            }
                            
                            if (tt != null) {
                                
                                if (tt.path(nsh1).contains(sh)) {
                                    if (nsh1.getUri().equals(luri)) {
                                        if (nsh1 instanceof INestedSourceHandler) {
                                            
                                            // Prepares sh's current entry for writing before the
                                            // nested handler writes through it as its parent
                                            // source.
                                            sh.prepareForWrite(true);
                                            
                                            INestedSourceHandler nnsh = (INestedSourceHandler) nsh1;
                                            nnsh.setParentSource(sh);
                                            
                                            // check for nested sources and process
                                            saveSettings(nsh1, processed);

                                            nnsh.setParentSource(null);
                                            
                                            f = true;
                                            // One nested handler per entry. f then skips the raw
                                            // copy, so the entry is not written twice.
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } catch (URISyntaxException usex) {
                        usex.printStackTrace();
                    }

                    if (f) {
                        continue;
                    }
                }
                // Unchanged entries are passed through so that the output keeps them.
                sh.copyInputToOutput();
                
            } else {
                sh.prepareForWrite(true);
                
                System.out.println("Save with processing " + sh.getName());
                if (!((IWritableSource) nss).save(sh.getInput(), sh.getOutput())) {
                    // A failed save aborts the whole save with an IOException.
                    throw new IOException("Failed to apply settings to " + nss);
                }
            }
        }
        
        sh.close();
    }

    public void init() {
        handlers.clear();
        dependencies.clear();

        // assign each setting source to the first handler able to read it, or create a new handler
        for (NSettingSource nss: getSettings()) {

            boolean resolved = false;

            for (ISourceHandler sh: handlers.keySet()) {
                try {
                    // a plain path belongs to the source itself, not to an archive nested in it
                    if (sh.canRead(nss) && (nss.getPath().contains("!") || !(sh instanceof INestedSourceHandler) || uri.equals(sh.getUri()))) {
                        handlers.get(sh).add(nss);
                        resolved = true;
                        break;
                    }
                } catch (IOException ioex) {
                }
            }

            if (!resolved) {
                ISourceHandler nsh = SourceHandlerFactory.getInstance().newSourceHandler(this.uri, nss);
                // When the factory returns null, the source gets no handler, so it is neither
                // loaded nor saved.
                if (nsh != null) {
                    List<NSettingSource> sources = new ArrayList<NSettingSource>();
                    sources.add(nss);

                    handlers.put(nsh, sources);
                }
            }
        }

        // init
        for (ISourceHandler sh: handlers.keySet()) {
            try {
                // Each handler gets its own source list. A failure is printed, and the other
                // handlers are still initialized.
                sh.init(handlers.get(sh));
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        
        // initialize dependencies
        this.evaluateDependencies();
        // Dependencies are evaluated only after every handler exists, because nesting compares all
        // handler URIs with one another.
        System.out.println("Discovered dependencies: " + dependencies);
    }
    
    public Collection<ISourceHandler> getSourceHandlers() {
        // Returns the map's key-set view, so it reflects later changes to the handlers.
        return handlers.keySet();
    }
    
    public URI getUri() {
        return this.uri;
    }
}
