/*
 * Chooses and creates source handlers for URIs. A lazily built singleton is set up through
 * initDefaultTypes from the base factory. loadTypeDefinitions reads definitions in which lines
 * before any section, or in a "handlers" section, register handler prototypes by class name, and
 * other sections become option lists such as extension associations. newSourceHandler asks
 * registered prototypes through findType and matchType, and falls back to ServiceLoader providers.
 * The winner's instanceFor then creates a handler bound to the URI. The NSettingSource variant
 * first rewrites the URI for absolute or "!"-nested paths.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.ServiceLoader;

import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.NFactoryPrototype;

public class SourceHandlerFactory extends NFactoryPrototype<ISourceHandler> {

    /**
     * ServiceLoader caches the providers it creates, so each loop below reuses the same handler
     * instances.
     */
    private static ServiceLoader<ISourceHandler> handlersLoader = ServiceLoader.load(ISourceHandler.class);

    static SourceHandlerFactory factory;

    public static SourceHandlerFactory getInstance() {
        // Created and initialised on the first call; later calls return the same instance.
        if (factory == null) {
            factory = new SourceHandlerFactory();
            factory.initDefaultTypes(true);
        }
        return factory;
    }

    @Override
    public ISourceHandler getType(String id, Object... params) {
        return (ISourceHandler) super.getType(id, params);
    }

    public ISourceHandler newSourceHandler(URI uri) {
        List<ISourceHandler> handlers = findType(uri, false);
        if (handlers != null && !handlers.isEmpty()) {
            // The first matching prototype only acts as a template; instanceFor builds a new
            // handler bound to uri, with no output URI.
            return handlers.get(0).instanceFor(uri, null);
        }
        // ask handlers
        for (ISourceHandler iss : handlersLoader) {
            try {
                // A provider whose canRead throws is skipped; null is returned when none accepts.
                if (iss.canRead(uri)) {
                    return iss.instanceFor(uri, null);
                }
            } catch (IOException ioex) { // do nothing
            }
        }
        return null;
    }

    public ISourceHandler newSourceHandler(URI uri, NSettingSource nss) {
        // An absolute setting path replaces the base URI completely.
        if (nss != null && isAbsolutePath(nss.getPath())) {
            try {
                uri = new URI(nss.getPath());
            } catch (URISyntaxException usex) {
                usex.printStackTrace();
                return null;
            }
        } else if (nss != null && nss.getPath().contains("!")) {
            try {
                // path may have several '!'-separated segments; all but the last form the source location
                // /a/b/c.ant!d/e/ff.config
                String p1 = nss.getPath().substring(0, nss.getPath().lastIndexOf("!"));
                // For example, base URI file:/cfg and path "a/b.zip!c/d.conf" give
                // file:/cfg/a/b.zip.
                uri = new URI(uri.toString() + "/" + p1);
            } catch (URISyntaxException usex) {
                usex.printStackTrace();
                return null;
            }

        }

        return newSourceHandler(uri);
    }

    public boolean isAbsolutePath(String url) {
        return url != null && url.contains("//");
    }

    @Override
    public boolean matchType(ISourceHandler type, Object data, boolean exact) {
        try {
            // A handler must accept the data before extension rules are considered.
            if (!type.canRead(data)) {
                return false;
            }
            // A stream has no name to match an extension against, so passing canRead is enough.
            if (data instanceof InputStream) {
                return true;
            }
            String s = data.toString();
            // Keeps the text after the last dot, so "/cfg/app.XML" gives "XML", which is
            // lowercased for the lookup; without a dot the whole string is used.
            if (s.contains(".")) {
                s = s.substring(s.lastIndexOf(".") + 1);
            }
            String key = (String) getOption("associations", s.toLowerCase());
            // No association, or one that maps an extension to itself, accepts the handler.
            if (key == null || key.equalsIgnoreCase(s)) {
                return true;
            }
            // Otherwise an exact match requires the handler registered under the associated id; a
            // non-exact match accepts any handler that passed canRead.
            if (key != null && type.equals(getType(key))) {
                return true;
            } else if (exact) {
                return false;
            }
            return true;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return false;
        }
    }

    @Override
    public void loadTypeDefinitions(InputStream inputStream) throws IOException {
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));

        String s = null;
        String section = "";
        for (ISourceHandler iss : handlersLoader) {
            // iterating instantiates the available handlers
        }

        while ((s = lnr.readLine()) != null) {
            s = s.trim();
            // Lines starting with # or // are skipped; a blank line becomes a key without a value,
            // which both branches ignore.
            if (s.startsWith("#") || s.startsWith("//")) {
                continue;
            }
            if (s.startsWith("[")) {
                // "[Associations]" becomes "associations"; the closing bracket is taken to be the
                // last character.
                section = s.substring(1, s.length() - 1).toLowerCase();
                continue;
            }
            String key = s;
            String value = null;
            int idx;
            // Splits on the first "=", so values may themselves contain "=".
            if ((idx = key.indexOf("=")) != -1) {
                value = key.substring(idx + 1).trim();
                key = key.substring(0, idx).trim();
            }
            // Lines before any section or inside [handlers] register handlers; every other section
            // stores options.
            if (!section.isEmpty() && !"handlers".equalsIgnoreCase(section)) {
                if (value != null && !value.isEmpty()) {
                    // process parts
                    String[] ss = value.split(",");
                    for (String part : ss) {
                        part = part.trim();
                        if (!part.isEmpty()) {
                            setOption(section, key, part);
                        }
                    }
                }
            } else {
                if (value != null && !value.isEmpty()) {
                    boolean found = false;
                    for (ISourceHandler iss : handlersLoader) {
                        // Prefers the already loaded provider whose class name equals the value.
                        if (value.equals(iss.getClass().getName())) {
                            registerType(key, iss, true);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // attempt to load by name
                        try {
                            // Fallback: the class is loaded by name and built through a public
                            // constructor taking a URI, with null passed; any failure is printed
                            // and the line is skipped.
                            Class cl = getClass().getClassLoader().loadClass(value);
                            Constructor c = cl.getConstructor(URI.class);
                            registerType(key, (ISourceHandler) c.newInstance((URI) null), true);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
