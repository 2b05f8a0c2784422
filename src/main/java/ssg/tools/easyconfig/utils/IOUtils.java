/*
 * Static helpers for parsing "key=value" parameter arrays, reading a sectioned text configuration,
 * turning paths or URIs into streams, and listing files recursively. Parameter lookups trim both
 * sides of the first '=' and compare keys ignoring case.
 */
package ssg.tools.easyconfig.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IOUtils {

	/**
	 * Entries without '=' are skipped; a duplicate key appears once per occurrence, in input
	 * order.
	 */
	public static List<String> listParamNames(String[] params) {
		List<String> result = new ArrayList<String>();
		if (params == null) {
			return result;
		}
		for (String s : params) {
			s = s.trim();
			int idx = s.indexOf("=");
			if (idx != -1) {
				String key = s.substring(0, idx).trim();
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * Returns a map from section name to key/value map, both kept in file order. Section names
	 * come from dropping the first and last characters of a line starting with '[' and are
	 * lowercased. Keys that come before any section, or after an empty "[]" header, go to
	 * "default". A line without '=' stores its key with an empty value, so an empty line stores
	 * the empty key. A repeated key keeps its last value.
	 */
	public static Map<String, Map<String, String>> loadTextConfiguration(InputStream is, String encoding)
			throws IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, (encoding != null) ? encoding : "UTF-8"));

		String s = null;

		String section = "";

		while ((s = lnr.readLine()) != null) {
			s = s.trim();
			if (s.startsWith("#") || s.startsWith("//")) {
				// comment line, skipped
			} else if (s.startsWith("[")) {
				section = s.substring(1, s.length() - 1).toLowerCase();
			} else {
				String key = s;
				String value = null;
				int idx = key.indexOf("=");
				if (idx != -1) {
					value = key.substring(idx + 1).trim();
					key = key.substring(0, idx).trim();
				}
				if (section.isEmpty()) {
					section = "default";
				}
				if (value != null && !value.isEmpty()) {
					Map<String, String> map = sections.get(section);
					if (map == null) {
						map = new LinkedHashMap<String, String>();
						sections.put(section, map);
					}
					map.put(key, value);
				} else {
					Map<String, String> map = sections.get(section);
					if (map == null) {
						map = new LinkedHashMap<String, String>();
						sections.put(section, map);
					}
					map.put(key, "");
				}
			}
		}

		return sections;
	}

	/**
	 * Returns the first matching value; later duplicates are ignored.
	 */
	public static String findParam(String[] params, String name) {
		if (params == null || name == null) {
			return null;
		}
		for (String s : params) {
			s = s.trim();
			int idx = s.indexOf("=");
			if (idx == -1) {
				continue;
			}
			String key = s.substring(0, idx).trim();
			s = s.substring(idx + 1).trim();
			if (key.equalsIgnoreCase(name)) {
				return s;
			}
		}
		return null;
	}

	public static List<String> findParamValues(String[] params, String name) {
		List<String> result = new ArrayList<String>();

		if (params == null || name == null) {
			return result;
		}
		for (String s : params) {
			s = s.trim();
			int idx = s.indexOf("=");
			if (idx == -1) {
				continue;
			}
			String key = s.substring(0, idx).trim();
			s = s.substring(idx + 1).trim();
			if (key.equalsIgnoreCase(name)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * An existing file path is used first; otherwise the text is parsed as a URI, and null is
	 * returned if that also fails. So a "config.txt" that does not exist becomes a relative URI.
	 */
	public static URI string2uri(String path) {
		if (path == null) {
			return null;
		}

		try {
			File f = new File(path);
			if (f.exists()) {
				return f.toURI();
			}
		} catch (Throwable th) {
		}

		try {
			return new URI(path);
		} catch (Throwable th) {
		}

		return null;
	}

	/**
	 * new File(uri) throws for URIs that are not absolute file URIs, which sends those to the URL
	 * fallback; the parameters map is not read.
	 */
	public static InputStream uri2InputStream(URI uri, Map<String, Object> parameters) throws IOException {
		try {
			File f = new File(uri);
			return new FileInputStream(f);
		} catch (Throwable th) {
		}
		try {
			return uri.toURL().openStream();
		} catch (IllegalArgumentException iaex) {
			throw new IOException("Failed to open '" + uri + "': " + iaex, iaex);
		}
	}

	/**
	 * Only file URIs produce a stream. For any other scheme toURL is called so that a malformed
	 * URL surfaces as its own exception; otherwise writing is refused.
	 */
	public static OutputStream uri2OutputStream(URI uri, Map<String, Object> parameters) throws IOException {
		try {
			File f = new File(uri);
			return new FileOutputStream(f);
		} catch (Throwable th) {
			if ("file".equals(uri.getScheme())) {
				throw new IOException("Failed to write '" + uri + "': " + th, th);
			}
		}
		// non-file URIs are only checked for URL conversion, no stream is provided
		uri.toURL();
		throw new IOException("Writing to '" + uri + "' is not supported.");
	}

	/**
	 * Pre-order walk: each entry is appended before its subdirectory is descended into, and
	 * directories themselves are included. Results accumulate in the given list, or in a new one
	 * when null is passed.
	 */
	public static List<File> listFiles(File root, List<File> files) {
		if (files == null) {
			files = new ArrayList<File>();
		}
		if (root == null || !root.exists() || !root.isDirectory()) {
			return files;
		}

		File[] fs = root.listFiles();
		// null for a folder that cannot be read
		if (fs == null) {
			return files;
		}
		for (File f : fs) {
			files.add(f);
			if (f.isDirectory()) {
				listFiles(f, files);
			}
		}

		return files;
	}

}
