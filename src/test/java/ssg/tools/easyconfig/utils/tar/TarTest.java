/*
 * Tests the tar code against the system tar command, which must be on the PATH and accept the GNU
 * options used here. Archives built by tar are extracted with Tar, including a gzip-compressed
 * archive nested inside. An entry whose name climbs out of the target folder must be refused.
 * Headers are listed with owner, group and checksum through TarInputStream. Archives written by
 * TarOutputStream must unpack with tar and read back with TarInputStream. The temporary folder
 * from @TempDir holds every archive except the one copied into the working folder.
 */
package ssg.tools.easyconfig.utils.tar;

import static org.junit.jupiter.api.Assertions.*;
import static ssg.tools.easyconfig.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TarTest {

    @TempDir
    File tmp;

    /**
     * 1200 characters, more than one 512-byte block: two full blocks plus 176 bytes. This makes
     * entry data span blocks.
     */
    static final String BIG = "0123456789".repeat(120);

    /**
     * Runs tar in the given folder with console output and requires exit code 0.
     */
    void tar(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("tar"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    /**
     * Builds outer.tar holding a.txt and inner.tgz, a gzip tar of b.txt, with owner alice and
     * group staff. The later header checks compare against these names.
     */
    File outerTar() throws Exception {
        File src = new File(tmp, "src");
        write(new File(src, "a.txt"), BIG);
        write(new File(src, "inner/b.txt"), "nested");
        tar(new File(src, "inner"), "czf", "../inner.tgz", "b.txt");
        tar(src, "cf", "../outer.tar", "--owner=alice", "--group=staff", "a.txt", "inner.tgz");
        return new File(tmp, "outer.tar");
    }

    @Test
    void readExtractsNestedTgz() throws Exception {
        File target = new File(tmp, "target");
        Tar tar = new Tar();
        // With archive expansion on, inner.tgz is unpacked as well, so b.txt appears directly in
        // the target folder.
        tar.setExpandArchives(true);
        try (InputStream is = new FileInputStream(outerTar())) {
            tar.read(new Tar.ReadContext(target), is);
        }
        assertEquals(BIG, read(new File(target, "a.txt")));
        assertEquals("nested", read(new File(target, "b.txt")));

        // an archive named without folder is read into the working folder
        File here = new File("outer" + System.nanoTime() + ".tar");
        // The nanoTime suffix keeps the copy from clashing with any other file in the working
        // folder, and finally removes it.
        Files.copy(new File(tmp, "outer.tar").toPath(), here.toPath());
        try (InputStream is = new FileInputStream(here)) {
            new Tar().read(new Tar.ReadContext(here), is);
        } finally {
            here.delete();
        }
        assertEquals(BIG, read(new File("a.txt")));
        // Expansion is off for this read, so inner.tgz is written as a plain file and must be
        // deleted too.
        new File("a.txt").delete();
        new File("inner.tgz").delete();
    }

    @Test
    void entryLeavingTargetIsRefused() throws Exception {
        write(new File(tmp, "src/evil.txt"), "evil");
        // P keeps a leading "../", and the transform prepends it to the name, so the entry points
        // to tmp/evil.txt from the target folder.
        tar(new File(tmp, "src"), "cPf", "../evil.tar", "--transform=s,^,../,", "evil.txt");
        File target = new File(tmp, "target");
        try (InputStream is = new FileInputStream(new File(tmp, "evil.tar"))) {
            IOException ioex = assertThrows(IOException.class, () -> new Tar().read(new Tar.ReadContext(target), is));
            assertTrue(ioex.getMessage().contains("outside of target folder"), ioex.getMessage());
        }
        // The refused entry must not have been written at all.
        assertFalse(new File(tmp, "evil.txt").exists());
    }

    @Test
    void streamsListAndWriteEntries() throws Exception {
        List<String> names = new ArrayList<>();
        try (TarInputStream tis = new TarInputStream(new FileInputStream(outerTar()))) {
            // The end of the archive is signalled by a header with size -1, not by null.
            for (TarEntryHeader h = tis.nextEntry(); h.getSize() != -1; h = tis.nextEntry()) {
                names.add(h.getName() + " " + h.getUName() + ":" + h.getGName());
                assertTrue(h.testChkSum());
            }
            // The header held after the end does not pass the checksum test.
            assertFalse(tis.entry.testChkSum());
        }
        assertEquals(Arrays.asList("a.txt alice:staff", "inner.tgz alice:staff"), names);

        File written = new File(tmp, "written.tar");
        TarOutputStream tos = new TarOutputStream(new FileOutputStream(written));
        for (String text : new String[] { BIG, "second" }) {
            // The header starts from 512 zero bytes, one block, and its fields are then set one by
            // one.
            TarEntryHeader h = new TarEntryHeader(new ByteArrayInputStream(new byte[512]));
            h.setName(text.length() + ".txt");
            // The mode is given as a seven-digit octal string.
            h.setMode("0000644");
            h.setSize(text.length());
            tos.putNextEntry(h);
            tos.write(text.getBytes());
        }
        tos.close();
        // Extracting with the system tar shows the written format is readable by it; the files are
        // named by length, so 1200.txt and 6.txt.
        tar(tmp, "xf", "written.tar");
        assertEquals(BIG, read(new File(tmp, BIG.length() + ".txt")));
        assertEquals("second", read(new File(tmp, "6.txt")));
        TarInputStream tis = new TarInputStream(new FileInputStream(written));
        for (String text : new String[] { BIG, "second" }) {
            TarEntryHeader h = tis.nextEntry();
            assertEquals(text.length() + ".txt", h.getName());
            // readNBytes takes exactly the entry's size from the current entry's data.
            assertEquals(text, new String(tis.readNBytes((int) h.getSize())));
        }
        assertEquals(-1, tis.nextEntry().getSize());
    }
}
