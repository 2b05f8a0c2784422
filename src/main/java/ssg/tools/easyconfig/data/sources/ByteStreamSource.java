/*
 * Maps settings to fixed byte offsets in a binary stream. Each setting's locator is a numeric
 * offset, and its binary type gives the field length. load() walks the settings in offset order,
 * skipping forward and decoding each field. save() copies the input to the output unchanged,
 * except that fields of modified settings are replaced by their encoded values. Both depend on
 * getPreparedSettings() sorting by offset, because the stream is only read forward.
 */
package ssg.tools.easyconfig.data.sources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.types.IBinarySettingType;
import ssg.tools.easyconfig.data.types.ISettingType;
import ssg.tools.easyconfig.data.types.NumericType;
import ssg.tools.easyconfig.data.types.SettingTypeFactory;

public class ByteStreamSource extends NSettingSource implements IStreamSource {
	public static final String SOURCE_TYPE = "binary";

	public ByteStreamSource() {
		super(null, SOURCE_TYPE);
	}

	public ByteStreamSource(String path) {
		super(path, SOURCE_TYPE);
	}

	@Override
	public boolean load(InputStream is) throws IOException {
		List<NSetting> settings = getPreparedSettings();

		Iterator<NSetting> it = settings.iterator();

		long pos = 0;
		long skip;
		int oSize;
		byte[] data;
		while (it.hasNext()) {
			NSetting ns = it.next();
			// A locator that does not parse counts as offset 0. Example: a 2-byte field at 4 and
			// another at 8 give skip 4, read 2 (pos 6), then skip 2. A negative skip means the
			// field overlaps one already read, and that setting is passed over.
			skip = NumericType.string2number(ns.getLocator(), 0L).longValue() - pos;
			if (skip >= 0) {
				is.skipNBytes(skip);
				pos += skip;

				ISettingType st = SettingTypeFactory.getInstance().getType(ns.getType(), null);
				if (st instanceof IBinarySettingType) {
					IBinarySettingType bst = (IBinarySettingType) st;
					oSize = bst.getBinarySize();
					if (oSize > 0) {
						data = new byte[oSize];
						is.readNBytes(data, 0, data.length);
						pos += data.length;
						
						// filling value
						try{
							// A decoding failure is stored as the setting's load error and does
							// not stop the remaining settings.
							bst.setBinary(ns, data);
							ns.setLoadedValue(ns.getValue());
							ns.setLoadError(null);
						}catch(Throwable th){
							ns.setLoadError(th);
						}
					}
				}
			}
		}
		// clean rest input stream
		while (is.read() != -1) {
		};

		// Reports success every time; problems with single settings show only through
		// setLoadError.
		return true;
	}

	@Override
	public boolean save(InputStream is, OutputStream os) throws IOException {
		List<NSetting> settings = getPreparedSettings();

		Iterator<NSetting> it = settings.iterator();
		long pos = 0;
		long skip;
		byte[] data;
		int oSize;
		while (it.hasNext()) {
			NSetting ns = it.next();
			skip = NumericType.string2number(ns.getLocator(), 0L).longValue() - pos;
			if (skip >= 0) {
				pos += skip;
				// copy entire block with length of skip
				byte[] buf = new byte[1024];
				int c;
				while (skip > 0) {
					// Reads no more than the bytes left in the gap, so copying stops exactly at
					// the field's offset.
					c = is.read(buf, 0, skip<buf.length?(int)skip:buf.length);
					os.write(buf, 0, c);
					skip-=c;
				}

				ISettingType st = SettingTypeFactory.getInstance().getType(ns.getType(), null);
				if (st instanceof IBinarySettingType) {
					IBinarySettingType bst = (IBinarySettingType) st;
					oSize = bst.getBinarySize();
					if (oSize > 0) {
						data = new byte[oSize];
						// The original field bytes are always read to keep input and output
						// aligned. They are written back when the setting is unmodified or has no
						// new encoding.
						is.readNBytes(data, 0, data.length);
						pos += data.length;

						if (ns.isModified()) {
							// put new data, or old instead
							byte[] nsdata = bst.getBinary(ns);
							if (nsdata != null) {
								try {
									os.write(nsdata);
									ns.setSaveError(null);
								} catch (Throwable th) {
									// If writing the new bytes throws, the original bytes are
									// written in their place and the error is kept as the save
									// error.
									os.write(data);
									ns.setSaveError(th);
								}
							} else {
								os.write(data);
							}
							ns.setLoadedValue(ns.getValue());
						} else {
							os.write(data);
						}
					}
				}
			}
		}

		// copy rest of input
		int c = 0;
		byte buf[] = new byte[1024];
		while ((c = is.read(buf)) > 0) {
			os.write(buf, 0, c);
		}

		return true;
	}

	@Override
	public NSettingSource instanceFor(String path) {
		return new ByteStreamSource(path);
	}

	/**
	 * Returns list of settings, which supports IBinarySettingType type. List is
	 * ordered by locator value.
	 * 
	 * @return
	 */
	List<NSetting> getPreparedSettings() {
		List<NSetting> result = new ArrayList<NSetting>();
		// Filters a copy, so removing settings here leaves the list from getSettings() as it was.
		result.addAll(getSettings());
		// Walks backwards so that each removal does not shift the indexes still to be visited.
		for (int i = result.size() - 1; i >= 0; i--) {
			ISettingType st = SettingTypeFactory.getInstance().getType(result.get(i).getType(), null);
			if (!(st instanceof IBinarySettingType)) {
				result.remove(i);
			}
		}
		// Collections.sort is stable, so settings that share an offset keep their order. The
		// second of them then sees a negative skip and is passed over.
		Collections.sort(result, new Comparator<NSetting>() {
			@Override
			public int compare(NSetting o1, NSetting o2) {
				long l1 = NumericType.string2number(o1.getLocator(), 0L).longValue();
				long l2 = NumericType.string2number(o2.getLocator(), 0L).longValue();
				return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
			}
		});
		return result;
	}
}
