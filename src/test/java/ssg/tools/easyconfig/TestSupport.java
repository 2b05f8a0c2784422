package ssg.tools.easyconfig;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;

/**
 * Test helpers: the shipped example, files, archives and Swing component look-ups.
 */
public class TestSupport {

    public static final File EXAMPLE = new File(System.getProperty("basedir", "."), "example");

    /** Copies the example folder (app.properties, db.ini, web.xml) into a new folder. */
    public static File copyExample(File dir) throws IOException {
        dir.mkdirs();
        for (File f : new File(EXAMPLE, "app").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        return dir;
    }

    public static File template() {
        return new File(EXAMPLE, "app.config.template");
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static File write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Writes a zip archive of name/text pairs, one byte a char (ISO-8859-1); stored entries carry their size and CRC as zip tools write them. */
    public static File zip(File f, boolean stored, String... namesAndTexts) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.ISO_8859_1);
                ZipEntry ze = new ZipEntry(namesAndTexts[i]);
                if (stored) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ze.setMethod(ZipEntry.STORED);
                    ze.setSize(data.length);
                    ze.setCompressedSize(data.length);
                    ze.setCrc(crc.getValue());
                }
                zos.putNextEntry(ze);
                zos.write(data);
                zos.closeEntry();
            }
        }
        return f;
    }

    public static NSetting setting(IConfigurationHandler config, String name) {
        for (NSettingSource nss : config.getSettings()) {
            for (NSetting ns : nss.getSettings()) {
                if (name.equals(ns.getName())) {
                    return ns;
                }
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception ex) {
                error[0] = ex;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        return (T) result[0];
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
        List<T> result = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (test == null || test.test(type.cast(c)))) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(findAll((Container) c, type, test));
            }
        }
        return result;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = findAll(root, type, test);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        return find(root, type, b -> b.getText().startsWith(text));
    }
}
