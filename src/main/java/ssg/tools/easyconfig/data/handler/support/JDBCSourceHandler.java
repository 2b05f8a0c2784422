/*
 * Steps through the names of setting sources kept in one or two JDBCContext connections. open
 * builds the input context from inputURI and reuses it as the output unless a different output URI
 * was given. init collects the item names from configuration handlers or setting sources, keeping
 * only those canRead accepts. Iteration only moves a cursor over those names; getName reports the
 * current one, and both contexts are handed out as they are for reading and writing. close
 * disconnects both contexts, only once when they are the same object.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;
import ssg.tools.easyconfig.utils.JDBCContext;

public class JDBCSourceHandler implements ISourceHandler<JDBCContext, JDBCContext> {

    JDBCContext input;
    JDBCContext output;
    URI inputURI;
    URI outputURI;
    /**
     * Filled by init with one entry per accepted source; duplicates are kept.
     */
    List<String> items = new ArrayList<>();
    /**
     * -1 means no item is selected yet.
     */
    int idx = -1;

    public JDBCSourceHandler() throws IOException {
    }

    public JDBCSourceHandler(URI inputURI) throws IOException {
        this.inputURI = inputURI;
    }

    public JDBCSourceHandler(URI inputURI, URI outputURI) throws IOException {
        this.inputURI = inputURI;
        this.outputURI = outputURI;
    }

    public JDBCSourceHandler(String uri) throws IOException {
        try {
            this.inputURI = new URI(uri);
        } catch (URISyntaxException usex) {
            // Wrapping the syntax error lets callers deal with a single IOException type.
            throw new IOException("Failed to create JDBC source handler for '" + uri + "': " + usex, usex);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.disconnect();
            }
        } catch (SQLException sex) {
            throw new IOException("Failed to close connection: " + sex, sex);
        } finally {
            try {
                // The identity hash comparison tells whether output is the same context as input,
                // so a shared connection is not disconnected twice.
                if (output != null && System.identityHashCode(input) != System.identityHashCode(output)) {
                    output.disconnect();
                }
            } catch (SQLException sex) {
                throw new IOException("Failed to close output connection: " + sex, sex);
            } finally {
                // Both fields are cleared even when a disconnect throws, so a later open builds
                // fresh contexts.
                input = null;
                output = null;
            }
        }
    }

    @Override
    public void copyInputToOutput() throws IOException {
    }

    @Override
    public JDBCContext getInput() throws IOException {
        return input;
    }

    @Override
    public String getName() {
        // Null before the first next or when no items were collected.
        return idx >= 0 && items != null && idx < items.size() ? items.get(idx) : null;
    }

    @Override
    public <T extends JDBCContext> T getOutput() throws IOException {
        // Unchecked cast to whatever JDBCContext subtype the caller asks for.
        return (T) output;
    }

    @Override
    public boolean hasNext() {
        // With three items this is true for idx -1, 0 and 1 and false at 2.
        return items != null ? idx < items.size() - 1 : false;
    }

    @Override
    public void next() throws IOException {
        // On the last item next does nothing.
        if (hasNext()) {
            idx++;
        }
    }

    @Override
    public void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException {
        // Only the cursor is reset; the items collected by init are kept.
        idx = -1;
        if (inputURI != null) {
            // Contexts that already exist are reused across reopens; only missing ones are built.
            if (input == null) {
                input = new JDBCContext(inputURI);
            }
            // A missing output URI, or one equal to the input URI, shares one connection for
            // reading and writing.
            if (outputURI == null || outputURI.equals(inputURI)) {
                output = input;
            } else if (output == null) {
                output = new JDBCContext(outputURI);
            }
        } else {
            throw new IOException("No URI is defined for JDBC source handler.");
        }
    }

    @Override
    public void prepareForWrite(boolean cleanup) throws IOException {
    }

    @Override
    public boolean canRead(Object uriStr) throws IOException {
        if (uriStr == null) {
            return false;
        }
        String objURI = null;
        // Objects of any other type leave objURI null, and the check below then returns false.
        if (uriStr instanceof NSettingSource) {
            objURI = ((NSettingSource) uriStr).getPath();
        } else if (uriStr instanceof String) {
            objURI = (String) uriStr;
        } else if (uriStr instanceof URI) {
            objURI = "" + uriStr;
        }

        // A handler bound to a URI accepts only that exact URI string; an unbound one accepts any
        // string starting with "jdbc:".
        if (inputURI != null) {
            return inputURI.toString().equals(objURI);
        } else if (objURI != null) {
            return objURI.startsWith("jdbc:");
        }
        return false;
    }

    @Override
    public void init(Object context) throws IOException {
        // A single context object is treated as a one-element list.
        List list = (context instanceof List) ? (List) context : Collections.singletonList(context);

        for (Object obj : list) {
            if (obj instanceof IConfigurationHandler) {
                IConfigurationHandler ch = (IConfigurationHandler) obj;
                // Every setting of the configuration handler is offered to initSource.
                for (NSettingSource nss : ch.getSettings()) {
                    initSource(nss);
                }
            } else if (obj instanceof NSettingSource) {
                initSource((NSettingSource) obj);
            }
        }
        // Resets the cursor so the first next selects the first collected item.
        idx = -1;
    }

    public void initSource(NSettingSource nss) throws IOException {
        // An unbound handler keeps only "jdbc:" paths; a bound one keeps only the path equal to
        // its own URI.
        if (canRead(nss.getPath())) {
            items.add(nss.getPath());
        }
    }

    @Override
    public URI getUri() {
        return inputURI;
    }

    @Override
    public ISourceHandler<JDBCContext, JDBCContext> instanceFor(URI inputURI, URI outputURI) {
        try {
            // The check uses this instance's binding, so only an unbound prototype accepts
            // arbitrary "jdbc:" URIs.
            if (!canRead(inputURI)) {
                return null;
            }
            return new JDBCSourceHandler(inputURI, outputURI);
        } catch (IOException ioex) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getUri() + ")";
    }

}
