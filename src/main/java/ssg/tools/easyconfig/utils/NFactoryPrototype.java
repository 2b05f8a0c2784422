/*
 * Keeps a registry of named type entries plus named groups of string options, for subclasses that
 * define how an entry matches an object and how definitions are read. initDefaultTypes can clear
 * both maps first. It then feeds every classpath resource named META-INF/settings/<runtime class
 * name>.properties to the subclass's loadTypeDefinitions, and can print the result. Entries are
 * found by exact name in getType, or by asking matchType about each entry in findType. Option
 * group names are lowercased on every access, so "Db" and "db" share one group, while option names
 * inside a group keep their case.
 */
package ssg.tools.easyconfig.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class NFactoryPrototype<T> {

    // when initialized, print types and options
    public static boolean DUMP_FACTORY_CONFIG = false;
    /**
     * registerType never stores a null entry, though subclasses can write this map directly; as a
     * HashMap it lists names in no fixed order.
     */
    protected Map<String, T> types = new HashMap<String, T>();

    /**
     * Returns a copy, so callers may change the list without touching the registry.
     */
    public List<String> listRegisteredTypeNames() {
        List<String> result = new ArrayList<String>();
        result.addAll(types.keySet());
        return result;
    }

    /**
     * Returns the entry that ends up under name. Example: with "x" bound to A, registerType("x",
     * B, false) keeps A and returns A, while override true stores and returns B. A null name gives
     * null; a null type is never stored, but for an unknown name that null is still returned.
     */
    public T registerType(String name, T type, boolean override) {
        if (name == null) {
            return null;
        }
        if (types.containsKey(name)) {
            if (override && type != null) {
                types.put(name, type);
            }
            return types.get(name);
        }
        if (type != null) {
            types.put(name, type);
        }
        return type;
    }

    /**
     * Exact name lookup in the registry; an unknown name gives null.
     */
    public T getType(String name, Object... parameters) {
        T result = types.get(name);
        return result;
    }

    /**
     * Collects each registered entry that the subclass's matchType accepts for obj; a null obj
     * gives an empty list rather than null.
     */
    public List<T> findType(Object obj, boolean exact) {
        List<T> result = new ArrayList<T>();
        if (obj == null) {
            return result;
        }
        for (T t : types.values()) {
            if (matchType(t, obj, exact)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Decides whether a registered entry fits obj; exact is passed through unchanged from
     * findType.
     */
    public abstract boolean matchType(T type, Object obj, boolean exact);

    /**
     * A null collection does nothing and names that are not registered are skipped.
     */
    public void unregisterTypes(Collection<String> typesToUnregister) {
        if (typesToUnregister == null) {
            return;
        }
        for (String type : typesToUnregister) {
            if (types.containsKey(type)) {
                types.remove(type);
            }
        }
    }

    /**
     * With reset, types and options from earlier calls are dropped first; without it, the loaded
     * definitions are added on top of what is already there.
     */
    public void initDefaultTypes(boolean reset) {
        if (reset) {
            types.clear();
            options.clear();
        }
        // get settings: META-INF/settings/class.name.properties
        try {
            String rn = "META-INF/settings/" + getClass().getName() + ".properties";
            // getResources returns one URL for each classpath location holding the resource, so
            // definitions from several jars are all loaded, in class loader order.
            Enumeration<URL> urls = getClass().getClassLoader().getResources(rn);
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                // An IOException here or inside loadTypeDefinitions ends the loop, so any
                // resources not yet read stay unloaded; it is printed rather than thrown.
                loadTypeDefinitions(u.openStream());
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        // DUMP_FACTORY_CONFIG is static, so turning it on affects every factory initialized
        // afterwards.
        if (DUMP_FACTORY_CONFIG) {
            System.out.println("Factory " + getClass().getName() + " initialized as");
            System.out.println("  Types:");
            for (String key : types.keySet()) {
                if (types.get(key) != null) {
                    System.out.println("    " + key + " = " + types.get(key) + (types.get(key).toString() != null ? (" (" + types.get(key).getClass() + ")") : ""));
                } else {
                    System.out.println("    " + key + " = " + types.get(key));
                }
            }
            System.out.println("  Options:");
            for (String key : options.keySet()) {
                System.out.println("      " + key);
                Properties props = options.get(key);
                if (props != null) {
                    for (Object pn : Collections.list(props.propertyNames())) {
                        System.out.println("        " + pn + " = " + props.getProperty((String) pn));
                    }
                }
            }
        }
    }

    /**
     * Receives one opened stream for each matching properties resource during initDefaultTypes.
     */
    protected abstract void loadTypeDefinitions(InputStream in) throws IOException;

    // options
    protected Map<String, Properties> options = new HashMap<String, Properties>();

    /**
     * options: group of options
     * @return names of all option groups
     */
    public Collection<String> getOptionGroupNames() {
        // Returns the live key set, so groups created later show through it.
        return options.keySet();
    }

    /**
     * Returns the existing group when there is one, so repeated calls share one Properties object
     * and its changes are seen by getOption.
     */
    public Properties createOptionGroup(String group) {
        if (group == null) {
            return null;
        }
        group = group.toLowerCase();
        if (!options.containsKey(group)) {
            Properties props = new Properties();
            options.put(group, props);
        }
        return options.get(group);
    }

    /**
     * @return names of options in the group, empty if the group is unknown
     */
    public Collection<String> getOptionNames(String group) {
        // A null group gives null, while an unknown group gives an empty list.
        if (group == null) {
            return null;
        }
        group = group.toLowerCase();
        Properties props = options.get(group);
        if (props != null) {
            // stringPropertyNames includes only entries whose key and value are both strings.
            return props.stringPropertyNames();
        }
        return Collections.emptyList();
    }

    public String getOption(String group, String name) {
        if (group == null) {
            return null;
        }
        group = group.toLowerCase();
        Properties props = options.get(group);
        if (props != null) {
            return props.getProperty(name);
        }
        return null;
    }

    /**
     * Creates the group on the first write; a null value removes the option instead of storing it.
     */
    protected void setOption(String group, String name, String value) {
        if (group == null || name == null) {
            return;
        }
        group = group.toLowerCase();
        Properties props = options.get(group);
        if (props == null) {
            props = createOptionGroup(group);
        }
        if (props != null) {
            if (value != null) {
                props.setProperty(name, value);
            } else if (props.getProperty(name) != null) {
                props.remove(name);
            }
        }
    }
}
