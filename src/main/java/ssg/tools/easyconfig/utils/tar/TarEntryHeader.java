/*
 * Holds one raw 512-byte tar header block and reads and writes its fixed-width fields by byte
 * offset, with numbers kept as octal text. The constructor fills the block from a stream. Tar and
 * TarInputStream read the name, size, type and times through the getters. TarOutputStream sets
 * fields and then calls setChkSum before writing the block, because the checksum covers every
 * other byte.
 */
package ssg.tools.easyconfig.utils.tar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Tar entry header content (related to 1st 512 bytes of the entry).
 *
 */
public class TarEntryHeader {

  public static final int NAMSIZ = 100;
  public static final int TUNMLEN = 32;
  public static final int TGNMLEN = 32;

  public static final String CHKBLANKS = "        "; // 8 blanks
  public static final String GNUMAGIC = "GNUtar "; // 7 chars
  public static final String TMAGIC = "ustar  "; // 7 chars

  public static final char LF_OLDNORMAL = '\0';
  public static final char LF_NORMAL = '0';
  public static final char LF_LINK = '1';
  public static final char LF_SYMLINK = '2';
  public static final char LF_CHR = '3';
  public static final char LF_BLK = '4';
  public static final char LF_DIR = '5';
  public static final char LF_FIFO = '6';
  public static final char LF_CONTIG = '7';
  /**
   * Set uid, set gid
   */
  public static final int TSUID = 04000;
  public static final int TSGID = 02000;
  /**
   * Reserved
   */
  public static final int TSVTX = 01000;
  /**
   * File permissions
   */
  public static final int TUREAD = 00400;
  public static final int TUWRITE = 00200;
  public static final int TUEXEC = 00100;
  public static final int TGREAD = 00040;
  public static final int TGWRITE = 00020;
  public static final int TGEXEC = 00010;
  public static final int TOREAD = 00004;
  public static final int TOWRITE = 00002;
  public static final int TOEXEC = 00001;

  /**
   * Offset where the fields read here end; bytes 500 to 511 are what getUndefined returns.
   */
  public static final int SZ = 500;

  byte data[] = new byte[TarRecord.RECORDSIZE]; // raw header block
  int length = 0;

  public TarEntryHeader(InputStream is) throws IOException {
    // A first read that returns -1 counts as zero bytes. The loop then reads again, so an
    // exhausted stream ends in the IOException below rather than in a short header.
    int cnt = Math.max(is.read(data), 0);
    while (cnt < data.length) {
      int lc = is.read(data, cnt, data.length - cnt);
      if (lc < 0) {
        throw new IOException("EOF detected: tar entry header loading is unfinished[" + cnt + " out of 512 bytes]: " + this.toString());
      }
      cnt += lc;
    }
    length = cnt;
  }

  /**
   * File name entry.
   * @return
   */
  public String getName() {
    return new String(data, 0, NAMSIZ).trim();
  }

  public void setName(String name) {
    setString(name, 0, NAMSIZ);
  }

  public String getMode() {
    return new String(data, NAMSIZ, 8).trim();
  }

  public void setMode(String mode) {
    setString(mode, NAMSIZ, 8);
  }

  public String getUid() {
    return new String(data, NAMSIZ + 8, 8).trim();
  }

  public void setUid(String uid) {
    setString(uid, NAMSIZ + 8, 8);
  }

  public String getGid() {
    return new String(data, NAMSIZ + 16, 8).trim();
  }

  public void setGid(String gid) {
    setString(gid, NAMSIZ + 16, 8);
  }

  /**
   * Size in bytes of entry. Size is stored as octal number.
   * @return byte size of the file.
   */
  public long getSize() {
    try {
      // Trimming drops surrounding blanks and NULs before the octal parse, so a field
      // "00000001274" gives 700. An empty or non-octal field, as in the zero blocks that end an
      // archive, yields -1, which callers take as the end of entries.
      return Long.parseLong(new String(data, NAMSIZ + 24, 12).trim(), 8);
    } catch (Throwable th) {
      return -1;
    }
  }

  public void setSize(long size) {
    setString(Long.toOctalString(size), NAMSIZ + 24, 12);
  }

