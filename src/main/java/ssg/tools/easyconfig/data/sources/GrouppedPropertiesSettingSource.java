/*
 * Binds settings to an INI-like text in which "[group]" lines open sections and keys are written
 * "name=value" or "name: value". A locator "[group].name" selects that key in that group; any
 * other locator names a key in group "default". load() takes values parsed by
 * IOUtils.loadTextConfiguration. save() rewrites the original text line by line, replacing only
 * the lines of modified writable settings and copying all other lines, comments included, as they
 * are.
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
import java.util.Map;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.IOUtils;

public class GrouppedPropertiesSettingSource extends NSettingSource implements IWritableSource<InputStream, OutputStream> {
	public static final String SOURCE_TYPE = "groupped-properties";

	public GrouppedPropertiesSettingSource() {
		super(null, SOURCE_TYPE);
	}

	public GrouppedPropertiesSettingSource(String path) {
		super(path, SOURCE_TYPE);
	}

	@Override
	public boolean load(InputStream is) throws IOException {
		Map<String, Map<String, String>> groups = IOUtils.loadTextConfiguration(is, "UTF-8");
		String g, n, value, l;
		for (NSetting ns : getSettings()) {
			// locator format: "[group].name"
			l = ns.getLocator();
			// Example: "[Net].port" gives group "net" and name "port"; plain "port" gives group
			// "default" and name "port". Group names are lowercased, key names are not.
			g = (l.contains("].") ? l.substring(1, l.indexOf("].")).toLowerCase() : "default");
			n = (l.contains("].") ? l.substring(l.indexOf("].") + 2) : l);
			if (groups.containsKey(g)) {
				value = groups.get(g).get(n);
				// A key missing from the text leaves the setting's current value as it is.
				if (value != null) {
					ns.setLoadedValue(value);
					ns.setValue(value);
				}
			}
		}
		setLoadedAt(System.currentTimeMillis());
		return true;
	}

	@Override
	public boolean save(InputStream is, OutputStream os) throws IOException {
		// Only keys already present in the text are rewritten; a setting whose key has no line is
		// not added.
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
		Writer wr = new OutputStreamWriter(new BufferedOutputStream(os), "UTF-8");

		// Lines before the first header belong to "default", the same group an unbracketed locator
		// maps to.
		String group = "default";
		String s = null;
		List<NSetting> written = new ArrayList<NSetting>();

		while ((s = lnr.readLine()) != null) {
			if (!s.trim().startsWith("#") && !s.trim().startsWith("//")) {
				// actual processing
				String separator = "";
				if (s.startsWith("[")) {
					// Brackets are removed by position, so the header must start with "[" and end
					// with "]".
					group = s.substring(1, s.length() - 1).toLowerCase();
				} else { // properties line?
					int idx0, idx1;
					separator = "";
					idx0 = s.indexOf(':');
					idx1 = s.indexOf('=');
					// check for '\:'
					if (idx0 > 0 && s.charAt(idx0 - 1) == '\\') {
						idx0 = -1;
					}
					// check for '\='
					if (idx1 > 0 && s.charAt(idx1 - 1) == '\\') {
						idx1 = -1;
					}
					// check ':' before '='?
					if (idx0 != -1 && idx1 != -1) {
						// Example: in "a=b:c", '=' at 1 comes before ':' at 3, so '=' is the
						// separator and the key is "a".
						if (idx0 < idx1) {
							idx1 = -1;
						} else {
							idx0 = -1;
						}
					}
					if (idx0 != -1) {
						separator = ":";
					} else if (idx1 != -1) {
						separator = "=";
					}

					if (!separator.isEmpty()) {
						// The limit of 2 keeps later separators inside the value; neither ':' nor
						// '=' is special in a regex.
						String[] ss = s.split(separator, 2);
						if (ss.length > 1) {
							String key = ss[0].trim();
							// scan settings for values and replace
							for (NSetting ns : getSettings()) {
								String g, n, l = ns.getLocator();
								g = (l.contains("].") ? l.substring(1, l.indexOf("].")).toLowerCase() : "default");
								n = (l.contains("].") ? l.substring(l.indexOf("].") + 2) : l);
								// replace line only for changed writable setting,
								// otherwise copy current line
								if (g.equals(group) && n.equals(key) && ns.isModified() && !ns.isReadOnly()) {
									// The rewritten line takes the form "key<separator> value",
									// replacing the original spacing and indentation.
									s = key + separator + " " + ns.getValue();
									written.add(ns);
									// Only the first matching setting is applied to a line.
									break;
								}
							}
						}
					}
				}
			}

			// Each line is ended with "\n", whatever line ending the input used.
			wr.write(s + "\n");
		}
		// Flushed but not closed, so the caller's stream stays open.
		wr.flush();
		
		// settings that were not written stay modified
		for (NSetting ns : written){
			ns.setLoadedValue(ns.getValue());
		}
		setAppliedAt(System.currentTimeMillis());

		return true;
	}

	@Override
	public NSettingSource instanceFor(String path) {
		// A null path gives no instance.
		if (path != null){
			return new GrouppedPropertiesSettingSource(path);
		}
		return null;
	}
}
