package ssg.tools.easyconfig.data.sources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for streamed sources.
 * 
 */
public interface IStreamSource extends IReadableSource<InputStream>, IWritableSource<InputStream, OutputStream> {
	/**
	 * Loading data from input stream and filling current settings with provided
	 * data.
	 * 
	 * @param input
	 * @return
	 * @throws IOException
	 */
	boolean load(InputStream input) throws IOException;

	/**
	 * Saving data into output stream using specified setting object and current
	 * settings or data provided as part of algorithm. Input stream must be
	 * original resource operated with setting value.
	 * 
	 * @param input
	 * @param output
	 * @return
	 * @throws IOException
	 */
	boolean save(InputStream input, OutputStream output) throws IOException;
}
