/*
 * Runs a Swing window for viewing and editing configurations gathered from several sources, all
 * driven by command-line arguments and drag-and-drop. The constructor builds the widgets, then
 * initCustom reads the title, background image and feature switches, registers the enabled views,
 * and finally loads any -template and -source values. Dropped or passed items go through
 * checkIfConfig, which either sets a background image, merges a template, or wraps the item in a
 * CompositeConfigurationHandler and adds it to the configs list. setConfig is the single point
 * that makes a handler current, pushing it to the combo box and every panel. The "Next view"
 * button cycles through the enabled views by name.
 */
package ssg.tools.easyconfig;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.BaseConfigurationHandler;
import ssg.tools.easyconfig.data.handler.CompositeConfigurationHandler;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;
import ssg.tools.easyconfig.data.handler.TemplateConfigurationHandler;
import ssg.tools.easyconfig.models.ConfigurationChangeEvent;
import ssg.tools.easyconfig.models.ConfigurationChangeListener;
import ssg.tools.easyconfig.utils.IOUtils;
import ssg.tools.easyconfig.utils.Ring;
import ssg.tools.easyconfig.vc.BG_POSITION;
import ssg.tools.easyconfig.vc.ConfiguratorComponentsPanel;
import ssg.tools.easyconfig.vc.CreativeConfiguratorPanel;
import ssg.tools.easyconfig.vc.CreativePanel;
import ssg.tools.easyconfig.vc.DefaultConfiguratorPanel;
import ssg.tools.easyconfig.vc.IConfiguratorPanel;

public class EasyConfigurator extends JFrame implements IConfiguratorPanel, ConfigurationChangeListener {

    /**
     * Switches for optional UI parts; the enabled set lives in the features list and is applied
     * once, inside initCustom.
     */
    public static enum EC_FEATURE {
        drag_n_drop, 
        components_view, 
        default_view,
    }
    /**
     * Suffix that marks a dropped file as a template in checkIfConfig; it is also the suffix of
     * the temporary template file written there.
     */
    public static final String TEMPLATE_EXTENSION = ".config.template";

    /**
     * Creates new form EasyConfigurator
     */

