/*
 * Joins two handlers: the parent reaches the underlying source and the child reads a format inside
 * it. The constructor links the child to the parent. open opens the parent and moves it to its
 * first item before opening the child, so the child finds the parent already positioned. URI and
 * canRead questions go to the parent, while iteration, names and streams go to the child, and
 * close shuts the child before the parent.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.net.URI;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;

public class NestedSourceWrapper<I, O> implements ISourceHandler<I, O> {

    ISourceHandler<I, O> parent;
    ISourceHandler<I, O> child;

    public NestedSourceWrapper(ISourceHandler<I, O> parent, INestedSourceHandler<I, O> child) {
        this.parent = parent;
        this.child = child;
        // Must happen before open, since the child reads through the parent once opened.
        child.setParentSource(parent);
    }

    @Override
    public void init(Object context) throws IOException {
    }

    @Override
    public URI getUri() {
        return parent.getUri();
    }

    @Override
    public boolean canRead(Object uriStr) throws IOException {
        return parent.canRead(uriStr);
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally block still closes the parent when closing the child throws.
            child.close();
        } finally {
            parent.close();
        }
    }

    @Override
    public void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException {
        parent.open(isReadOnly, applyStrategy);
        // The parent is advanced exactly once, so only its first item is exposed through the
        // child.
        parent.next();
        child.open(isReadOnly, applyStrategy);
    }

    @Override
    public void copyInputToOutput() throws IOException {
        child.copyInputToOutput();
    }

    @Override
    public I getInput() throws IOException {
        return child.getInput();
    }

    @Override
    public String getName() {
        return child.getName();
    }

    @Override
    public <T extends O> T getOutput() throws IOException {
        return child.getOutput();
    }

    @Override
    public boolean hasNext() {
        return child.hasNext();
    }

    @Override
    public void next() throws IOException {
        child.next();
    }

    @Override
    public void prepareForWrite(boolean cleanup) throws IOException {
        child.prepareForWrite(cleanup);
    }

    @Override
    public ISourceHandler<I, O> instanceFor(URI inputURI, URI outputURI) {
        // Thrown because a wrapper has no single URI to bind; wrappers are built only through the
        // constructor.
        throw new UnsupportedOperationException("Wrapper instance for other ISH objects. Created only explicitly.");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getUri() + ")";
    }
}
