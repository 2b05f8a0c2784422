/*
 * Holds one lazily created factory of setting-source prototypes, keyed by source type. newSource
 * finds a prototype by type and asks it for an instance bound to a path. loadTypeDefinitions first
 * registers each source found by the ServiceLoader, then reads a sectioned text of name=value
 * lines into Properties stored per section in options.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Properties;
import java.util.ServiceLoader;

import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.NFactoryPrototype;

public class NSettingSourceFactory extends NFactoryPrototype<NSettingSource>{

	// default sources are registered via META-INF/services
	private static ServiceLoader<NSettingSource> nsettingsLoader = ServiceLoader.load(NSettingSource.class);
	static NSettingSourceFactory factory;
	
	
	public static NSettingSourceFactory getInstance() {
		if (factory==null){
			factory = new NSettingSourceFactory();
			// initDefaultTypes(true) runs before the instance is first returned.
			factory.initDefaultTypes(true);
		}
		return factory;
	}


	@Override
	public boolean matchType(NSettingSource type, Object obj, boolean exact) {
		return false;
	}

	/**
	 * Gives null for an unknown type. Otherwise it returns whatever the prototype's instanceFor
	 * produces, which can also be null.
	 */
	public NSettingSource newSource(String type, String path){
		NSettingSource inst = getType(type, null);
		if (inst!=null){
			return inst.instanceFor(path); 
		}else{
			return null;
		}
	}

	@Override
	public void loadTypeDefinitions(InputStream is) throws IOException{
		
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new BufferedInputStream(is), "UTF-8"));
		
		String section = "";
		Properties sectionProperties = null;
		String name, s;
		int idx;
		// register sources found by the service loader
		for (NSettingSource nss: nsettingsLoader){
			// Keyed by getType(), so a later source with the same type replaces an earlier one.
			types.put(nss.getType(), nss);
		}
		while((s=lnr.readLine())!=null){
			s = s.trim();
			// section - [name]
			// comment line - # or //
			if (s.startsWith("#") || s.startsWith("//")){
				// skip comments
				continue;
			}
			if (s.startsWith("[")){
				// Example: "[ Jdbc ]" selects section "jdbc". "[]" selects none, so later lines
				// are dropped until the next named section.
				section = s.substring(1, s.length()-1).trim().toLowerCase();
				if (section.isEmpty()){
					sectionProperties = null;
				}else{
					// A repeated header reuses the existing Properties, so one section split
					// across the text is merged.
					sectionProperties = options.get(section);
					if (sectionProperties==null){
						sectionProperties = new Properties();
						options.put(section, sectionProperties);
					}
				}
			}
			
			idx = s.indexOf("=");
			// Skips lines without '=', such as headers and blank lines.
			if (idx==-1){
				// error in format or end of section 
				continue;
			}
			
			// Only the first '=' splits, so "a=b=c" stores key "a" with value "b=c".
			name = s.substring(0, idx);
			s = s.substring(idx+1);
			// Lines before any section header are ignored, because no Properties object is
			// selected yet.
			if (sectionProperties!=null){
				sectionProperties.put(name, s);
			}
		}
		// Closing the reader also closes the caller's stream beneath it.
		lnr.close();
	}

	
}
