/*
 * Serves objects registered by path in a static map as a source with a single item. The
 * constructors look up the input object, and the output object, by URI string; when no output is
 * registered the input is used for both. open allows one step: hasNext stays true until the first
 * next, input is returned only after open, and output only when opened writable. close resets
 * these flags, and the static set and list manage the shared registry.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;

/**
 * Hold data source in an object. The source is expected to implement supported API. That is hasNext() to
 * move over the 'files'. As in case of properties file, the call would return true only on first invocation
 * after open().
 */
public class ObjectSourceHandler implements ISourceHandler {

    Object owner;
    URI inputURI;
    URI outputURI;
    Object input;
    Object output;
    /**
     * Null means not opened; getOutput also uses it to refuse output for read-only opens.
     */
    Boolean readOnly = null;
    /**
     * Null while closed, true until the single item is consumed, false after.
     */
    Boolean hasNext = null;
    APPLY_STRATEGY strategy;

    public ObjectSourceHandler(URI input) {
        this.inputURI = input;
        // Looked up once, so an object registered later under the same path is not seen by this
        // instance.
        this.input = uri2object(this.inputURI);
        this.output = this.input;
    }

    public ObjectSourceHandler(URI input, URI output) {
        this.inputURI = input;
        this.outputURI = output;
        this.input = uri2object(this.inputURI);
        this.output = uri2object(this.outputURI);
        if (this.output == null) {
            // With no separate output registered, writes go to the input object itself.
            this.output = this.input;
        }
    }

    @Override
    public void init(Object owner) throws IOException {
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        hasNext = null;
        readOnly = null;
        strategy = null;
    }

    @Override
    public void copyInputToOutput() throws IOException {
        // nothing for ObjectSourceHandler
    }

    @Override
    public Object getInput() throws IOException {
        return hasNext != null ? input : null; // only after open()
    }

    @Override
    public String getName() {
        // Only the path component of the URI is returned; scheme and query are dropped.
        return inputURI != null ? inputURI.getPath() : null;
    }

    @Override
    public URI getUri() {
        return inputURI;
    }

    @Override
    public Object getOutput() throws IOException {
        // Null while closed or when opened read-only.
        return readOnly != null && !readOnly ? output : null;
    }

    @Override
    public boolean hasNext() {
        return hasNext != null && hasNext;
    }

    @Override
    public void next() throws IOException {
        // The first call turns true into false, and later calls keep it false; calling next while
        // closed throws.
        if (hasNext != null) {
            hasNext = false;
        } else {
            throw new IOException("next() on closed source.");
        }
    }

    @Override
    public void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException {
        hasNext = true;
        this.readOnly = isReadOnly;
        // Stored only; no commit step uses the strategy here.
        this.strategy = applyStrategy;
    }

    @Override
    public void prepareForWrite(boolean cleanup) throws IOException {
        // nothing
    }

    @Override
    public boolean canRead(Object uriStr) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ISourceHandler instanceFor(URI inputURI, URI outputURI) {
        return new ObjectSourceHandler(inputURI, outputURI);
    }

    /**
     * Shared by all instances; insertion order is kept, so list returns paths in registration
     * order.
     */
    static Map<String, Object> objectsMap = new LinkedHashMap<>();

    static Object uri2object(URI path) {
        String s = path != null ? path.toString() : "";
        return s != null ? objectsMap.get(s) : null;
    }

    public static void set(String path, Object obj) {
        // Null paths are ignored; a null object removes the path.
        if (path == null) {
            return;
        }
        if (obj != null) {
            objectsMap.put(path, obj);
        } else if (objectsMap.containsKey(path)) {
            objectsMap.remove(path);
        }
    }

    public static Collection<String> list() {
        // A live view of the shared keys, so later set calls show through it.
        return objectsMap.keySet();
    }
}
