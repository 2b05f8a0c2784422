package ssg.tools.easyconfig;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;
import ssg.tools.easyconfig.models.ConfigurationTreeModel;
import ssg.tools.easyconfig.vc.ConfiguratorComponentsPanel;
import ssg.tools.easyconfig.vc.DefaultConfiguratorPanel;
import ssg.tools.easyconfig.vc.IConfiguratorPanel;

public class EasyConfiguratorTest {

    @TempDir
    File tmp;

    List<EasyConfigurator> windows = new ArrayList<>();

    @AfterEach
    void closeWindows() throws Exception {
        onEdt(() -> {
            windows.forEach(w -> w.dispose());
            return null;
        });
    }

    /** Starts the window as main does: constructed on the event thread and shown. */
    EasyConfigurator start(String... args) throws Exception {
        EasyConfigurator ec = onEdt(() -> {
            EasyConfigurator w = new EasyConfigurator(args);
            w.setVisible(true);
            return w;
        });
        windows.add(ec);
        return ec;
    }

    static JComponent view(EasyConfigurator ec) {
        JScrollPane sp = find(ec.getCreativePanel(), JScrollPane.class, s -> s.getViewport().getView() instanceof IConfiguratorPanel);
        return (JComponent) sp.getViewport().getView();
    }

    static String cell(JTable table, String name) {
        int row = row(table, name);
        return row < 0 ? null : (String) table.getValueAt(row, 1);
    }

    static int row(JTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (name.equals(table.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void startShowsTemplateSettingsOfTwoSources() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        File b = copyExample(new File(tmp, "b"));
        write(new File(b, "app.properties"), "server.port=9090\ndebug=false\n");
        EasyConfigurator ec = start("-template=" + template(), "-source=" + a, "-source=" + b);
        onEdt(() -> {
            DefaultConfiguratorPanel edit = (DefaultConfiguratorPanel) view(ec);
            JTree tree = find(edit, JTree.class, null);
            JTable table = find(edit, JTable.class, null);
            JComboBox combo = find(ec.getCreativePanel(), JComboBox.class, null);
            assertSame(ec.getConfig(), combo.getSelectedItem());
            assertEquals(3, tree.getModel().getChildCount(tree.getModel().getRoot()));
            assertEquals("db.example.org", cell(table, "Database host"));
            assertEquals("15", cell(table, "Session timeout"));
            assertEquals(2, combo.getItemCount());
            assertEquals("9090", cell(table, "Server port"));
            combo.setSelectedIndex(0);
            assertEquals("8081", cell(table, "Server port"));
            assertEquals(new File(a.toURI()), new File(ec.getConfig().getUri()));
            combo.setSelectedIndex(1);
            assertEquals("9090", cell(table, "Server port"));
            return null;
        });
    }

    @Test
    void editValidatesRestoresAndUsesDefaults() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        EasyConfigurator ec = start("-template=" + template(), "-source=" + a);
        onEdt(() -> {
            DefaultConfiguratorPanel edit = (DefaultConfiguratorPanel) view(ec);
            JTable table = find(edit, JTable.class, null);
            int port = row(table, "Server port");
            table.setValueAt("9000", port, 1);
            assertEquals("9000", cell(table, "Server port"));
            assertTrue(setting(ec.getConfig(), "Server port").isModified());
            table.setValueAt("abc", port, 1);
            assertEquals("9000", cell(table, "Server port"));
            assertEquals("9000", setting(ec.getConfig(), "Server port").getValue());

            button(edit, JButton.class, "Restore").doClick();
            assertEquals("8081", cell(table, "Server port"));
            button(edit, JButton.class, "Use defaults").doClick();
            assertEquals("8080", cell(table, "Server port"));
            assertEquals("localhost", cell(table, "Database host"));
            assertEquals(2, table.getColumnCount());
            button(edit, JCheckBox.class, "View all").doClick();
            assertEquals(Arrays.asList("Name", "value", "loaded", "default", "locator", "source"),
                    Arrays.asList(0, 1, 2, 3, 4, 5).stream().map(i -> table.getColumnName(i)).toList());
            int host = row(table, "Database host");
            assertEquals("db.example.org", table.getValueAt(host, 2));
            assertEquals("[database].host", table.getValueAt(host, 4));
            assertEquals("db.ini", table.getValueAt(host, 5));
            return null;
        });
    }

    @Test
    void applyWritesFilesAndKeepsBackups() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        EasyConfigurator ec = start("-template=" + template(), "-source=" + a);
        onEdt(() -> {
            DefaultConfiguratorPanel edit = (DefaultConfiguratorPanel) view(ec);
            JTable table = find(edit, JTable.class, null);
            table.setValueAt("9000", row(table, "Server port"), 1);
            table.setValueAt("db2", row(table, "Database host"), 1);
            table.setValueAt("45", row(table, "Session timeout"), 1);
            button(edit, JButton.class, "Apply").doClick();
            return null;
        });
        assertTrue(read(new File(a, "app.properties")).contains("server.port= 9000"));
        assertTrue(read(new File(a, "app.properties")).contains("debug=true"));
        assertTrue(read(new File(a, "app.properties.bak")).contains("server.port=8081"));
        assertTrue(read(new File(a, "db.ini")).contains("host= db2"));
        assertTrue(read(new File(a, "db.ini")).contains("port=3307"));
        assertTrue(read(new File(a, "web.xml")).contains("<session-timeout>45</session-timeout>"));
        assertTrue(read(new File(a, "web.xml.bak")).contains("<session-timeout>15</session-timeout>"));
        assertFalse(ec.getConfig().isModified());
    }

