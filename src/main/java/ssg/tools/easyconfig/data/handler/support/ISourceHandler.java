package ssg.tools.easyconfig.data.handler.support;

import java.io.IOException;
import java.net.URI;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;

/**
 * Handles settings source file and provides abstraction to the data access.
 * INPUT (I) and OUTPUT (O) signify argument types that can be used to initialize
 * input or output stream / writer / context for access to data. Initialization
 * of handler is done in {@link #init(java.lang.Object) } method with context argument
 * available.
 */
public interface ISourceHandler<I, O> {

    /**
     * Called before open() with a context object; what it may hold depends on the implementation.
     */
    void init(Object context) throws IOException;

    void close() throws IOException;

    /**
     * Initializes overwrite output source. By input or context determines
     * source being updated.
     *
     * @throws IOException
     */
    void copyInputToOutput() throws IOException;

    /**
     * In the implementations here, this refers to the current item, which exists only after open()
     * and the first next().
     */
    I getInput() throws IOException;

    String getName();

    /**
     * Get URI defining source or file location.
     *
     * @return uri
     */
    URI getUri();

    <T extends O> T getOutput() throws IOException;

    /**
     * True while another item can be reached with next(). On a freshly opened source it is true
     * before the first item.
     */
    boolean hasNext();

    void next() throws IOException;

    /**
     * Opens access to the data source.
     *
     * @param isReadOnly
     * @param applyStrategy
     * @throws IOException
     */
    void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException;

    /**
     * The flag is passed through as is; several implementations do nothing here.
     */
    void prepareForWrite(boolean disposeInput) throws IOException;

    /**
     * Checks if the handler is able to handle the defined URI.
     *
     * @param uriStr
     * @return true if the handler is capable to handle or false otherwise.
     * @throws IOException
     */
    boolean canRead(Object uriStr) throws IOException;

    /**
     * Creates instance of a new source handler for a given input and output.
     *
     * @param inputURI
     * @param outputURI
     * @return new instance or null
     */
    ISourceHandler<I, O> instanceFor(URI inputURI, URI outputURI);
}
