/*
 * Serves a fixed-size slice of an enclosing tar stream as its own InputStream. It loads one
 * TarRecord of up to 512 bytes at a time into a buffer and hands it out byte by byte. Whole
 * records are taken, so the bytes served run on to the end of the last record, padding included.
 * Callers such as Tar and TarInputStream trim or drain by the entry size.
 */
package ssg.tools.easyconfig.utils.tar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Utility class which assists opening nested tars. For nested tar, we need to
 * decode record headers from current stream.
 *
 */
public class NestedTarInputStream extends InputStream {

    byte[] buf = new byte[0];
    int idx = 0;
    InputStream sourceStream;
    String sourceName;
    /**
     * Declared bytes not yet loaded. Each record subtracts its full length, so a 700-byte entry
     * goes 700, then 188, then -324 after two records, which serve 1024 bytes in all.
     */
    long sizeLeft;

    long localCount = 0;

    public NestedTarInputStream(InputStream is, long size) {
        sourceStream = is;
        sizeLeft = size;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long n) throws IOException {
        byte[] buf = new byte[1024];
        long skipped = 0;
        while (n > 0) {
            int cnt = read(buf, 0, (int) Math.min(buf.length, n));
            if (cnt <= 0) {
                break;
            }
            n -= cnt;
            skipped += cnt;
        }
        // read() has lowered sizeLeft and counted localCount already
        return skipped;
    }

    @Override
    public int read() throws IOException {
        if (idx < buf.length) {
            localCount++;
            // Masking keeps bytes 128 to 255 positive, so they are not confused with the -1 end
            // marker.
            return buf[idx++] & 0xff;
        }
        if (sizeLeft > 0) {
            if (nextBlock() > 0) {
                localCount++;
                return buf[idx++] & 0xff;
            }
        }
        return -1;
    }

    synchronized int nextBlock() throws IOException {
        if (sizeLeft > 0) {
            TarRecord tr = new TarRecord(sourceStream);
            buf = Arrays.copyOfRange(tr.data, 0, tr.getLength());
            sizeLeft -= buf.length;
            idx = 0;
            return buf.length;
        } else {
            buf = new byte[0];
            idx = 0;
            return -1;
        }
    }

    @Override
    public int available() throws IOException {
        return getSizeLeft() > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) getSizeLeft();
    }

    public long getSizeLeft() {
        return sizeLeft;
    }

}
