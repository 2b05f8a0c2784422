/*
 * Drives the components panel of EasyConfigurator on the Swing event thread, using labels with
 * titled borders as drop targets. A composed template file is dropped on the Template label, then
 * a further template file is dropped onto it. The combined template is saved and reloaded, a
 * second source is dropped on the Source label, and hovering that label opens its details. Clear
 * template then empties everything. Setting counts are checked after each step, and the frame is
 * disposed even when an assertion fails.
 */
package ssg.tools.easyconfig.vc;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ssg.tools.easyconfig.EasyConfigurator;
import ssg.tools.easyconfig.data.handler.TemplateConfigurationHandler;

public class ConfiguratorComponentsPanelTest {

    @TempDir
    File tmp;

    /**
     * Locates the drop-target label whose titled border carries the given title.
     */
    static JLabel label(ConfiguratorComponentsPanel ccp, String title) {
        return find(ccp, JLabel.class, l -> l.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) l.getBorder()).getTitle()));
    }

    /**
     * Sums the settings over every setting set of the current configuration; 0 means nothing is
     * bound yet.
     */
    static int settings(ConfiguratorComponentsPanel ccp) {
        return ccp.getConfig().getSettings().stream().mapToInt(nss -> nss.getSettings().size()).sum();
    }

    @Test
    void dropsDetailsClearAndSaveTemplate() throws Exception {
        File a = copyExample(new File(tmp, "a"));
        File b = copyExample(new File(tmp, "b"));
        // One properties section holding one setting, which raises the count from 6 to 7 once
        // dropped.
        File extra = write(new File(tmp, "extra" + EasyConfigurator.TEMPLATE_EXTENSION), "[properties, extra.properties]\nname=Extra\nlocator=extra\n");
        // A template file that only refers to another template by URI.
        File composed = write(new File(tmp, "set" + TemplateConfigurationHandler.TEMPLATE_EXTENSION), "[templates]\nuri=" + template().toURI() + "\n");
        // The configurator starts with copy a as its source, so loaded values come from a's data.
        EasyConfigurator ec = onEdt(() -> new EasyConfigurator(new String[] { "-source=" + a }));
        try {
            onEdt(() -> {
                button(ec.getCreativePanel(), JButton.class, "Components").doClick();
                // The Components button shows the panel inside a scroll pane, which is found by
                // its view's type.
                ConfiguratorComponentsPanel ccp = (ConfiguratorComponentsPanel) find(ec.getCreativePanel(), JScrollPane.class,
                        s -> s.getViewport().getView() instanceof ConfiguratorComponentsPanel).getViewport().getView();
                assertEquals(0, settings(ccp));

                // doImportData stands for a drop of the file on the given label.
                ccp.doImportData(label(ccp, "Template"), composed);
                assertEquals(Arrays.asList(template().toURI()), ccp.getTemplate().getTemplates());
                assertEquals(6, settings(ccp));
                // The first value of the first set, read from a's data.
                assertEquals("8081", ccp.getConfig().getSettings().get(0).getSettings().get(0).getValue());

                Thread.sleep(5);
                ccp.doImportData(label(ccp, "Template"), extra);
                assertEquals(Arrays.asList(template().toURI(), extra.toURI()), ccp.getTemplate().getTemplates());
                assertEquals(7, settings(ccp));

                button(ccp, JButton.class, "Save template").doClick();
                TemplateConfigurationHandler saved = new TemplateConfigurationHandler(composed.toURI());
                saved.loadSettings();
                assertEquals(ccp.getTemplate().getTemplates(), saved.getTemplates());
                assertEquals(4, saved.getSettings().size());

                // Dropping b on Source switches the configuration to b, and EasyConfigurator
                // shares that configuration. The template is kept, so the count stays 7.
                ccp.doImportData(label(ccp, "Source"), b);
                assertEquals(b.toURI(), ccp.getConfig().getUri());
                assertEquals(ccp.getConfig(), ec.getConfig());
                assertEquals(7, settings(ccp));

                JLabel source = label(ccp, "Source");
                // A synthetic mouse-enter on the Source label makes the panel show a details panel
                // titled after the source.
                source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
                JPanel details = find(ccp, JPanel.class, p -> p.getBorder() instanceof TitledBorder);
                assertEquals("Details for b", ((TitledBorder) details.getBorder()).getTitle());
                assertEquals(4, find(ccp, JList.class, null).getModel().getSize());

                Thread.sleep(5);
                // Clearing removes all templates and their settings, leaving no settings in the
                // configuration.
                button(ccp, JButton.class, "Clear template").doClick();
                assertTrue(ccp.getTemplate().getTemplates().isEmpty());
                assertTrue(ccp.getTemplate().getSettings().isEmpty());
                assertEquals(0, settings(ccp));
                return null;
            });
        } finally {
            // Disposing on the event thread inside finally closes the frame even when an assertion
            // above fails.
            onEdt(() -> {
                ec.dispose();
                return null;
            });
        }
    }
}
