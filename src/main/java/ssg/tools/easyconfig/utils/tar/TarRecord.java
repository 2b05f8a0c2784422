package ssg.tools.easyconfig.utils.tar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tape Archive record: packed into 512 byte entries.
 * This class gives possibility to comb the tar input stream at low level and help to overcome
 * some traps in tar structure, like nested tars for example.
 *
 */
public class TarRecord {

  public static final int RECORDSIZE = 512;
  byte[] data = new byte[RECORDSIZE];
  int length;

  public TarRecord(InputStream is) throws IOException {
    loadData(is, data.length);
  }

  public TarRecord(InputStream is, long sizeLeft) throws IOException {
    // Never loads more than one 512-byte record.
    loadData(is, sizeLeft > RECORDSIZE ? RECORDSIZE : (int) sizeLeft);
  }

  /**
   * Load data from stream up to "size" bytes.
   * If the stream reports end of data, reading is repeated until this happened 3 times.
   * @param is
   * @param size
   * @throws IOException
   */
  void loadData(InputStream is, int size) throws IOException {
    // A first read returning 0 or -1 ends loading at once. Length -1 means end of stream.
    int cnt = is.read(data, 0, size);
    int lc;
    int retries = 3;
    while (cnt < size && cnt > 0) {
      lc = is.read(data, cnt, size - cnt);
      // After the third -1 the record keeps what it has, and length stays below size.
      if (lc < 0) {
        if (--retries == 0) {
          break;
        }
        continue;
      }
      cnt += lc;
    }
    length = cnt;
  }

  public int getLength() {
    return length;
  }

  /**
   * Always parses all 512 bytes, even when fewer were loaded.
   */
  public TarEntryHeader toTarEntryHeader() {
    try {
      return new TarEntryHeader(new ByteArrayInputStream(data));
    } catch (IOException ioex) {
      return null;
    }
  }

}
