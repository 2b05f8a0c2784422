package ssg.tools.easyconfig.data.sources;

import java.io.IOException;

/**
 * Readable N-Source.
 * 
 * @param <T>
 */
public interface IReadableSource<T> {

	/**
	 * Can utilize preparatory data provided in input object.
	 * 
	 * @param input
	 * @return
	 * @throws IOException
	 */
	boolean load(T input) throws IOException;
}
