/*
 * A scroll pane whose frame and viewport are both non-opaque, so whatever lies behind them shows
 * through.
 */
package ssg.tools.easyconfig.vc;

import javax.swing.JScrollPane;

public class CreativeScrollPane extends JScrollPane {

    public CreativeScrollPane() {
        super();
        init();
    }

    // implementation

    void init() {
        setOpaque(false);
        getViewport().setOpaque(false);
    }

}
