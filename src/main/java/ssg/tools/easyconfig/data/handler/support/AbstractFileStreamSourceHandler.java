/*
 * Walks a list of file-like items and gives each one a lazily opened input stream and output
 * stream. open puts the cursor before the first item. Each next closes the current streams and,
 * when an output was opened, calls applyStrategy so the subclass can commit what was written, then
 * moves the cursor forward. current resolves the item under the cursor, and getInput and getOutput
 * pass that item to the subclass open methods. Subclasses fill files and decide how written output
 * replaces the original.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;

public abstract class AbstractFileStreamSourceHandler<T> implements ISourceHandler<InputStream, OutputStream> {

    URI uri;
    OutputStream os;
    InputStream is;
    /**
     * Filled by subclasses and indexed by idx; close empties it.
     */
    List<T> files = new ArrayList<>();

    private int idx;
    private APPLY_STRATEGY applyStrategy;

    public AbstractFileStreamSourceHandler(URI uri) {
        this.uri = uri;
    }

    @Override
    public void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException {
        // A cursor of -1 means no item is selected, so current returns null until the first next.
        idx = -1;
        // A null strategy falls back to backup.
        this.applyStrategy = applyStrategy != null ? applyStrategy : APPLY_STRATEGY.backup;
    }

    @Override
    public boolean hasNext() {
        // For example, with two files and idx -1 this gives -1 < 1, which is true; after two next
        // calls idx is 1 and 1 < 1 is false.
        return files != null ? idx < files.size() - 1 : false;
    }

    @Override
    public void next() throws IOException {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ioex) {
                // A failure closing the input is only printed, so the output can still be
                // committed below.
                ioex.printStackTrace();
            }
            is = null;
        }

        if (os != null) {
            // The output is closed before applyStrategy so the written bytes are flushed before
            // the subclass swaps files; a close failure propagates and skips the strategy.
            os.close();
            applyStrategy();
            os = null;
        }

        // On the last item the cursor stays put, so next there only closes and commits streams.
        if (hasNext()) {
            idx++;
        }
    }

    @Override
    public void prepareForWrite(boolean cleanup) throws IOException {
        // noop
    }

    @Override
    public void copyInputToOutput() throws IOException {
        prepareForWrite(false);
    }

    @Override
    public void close() throws IOException {
        // Closes and commits any open streams of the current item before the list is dropped.
        next();
        files.clear();
        idx = -1;
    }

    @Override
    public void init(Object owner) throws IOException {
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public InputStream getInput() throws IOException {
        // Opened once per item and cached until next clears it; with no current item, the subclass
        // receives null.
        if (is == null) {
            is = openInputStream(current());
        }
        return is;
    }

    @Override
    public <T extends OutputStream> T getOutput() throws IOException {
        if (os == null) {
            os = openOutputStream(current());
        }
        // Unchecked cast; the caller's requested type must match what openOutputStream returned.
        return (T) os;
    }

    public T current() {
        // Null before the first next or when the cursor is outside the list.
        return files != null && idx >= 0 && idx < files.size() ? files.get(idx) : null;
    }

    public List<T> getFiles() {
        return files;
    }

    public abstract InputStream openInputStream(T input) throws IOException;

    public abstract OutputStream openOutputStream(T output) throws IOException;

    public abstract void applyStrategy() throws IOException;

    public APPLY_STRATEGY getApplyStrategy() {
        return applyStrategy;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getUri() + ")";
    }
}
