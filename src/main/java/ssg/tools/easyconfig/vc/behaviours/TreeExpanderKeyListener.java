/*
 * Expands or collapses each selected JTree row and the visible rows beneath it when Ctrl is held
 * with plus or Right, or with minus or Left. keyPressed walks the visible rows top to bottom, and
 * typed and released events are ignored.
 */
package ssg.tools.easyconfig.vc.behaviours;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeExpanderKeyListener implements KeyListener {

    public TreeExpanderKeyListener() {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.isControlDown()) {
            // The listener must be attached to a JTree, since the event source is cast to one.
            JTree tree = (JTree) e.getSource();
            // level of the selected row whose subtree is being expanded/collapsed, -1 if none
            int levelToProcess = -1;
            // The row count is re-read on each pass, so rows revealed by expanding row i are
            // visited next and expanded too.
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath tp = tree.getPathForRow(i);
                int level = tp.getPathCount();
                // A row at or above the tracked depth ends that subtree. For example, with a
                // selected row at path count 3, a following sibling at 3 stops processing unless
                // it is itself selected.
                if (levelToProcess != -1 && level <= levelToProcess) {
                    levelToProcess = -1;
                }
                if (tree.isRowSelected(i) && levelToProcess == -1) {
                    levelToProcess = level;
                }
                if (levelToProcess != -1) {
                    if (e.getKeyChar() == '+' || e.getKeyCode() == KeyEvent.VK_RIGHT) {
                        if (!tree.isExpanded(i)) {
                            tree.expandRow(i);
                        }
                    } else if ((e.getKeyChar() == '-' || e.getKeyCode() == KeyEvent.VK_LEFT) && !tree.isCollapsed(i)) {
                        tree.collapseRow(i);
                    }
                }
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        
    }

}
