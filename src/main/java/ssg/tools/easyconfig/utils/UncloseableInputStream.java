/*
 * Passes reads through to a wrapped input stream but ignores close(), so the underlying stream
 * stays open for its owner.
 */
package ssg.tools.easyconfig.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UncloseableInputStream extends FilterInputStream {

    public UncloseableInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() throws IOException {
    }
}
