/*
 * Keeps settings in a database reached through a JDBCContext, using each setting's locator as the
 * key for read and write. The source is bound to a URI whose outermost scheme must be "jdbc";
 * constructors that take a path throw IOException for any other string. load() copies non-null
 * values into settings, and save() writes every writable setting whether or not it changed.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.IOException;
import java.net.URI;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.JDBCContext;

public class JDBCSettingSource extends NSettingSource implements IWritableSource<JDBCContext, JDBCContext>{
	public static final String SOURCE_TYPE = "jdbc";
	URI uri;
	
	public JDBCSettingSource() throws IOException{
		super(null, SOURCE_TYPE);
	}

	public JDBCSettingSource(String path) throws IOException{
		super(path, SOURCE_TYPE);
		init(path);
	}

	public JDBCSettingSource(URI uri) throws IOException{
		super(uri!=null?uri.toString():"", SOURCE_TYPE);
		init(uri.toString());
	}

	@Override
	public boolean load(JDBCContext input) throws IOException {
		String value;
		for (NSetting ns : getSettings()) {
			// A null value from the context leaves the setting as it is.
			value = input.read(ns.getLocator());
			if (value != null){
				ns.setLoadedValue(value);
				ns.setValue(value);
			}
		}
		setLoadedAt( System.currentTimeMillis());
		return true;
	}

	@Override
	public boolean save(JDBCContext input, JDBCContext output) throws IOException {
		for (NSetting ns: getSettings()){
			if(!ns.isReadOnly()){
				output.write(ns.getLocator(), ns.getValue());
			}
		}
		// Every setting, read-only ones included, gets its loaded value set to its current value.
		for (NSetting ns : getSettings()) {
			ns.setLoadedValue(ns.getValue());
		}
		setAppliedAt( System.currentTimeMillis());
		return true;
	}

	public void init(String jdbcURI) throws IOException {
		// A rejected string throws and leaves any earlier uri in place.
		URI uri = string2JDBCUri(jdbcURI);
		if (uri!=null) {
			this.uri  = uri;
		}else{
			throw new IOException("Failed to initialize JDBC source for '"+jdbcURI+"': not valid jdbc URI.");
		}
	}
	
	URI string2JDBCUri(String jdbcURI){
		try {
			URI uri = new URI(jdbcURI);
			String primaryScheme = uri.getScheme();
			while (uri.getHost()==null){
				uri = new URI(uri.getSchemeSpecificPart());
				if (uri.getScheme()==null) break;
			}
			
			if ("jdbc".equals(primaryScheme)) {
				return new URI(jdbcURI);
			}else{
				return null;
			}
		} catch (Throwable th) {
			return null;
		} 
	}

	@Override
	public NSettingSource instanceFor(String path) {
		URI uri = string2JDBCUri(path); // validates path string
		if (uri!=null){
			try {
				return new JDBCSettingSource(uri);
			} catch (IOException ioex) {
				return null;
			}
		}else
			return null;
	}

	
	
}
