/*
 * Value object handed to ConfigurationChangeListener callbacks that describes a change in one of
 * two shapes: a template handler with its source and target handlers, or a setting source with one
 * of its settings. Each constructor fills only its own group of fields, so the getters for the
 * other group return null and a listener has to check which group is set. There are no setters, so
 * the state is fixed at construction.
 */
package ssg.tools.easyconfig.models;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;
import ssg.tools.easyconfig.data.handler.TemplateConfigurationHandler;

public class ConfigurationChangeEvent {
	private Object source;
	
	private TemplateConfigurationHandler changedTemplate;
	private IConfigurationHandler changedSource;
	private IConfigurationHandler changedTarget;
	private NSettingSource changedSettingSource;
	private NSetting changedSetting;

	public ConfigurationChangeEvent(Object source, TemplateConfigurationHandler changedTemplate,
			IConfigurationHandler changedSource, IConfigurationHandler changedTarget) {
		this.source = source;
		this.changedTemplate = changedTemplate;
		this.changedSource = changedSource;
		this.changedTarget = changedTarget;
	}

	public ConfigurationChangeEvent(Object source, NSettingSource changedSettingSource, NSetting changedSetting) {
		this.source = source;
		this.changedSettingSource = changedSettingSource;
		this.changedSetting = changedSetting;
	}

	public Object getSource() {
		return source;
	}

	public TemplateConfigurationHandler getChangedTemplate() {
		return changedTemplate;
	}

	public IConfigurationHandler getChangedSource() {
		return changedSource;
	}

	public IConfigurationHandler getChangedTarget() {
		return changedTarget;
	}

	public NSettingSource getChangedSettingSource() {
		return changedSettingSource;
	}

	public NSetting getChangedSetting() {
		return changedSetting;
	}
}
