package ssg.tools.easyconfig.vc;

import ssg.tools.easyconfig.data.handler.IConfigurationHandler;

/**
 * Interface to declare configurator panel contracts.
 * Default configurator panel is a Swing panel to work on any configuration handler.
 * @see IConfigurationHandler
 * @see DefaultConfiguratorPanel
 */
public interface IConfiguratorPanel
{

    /** 
     * Sets configuration handler to work with.
     * @param config Configuration handler to work with.
     */
    void setConfig(IConfigurationHandler config);

    /** 
     * Returns configuration handler used by this panel.
     * @return config Configuration handler used by this panel.
     */
    IConfigurationHandler getConfig();
}
