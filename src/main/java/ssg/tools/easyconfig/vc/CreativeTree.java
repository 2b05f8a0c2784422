/*
 * A JTree that, in every constructor and after building the tree from its array, vector, node or
 * model argument, calls init to make itself non-opaque, so a painted background behind it shows
 * through.
 */
package ssg.tools.easyconfig.vc;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class CreativeTree extends JTree {


    public CreativeTree() {
        super();
        init();
    }

    public CreativeTree(Object[] value) {
        super(value);
        init();
    }

    public CreativeTree(Vector<?> value) {
        super(value);
        init();
    }

    public CreativeTree(TreeNode root) {
        super(root);
        init();
    }

    public CreativeTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        init();
    }

    public CreativeTree(TreeModel newModel) {
        super(newModel);
        init();
    }
    
    // implementation
    
    void init() {
        setOpaque(false);
    }
    
}