    public EasyConfigurator(String[] args) {
        // Must run before initCustom, which configures and reads the widgets created here.
        initComponents();
        initCustom(args);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        creativePanel1 = new CreativePanel();
        jScrollPaneConfigurator = new JScrollPane();
        jComboBoxConfigs = new JComboBox<>();
        jButtonNext = new JButton();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jScrollPaneConfigurator.setOpaque(false);

        // Placeholder items only; initCustom replaces this model with one built from the configs
        // list.
        jComboBoxConfigs.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxConfigs.setOpaque(false);

        jButtonNext.setText("Next view");
        jButtonNext.setOpaque(false);
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        // The combo and button row is anchored to the bottom of the panel, and the scroll pane
        // fills the area above it, leaving a 29 pixel gap at the bottom. Both groups sit in the
        // same parallel group, so they share the panel area.
        GroupLayout creativePanel1Layout = new GroupLayout(creativePanel1);
        creativePanel1.setLayout(creativePanel1Layout);
        creativePanel1Layout.setHorizontalGroup(creativePanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(creativePanel1Layout.createSequentialGroup()
                        .addComponent(jComboBoxConfigs, 0, 436, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNext, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE).addGap(88,
                                88, 88))
                .addGroup(creativePanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                        jScrollPaneConfigurator, GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)));
        creativePanel1Layout.setVerticalGroup(creativePanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        creativePanel1Layout.createSequentialGroup()
                                .addGap(0, 472, Short.MAX_VALUE)
                                .addGroup(creativePanel1Layout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxConfigs, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonNext)))
                .addGroup(creativePanel1Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(creativePanel1Layout
                                .createSequentialGroup()
                                .addComponent(jScrollPaneConfigurator, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)
                                .addGap(29, 29, 29))));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(creativePanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(creativePanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The event is never read, so initCustom can call this with null to show the first view.
     */
    private void jButtonNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
        // Takes the next view name from the ring; the map lookup turns it into the component to
        // display.
        String nn = ring.next();
        JComponent c = views.get(nn);
        // A view that is not an IConfiguratorPanel leaves configPanel unchanged, so the previously
        // shown panel is put back into the viewport.
        if (c instanceof IConfiguratorPanel) {
            configPanel = (IConfiguratorPanel) c;
        }
        jScrollPaneConfigurator.setViewportView((JComponent) configPanel);
        // The button label names the view that the next click will show, taken from peek without
        // advancing the ring.
        jButtonNext.setText("" + ring.peek() + " view");
        jButtonNext.repaint();
    }//GEN-LAST:event_jButtonNextActionPerformed

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /*
         * If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Selects Nimbus only if it is installed; otherwise the default look and feel stays,
            // and any failure is logged without stopping startup.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(EasyConfigurator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(EasyConfigurator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(EasyConfigurator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(EasyConfigurator.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is created on the event dispatch thread, as Swing requires; args is
                // captured from main.
                new EasyConfigurator(args).setVisible(true);
            }
        });
    }

    /**
     * Panel variants that receive each new current config in setConfig; the components panel ccp
     * shares currentTemplate and reports changes back through configurationChanged.
     */
    CreativeConfiguratorPanel creativeConfiguratorPanel = new CreativeConfiguratorPanel();
    DefaultConfiguratorPanel defaultConfiguratorPanel = new DefaultConfiguratorPanel();
    /**
     * Every loaded configuration handler, in load order; it backs the combo box model and is
     * checked for duplicates with contains, so equality is decided by the handlers' equals.
     */
    List<IConfigurationHandler> configs = new ArrayList<>();
    /**
     * The handler shown in all panels; it stays null until setConfig is first called.
     */
    IConfigurationHandler currentConfig;
    /**
     * Template settings collected from dropped or passed template files; when not empty, each new
     * source is shaped by it in checkIfConfig.
     */
    TemplateConfigurationHandler currentTemplate = new TemplateConfigurationHandler();
    ConfiguratorComponentsPanel ccp = new ConfiguratorComponentsPanel();

    /**
     * The panel currently in the scroll viewport; only replaced by views that implement
     * IConfiguratorPanel.
     */
    IConfiguratorPanel configPanel = creativeConfiguratorPanel;
    /**
     * View name to component, in insertion order, so the ring cycles views in the order their
     * features were applied.
     */
    Map<String, JComponent> views = new LinkedHashMap<>();
    Ring<String> ring = new Ring<>();
    
    /**
     * Enabled features: filled with defaults, then edited by -feature arguments, then applied in
     * list order.
     */
    List<EC_FEATURE> features = new ArrayList<>();

    void initCustom(String[] args) {
        // The help text is printed, but startup continues afterwards.
        if (Arrays.asList(args).contains("-help")) {
            help();
        }
        // Falls back to the fixed title when no -title value is found.
        String title = IOUtils.findParam(args, "-title");
        if (title == null) {
            title = "EasyConfig Tool";
        }
        setTitle(title);
        // some basic settings
        jScrollPaneConfigurator.setOpaque(false);
        jScrollPaneConfigurator.getViewport().setOpaque(false);
        creativeConfiguratorPanel.setOpaque(false);
        defaultConfiguratorPanel.setOpaque(false);
        creativePanel1.setOpaque(false);

        jScrollPaneConfigurator.setViewportBorder(null);
        jScrollPaneConfigurator.getViewport().setBorder(null);
        creativeConfiguratorPanel.setBorder(null);
        defaultConfiguratorPanel.setBorder(null);
        creativePanel1.setBorder(null);

        jScrollPaneConfigurator.getViewport().getInsets().set(0, 0, 0, 0);
        jScrollPaneConfigurator.getInsets().set(0, 0, 0, 0);
        creativeConfiguratorPanel.getInsets().set(0, 0, 0, 0);
        defaultConfiguratorPanel.getInsets().set(0, 0, 0, 0);
        creativePanel1.getInsets().set(0, 0, 0, 0);

        // Background drawn at 0.3 alpha.
        creativePanel1.setBgAlpha(0.3f);

        String bgImage = IOUtils.findParam(args, "-bgImage");
        if (bgImage != null) {
            try {
                BG_POSITION pos = null;
                ImageIcon img = null;
                if (bgImage.isEmpty()) {
                    img = null;
                } else {
                    String[] ss = bgImage.split(",");
                    img = new ImageIcon(IOUtils.string2uri(ss[0].trim()).toURL());
                    if (ss.length > 1) {
                        try {
                            // An unknown position name only prints a stack trace; the image is
                            // still applied with a null position.
                            pos = BG_POSITION.valueOf(ss[1].trim());
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                if (img != null) {
                    // Set on both the outer panel and the default view so the image appears
                    // whichever view is shown.
                    creativePanel1.setBgImage(img, pos);
                    defaultConfiguratorPanel.setBgImage(img, pos);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // The components panel gets the same template object that checkIfConfig fills, so merged
        // template changes are visible there.
        ccp.setTemplate(currentTemplate);

        // Still empty at this point, because sources are loaded only at the end of initCustom.
        jComboBoxConfigs.setModel(new DefaultComboBoxModel<>(new Vector(configs)));
        jComboBoxConfigs.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // setConfig assigns currentConfig before selecting it in the combo box, so the
                // selection event it triggers has item == currentConfig and is skipped here; this
                // prevents setConfig from re-entering itself.
                if (ItemEvent.SELECTED == e.getStateChange() && e.getItem() != currentConfig) {
                    IConfigurationHandler config = (IConfigurationHandler) e.getItem();
                    setConfig(config);
                }
            }
        });
        ccp.addConfigurationChangeListener(this);
        
        // Defaults must be added before the arguments are read, since "-" entries remove from this
        // list.
        initDefaultFeatures();
        handleFeatureParameters(args);

        // apply enabled features
        for (EC_FEATURE feature: features) {
            switch (feature) {
                case drag_n_drop:
                    // Installed on the frame itself, so drops anywhere on the window reach
                    // checkIfConfig.
                    setTransferHandler(new TransferHandler() {

                        // Flavors are matched by human-presentable name; only these three are read
                        // for import.
                        List<String> dfns = new ArrayList<String>() {
                            {
                                add("application/x-java-url");
                                add("text/plain");
                                add("application/x-java-file-list");
                            }
                        };

                        @Override
                        public boolean importData(TransferSupport support) {
                            // Every offered flavor and its data is printed for tracing before the
                            // name filter is applied.
                            System.out.println("importData(" + support + ")");
                            for (DataFlavor df : support.getDataFlavors()) {
                                String dfn = df.getHumanPresentableName();
                                System.out.print("import DF: " + dfn + ": ");
                                try {
                                    System.out.println("" + support.getTransferable().getTransferData(df));
                                } catch (Throwable th) {
                                    System.out.println("ERROR: " + th);
                                }
                                if (dfns.contains(dfn)) {
                                    try {
                                        Object o = support.getTransferable().getTransferData(df);
                                        // A plain string, such as a dropped path or URL text, is
                                        // handed to checkIfConfig as a whole.
                                        if (o instanceof String) {
                                            System.out.println("import: " + df.getHumanPresentableName());
                                            System.out.println("... [" + o.getClass() + "]" + ((o instanceof String) ? o : "<>"));
                                            checkIfConfig(o);
                                        }
                                        // File lists and URL lists are unpacked; only String, URL
                                        // and File elements are passed on.
                                        if (o instanceof List) {
                                            for (Object oo : (List) o) {
                                                System.out.println("import(" + ((List) o).indexOf(oo) + "): " + df.getHumanPresentableName());
                                                if (oo instanceof String || oo instanceof URL || oo instanceof File) {
                                                    System.out.println("... ... [" + oo.getClass() + "]" + oo);
                                                    checkIfConfig(oo);
                                                }
                                            }
                                        }
                                    } catch (UnsupportedFlavorException ufex) {
                                    } catch (IOException ioex) {
                                    }
                                }
                            }
                            // Reports success whether or not any item was recognised or loaded.
                            return true;
                        }

                        @Override
                        public boolean importData(JComponent comp, Transferable t) {
                            // This overload only prints the offered flavors and imports nothing.
                            System.out.println("importData(" + comp.getClass().getSimpleName() + ", " + t + ")");
                            for (DataFlavor df : t.getTransferDataFlavors()) {
                                System.out.println("import: " + df.getHumanPresentableName());
                            }
                            return true;
                        }

                        @Override
                        public boolean canImport(TransferSupport support) {
                            // Accepts drops only, so clipboard paste is refused.
                            return support.isDrop();
                        }

                        @Override
                        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
                            return true;
                        }

                    });
                    break;
                case default_view:
                    // Re-putting an existing name keeps its original place in the LinkedHashMap,
                    // so duplicates do not reorder views.
                    views.put("Edit", defaultConfiguratorPanel);
                    break;
                case components_view:
                    views.put("Components", ccp);
                    break;
            }
        }
        // safety - default view shall exist 
        if (views.isEmpty()) {
            views.put("Edit", defaultConfiguratorPanel);
        }
        // Ring order follows the map order; with the defaults it is "Edit" then "Components".
        ring.addAll(views.keySet());
        // Shows the first view and labels the button with the following one.
        jButtonNextActionPerformed(null);

        // With a single view the button would just redisplay the same view, so it is hidden.
        if (views.size() < 2) {
            jButtonNext.setVisible(false);
        } else {
            jButtonNext.setVisible(true);
        }
        
        // handle provided template and configs (sources)
        handleDataParameters(args);
        
        
    }

    /**
     * Returns true only when a new configuration source was added. Images, templates, duplicates
     * and items that cannot be opened all return false.
     */
    boolean checkIfConfig(Object obj) {
        System.out.println("Check if supported configuration source for " + obj);
        ImageIcon img = null;
        try {
            if (obj instanceof File) {
                // Every input is first tried as an image; exceptions are swallowed so that
                // non-image input falls through to the configuration checks.
                img = new ImageIcon(((File) obj).toURI().toURL());
            } else if (obj instanceof URL) {
                img = new ImageIcon((URL) obj);
            } else if (obj instanceof String) {
                img = new ImageIcon(IOUtils.string2uri((String) obj).toURL());
            }
        } catch (Throwable th) {
        }
        // A zero-sized icon means the data did not load as an image. A real image becomes the
        // background, with no position, and nothing else is done.
        if (img != null && img.getIconWidth() > 0 && img.getIconHeight() > 0) {
            creativePanel1.setBgImage(img, null);
            defaultConfiguratorPanel.setBgImage(img, null);
            repaint();
            return false;
        }
        try {
            BaseConfigurationHandler config = null;
            if (obj instanceof File) {
                File file = (File) obj;
                // A file is a template only when it is a regular file whose name ends with
                // TEMPLATE_EXTENSION.
                if (file.isFile() && file.getName().endsWith(TEMPLATE_EXTENSION)) {
                    // this is template - apply it
                    if (currentConfig != null) {
                        IConfigurationHandler theConfig = currentConfig;
                        boolean modified = false;
                        try {
                            // The template is parsed with the current config's own parser, so its
                            // paths and types are comparable to that config's settings.
                            List<NSettingSource> sources = theConfig.loadConfigurationTemplate(new FileInputStream(file),
                                    "*");
                            for (NSettingSource exss : sources) {
                                for (NSettingSource ngss : theConfig.getSettings()) {
                                    // Sources pair up by equal path; a pair with different types
                                    // is only reported, and its settings are left alone.
                                    if (exss.getPath().equals(ngss.getPath())) {
                                        if (exss.getType().equals(ngss.getType())) {
                                            for (NSetting es : exss.getSettings()) {
                                                for (NSetting ns : ngss.getSettings()) {
                                                    // Settings match by locator. The break means each
                                                    // template setting updates at most the first
                                                    // matching setting in that source.
                                                    if (es.getLocator() != null && es.getLocator().equals(ns.getLocator())) {
                                                        // Null template values are skipped, and isDifferent
                                                        // keeps unchanged values from marking the config as
                                                        // modified.
                                                        if (es.getValue() != null && ns.isDifferent(es.getValue())) {
                                                            ns.setValue(es.getValue());
                                                            modified = true;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            System.err.println("Ignore settings for " + exss.getPath() + ": ext type=" + exss.getType()
                                                    + ", int type=" + ngss.getType());
                                        }
                                    }
                                }
                            }
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }
                        if (modified) {
                            // Reapplying the same handler refreshes every panel with the merged
                            // values.
                            setConfig(theConfig);
                        }
                        return false;
                    } else {
                        try {
                            // With no config loaded, the template replaces the shared template's
                            // settings and its URI is recorded, so later sources are shaped by it.
                            currentTemplate.setSettings(
                                    currentTemplate.loadConfigurationTemplate(new FileInputStream(file),
                                            "*"), true);
                            currentTemplate.getTemplates().add(file.toURI());
                            ccp.setTemplate(currentTemplate);
                            ccp.updateTemplate();
                            return false;
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                            return false;
                        }
                    }
                }
                // Any other file, such as a folder or archive, is treated as a configuration
                // source.
                config = new CompositeConfigurationHandler(file);
            } else if (obj instanceof URL) {
                config = new CompositeConfigurationHandler((URL) obj);
            } else if (obj instanceof String) {
                // A string is tried as a file path first, and as a URL only if no handler was
                // created from the path.
                File f = null;
                try {
                    f = new File((String) obj);
                    config = new CompositeConfigurationHandler(f);
                } catch (Throwable th) {
                }
                if (config == null) {
                    URL u = null;
                    try {
                        u = new URL((String) obj);
                        config = new CompositeConfigurationHandler(u);
                    } catch (Throwable th) {
                    }
                }
            }
            if (config == null) {
                return false;
            }
            // The shared template's settings are written out in this config's format and read back
            // through the same config. This gives the new source its own settings list shaped by
            // the template. deleteOnExit covers the case where the explicit delete is never
            // reached because of an exception.
            if (!currentTemplate.getSettings().isEmpty()) {
                try {
                    File tempFile = File.createTempFile("_tmp_", TEMPLATE_EXTENSION);
                    tempFile.deleteOnExit();
                    System.out.println("Temp template: " + tempFile);
                    config.saveConfigurationTemplate(currentTemplate.getSettings(), new FileOutputStream(tempFile),
                            "*");
                    config.setSettings(config.loadConfigurationTemplate(new FileInputStream(tempFile), "*"),
                            true);
                    tempFile.delete();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            } else {
                // Without a template, the handler builds its settings list by its own means.
                config.initSettingsList();
            }
            try {
                // A load failure is printed, and the source is still added with whatever settings
                // it holds.
                config.loadSettings();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            // A source equal to one already loaded is not added again, and the current selection
            // stays as it is.
            if (configs.contains(config)) {
                return false;
            }
            configs.add(config);
            configsListChanged();
            if (configs.size() > 0) {
                // After the add the list is non-empty, so the new source becomes current.
                setConfig(config);
            }
            return true;
        } catch (IOException ioex) {
            return false;
        }
    }

    void configsListChanged() {
        // A fresh model is built from the full list each time; callers that want a particular
        // selection call setConfig afterwards.
        jComboBoxConfigs.setModel(new DefaultComboBoxModel<>(new Vector(configs)));
        jComboBoxConfigs.revalidate();
        jComboBoxConfigs.repaint();
    }

    @Override
    public void setConfig(IConfigurationHandler config) {
        // Assigned first so the combo listener sees the item as already current and does not call
        // back in.
        currentConfig = config;
        jComboBoxConfigs.setSelectedItem(currentConfig);
        ccp.setConfig(currentConfig);
        creativeConfiguratorPanel.setConfig(currentConfig);
        defaultConfiguratorPanel.setConfig(currentConfig);
        ((JComponent) configPanel).repaint();
    }

    @Override
    public IConfigurationHandler getConfig() {
        return currentConfig;
    }

    @Override
    public void configurationChanged(ConfigurationChangeEvent e) {
        // Events this frame raised itself are ignored, which stops them from echoing back.
        if (EasyConfigurator.this.equals(e.getSource())) {
            return;
        }
        if (e.getChangedSource() != null) {
            // A source created elsewhere, such as in the components panel, is added to the combo
            // list once and then made current.
            if (!configs.contains(e.getChangedSource())) {
                configs.add(e.getChangedSource());
                configsListChanged();
            }
            setConfig(e.getChangedSource());
        }
    }

    public void initDefaultFeatures() {
        features.add(EC_FEATURE.drag_n_drop);
        features.add(EC_FEATURE.default_view);
        features.add(EC_FEATURE.components_view);
    }

    /**
     * Each -feature value may begin with "-" to remove or "+" to add (adding is the default), and
     * the sign applies to its whole comma list. With the defaults,
     * "-feature=-drag_n_drop,components_view" leaves only default_view. The name "all" adds every
     * missing feature in enum order, or clears the list.
     */
    public void handleFeatureParameters(String[] args) {
        List<String> featureNames = IOUtils.findParamValues(args, "-feature");
        for (String fn: featureNames) {
            if (fn != null && !fn.isEmpty()) {
                // directly defined feature
                boolean add = true;
                if (fn.startsWith("-")) {
                    add = false;
                    fn = fn.substring(1).trim();
                } else if (fn.startsWith("+")) {
                    add = true;
                    fn = fn.substring(1).trim();
                }
                if (!fn.isEmpty()) {
                    String[] ss = fn.split(",");
                    for (String n: ss) {
                        n = n.trim();
                        if (!n.isEmpty()) {
                            if ("all".equals(n)) {
                                if (add) {
                                    for (EC_FEATURE f: EC_FEATURE.values()) {
                                        if (!features.contains(f)) {
                                            features.add(f);
                                        }
                                    }
                                } else {
                                    features.clear();
                                }
                            }
                            else {
                                try {
                                    // valueOf throws for unknown or misspelled names; such names
                                    // are skipped silently.
                                    EC_FEATURE f = EC_FEATURE.valueOf(n);
                                    if (add) {
                                        if (!features.contains(f)) {
                                            features.add(f);
                                        }
                                    } else {
                                        if (features.contains(f)) {
                                            features.remove(f);
                                        }
                                    }
                                } catch (Throwable th) {
                                    // ignore illegal values
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Template URIs are collected first and loaded in one call, so every -template value is in the
     * list before loadSettings reads them.
     */
    public void handleDataParameters(String[] args) {
        List<String> templateNames = IOUtils.findParamValues(args, "-template");
        List<String> configNames = IOUtils.findParamValues(args, "-source");
        // try to fill data from command line
        for (String t: templateNames) {
            URI u = IOUtils.string2uri(t);
            if (u != null) {
                // Added to the components panel's template, which is the same object as
                // currentTemplate because of the earlier setTemplate call.
                ccp.getTemplate().getTemplates().add(u);                
            } else {
                System.out.println("Ignored template '" + t + "': failed to convert to URI.");
            }
        }
        try {
            // A load error is reported but does not stop the sources from loading.
            ccp.getTemplate().loadSettings();
            ccp.updateTemplate();
        } catch(IOException ioex) {
            // ignore this
            System.err.println("Error while loading template settings. Ignored. ERROR: " + ioex);
        }
        for (String c: configNames) {
            URI u = IOUtils.string2uri(c);
            if (u != null) {
                try {
                    // Each source is only handed to the components panel here; it is not added to
                    // configs directly.
                    IConfigurationHandler ch = new CompositeConfigurationHandler(u);
                    ccp.setConfig(ch);
                } catch(IOException ioex) {
                    System.out.println("Ignored source '" + c + "': failed to convert to URI.");
                }
            } else {
                System.out.println("Ignored source '" + c + "': failed to convert to URI.");
            }
        }
    }
    
    /**
     * Prints usage to standard output; it does not exit.
     */
    public void help() {
        StringBuilder sb = new StringBuilder();
        sb.append("Configuration tool to read/apply settings distributed over multiple sources.\n");
        sb.append("Usage: " + getClass().getName() + " [-template=<file|url> ...][-source=<file|url> ...] [-feature=[-|+]<feature name> ...] [-<option name>[=<option v<lue> ...]\n");
        sb.append(" * Template is groupped properties file defining type, path, and settings (see provided examples).\n");
        sb.append(" * Source is folder or file or URL. Generakky setting path is path relative to source folder or, if source if archive file - path inside archive.\n");
        sb.append(" * Feature is named predefined property used to adjust UI.\n");
        sb.append("     Feature name may be prefixed with '-' to be disabled or '+' to be enabled (default).\n");
        sb.append("     Special feature name 'all' allows to apply enable/disable to all features.\n");
        sb.append("     Following features are available:\n");
        sb.append("     - drag_n_drop : enable drag-n-drop to add templates/sources\n");
        sb.append("     - components_view : enable components view, i.e. view where current set of templates and source is presented in detail.\n");
        sb.append("     - default_view : enable default view with tree-like presentation of settings and table to edit them.\n");
        sb.append(" * Options are used to provide/override defaults used in UI. they are:\n");
        sb.append("   - title : assigns main window title text\n");
        sb.append("   - bgImage : assigns background image, Default - no image.\n");
        
        System.out.println(sb.toString());
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private CreativePanel creativePanel1;
    private JButton jButtonNext;
    private JComboBox jComboBoxConfigs;
    private JScrollPane jScrollPaneConfigurator;
    // End of variables declaration//GEN-END:variables

    public CreativePanel getCreativePanel() {
        // Exposes the background panel so callers can change settings such as its image or alpha,
        // as initCustom does.
        return creativePanel1;
    }
}
