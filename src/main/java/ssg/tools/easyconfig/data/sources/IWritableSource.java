/*
 * Adds saving to a readable source: save reads the original input and writes the result to an
 * output.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.IOException;

public interface IWritableSource<T, Z> extends IReadableSource<T> {

	boolean save(T input, Z output) throws IOException;
}
