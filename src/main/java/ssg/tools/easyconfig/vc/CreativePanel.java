/*
 * Paints a panel background in two layers, a diagonal gradient and then an optional translucent
 * image, before Swing paints the panel and its children on top. Each gradient end comes from an
 * explicit color when one is set, and otherwise from a gray level turned into a color by
 * getGrayColor. drawBG reads all of this state on every paint, so setter changes show on the next
 * repaint; nothing here calls repaint itself. The panel is non-opaque, which keeps the inherited
 * painting from covering what drawBG drew.
 */
package ssg.tools.easyconfig.vc;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class CreativePanel extends JPanel {
    private ImageIcon bgImage;
    private BG_POSITION bgPosition = BG_POSITION.stretch;
    /**
     * Opacity of the image layer, handed to AlphaComposite, which rejects values outside 0 to 1 at
     * paint time.
     */
    private float bgAlpha = 0.4f;
    private Color gradientFromColor;
    private Color gradientToColor;
    /**
     * Gray levels (0 to 255) are used only while the matching gradient color is null; the defaults
     * give white fading to light gray.
     */
    private short gradientFromGrayLevel = 0xff;
    private short gradientToGrayLevel = 0xd4;

    /**
     * Creates new form CreativePanel
     */
    public CreativePanel() {
        initComponents();
        // Without this, the inherited painting would fill the background over the gradient that
        // paintComponent draws first.
        setOpaque(false);
    }

    // implementation
    private void initComponents() {

        // An empty GroupLayout whose gaps give a preferred size of 593 by 414 that can stretch
        // without limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 593, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 414, Short.MAX_VALUE)
        );
    }

    protected void paintComponent(Graphics g) {
        drawBG(g);
        super.paintComponent(g);
    }

    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
    }
    
    public void drawBG(Graphics g) {
        // Works on a copy so the hint, scale and composite set below don't leak into the Graphics
        // used for the children; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        Color c1, c2;
        c1 = getGradientFromColor();
        c2 = getGradientToColor();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The gradient runs from the top-left corner to a point two thirds across the bottom edge;
        // on a 300 by 200 panel that point is (200, 200).
        GradientPaint gp = new GradientPaint(0, 0, c1, getWidth() * 2 / 3, getHeight(), c2);
        g2.setPaint(gp);
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (getBgImage() != null && !BG_POSITION.none.equals(bgPosition)) {
            int x = 0, y = 0;
            // Centers horizontally but clamps at 0, so an image wider than the panel is pinned to
            // the left edge: a panel of 300 and an image of 400 give 150 - 200 = -50, then 0.
            x = getWidth() / 2 - getBgImage().getIconWidth() / 2;
            if (x < 0) {
                x = 0;
            }
            // A position not handled by this switch keeps the centered x and leaves y at 0.
            switch (bgPosition) {
                case center:
                    y = getHeight() / 2 - getBgImage().getIconHeight() / 2;
                    if (y < 0) {
                        y = 0;
                    }
                    break;
                case top:
                    y = 0;
                    break;
                case bottom:
                    // Aligns the image's bottom edge with the panel's, clamped to 0 when the image
                    // is taller than the panel.
                    y = getHeight() - getBgImage().getIconHeight();
                    if (y < 0) {
                        y = 0;
                    }
                    break;
                case stretch:
                    x = 0;
                    y = 0;
                    // Scales the whole copy so the image drawn at its natural size covers the
                    // panel; a 600 by 400 panel and a 300 by 100 image give sx 2 and sy 4.
                    double sx = 1.0 * getWidth() / getBgImage().getIconWidth();
                    double sy = 1.0 * getHeight() / getBgImage().getIconHeight();
                    g2.scale(sx, sy);
                    break;
            }
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getBgAlpha()));
            g2.drawImage(getBgImage().getImage(), x, y, getBgImage().getIconWidth(), getBgImage().getIconHeight(), this);
        }
        g2.dispose();
    }
    
    // getters & setters

    public ImageIcon getBgImage() {
        return bgImage;
    }

    /**
     * A null position keeps the current one; a null image turns the image layer off.
     */
    public void setBgImage(ImageIcon bgImage, BG_POSITION pos) {
        this.bgImage = bgImage;
        if (pos != null) {
            this.bgPosition = pos;
        }
    }

    public float getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public Color getGradientFromColor() {
        // An explicit color wins; otherwise the gray level is converted again on each call.
        return gradientFromColor != null ? gradientFromColor: getGrayColor(getGradientFromGrayLevel());
    }

    public void setGradientFromColor(Color gradientFromColor) {
        this.gradientFromColor = gradientFromColor;
    }

    public Color getGradientToColor() {
        return gradientToColor != null ? gradientToColor : getGrayColor(getGradientToGrayLevel());
    }

    public void setGradientToColor(Color gradientToColor) {
        this.gradientToColor = gradientToColor;
    }

    public short getGradientFromGrayLevel() {
        return gradientFromGrayLevel;
    }

    public void setGradientFromGrayLevel(short gradientFromGrayLevel) {
        this.gradientFromGrayLevel = gradientFromGrayLevel;
    }

    public short getGradientToGrayLevel() {
        return gradientToGrayLevel;
    }

    public void setGradientToGrayLevel(short gradientToGrayLevel) {
        this.gradientToGrayLevel = gradientToGrayLevel;
    }

    // gray color manipulation;
    public Color getGrayColor(int grayLevel) {
        // Equal red, green and blue give hue 0, saturation 0 and brightness grayLevel/255, so the
        // round trip returns the same gray: 0xd4 gives (212, 212, 212).
        float[] hsb = new float[3];
        Color.RGBtoHSB(grayLevel, grayLevel, grayLevel, hsb);
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

}
