/*
 * Callback with a single method that receives each ConfigurationChangeEvent delivered to it.
 */
package ssg.tools.easyconfig.models;

public interface ConfigurationChangeListener {
	void configurationChanged(ConfigurationChangeEvent event);	

}
