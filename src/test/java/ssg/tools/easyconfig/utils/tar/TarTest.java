package ssg.tools.easyconfig.utils.tar;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TarTest {

    @TempDir
    File tmp;

    static final String BIG = "0123456789".repeat(120);

    void tar(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("tar"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    File outerTar() throws Exception {
        File src = new File(tmp, "src");
        write(new File(src, "a.txt"), BIG);
        write(new File(src, "inner/b.txt"), "nested");
        tar(new File(src, "inner"), "czf", "../inner.tgz", "b.txt");
        tar(src, "cf", "../outer.tar", "a.txt", "inner.tgz");
        return new File(tmp, "outer.tar");
    }

    @Test
    void readExtractsNestedTgz() throws Exception {
        File target = new File(tmp, "target");
        Tar tar = new Tar();
        tar.setExpandArchives(true);
        try (InputStream is = new FileInputStream(outerTar())) {
            tar.read(new Tar.ReadContext(target), is);
        }
        assertEquals(BIG, read(new File(target, "a.txt")));
        assertEquals("nested", read(new File(target, "b.txt")));
    }

    @Test
    void entryLeavingTargetIsRefused() throws Exception {
        write(new File(tmp, "src/evil.txt"), "evil");
        tar(new File(tmp, "src"), "cPf", "../evil.tar", "--transform=s,^,../,", "evil.txt");
        File target = new File(tmp, "target");
        try (InputStream is = new FileInputStream(new File(tmp, "evil.tar"))) {
            IOException ioex = assertThrows(IOException.class, () -> new Tar().read(new Tar.ReadContext(target), is));
            assertTrue(ioex.getMessage().contains("outside of target folder"), ioex.getMessage());
        }
        assertFalse(new File(tmp, "evil.txt").exists());
    }

    @Test
    void streamsListAndWriteEntries() throws Exception {
        List<String> names = new ArrayList<>();
        try (TarInputStream tis = new TarInputStream(new FileInputStream(outerTar()))) {
            for (TarEntryHeader h = tis.nextEntry(); h.getSize() != -1; h = tis.nextEntry()) {
                names.add(h.getName());
            }
        }
        assertEquals(Arrays.asList("a.txt", "inner.tgz"), names);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TarOutputStream tos = new TarOutputStream(bos);
        for (String text : new String[] { BIG, "second" }) {
            TarEntryHeader h = new TarEntryHeader(new ByteArrayInputStream(new byte[512]));
            h.setName(text.length() + ".txt");
            h.setSize(text.length());
            tos.putNextEntry(h);
            tos.write(text.getBytes());
            tos.closeEntry();
        }
        tos.write(new byte[1024]);
        TarInputStream tis = new TarInputStream(new ByteArrayInputStream(bos.toByteArray()));
        for (String text : new String[] { BIG, "second" }) {
            TarEntryHeader h = tis.nextEntry();
            assertEquals(text.length() + ".txt", h.getName());
            assertEquals(text, new String(tis.readNBytes((int) h.getSize())));
        }
        assertEquals(-1, tis.nextEntry().getSize());
    }
}
