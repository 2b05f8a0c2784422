/*
 * A JSplitPane that every constructor makes non-opaque, so whatever lies behind it, such as a
 * CreativePanel background, shows through where the pane doesn't paint. It also holds a background
 * image and position under the same setter rule as CreativePanel, while its paint methods only
 * delegate to JSplitPane.
 */
package ssg.tools.easyconfig.vc;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JSplitPane;

public class CreativeSplitPane extends JSplitPane {    
    private ImageIcon bgImage;
    private BG_POSITION bgPosition = BG_POSITION.stretch;    
    
    public CreativeSplitPane() {
        init();
    }
    
    public CreativeSplitPane(int newOrientation) {
        super(newOrientation);
        init();
    }
    
    public CreativeSplitPane(int newOrientation,
		       boolean newContinuousLayout) {
        super(newOrientation, newContinuousLayout);
        init();
    }    
    
    public CreativeSplitPane(int newOrientation,
		       Component newLeftComponent, Component newRightComponent) {       
        super(newOrientation, newLeftComponent, newRightComponent);        
        init();
    }    
    
    public CreativeSplitPane(int newOrientation,
		       boolean newContinuousLayout,
		       Component newLeftComponent, Component newRightComponent) {        
        super(newOrientation, newContinuousLayout, newLeftComponent,
	     newRightComponent);        
        init();
    }    
    
    /**
     * Called after each super constructor, so the flag is set once the pane is fully built.
     */
    void init() {
        setOpaque(false);        
    }
    
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
    
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
    }        
    
    // getters & setters
    public ImageIcon getBgImage() {
        return bgImage;
    }
    
    /**
     * A null position keeps the current one, which starts as stretch.
     */
    public void setBgImage(ImageIcon bgImage, BG_POSITION pos) {
        this.bgImage = bgImage;
        if (pos != null) {
            this.bgPosition = pos;
        }
    }
    
}