  public Date getMTime() {
    try {
      // The field holds seconds since the epoch, hence the factor of 1000 for Date; an unparsable
      // field gives null.
      return new Date(1000l * Long.parseLong(new String(data, NAMSIZ + 36, 12).trim(), 8));
    } catch (Throwable th) {
      return null;
    }
  }

  public void setMTime(Date date) {
    // A null date is stored as 0.
    setString(Long.toOctalString(date != null ? date.getTime() / 1000 : 0), NAMSIZ + 36, 12);
  }

  public String getChkSum() {
    return new String(data, NAMSIZ + 48, 8).trim();
  }

  /**
   * Entry file magic: tells file type. Note that 0 type is LF_NORMAL.
   * @return '0' => normal, '5' => dir (intermediate)
   */
  public char getMagic() {
    // Byte 156 is the type flag compared against the LF_ constants; the mask keeps the char within
    // 0 to 255.
    return (char) (data[NAMSIZ + 48 + 8] & 0xff);
  }

  // after the type flag: link name (100), magic (6) and version (2)
  public String getUName() {
    return new String(data, NAMSIZ + 165, TUNMLEN).trim();
  }

  public String getGName() {
    return new String(data, NAMSIZ + 197, TGNMLEN).trim();
  }

  public String getDevMajor() {
    return new String(data, NAMSIZ + 229, 8).trim();
  }

  public String getDevMinor() {
    return new String(data, NAMSIZ + 237, 8).trim();
  }

  public String getFilenamePrefix() {
    return new String(data, NAMSIZ + 245, 155).trim();
  }

  public String getUndefined() {
    return new String(data, SZ, data.length - SZ).trim();
  }

  public boolean testChkSum() {
    int sum = sumBytes();

    int refSum;
    try {
      refSum = Integer.parseInt(getChkSum(), 8);
    } catch (NumberFormatException nfex) {
      // no checksum, as in the end-of-archive blocks
      return false;
    }

    // A mismatch is only printed to standard output; the method still just returns false and
    // leaves the decision to the caller.
    if (sum != refSum) {
      System.out.println("Header checksum=" + (sum == refSum) + ": " + sum + "/" + refSum + " (" + getChkSum() + ")");
    }

    return sum == refSum;
  }

  /**
   * Sum of the header bytes, the checksum field counted as 8 blanks.
   */
  int sumBytes() {
    int idx = NAMSIZ + 48;
    int sum = 0;

    for (int i = 0; i < idx; i++) {
      sum += (data[i] & 0xff);
    }

    // The eight checksum bytes count as blanks, 8 × 32 = 256. The sum therefore does not depend on
    // what the field currently holds, and setChkSum can compute it before overwriting the field.
    sum += 256;//' ' * 8;
    for (int i = idx + 8; i < data.length; i++) {
      sum += (data[i] & 0xff);
    }
    return sum;
  }

  /**
   * Stores the checksum of the header as it is now (6 octal digits, NUL, space).
   */
  public void setChkSum() {
    // For example, a block of zeros sums to 256, which is written as "000400".
    setString(String.format("%06o", sumBytes()), NAMSIZ + 48, 6);
    data[NAMSIZ + 54] = 0;
    data[NAMSIZ + 55] = ' ';
  }

  private int setString(String s, int offset, int max) {
    return setBytes(s.getBytes(), offset, max);
  }

  private int setBytes(byte[] buf, int offset, int max) {
    // Text longer than max is cut at max bytes, and shorter text is NUL-padded below; max is
    // returned in either case. getBytes uses the platform default charset, as do the String
    // getters.
    for (int i = 0; i < Math.min(buf.length, max); i++) {
      data[offset + i] = buf[i];
    }
    if (buf.length < max) {
      // NUL-padded, as tar readers take a name up to its first NUL
      for (int i = buf.length; i < max; i++) {
        data[offset + i] = 0;
      }
    }
    return max;
  }

  @Override
  public String toString() {
    return getName()
        + " [t=" + getMagic()
        + ", m=" + getMode()
        + ", uid/gid=" + getUid() + "/" + getGid()
        + ", sz=" + getSize()
        + ", dt=" + getMTime()
        + ", chk=" + getChkSum()
        + ", u/g=" + getUName() + "/" + getGName()
        + ", dev=" + getDevMajor() + "/" + getDevMinor()
        + ", prefix=" + getFilenamePrefix()
        + ", und=" + getUndefined()
        + "]";
  }

}
