/*
 * A mouse listener for a tree: a right-button click asks a ConfigurationTreeModel to switch its
 * mode. Clicks with other buttons, and trees with any other model, are ignored.
 */
package ssg.tools.easyconfig.vc.behaviours;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import ssg.tools.easyconfig.models.ConfigurationTreeModel;

public class ChangeConfigModeTreeMouseListener extends MouseAdapter {

    public ChangeConfigModeTreeMouseListener() {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // right click switches between sources and groups view
        if (SwingUtilities.isRightMouseButton(e)) {
            // The cast needs the listener to be registered on a JTree; any other event source
            // throws ClassCastException here.
            JTree tree = (JTree) e.getSource();
            // The model is passed MODE_UNKNOWN and decides for itself which mode follows.
            if (tree.getModel() instanceof ConfigurationTreeModel) {
                ((ConfigurationTreeModel) tree.getModel()).switchMode(ConfigurationTreeModel.MODE_UNKNOWN);
            }
        }
    }

}
