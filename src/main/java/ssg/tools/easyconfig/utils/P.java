/*
 * Reads and changes values inside object graphs by following a path of steps: map keys, list or
 * array indexes, and getter or field names. Every public static helper goes through read, which
 * walks the path one step at a time; set, add and delete read up to the container and then change
 * its last step. methods and fields supply the reflective members, filtered by the visibility bits
 * in options and cached in two static maps shared by all callers. The nested PP keeps its own
 * option mask and can first split string paths such as "a/b[2]" into separate steps before calling
 * the same helpers.
 */
package ssg.tools.easyconfig.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class P {

    /**
     * Bit flags combined with |; an options value of 0 is replaced by DEFAULT_OPTIONS in read,
     * set, add and delete.
     */
    public static final int O_UNDEFINED = 0x00; // 0;
    public static final int O_PUBLIC = 0x01; // 1;
    public static final int O_PROTECTED = 0x02; // 2;
    public static final int O_PRIVATE = 0x04; // 4;
    public static final int O_FIELDS = 0x08; // 8;
    public static final int O_METHODS = 0x10; // 16;
    public static final int O_DO_NOT_SKIP_OVERRIDEN_FIELDS = 0x20; //32; // [will allow] overriding field with same name on each level
    /**
     * Equals 0x19, that is 1 | 8 | 16.
     */
    public static final int DEFAULT_OPTIONS = O_PUBLIC | O_FIELDS | O_METHODS; // default: public fields and methods, no protected, no private, no overriden fields
    /**
     * The expansion bits are read only by PP.toParameters when splitting paths; in read they
     * matter only as part of the member cache key.
     */
    public static final int O_PATH_EXPAND = 0x200; // 512;
    public static final int O_DOT_SEPARATED_STRING_EXPAND = 0x400; // 1024; // string separated by dot '.' expand
    public static final int O_SLASH_SEPARATED_STRING_EXPAND = 0x800; // 2048; // path separated by slash '/' expand
    public static final int O_OTHER_EXPAND = 0x1000; // 4096;
    // default expansions
    public static final int EXPANSIONS = //
            O_PATH_EXPAND | O_DOT_SEPARATED_STRING_EXPAND | O_SLASH_SEPARATED_STRING_EXPAND | O_OTHER_EXPAND;
    // ----------------------------------------------------------------
    // type conversion
    // ----------------------------------------------------------------

    public static Object get(Object object, int options, Object... property) {
        // Returns whatever the path leads to, unconverted; a step that does not resolve gives
        // null.
        return read(object, options, 0, property);
    }

    public static Boolean getBool(Object object, int options, Object... property) {
        // A Boolean passes through, and a string gives true only for "true" in any letter case.
        // Everything else, null included, gives false rather than null.
        Object result = read(object, options, 0, property);
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        if (result instanceof String) {
            try {
                return Boolean.parseBoolean((String) result);
            } catch (Throwable th) {
                // no-op
            }
        }
        return false;
    }

    public static java.util.List getList(Object object, int options, Object... property) {
        // Casts without checking, so a value that is not a list throws ClassCastException;
        // getIfList gives null instead.
        return (java.util.List) read(object, options, 0, property);
    }

    public static java.util.List getIfList(Object object, int options, Object... property) {
        Object o = read(object, options, 0, property);
        if (o instanceof List) {
            return (java.util.List) o;
        }
        return null;
    }

    public static java.util.Map getMap(Object object, int options, Object... property) {
        // An unchecked cast like getList; getIfMap gives null for values that are not maps.
        return (java.util.Map) read(object, options, 0, property);
    }

    public static java.util.Map getIfMap(Object object, int options, Object... property) {
        Object o = read(object, options, 0, property);
        if (o instanceof Map) {
            return (java.util.Map) o;
        }
        return null;
    }

    public static String getStr(Object object, int options, Object... property) {
        Object o = read(object, options, 0, property);
        // Gives toString of the found value, or null when the path does not resolve.
        return o != null ? o.toString() : null;
    }

    public static boolean exists(Object object, int options, Object... property) {
        // A path that resolves to a stored null counts as missing, the same as one that does not
        // exist.
        return read(object, options, 0, property) != null;
    }

    public static boolean missing(Object object, int options, Object... property) {
        return read(object, options, 0, property) == null;
    }

    /**
     * @param object
     * @param property
     * @return value stored in property or null if property not exist
     */
    private static Object read(Object object, int options, int ignore, Object... property) {
        // Walks property from object one step at a time, dropping the last ignore steps so set,
        // add and delete can stop at the container. The rule for each step comes from the current
        // value and the key. A map is indexed by the key unless the key is a string ending in
        // "()". A string key is tried as a no-argument method and then as a field, and any other
        // key is used as a list or array index. A failed call or index prints a message and
        // returns null.
        Object result = object;
        if (object == null || property == null) {
            return null;
        }
        if (options == 0) {
            options = DEFAULT_OPTIONS;
        }
        // Example: four steps with ignore 2 leave maxIdx at 2, so only the first two are followed;
        // an ignore larger than the length drops nothing.
        int maxIdx = property.length;
        if (ignore > 0 && ignore <= maxIdx) {
            maxIdx -= ignore;
        }
        for (Object p : property) {
            // The post-decrement means exactly maxIdx steps are taken before the loop stops.
            if (maxIdx-- <= 0) {
                break;
            }
            // A step that yields null ends the walk, and read returns that null.
            if (result == null) {
                break;
            }
            // A key like "size()" forces a method call even on a Map, whose entries would
            // otherwise be looked up.
            boolean explicitMethod = (p instanceof String) && (((String) p).endsWith("()"));
            if ((result instanceof Map) && !explicitMethod) {
                result = ((Map) result).get(p);
            } else if (p instanceof String) {
                boolean resolved = false;
                // try resolve as method
                Collection<Method> ms = methods(result.getClass(), options, null);
                if (ms != null) {
                    String mn = (String) p;
                    // Example: "name" becomes "getName" and "size()" becomes "size"; the raw key
                    // is also compared, so "size" finds size() directly.
                    if (mn.endsWith("()")) {
                        mn = mn.substring(0, mn.length() - 2);
                    } else {
                        mn = "get" + mn.substring(0, 1).toUpperCase() + mn.substring(1);
                    }
                    for (Method m : ms) {
                        if (m.getName().equals(mn) || m.getName().equals(p)) {
                            // Only methods without parameters are called; a same-named method that
                            // takes parameters is passed over and the search continues.
                            if (m.getParameterTypes() == null || m.getParameterTypes().length == 0) {
                                try {
                                    result = m.invoke(result);
                                    resolved = true;
                                    break;
                                } catch (Throwable th) {
                                    System.out.println("Failed to call " + mn + ": " + th);
                                    // A getter that throws makes the whole read return null,
                                    // without trying a field of the same name.
                                    return null;
                                }
                            }
                        }
                    }
                }
                if (!resolved) {
                    // try resolve as field
                    Collection<Field> fs = fields(result.getClass(), options, null);
                    if (fs != null) {
                        for (Field f : fs) {
                            if (f.getName().equals(p)) {
                                try {
                                    result = f.get(result);
                                    resolved = true;
                                    break;
                                } catch (Throwable th) {
                                    System.out.println("Failed to get field " + p + ": " + th);
                                    result = null;
                                    break;
                                }
                            }
                        }
                    }
                    // Neither a zero-argument method nor a readable field matched, so the path
                    // does not exist.
                    if (!resolved) {
                        return null;
                    }
                }
            } else {
                try {
                    // On a value that is not a Map, a key that is neither a String nor a Number
                    // fails this cast, and the catch returns null.
                    int i = ((Number) p).intValue();
                    if (result instanceof List) {
                        result = ((List) result).get(i);
                    } else if (result.getClass().getComponentType() != null) {
                        result = ((Object[]) result)[i];
                    } else {
                        // neither list nor array: no such item
                        return null;
                    }
                } catch (Throwable th) {
                    System.out.println("Failed to get list/array item " + p + ": " + th);
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * @param object
     * @param options
     * @param property [param-1, param-2, value] read property until param-1, param-2 and set value
     *
     * @return true if object correctly set;
     * return false in case if some parameter in property does not exist
     */
    public static boolean set(Object object, int options, Object... property) {
        // Expects property as [path..., lastKey, value]: read follows the path, then lastKey is
        // written in the container it reaches. Fewer than two elements, or a path that does not
        // resolve, give false.
        if (object == null || property == null) {
            return false;
        }
        int pCount = property.length;
        if (pCount < 2) {
            return false;
        }
        if (options == 0) {
            options = DEFAULT_OPTIONS;
        }
        // Ignore 2 drops lastKey and value from the walk; with exactly two elements no step is
        // taken, and object itself is the container.
        object = read(object, options, 2, property);
        if (object != null) {
            Object lastP = property[pCount - 2];
            Object value = property[pCount - 1];
            // A Map accepts any key through put, so a missing key is created.
            if (object instanceof Map) {
                ((Map) object).put(lastP, value);
                return true;
            } else if (object instanceof List) {
                List l = (List) object;
                int idx = ((Number) lastP).intValue();
                // Example: on a list of size 3, index 3 appends, indexes 0 to 2 replace, and 4 or
                // -1 return false.
                if (idx == l.size()) {
                    l.add(value);
                    return true;
                } else if (idx < 0 || idx > l.size()) {
                    return false;
                } else {
                    l.set(idx, value);
                    return true;
                }
            } else if (object.getClass().isArray()) {
                // Only reference arrays can be written; a primitive array, a bad index or a value
                // of the wrong element type throws a RuntimeException and gives false.
                try {
                    Object[] a = (Object[]) object;
                    int idx = ((Number) lastP).intValue();
                    a[idx] = value;
                    return true;
                } catch (RuntimeException rex) {
                    // primitive array, index out of bounds or value of another type
                    return false;
                }
            }
            // try to update as method
            Collection<Method> ms = methods(object.getClass(), options, null);
            if (ms != null) {
                // Example: lastKey "port" looks for setPort with one parameter. A setter that
                // throws is passed over, so another overload or a field can still be tried.
                String mn = "" + lastP;
                mn = "set" + mn.substring(0, 1).toUpperCase() + mn.substring(1);
                for (Method m : ms) {
                    if (m.getName().equals(mn)) // no check for same field name
                    {
                        if (m.getParameterTypes() == null || m.getParameterTypes().length == 1) {
                            try {
                                m.invoke(object, value);
                                return true;
                            } catch (Throwable th) {
                                // do nothing here -> do we need a warning? but next attempts can be successful
                            }
                        }
                    }
                }
            }
            // try to update as field
            Collection<Field> fs = fields(object.getClass(), options, null);
            // A field with exactly that name is the last resort; if setting it throws, false is
            // returned without looking further.
            if (fs != null) {
                for (Field f : fs) {
                    if (f.getName().equals(lastP)) {
                        try {
                            f.set(object, value);
                            return true;
                        } catch (Throwable th) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param object
     * @param options
     * @param property [param-1, param-2, add-value] read property until param-1, param-2 and add value
     *
     * @return true if value was added to property (last parameter)
     * return false in case if some parameter in property does not exist
     */
    public static boolean add(Object object, int options, Object... property) {
        // Expects [path..., value]: read walks every element but the value, and the value is added
        // only when the target is a Collection. Maps, arrays and other objects give false.
        if (object == null || property == null) {
            return false;
        }
        int pCount = property.length;
        if (pCount < 1) {
            return false;
        }
        if (options == 0) {
            options = DEFAULT_OPTIONS;
        }
        // With a single element no step is taken, so object itself must be the collection.
        object = read(object, options, 1, property);
        if (object != null) {
            Object value = property[pCount - 1];
            if (object instanceof Collection) {
                Collection c = (Collection) object;
                c.add(value);
                return true;
            }
        }
        return false;
    }

    /**
     * @param object
     * @param options
     * @param property [param-1, param-2, remove-value] read property until param-1, param-2 and remove value;
     *     if remove-value is Number or String and represents Collection, then remove try to remove [remove-value] index or key;
     *
     * @return true if value was correctly removed;
     * return false in case if some parameter in property does not exist
     */
    public static boolean delete(Object object, int options, Object... property) {
        // The last element names what to remove from the container that the rest of the path leads
        // to. The branches are tried in order: a Map removes by key, a List given a Number removes
        // by index, and other collections remove by value.
        if (object == null || property == null) {
            return false;
        }
        int pCount = property.length;
        if (pCount < 1) {
            return false;
        }
        if (options == 0) {
            options = DEFAULT_OPTIONS;
        }
        object = read(object, options, 1, property);
        if ((object instanceof Collection) || (object instanceof Map)) {
            Object idx = property[pCount - 1];
            // Checking containsKey first lets a key that is mapped to null still count as removed.
            if ((object instanceof Map) && ((Map) object).containsKey(idx)) {
                ((Map) object).remove(idx);
                return true;
            } else if ((object instanceof List) && (idx instanceof Number)) {
                Number num = (Number) idx;
                if ((num.intValue() < ((List) object).size()) && (num.intValue() >= 0)) {
                    ((List) object).remove(num.intValue());
                    return true;
                }
            } else if ((object instanceof Set) && ((Set) object).contains(idx)) {
                ((Set) object).remove(idx);
                return true;
            } else if ((object instanceof Collection) && ((Collection) object).contains(idx)) {
                ((Collection) object).remove(idx);
                return true;
            }
        }
        return false;
    }

    /**
     * Keyed by class name + "_" + options; callers get copies of the stored lists.
     */
    private static Map<String, List<Method>> _cacheMethods = new HashMap<String, List<Method>>();
    /**
     * Same scheme as _cacheMethods, for fields.
     */
    private static Map<String, List<Field>> _cacheFields = new HashMap<String, List<Field>>();

    /**
     * Collects methods of the class (and, for protected/private options, of its superclasses),
     * cached per class name and options.
     *
     * @param clazz
     * @param options
     * @param cache collector used while walking superclasses
     * @return
     */
    public static synchronized Collection<Method> methods(Class clazz, int options, Map<String, Method> cache) {
        // Top-level calls, with cache null, read or fill the static cache; recursive calls pass
        // their LinkedHashMap, so superclass members are added after the subclass's. Without
        // O_PROTECTED or O_PRIVATE the answer is getMethods. Otherwise the declared methods of
        // each class up to Object are gathered, keeping the first method seen for each name.
        // Overloads therefore collapse to one, and which one survives depends on the order
        // getDeclaredMethods gives.
        Collection<Method> result = null;
        // only top-level calls use the per-class cache; superclass walks collect into the caller's map
        boolean topLevel = cache == null;
        if (cache == null) {
            cache = new LinkedHashMap<String, Method>();
        }
        if (topLevel && _cacheMethods.containsKey(clazz.getName() + "_" + options)) {
            // Returns a copy, so callers cannot change the cached list.
            result = new ArrayList<Method>();
            result.addAll(_cacheMethods.get(clazz.getName() + "_" + options));
        } else // optimize for default options
        {
            if ((options & (O_PROTECTED | O_PRIVATE)) == 0) {
                result = new ArrayList<Method>();
                result.addAll(Arrays.asList(clazz.getMethods()));
            } else {
                boolean includeProtected = ((options & O_PROTECTED) != 0);
                boolean includePrivate = ((options & O_PRIVATE) != 0);
                Method[] ms = clazz.getDeclaredMethods();
                for (Method m : ms) {
                    // Names are the keys, so a method already taken from a subclass, or an earlier
                    // overload, is skipped.
                    if (cache.containsKey(m.getName())) {
                        continue;
                    }
                    if (((m.getModifiers() & Modifier.PRIVATE) != 0) && includePrivate) {
                        // setAccessible lets read and set invoke non-public methods later.
                        m.setAccessible(true);
                        cache.put(m.getName(), m);
                    } else if ((((m.getModifiers() & Modifier.PROTECTED) != 0) || (m.getModifiers() == 0)) && includeProtected) {
                        m.setAccessible(true);
                        cache.put(m.getName(), m);
                    } else if ((m.getModifiers() & Modifier.PUBLIC) != 0) {
                        cache.put(m.getName(), m);
                    }
                }
                // look for super
                if (!Object.class.equals(clazz.getSuperclass())) {
                    methods(clazz.getSuperclass(), options, cache);
                }
            }
            if (result == null) {
                // At the top level the caller gets the map's live values view, while the cache
                // stores a separate copy.
                result = cache.values();
            }
            List<Method> lst = new ArrayList<Method>(result.size());
            lst.addAll(result);
            // Only the outermost call stores, so the cache key names the class the caller asked
            // for rather than a superclass.
            if (topLevel) {
                _cacheMethods.put(clazz.getName() + "_" + options, lst);
            }
        }
        return result;
    }

    /**
     * Collects fields of the class (and, for protected/private options, of its superclasses),
     * cached per class name and options.
     *
     * @param clazz
     * @param options
     * @param cache collector used while walking superclasses
     * @return
     */
    public static synchronized Collection<Field> fields(Class clazz, int options, Map<String, Field> cache) {
        // Works like methods, using getFields for public-only options. When
        // O_DO_NOT_SKIP_OVERRIDEN_FIELDS is set, a superclass field hidden by one of the same name
        // is kept after the subclass field; without the flag only the subclass field is kept.
        Collection<Field> result = null;
        // only top-level calls use the per-class cache; superclass walks collect into the caller's map
        boolean topLevel = cache == null;
        if (cache == null) {
            cache = new LinkedHashMap<String, Field>();
        }
        if (topLevel && _cacheFields.containsKey(clazz.getName() + "_" + options)) {
            result = new ArrayList<Field>();
            result.addAll(_cacheFields.get(clazz.getName() + "_" + options));
        } else // optimize for default options
        {
            if ((options & (O_PROTECTED | O_PRIVATE)) == 0) {
                result = new ArrayList<Field>();
                result.addAll(Arrays.asList(clazz.getFields()));
            } else {
                boolean includeProtected = ((options & O_PROTECTED) != 0);
                boolean includePrivate = ((options & O_PRIVATE) != 0);
                Field[] ms = clazz.getDeclaredFields();
                for (Field m : ms) {
                    // Example: Child.x and Parent.x with the flag set give the keys "x" and then
                    // Parent's full class name + ".x"; without the flag Parent.x is dropped.
                    if (cache.containsKey(m.getName()) && ((options & O_DO_NOT_SKIP_OVERRIDEN_FIELDS) == 0)) {
                        continue;
                    }
                    // a hidden field is kept beside the one that hides it, which stays first
                    String key = cache.containsKey(m.getName()) ? clazz.getName() + "." + m.getName() : m.getName();
                    if (((m.getModifiers() & Modifier.PRIVATE) != 0) && includePrivate) {
                        m.setAccessible(true);
                        cache.put(key, m);
                    } else if ((((m.getModifiers() & Modifier.PROTECTED) != 0) || (m.getModifiers() == 0)) && includeProtected) {
                        m.setAccessible(true);
                        cache.put(key, m);
                    } else if ((m.getModifiers() & Modifier.PUBLIC) != 0) {
                        cache.put(key, m);
                    }
                }
                // look for super
                if (!Object.class.equals(clazz.getSuperclass())) {
                    fields(clazz.getSuperclass(), options, cache);
                }
            }
            if (result == null) {
                result = cache.values();
            }
            List<Field> lst = new ArrayList<Field>(result.size());
            lst.addAll(result);
            if (topLevel) {
                _cacheFields.put(clazz.getName() + "_" + options, lst);
            }
        }
        return result;
    }

    /**
     * Holds an option mask and forwards each call to the matching static helper after rewriting
     * the path with toParameters; set and add mark their last element as a value that is not
     * split.
     */
    public static class PP {

        /**
         * Starts at DEFAULT_OPTIONS, which has no expansion bits, so paths pass through unchanged
         * until setOptions adds them.
         */
        int _options = P.DEFAULT_OPTIONS;

        public PP() {
        }

        /**
         * Replaces the mask outright; 0 here later means DEFAULT_OPTIONS inside the static
         * helpers, with no expansion.
         */
        public PP(int options) {
            this._options = options;
        }

        public void setOptions(int options) {
            // Adds bits to the current mask and clears none.
            this._options |= options;
        }

        public void unsetOptions(int options) {
            if (hasOptions(options, true)) {
                // Clears the given bits. Example: mask 0x219 with options 0x200 gives 0x219 ^
                // 0x200 = 0x019.
                _options = _options ^ (_options & options);
            }
        }

        /**
         * With any true, one shared bit is enough; otherwise every requested bit must be set. An
         * options value of 0 is false either way.
         */
        public boolean hasOptions(int options, boolean any) {
            if (options == 0) {
                return false;
            }
            return any ? (_options & options) != 0 : (_options & options) == options;
        }

        public Object get(Object object, Object... property) {
            return P.get(object, _options, toParameters(property));
        }

        public Boolean getBool(Object object, Object... property) {
            return P.getBool(object, _options, toParameters(property));
        }

        public java.util.List getList(Object object, Object... property) {
            return P.getList(object, _options, toParameters(property));
        }

        public java.util.List getIfList(Object object, Object... property) {
            return P.getIfList(object, _options, toParameters(property));
        }

        public java.util.Map getMap(Object object, Object... property) {
            return P.getMap(object, _options, toParameters(property));
        }

        public java.util.Map getIfMap(Object object, Object... property) {
            return P.getIfMap(object, _options, toParameters(property));
        }

        public String getStr(Object object, Object... property) {
            return P.getStr(object, _options, toParameters(property));
        }

        public boolean exists(Object object, Object... property) {
            return P.exists(object, _options, toParameters(property));
        }

        public boolean missing(Object object, Object... property) {
            return P.missing(object, _options, toParameters(property));
        }

        public boolean set(Object object, Object... property) {
            // true keeps the value being written from being split, so a dotted string like "1.5"
            // stays one value.
            return P.set(object, _options, toParameters(property, true));
        }

        public boolean add(Object object, Object... property) {
            return P.add(object, _options, toParameters(property, true));
        }

        public boolean delete(Object object, Object... property) {
            // Unlike set and add, the last element here goes through expansion as well.
            return P.delete(object, _options, toParameters(property));
        }

        public Object[] toParameters(Object[] properties) {
            return toParameters(properties, false);
        }

        /**
         * Splits string steps into separate steps when expansion bits are set, leaving the last
         * element alone when lastIsValue is true. Slash splitting is tried before dot splitting,
         * so "a.b/c" gives "a.b" and "c". A piece of the form name[n] becomes name followed by the
         * Integer n, so "servers/list[2]/host" gives "servers", "list", 2, "host".
         */
        public Object[] toParameters(Object[] properties, boolean lastIsValue) {
            if (properties == null) {
                return properties;
            }
            List result = new ArrayList();
            // With lastIsValue false, SKIP_IDX becomes properties.length, an index the loop never
            // reaches, so nothing is skipped.
            int SKIP_IDX = properties.length - 1;
            // Any one expansion bit enables this block; each splitter then checks its own bit.
            boolean CAN_EXPAND = hasOptions(P.EXPANSIONS, true);
            if (!lastIsValue) {
                SKIP_IDX++;
            }
            for (int i = 0; i < properties.length; i++) {
                Object o = properties[i];
                if (CAN_EXPAND && (i != SKIP_IDX)) {
                    if (hasOptions(P.O_SLASH_SEPARATED_STRING_EXPAND, false) && (o instanceof String) && ((String) o).contains("/")) {
                        String[] oos = ((String) o).split("/");
                        for (String s : oos) {
                            // Empty pieces from leading, trailing or doubled slashes are dropped,
                            // so "/a//b/" gives "a" and "b".
                            if (s.length() <= 0) {
                                continue;
                            }
                            if (s.contains("[")) {
                                try {
                                    // The number is taken between the first "[" and the last "]";
                                    // for "a[1][2]" that is "1][2", which fails to parse, so the
                                    // piece is kept whole.
                                    int ooi = Integer.parseInt(s.substring(s.indexOf("[") + 1, s.lastIndexOf("]")));
                                    result.add(s.substring(0, s.indexOf("[")));
                                    result.add(ooi);
                                } catch (Throwable th) {
                                    result.add(s);
                                }
                            } else {
                                result.add(s);
                            }
                        }
                    } else if (hasOptions(P.O_DOT_SEPARATED_STRING_EXPAND, false) && (o instanceof String) && ((String) o).contains(".")) {
                        // The dot is escaped because split takes a regular expression.
                        String[] oos = ((String) o).split("\\.");
                        for (String s : oos) {
                            if (s.length() > 0) {
                                if (s.contains("[")) {
                                    try {
                                        int ooi = Integer.parseInt(s.substring(s.indexOf("[") + 1, s.lastIndexOf("]")));
                                        result.add(s.substring(0, s.indexOf("[")));
                                        result.add(ooi);
                                    } catch (Throwable th) {
                                        result.add(s);
                                    }
                                } else {
                                    result.add(s);
                                }
                            }
                        }
                    } else if (!hasOptions(P.O_OTHER_EXPAND, false) || !customExpand(o, result)) {
                        result.add(o);
                    }
                } else {
                    result.add(o);
                }
            }
            return result.toArray();
        }

        /**
         * Hook for subclasses: put steps for object into result and return true, or return false
         * to keep object as one step. This version always returns false.
         */
        public boolean customExpand(Object object, List result) {
            return false;
        }
    }
}