    @Test
    void savedTemplateStartsWithSameSettings() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        EasyConfigurator ec = start("-template=" + template(), "-source=" + a);
        File saved = new File("template" + EasyConfigurator.TEMPLATE_EXTENSION);
        saved.delete();
        onEdt(() -> {
            button(view(ec), JButton.class, "Save as template").doClick();
            return null;
        });
        assertTrue(saved.isFile());
        EasyConfigurator ec2 = start("-template=" + saved.getAbsolutePath(), "-source=" + a);
        assertEquals(describe(ec.getConfig()), describe(ec2.getConfig()));
    }

    static List<String> describe(IConfigurationHandler config) {
        List<String> result = new ArrayList<>();
        for (NSettingSource nss : config.getSettings()) {
            for (NSetting ns : nss.getSettings()) {
                result.add(nss.getType() + " " + nss.getPath() + " " + ns.getName() + " " + ns.getGroup() + " "
                        + ns.getLocator() + " " + ns.getType() + " " + ns.getDefaultValue() + " " + ns.getValue());
            }
        }
        return result;
    }

    @Test
    void rightClickSwitchesGroupsAndCtrlKeysExpand() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        EasyConfigurator ec = start("-template=" + template(), "-source=" + a);
        onEdt(() -> {
            DefaultConfiguratorPanel edit = (DefaultConfiguratorPanel) view(ec);
            JTree tree = find(edit, JTree.class, null);
            JTable table = find(edit, JTable.class, null);
            ConfigurationTreeModel model = (ConfigurationTreeModel) tree.getModel();
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
            assertEquals(ConfigurationTreeModel.MODE_GROUPS, model.getMode());
            Object root = model.getRoot();
            List<Object> groups = new ArrayList<>();
            for (int i = 0; i < model.getChildCount(root); i++) {
                groups.add(ConfigurationTreeModel.getUserObject(model.getChild(root, i)));
            }
            assertEquals(Arrays.asList("Server", "Database", "Default"), groups);
            assertEquals(1, model.getIndexOfChild(root, model.getChild(root, 1)));
            tree.setSelectionPath(new TreePath(new Object[] { root, model.getChild(root, 1) }));
            assertEquals(2, table.getRowCount());
            assertEquals("db.example.org", cell(table, "Database host"));

            tree.setSelectionRow(0);
            tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, '+'));
            assertEquals(1 + 3 + 6, tree.getRowCount());
            tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, '-'));
            assertEquals(1, tree.getRowCount());

            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
            assertEquals(ConfigurationTreeModel.MODE_SOURCES, model.getMode());
            assertEquals("app.properties", "" + ConfigurationTreeModel.getUserObject(model.getChild(model.getRoot(), 0)));
            assertEquals(2, model.getIndexOfChild(model.getRoot(), model.getChild(model.getRoot(), 2)));
            return null;
        });
    }

    @Test
    void featuresTitleAndBackgroundImage() throws Exception {
        File png = new File(tmp, "bg.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        EasyConfigurator ec = start("-title=My config", "-bgImage=" + png + ",center");
        onEdt(() -> {
            assertEquals("My config", ec.getTitle());
            assertEquals(20, ec.getCreativePanel().getBgImage().getIconWidth());
            JButton next = button(ec.getCreativePanel(), JButton.class, "Components");
            assertTrue(next.isVisible());
            assertTrue(view(ec) instanceof DefaultConfiguratorPanel);
            next.doClick();
            assertTrue(view(ec) instanceof ConfiguratorComponentsPanel);
            assertEquals("Edit view", next.getText());
            next.doClick();
            assertTrue(view(ec) instanceof DefaultConfiguratorPanel);
            return null;
        });
        EasyConfigurator one = start("-feature=-components_view");
        EasyConfigurator none = start("-feature=-all");
        onEdt(() -> {
            assertEquals("EasyConfig Tool", one.getTitle());
            assertEquals(Arrays.asList("Edit"), new ArrayList<>(one.views.keySet()));
            assertFalse(button(one.getCreativePanel(), JButton.class, "Edit view").isVisible());
            assertTrue(view(none) instanceof DefaultConfiguratorPanel);
            for (String name : new String[] { "Apply", "Restore", "Use defaults", "Save as template" }) {
                button(view(none), JButton.class, name).doClick();
            }
            assertNull(none.getTransferHandler());
            return null;
        });
    }

    static Transferable files(File... files) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(files);
            }
        };
    }

    @Test
    void dropTemplateSourceValuesAndImage() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        EasyConfigurator ec = start();
        TransferHandler th = ec.getTransferHandler();
        onEdt(() -> {
            th.importData(new TransferHandler.TransferSupport(ec, files(template())));
            assertNull(ec.getConfig());
            assertEquals(3, ec.currentTemplate.getSettings().size());
            th.importData(new TransferHandler.TransferSupport(ec, files(a)));
            assertEquals(1, ec.configs.size());
            assertEquals("8081", setting(ec.getConfig(), "Server port").getValue());
            return null;
        });
        // a template carrying values, as Save as template writes it
        setting(ec.getConfig(), "Server port").setValue("7000");
        File values = new File(tmp, "values" + EasyConfigurator.TEMPLATE_EXTENSION);
        ec.getConfig().saveConfigurationTemplate(ec.getConfig().getSettings(), new FileOutputStream(values), "*");
        setting(ec.getConfig(), "Server port").setValue("8081");
        File png = new File(tmp, "bg.png");
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        onEdt(() -> {
            th.importData(new TransferHandler.TransferSupport(ec, files(values)));
            assertEquals("7000", setting(ec.getConfig(), "Server port").getValue());
            assertEquals("7000", cell(find(view(ec), JTable.class, null), "Server port"));
            th.importData(new TransferHandler.TransferSupport(ec, files(png)));
            assertEquals(30, ec.getCreativePanel().getBgImage().getIconWidth());
            return null;
        });
    }

    @Test
    void helpAndMissingTemplateArePrinted() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayOutputStream bes = new ByteArrayOutputStream();
        EasyConfigurator ec;
        try {
            System.setOut(new PrintStream(bos, true));
            System.setErr(new PrintStream(bes, true));
            start("-help");
            ec = start("-template=" + new File(tmp, "missing.config.template").getName(), "-source=" + a);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(bos.toString().contains("Usage: " + EasyConfigurator.class.getName()));
        assertTrue(bos.toString().contains("-feature"));
        assertTrue(bes.toString().contains("Error while loading template settings. Ignored."));
        assertTrue(ec.isVisible());
        assertEquals(new File(a.toURI()), new File(ec.getConfig().getUri()));
    }
}
