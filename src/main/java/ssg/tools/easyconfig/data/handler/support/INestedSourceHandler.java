package ssg.tools.easyconfig.data.handler.support;

/**
 * Handler that reads a file format from the streams of a parent handler, which locates the source.
 * NestedSourceWrapper links the two.
 */
public interface INestedSourceHandler<I, O> extends ISourceHandler<I, O> {

    /**
     * Set the parent source handler. i.e. source handler that understands
     * underlying source. The current source handler (acting as nested) will
     * understand file format.
     *
     * @param sh parent source handler
     */
    void setParentSource(ISourceHandler<I, O> sh);

    ISourceHandler<I, O> getParentSource();
}
