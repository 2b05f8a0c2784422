/*
 * Reads a zip archive one entry at a time and, when opened for writing, builds a second zip from
 * what callers write for each entry. Input comes from a parent handler's stream wrapped in
 * UncloseableInputStream, or else from the URI. Output goes to the parent's output, or for file
 * URIs to a sibling ".tmp" file. Callers run open(), then loop hasNext()/next(). For each entry
 * they either read getInput() and write through prepareForWrite() and getOutput(), or call
 * copyInputToOutput(). close() finishes the archive and, for file URIs, moves the ".tmp" file into
 * place according to the apply strategy.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.utils.IOUtils;
import ssg.tools.easyconfig.utils.UncloseableInputStream;
import ssg.tools.easyconfig.utils.UncloseableOutputStream;

/**
 * Zip-support. Please note, that input/output streams are shared among
 * zip-entries. So operations with streams should be done in between hasNext()
 * iterations
 * 
 */
public class ZipStreamSourceHandler implements INestedSourceHandler<InputStream, OutputStream> {
	/**
	 * Set to replace by open() when no strategy is given; close() uses it to decide how the
	 * finished ".tmp" file replaces the original.
	 */
	APPLY_STRATEGY applyStrategy;

	/**
	 * Archive location used when no parent handler is set; close() also renames files next to it.
	 */
	URI uri;
	ISourceHandler<InputStream, OutputStream> parentSourceHandler;

	/**
	 * One stream shared by all entries; reading an entry's data advances it within that entry.
	 */
	ZipInputStream zis;
	/**
	 * Entry chosen by the last next(); getName, getInput and prepareForWrite all act on it.
	 */
	ZipEntry ze;
	/**
	 * Entry read ahead by hasNext(), so calling hasNext() twice before next() does not skip an
	 * entry.
	 */
	ZipEntry zeNext;

	/**
	 * Null when opened read-only or when the URI is neither a parent stream nor a file.
	 */
	ZipOutputStream zos;
	// failure to read the next entry, thrown by next()
	IOException nextError;

	public ZipStreamSourceHandler() {
	}

	public ZipStreamSourceHandler(File file) {
		this.uri = file.toURI();
	}

	public ZipStreamSourceHandler(URI uri) {
		this.uri = uri;
	}

	public ZipStreamSourceHandler(ISourceHandler<InputStream, OutputStream> parent) {
		parentSourceHandler = parent;
	}

