/*
 * Passes writes through to the wrapped stream, but close() does nothing, not even
 * FilterOutputStream's flush, so the wrapped stream stays open.
 */
package ssg.tools.easyconfig.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UncloseableOutputStream extends FilterOutputStream {

    public UncloseableOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
    }
}
