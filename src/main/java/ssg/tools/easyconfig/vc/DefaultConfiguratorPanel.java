/*
 * Swing panel for viewing and editing the settings of one configuration handler, with a tree on
 * the left and a settings table on the right. Selecting tree rows fills the table with the
 * selected handler, sources, groups or settings. Edits in the table are sent back to the tree so
 * that changed nodes are redrawn in bold and red. The buttons act on the whole handler: saving,
 * restoring loaded values, applying defaults and writing a template. While no handler is set, a
 * translucent help box is painted over the empty panel.
 */
package ssg.tools.easyconfig.vc;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;
import ssg.tools.easyconfig.models.ConfigurationTreeModel;
import ssg.tools.easyconfig.models.NSettingTableModel;
import ssg.tools.easyconfig.vc.behaviours.ChangeConfigModeTreeMouseListener;
import ssg.tools.easyconfig.vc.behaviours.TreeExpanderKeyListener;

/**
 * Panel implementation of IConfiguratorPanel; all state hangs on the current handler in config,
 * which setConfig replaces together with the tree model.
 */
public class DefaultConfiguratorPanel extends JPanel
    implements IConfiguratorPanel
{

    /**
     * Suffix of the template file written by the "Save as template" button, giving the file name
     * template.config.template in the working directory.
     */
    public static final String TEMPLATE_EXTENSION = ".config.template";

    /**
     * Creates new form DefaultConfiguratorPanel
     */
    public DefaultConfiguratorPanel()
    {
        // initComponents must run first, because initCustom sets renderers, listeners and the real
        // table model on the components it creates.
        initComponents();
        initCustom();

        setOpaque(false);
        jSplitPane1.setOpaque(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

   // The split pane, scroll panes, tree and table are Creative* subclasses; setBgImage and the
   // table renderer depend on jSplitPane1 being a CreativeSplitPane.
   jSplitPane1 = new CreativeSplitPane();
   jScrollPane1 = new CreativeScrollPane();
   jTree1 = new CreativeTree();
   jScrollPane2 = new CreativeScrollPane();
   jTable1 = new CreativeTable();
   jButtonUseDefaults = new javax.swing.JButton();
   jButtonLoaded = new javax.swing.JButton();
   jButtonApply = new javax.swing.JButton();
   jButtonSaveAsTemplate = new javax.swing.JButton();
   jCheckBoxViewAll = new javax.swing.JCheckBox();

   jSplitPane1.setBorder(null);
   jSplitPane1.setDividerLocation(200);
   jSplitPane1.setDividerSize(3);

   jScrollPane1.setViewportView(jTree1);

   jSplitPane1.setLeftComponent(jScrollPane1);

   // Placeholder four-by-four model; initCustom replaces it with tableModel before any data is
   // shown.
   jTable1.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] 
          {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
          },
      new String []
          {
            "Title 1", "Title 2", "Title 3", "Title 4"
          }));
   jScrollPane2.setViewportView(jTable1);

   jSplitPane1.setRightComponent(jScrollPane2);

   jButtonUseDefaults.setText("Use defaults");
   jButtonUseDefaults.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         jButtonUseDefaultsActionPerformed(evt);
      }
   });

   jButtonLoaded.setText("Restore");
   jButtonLoaded.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         jButtonLoadedActionPerformed(evt);
      }
   });

   jButtonApply.setText("Apply");
   jButtonApply.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         jButtonApplyActionPerformed(evt);
      }
   });

   jButtonSaveAsTemplate.setText("Save as template");
   jButtonSaveAsTemplate.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         jButtonSaveAsTemplateActionPerformed(evt);
      }
   });

   jCheckBoxViewAll.setText("View all");
   jCheckBoxViewAll.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         jCheckBoxViewAllActionPerformed(evt);
      }
   });

   // Split pane above, fills the width and takes all extra height; the button row sits below it,
   // aligned on the baseline.
   javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
   this.setLayout(layout);
   layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addComponent(jButtonApply)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jButtonLoaded)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jButtonUseDefaults)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jButtonSaveAsTemplate)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jCheckBoxViewAll)
         .addContainerGap())
      .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 558, Short.MAX_VALUE)
   );
   layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonUseDefaults)
            .addComponent(jButtonLoaded)
            .addComponent(jButtonApply)
            .addComponent(jButtonSaveAsTemplate)
            .addComponent(jCheckBoxViewAll))
      )
   );
}// </editor-fold>//GEN-END:initComponents

    private void jButtonLoadedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonLoadedActionPerformed
        // With no handler there are no settings to restore.
        if (config == null) {
            return;
        }
        // restore loaded values
        for (NSettingSource nss : config.getSettings()) {
            for (NSetting ns : nss.getSettings()) {
                // Read-only settings keep their current value; every other setting gets back the
                // value it had when it was loaded.
                if (!ns.isReadOnly()) {
                    ns.setValue(ns.getLoadedValue());
                }
            }
        }
        // Values changed outside the table model, so the tree is repainted and the table is
        // rebuilt to show the new values.
        jTree1.repaint();

        updateTableFromTreeSelection(jTree1);

    }//GEN-LAST:event_jButtonLoadedActionPerformed

    private void jCheckBoxViewAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxViewAllActionPerformed
        // Rebuilds the table for the current selection, now passing the new state of the "View
        // all" flag.
        updateTableFromTreeSelection(jTree1);
    }//GEN-LAST:event_jCheckBoxViewAllActionPerformed

    private void jButtonApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonApplyActionPerformed
        if (config == null) {
            return;
        }
        try {
            // Writes the handler's current settings; an IOException is printed and shown in an
            // error dialog, and the values stay as they are.
            config.saveSettings();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Failed to apply settings: " + ioex.getMessage(), "Apply", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonApplyActionPerformed

    private void jButtonUseDefaultsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUseDefaultsActionPerformed
        if (config == null) {
            return;
        }
        // apply defaults where available
        for (NSettingSource nss : config.getSettings()) {
            for (NSetting ns : nss.getSettings()) {
                // Only settings that have a default and are not read-only change; settings without
                // a default keep their current value.
                if (!ns.isReadOnly() && ns.getDefaultValue() != null) {
                    ns.setValue(ns.getDefaultValue());
                }
            }
        }
        jTree1.repaint();

        updateTableFromTreeSelection(jTree1);

    }//GEN-LAST:event_jButtonUseDefaultsActionPerformed

    private void jButtonSaveAsTemplateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSaveAsTemplateActionPerformed
        if (config == null) {
            return;
        }
        try {
            // Template of all sources goes to a fixed file in the working directory and replaces
            // it if present; the last argument is passed as "*".
            config.saveConfigurationTemplate(config.getSettings(), new FileOutputStream(new File("template" + TEMPLATE_EXTENSION)), "*");
        } catch (IOException ioex) {
            ioex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Failed to save template: " + ioex.getMessage(), "Save as template", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonSaveAsTemplateActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonApply;
    private javax.swing.JButton jButtonLoaded;
    private javax.swing.JButton jButtonSaveAsTemplate;
    private javax.swing.JButton jButtonUseDefaults;
    private javax.swing.JCheckBox jCheckBoxViewAll;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables

    private IConfigurationHandler config;
    /**
     * Rebuilt on every setConfig call; the renderer, selection and table listener read it through
     * this field.
     */
    private ConfigurationTreeModel treeModel;
    /**
     * Created once and kept for the panel's lifetime, so the listener attached to it in initCustom
     * stays in effect across setConfig calls.
     */
    private NSettingTableModel tableModel = new NSettingTableModel(null, false);

    /**
     * Painted line by line by paintChildren; the empty lines made by "\n\n" stay as blank lines in
     * the box.
     */
    private String helpText = "Drag'n'Drop WAR file(s) or web application folder(s) on this window.\n" +
        "Once applications are added choose any from drop list below.\n\n" +
        "Drag'n'Drop settings template file to apply it to selected application.\n\n" +
        "Select in tree root, file or setting (in any combination) to see them in table.\n" +
        "Edit values in table. Modified settings are highlighted with red.\n" +
        "Click on 'Apply changes' to write changes to WAR or files in folder.\n" +
        "Click on 'Save as template' to remember settings in settings template.";

    /**
     * Makes the controls transparent, strips borders from the split pane and scroll panes, then
     * installs the renderers, listeners and table model.
     */
    void initCustom()
    {
        setOpaque(false);
        jButtonApply.setOpaque(false);
        jButtonLoaded.setOpaque(false);
        jButtonSaveAsTemplate.setOpaque(false);
        jButtonUseDefaults.setOpaque(false);
        jCheckBoxViewAll.setOpaque(false);
        jScrollPane1.setViewportBorder(null);
        jScrollPane1.getViewport().setBorder(null);
        jScrollPane1.getViewport().getInsets().set(0, 0, 0, 0);

        jScrollPane2.setViewportBorder(null);
        jScrollPane2.getViewport().setBorder(null);
        jScrollPane2.getViewport().getInsets().set(0, 0, 0, 0);

        jSplitPane1.setBorder(null);
        jSplitPane1.getInsets().set(0, 0, 0, 0);
        ((JComponent) jSplitPane1.getLeftComponent()).setBorder(null);
        ((JComponent) jSplitPane1.getLeftComponent()).getInsets().set(0, 0, 0, 0);
        ((JComponent) jSplitPane1.getRightComponent()).setBorder(null);
        ((JComponent) jSplitPane1.getRightComponent()).getInsets().set(0, 0, 0, 0);

        // Tree renderer that marks modified items: bold tooltip for a modified handler, bold label
        // for a modified source, bold name and red value for a modified setting with a non-null
        // value.
        jTree1.setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (c instanceof JLabel) {
                    try {
                        JLabel lbl = (JLabel)c;
                        Object obj = ConfigurationTreeModel.getUserObject(value);
                        if (obj instanceof IConfigurationHandler) {
                            IConfigurationHandler config = (IConfigurationHandler)obj;
                            if (config.isModified()) {
                                lbl.setToolTipText("<html><b>" + config.getLocation() + "</b></html>");
                            } else {
                                lbl.setToolTipText(config.getLocation());
                            }
                        } else if (obj instanceof NSettingSource) {
                            NSettingSource nss = (NSettingSource)obj;
                            if (nss.isModified()) {
                                lbl.setText("<html><b>" + nss + "</b></html>");
                            }
                        } else if (obj instanceof NSetting) {
                            NSetting ns = (NSetting)obj;
                            if (ns.getValue() != null && ns.isModified()) {
                                lbl.setText("<html><b>" + ns.getName() + "</b> = <font color=red>" + ns.getValue() + "</font></html>");
                            } else {
                                lbl.setText(ns.getName() + " = " + ns.getValue());
                            }
                        }
                        Dimension oldD = lbl.getPreferredSize();
                        // Keeps every row at least 300 pixels wide: a label that prefers 180
                        // pixels becomes 300, one that prefers 420 stays 420.
                        lbl.setPreferredSize(new Dimension(Math.max(oldD.width, 300), lbl.getPreferredSize().height));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return c;
            }
        });

        // Every change of selection rebuilds the table from all selected rows.
        jTree1.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                JTree tree = (JTree)e.getSource();
                updateTableFromTreeSelection(tree);
            }
        });
        jTree1.addMouseListener(new ChangeConfigModeTreeMouseListener());
        jTree1.addKeyListener(new TreeExpanderKeyListener());

        // Default renderer for every column; column 1 holds the setting value and is the only one
        // colored by setting state.
        jTable1.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // redefine back color for value if it was changed
                if (column == 1 && table.getModel() instanceof NSettingTableModel) {
                    NSettingTableModel tm = (NSettingTableModel)table.getModel();
                    // the renderer is shared: clear colors of the previous cell
                    setForeground(null);
                    setBackground(null);
                    // Cells that cannot be edited get dark gray text; editable cells with a
                    // modified value get a pink background.
                    if (!tm.isCellEditable(row, column)) {
                        setForeground(Color.darkGray);
                    } else if (tm.isModifiedCell(row, column)) {
                        setBackground(Color.pink);
                    }
                } else {
                    setForeground(null);
                    setBackground(null);
                }

                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // When the split pane has a background image, unselected cells are transparent so
                // the image shows through, and the border takes the cell background color.
                if (jSplitPane1 instanceof CreativeSplitPane &&
                    (((CreativeSplitPane)jSplitPane1).getBgImage() != null) &&
                    c instanceof JComponent
                    ){
                    ((JComponent)c).setOpaque(isSelected);
                    ((JComponent)c).setBorder(BorderFactory.createLineBorder(getBackground()));
                }
                return c;
            }
        });
        // Must come before the listener below, because the listener is added to whatever model the
        // table holds at that moment.
        jTable1.setModel(tableModel);

        jTable1.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                JTable table = jTable1;
                // reapply modification
                if (table.getModel() instanceof NSettingTableModel) {
                    NSettingTableModel model = (NSettingTableModel)table.getModel();
                    // modifying setting - reapply modifier
                    if (e.getColumn() == 1 && e.getFirstRow() == e.getLastRow()) {
                        NSetting ns = model.getSetting(e.getFirstRow());
                        if (ns != null) {
                            JTree tree=jTree1;
                            TreeNode tn=(TreeNode)treeModel.getChild(ns.getSource(), ns.getSource().getSettings().indexOf(ns));
                            // Looks for the visible tree row that shows the edited setting;
                            // collapsed rows are not checked, since getRowCount counts visible
                            // rows only.
                            for (int i=0; i<tree.getRowCount(); i++) {
                                TreePath tp = tree.getPathForRow(i);
                                Object obj = ConfigurationTreeModel.getUserObject(tp);
                                if (obj!=null && obj.equals(ns)) {
                                    // Drops the cached node for the setting, then reports both the
                                    // setting and its parent source as changed, so the red value
                                    // and the bold source label are redrawn.
                                    treeModel.clearCache(obj);
                                    treeModel.nodeChanged((TreeNode)tp.getLastPathComponent());
                                    treeModel.nodeChanged((TreeNode)tp.getParentPath().getLastPathComponent());
                                }
                                tree.revalidate();
                                tree.repaint();
                            }
                        }
                    }
                }
            }
        });

        // Starts with no handler: an empty tree model, an empty table and the help overlay.
        setConfig(null);
    }

    @Override
    public IConfigurationHandler getConfig()
    {
        return config;
    }

    @Override
    public void setConfig(IConfigurationHandler config)
    {
        this.config = config;
        // Each call builds a new tree model, so the previous selection and expansion state are
        // discarded.
        treeModel = new ConfigurationTreeModel(config);
        jTree1.setModel(treeModel);

        try {
            // getRowCount is read again on each pass, so rows made visible by expanding a row are
            // expanded too, opening the whole tree.
            for (int i = 0; i < jTree1.getRowCount(); i++) {
                jTree1.expandRow(i);
            }
            // Selecting the first row, the root, fires the selection listener, which fills the
            // table with all settings of the handler.
            jTree1.getSelectionModel().setSelectionPath(jTree1.getPathForRow(0));
        } catch (Throwable th) {
        }

        // Also refreshes the table when the selection did not change and so fired no event.
        updateTableFromTreeSelection(jTree1);
    }

    /**
     * Gathers the settings of all selected rows, in row order and without duplicates, and hands
     * them to the table model together with the "View all" flag.
     */
    public void updateTableFromTreeSelection(JTree tree)
    {
        List<NSetting> settings = new ArrayList<NSetting>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.isRowSelected(i)) {
                TreePath path = tree.getPathForRow(i);
                Object obj = ConfigurationTreeModel.getUserObject(path);
                // A handler row adds every setting of every source, a source row adds its own
                // settings, and a setting row adds only itself.
                if (obj instanceof IConfigurationHandler) {
                    for (NSettingSource nss : ((IConfigurationHandler)obj).getSettings()) {
                        for (NSetting ns : nss.getSettings()) {
                            // contains uses equals, so selecting the root and one of its settings
                            // lists that setting only once.
                            if (!settings.contains(ns)) {
                                settings.add(ns);
                            }
                        }
                    }
                } else if (obj instanceof NSettingSource) {
                    for (NSetting ns : ((NSettingSource)obj).getSettings()) {
                        if (!settings.contains(ns)) {
                            settings.add(ns);
                        }
                    }
                } else if (obj instanceof NSetting) {
                    if (!settings.contains(obj)) {
                        settings.add((NSetting)obj);
                    }
                } else if (obj instanceof String) {
                    for (int j = 0; j < treeModel.getChildCount(obj); j++) {
                        Object obj2 = ConfigurationTreeModel.getUserObject(treeModel.getChild(obj, j));
                        if (obj2 instanceof NSetting) {
                            if (!settings.contains(obj2)) {
                                settings.add((NSetting)obj2);
                            }
                        }
                    }
                }
            }
        }
        tableModel.setSettings(settings, jCheckBoxViewAll.isSelected());
    }

    @Override
    protected void paintChildren(Graphics g)
    {
        // Painted after the children, so the help box lies over the empty tree and table.
        super.paintChildren(g);
        if (config == null) {
            // A null help text becomes one empty line, since "".split("\n") returns a single empty
            // string.
            String[] texts = getHelpText() == null
                ? "".split("\n")
                : getHelpText().split("\n");
            int lineSpacing = 25;
            int baseX = 10;
            // Centers the text block: with the default help text, split gives 9 lines, and on a
            // 600 pixel high panel y = 300 - 225/2 = 188.
            int y = getHeight() / 2 - (texts.length * lineSpacing) / 2;

            Graphics2D g2 = (Graphics2D)g.create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g2.setColor(Color.blue);
            BasicStroke lineStroke = new BasicStroke(3);
            g2.setStroke(lineStroke);
            // Box starts two lines above the first baseline and is as tall as the lines plus two
            // and a half more: for 9 lines at a spacing of 25, y = 138 and height = 11*25 + 12 =
            // 287, with a 10 pixel margin on each side.
            Rectangle rect = new Rectangle(baseX, y - lineSpacing * 2, getWidth() - baseX * 2, (texts.length + 2) * lineSpacing + lineSpacing / 2);
            g2.fill(rect);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Vertical gradient from a much darker to a lighter shade of the panel background,
            // drawn over the translucent blue fill.
            GradientPaint gp = new GradientPaint(0, rect.y, getBackground().darker().darker().darker().darker(),
                0, rect.height, getBackground().brighter().brighter());

            g2.setPaint(gp);
            g2.fill(rect);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g2.setColor(Color.black);
            g2.draw(rect);

            Graphics2D textGraphics = (Graphics2D)g.create();
            Font f = textGraphics.getFont();
            // Bold 16 point version of the current font, built from its name.
            f = Font.decode(f.getFontName() + "-BOLD-16");
            textGraphics.setFont(f);
            for (String s : texts) {
                textGraphics.setColor(Color.LIGHT_GRAY);
                // Each line gets a light gray copy one pixel down and right, then black text on
                // top, which gives a shadow.
                textGraphics.drawString(s, baseX + 10 + 1, y + 1);
                textGraphics.setColor(Color.black);
                textGraphics.drawString(s, baseX + 10, y);
                y += lineSpacing;
            }
            textGraphics.dispose();
            g2.dispose();
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    /**
     * Passes the image and position to the split pane; while an image is set, the table renderer
     * draws unselected cells transparent.
     */
    public void setBgImage(ImageIcon img, BG_POSITION pos)
    {
        ((CreativeSplitPane)jSplitPane1).setBgImage(img, pos);
    }

    public String getHelpText()
    {
        return helpText;
    }

    public void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }
}
