/*
 * Reads and writes little-endian numbers, dates and fixed-width strings inside a byte array,
 * relative to a base offset fixed at construction. Every accessor adds its offset argument to that
 * base, so one array can be viewed as several records. No bounds checks exist beyond the array's
 * own.
 */
package ssg.tools.easyconfig.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;

public class ByteUtils {

	byte[] data;
	/**
	 * Base position in data; zero when the one-argument constructor is used.
	 */
	int offset;

	public ByteUtils(byte[] data) {
		this.data = data;
	}

	public ByteUtils(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	public byte getByte(int offset) {
		return data[this.offset + offset];
	}

	/**
	 * Masks the signed byte so that 0xFF reads as 255 rather than -1.
	 */
	public short getUByte(int offset) {
		return (short) (getByte(offset) & 0xFF);
	}

	public void setByte(int offset, byte b) {
		data[this.offset + offset] = b;
	}

	public void setUByte(int offset, short b) {
		data[this.offset + offset] = (byte) (b & 0xFF);
	}

	/**
	 * The byte at offset is the least significant: bytes 01 02 00 00 00 00 00 00 give 0x0201 =
	 * 513.
	 */
	public long getLong(int offset) {
		return ((long) (getByte(offset + 7) & 0xFF) << 56) //
				| ((long) (getByte(offset + 6) & 0xFF) << 48) //
				| ((long) (getByte(offset + 5) & 0xFF) << 40) //
				| ((long) (getByte(offset + 4) & 0xFF) << 32) //
				| ((long) (getByte(offset + 3) & 0xFF) << 24) //
				| ((long) (getByte(offset + 2) & 0xFF) << 16) //
				| ((long) (getByte(offset + 1) & 0xFF) << 8) //
				| ((long) (getByte(offset) & 0xFF));
	}

	public void setLong(int offset, long l) {
		setByte(offset + 7, (byte) ((l >> 56) & 0xFF));
		setByte(offset + 6, (byte) ((l >> 48) & 0xFF));
		setByte(offset + 5, (byte) ((l >> 40) & 0xFF));
		setByte(offset + 4, (byte) ((l >> 32) & 0xFF));
		setByte(offset + 3, (byte) ((l >> 24) & 0xFF));
		setByte(offset + 2, (byte) ((l >> 16) & 0xFF));
		setByte(offset + 1, (byte) ((l >> 8) & 0xFF));
		setByte(offset + 0, (byte) ((l) & 0xFF));
	}

	public int getInt(int offset) {
		return ((getByte(offset + 3) & 0xFF) << 24) //
				| ((getByte(offset + 2) & 0xFF) << 16) //
				| ((getByte(offset + 1) & 0xFF) << 8) //
				| ((getByte(offset) & 0xFF));
	}

	/**
	 * Only the top byte is widened to long before shifting, which keeps values with the high bit
	 * set positive: four bytes of 0xFF give 4294967295 instead of -1.
	 */
	public long getUInt(int offset) {
		return 0 //
				| ((long) (getByte(offset + 3) & 0xFF) << 24) //
				| ((getByte(offset + 2) & 0xFF) << 16) //
				| ((getByte(offset + 1) & 0xFF) << 8) //
				| ((getByte(offset) & 0xFF));
	}

	public void setInt(int offset, int i) {
		setByte(offset + 3, (byte) (i >> 24 & 0xFF));
		setByte(offset + 2, (byte) (i >> 16 & 0xFF));
		setByte(offset + 1, (byte) (i >> 8 & 0xFF));
		setByte(offset + 0, (byte) (i & 0xFF));
	}

	/**
	 * Only the low 32 bits of i are stored; higher bits are dropped.
	 */
	public void setUInt(int offset, long i) {
		setByte(offset + 3, (byte) (i >> 24 & 0xFF));
		setByte(offset + 2, (byte) (i >> 16 & 0xFF));
		setByte(offset + 1, (byte) (i >> 8 & 0xFF));
		setByte(offset + 0, (byte) (i & 0xFF));
	}

	public short getShort(int offset) {
		int i = 0 //
				| ((getByte(offset + 1) & 0xFF) << 8) //
				| ((getByte(offset) & 0xFF));
		return (short) (i);
	}

	public int getUShort(int offset) {
		return 0 //
				| ((getByte(offset + 1) & 0xFF) << 8) //
				| ((getByte(offset) & 0xFF));
	}

	public void setShort(int offset, short sh) {
		setByte(offset + 1, (byte) (sh >> 8 & 0xFF));
		setByte(offset + 0, (byte) (sh & 0xFF));
	}

	public void setUShort(int offset, int sh) {
		setByte(offset + 1, (byte) (sh >> 8 & 0xFF));
		setByte(offset + 0, (byte) (sh & 0xFF));
	}

	/**
	 * The type argument only selects the width through its class and its value is ignored; any
	 * other Number type gives null.
	 */
	public Number getNumber(int offset, Number type) {
		if (type instanceof Byte) {
			return getByte(offset);
		} else if (type instanceof Short) {
			return getShort(offset);
		} else if (type instanceof Integer) {
			return getInt(offset);
		} else if (type instanceof Long) {
			return getLong(offset);
		} else {
			return null;
		}
	}
	
	/**
	 * Values of any other Number type are not written.
	 */
	public void setNumber(int offset, Number value) {
		if (value instanceof Byte) {
			setByte(offset, (Byte)value);
		} else if (value instanceof Short) {
			setShort(offset, (Short)value);
		} else if (value instanceof Integer) {
			setInt(offset, (Integer)value);
		} else if (value instanceof Long) {
			setLong(offset, (Long)value);
		}
	}

	public Date getDate(int offset) {
		return new Date(getLong(offset));
	}

	/**
	 * The four bytes are read as a signed int and used as milliseconds since the epoch.
	 */
	public Date getDate4(int offset) {
		return new Date(getInt(offset));
	}

	public String getString(int offset, int length, Charset charset) {
		return new String(data, this.offset + offset, length, charset);
	}

	/**
	 * Copies at most maxLength encoded bytes, cutting a multi-byte character that straddles the
	 * limit, then fills the rest with padding when one is given. Example: "abc" in UTF-8 with
	 * maxLength 5 and padding 0 writes 61 62 63 00 00 and returns 3.
	 */
	public int setString(String s, int offset, int maxLength, Charset charset, Byte padding) {
		int cnt = 0;
		if (s != null && !s.isEmpty()) {
			byte[] buf = s.getBytes(charset);
			cnt = Math.min(buf.length, maxLength);
			for (int i = 0; i < cnt; i++) {
				data[this.offset + offset + i] = buf[i];
			}
		}
		if (padding != null) {
			for (int i = cnt; i < maxLength; i++) {
				data[this.offset + offset + i] = padding;
			}
		}
		return cnt;
	}

	public byte[] getData() {
		return data;
	}
	
	/**
	 * Gives the byte width of a boxed integer type, or the encoded length of a string in the named
	 * or platform default encoding; returns -1 for other objects or an unknown encoding.
	 */
	public static int sizeOf(Object obj, String encoding) {
		if (obj instanceof Byte) {
			return 1;
		} else if (obj instanceof Short) {
			return 2;
		} else if (obj instanceof Integer) {
			return 4;
		} else if (obj instanceof Long) {
			return 8;
		} else if (obj instanceof String) {
			if (encoding != null) {
				try {
					return ((String)obj).getBytes(encoding).length;
				} catch (UnsupportedEncodingException ex) {
					return -1;
				}
			} else {
				return ((String)obj).getBytes().length;
			}
		} else {
			return -1;
		}
	}
}
