/*
 * Adds nothing to DefaultConfiguratorPanel and inherits all of its behaviour.
 */
package ssg.tools.easyconfig.vc;

public class CreativeConfiguratorPanel extends DefaultConfiguratorPanel {
}