	@Override
	public void open(boolean readOnly, APPLY_STRATEGY applyStrategy) throws IOException {
		if (parentSourceHandler != null) {
			zis = new ZipInputStream(new UncloseableInputStream(parentSourceHandler.getInput()));
		} else if (uri != null) {
			zis = new ZipInputStream(uri.toURL().openStream());
		} else {
			throw new IOException("No zip source is available.");
		}

		if (!readOnly) {
			if (parentSourceHandler != null) {
				zos = new ZipOutputStream(new UncloseableOutputStream(parentSourceHandler.getOutput()));
			} else if ("file".equals(uri.getScheme())) {
				zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(new File(uri).getAbsolutePath() + ".tmp"))));
			} else {
				// With no zos, prepareForWrite and copyInputToOutput write nothing, and getOutput
				// returns null.
				zos = null;
			}
		}
		this.applyStrategy = applyStrategy != null ? applyStrategy : APPLY_STRATEGY.replace;
	}

	@Override
	public boolean hasNext() {
		if (zis != null) {
			if (zeNext != null) {
				return true;
			}
			try {
				zeNext = zis.getNextEntry();
			} catch (IOException ioex) {
				nextError = ioex;
			}
			return zeNext != null || nextError != null;
		} else {
			return false;
		}
	}

	@Override
	public void next() throws IOException {
		ze = zeNext;
		zeNext = null;
		if (nextError != null) {
			IOException ioex = nextError;
			nextError = null;
			throw ioex;
		}
	}

	@Override
	public void prepareForWrite(boolean modified) throws IOException {
		if (zos != null && ze != null) {
			if (modified) {
				ZipEntry ze2 = new ZipEntry(ze.getName());
				ze2.setComment(ze.getComment());
				ze2.setExtra(ze.getExtra());
				ze = ze2;
			}
			zos.putNextEntry(ze);
		}
	}

	@Override
	public String getName() {
		return ze != null ? ze.getName() : null;
	}

	@Override
	public InputStream getInput() throws IOException {
		return ze != null ? new FilterInputStream(zis) {
			// close of stream should not affect zip file-handler
			@Override
			public void close() throws IOException {
			}

		} : null;
	}

	@Override
	public <T extends OutputStream> T getOutput() throws IOException {
		return (T)zos;
	}

	@Override
	public void copyInputToOutput() throws IOException {
		prepareForWrite(false);
		if (zos != null) {
			byte[] buf = new byte[1024];
			int count;
			InputStream eis = getInput();
			while ((count = eis.read(buf)) != -1) {
				zos.write(buf, 0, count);
			}
		}
	}

	@Override
	public void close() throws IOException {
		// discard pending entry
		next();

		// Captured before zos is set to null, because the rename step below depends on whether
		// output was written.
		boolean readOnly = zos == null;

		if (zis != null) {
			try {
				zis.close();
			} catch (IOException ioex) {
				// ignore exception
			}
			ze = null;
			if (zos != null) {
				// Closing zos writes the zip's central directory; the ".tmp" file is not a
				// complete archive until this runs.
				zos.close();
				zos = null;
			}
		}

		// Renames run only after the streams are closed, and only for a file URI with no parent
		// handler.
		if (!readOnly && parentSourceHandler == null && uri != null && "file".equals(uri.getScheme())) {
			// apply strategy
			File oldF = new File(uri);
			File newF = new File(oldF.getAbsolutePath() + ".tmp");
			File bakF = new File(oldF.getAbsolutePath() + ".bak");
			int bakIdx;
			switch (applyStrategy) {
			case replace:
				// The original is deleted first because File.renameTo may fail when the target
				// exists.
				oldF.delete();
				if (!newF.renameTo(oldF)) {
					throw new IOException("Failed to replace " + oldF + " with " + newF);
				}
				break;
			case backup:
				// Example: with app.zip.bak and app.zip.bak.0 present, the loop settles on
				// app.zip.bak.1, so existing backups are kept.
				if (bakF.exists()) {
					bakIdx = 0;
					File bakF2 = new File(bakF.getAbsolutePath() + "." + bakIdx);
					while (bakF2.exists()) {
						bakIdx++;
						bakF2 = new File(bakF.getAbsolutePath() + "." + bakIdx);
					}
					bakF = bakF2;
				}
				if (!oldF.renameTo(bakF) || !newF.renameTo(oldF)) {
					throw new IOException("Failed to replace " + oldF + " with " + newF + " keeping backup " + bakF);
				}
				break;
			// Other strategies leave the new content in the ".tmp" file and the original
			// untouched.
			default:
				break;
			}
		}
	}

	/**
	 * Lower-case names compared with the text after the last dot in canRead.
	 */
	static String[] defaultExtensions = { "zip", "jar", "war", "ear", "sar" };

	@Override
	public boolean canRead(Object obj) throws IOException {
		if (obj instanceof File || obj instanceof URI || obj instanceof URL || obj instanceof String) {
			String s = obj.toString().toLowerCase();

			// check it's valid uri
			try {
				URI uri = IOUtils.string2uri(s);
				uri.toURL();
			} catch (Throwable th) {
				return false;
			}

			// check extension
			if (s.contains(".")) {
				// Example: "file:/cfg/app.jar" gives "jar"; a string with no dot is compared as a
				// whole.
				s = s.substring(s.lastIndexOf(".") + 1);
			}
			for (String s2 : defaultExtensions) {
				if (s.equalsIgnoreCase(s2)) {
					return true;
				}
			}

			// check magic numbers
			InputStream is = null;
			try {
				is = new BufferedInputStream(IOUtils.uri2InputStream(IOUtils.string2uri("" + obj), null), 256);
				// The 256-byte buffered stream supports the mark/reset that the InputStream branch
				// of this recursive call needs.
				return canRead(is);
			} catch (Throwable th) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Throwable th2) {
					}
				}
			}
		}

		// used to create new instances
		if (obj instanceof NSettingSource && !((NSettingSource) obj).getPath().contains("//")) {
			// check not nested
			if (((NSettingSource) obj).getPath().contains("!")) {
				// the archive part of the path names this handler's archive
				if (getUri() != null) {
					// Example: path "conf/app.zip!settings.properties" gives op1 "conf/app.zip",
					// which matches a handler whose URI ends in "/conf/app.zip".
					String op1 = ((NSettingSource) obj).getPath().substring(0, ((NSettingSource) obj).getPath().lastIndexOf("!"));
					String p1 = getUri().toString();
					if (p1.endsWith("/" + op1)) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			// A path with neither "!" nor "//" is accepted by any handler.
			return true;
		}

		// InputStream?
		if (obj instanceof InputStream && ((InputStream) obj).markSupported()) {
			InputStream is = (InputStream) obj;
			// mark/reset leaves the two probed bytes in the stream for the reader that uses it
			// next.
			is.mark(2);
			byte[] buf = new byte[2];
			is.read(buf);
			is.reset();

			// Zip data starts with the local file header signature, whose first two bytes are 'P'
			// and 'K'.
			return buf[0] == 'P' && buf[1] == 'K';
		}
		return false;
	}

	@Override
	public void init(Object obj) throws IOException {
	}

	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public ISourceHandler<InputStream, OutputStream> instanceFor(URI uriIn, URI uriOut) {
		// simple test
		try {
			if (canRead(uriIn)) {
				return new ZipStreamSourceHandler(uriIn);
			}
		} catch (IOException ioex) {
		}
		return null;
	}

	@Override
	public ISourceHandler<InputStream, OutputStream> getParentSource() {
		return parentSourceHandler;
	}

	@Override
	public void setParentSource(ISourceHandler<InputStream, OutputStream> parent) {
		this.parentSourceHandler = parent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getUri() + ")";
	}

}
