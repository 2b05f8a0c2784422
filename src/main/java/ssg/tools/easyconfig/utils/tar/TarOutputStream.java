package ssg.tools.easyconfig.utils.tar;

import java.io.IOException;
import java.io.OutputStream;

public class TarOutputStream extends OutputStream {

  OutputStream os;
  TarEntryHeader entry;
  long entrySize;

  public TarOutputStream(OutputStream os) {
    this.os = os;
  }

  @Override
  public void write(int b) throws IOException {
    os.write(b);
    // OutputStream's inherited array writes go through this method, so they are counted too.
    entrySize++;
  }

  public void putNextEntry(TarEntryHeader entry) throws IOException {
    if (this.entry != null) {
      closeEntry();
    }
    this.entry = entry;
    // The checksum is taken here, so all header fields must be set before this call.
    entry.setChkSum();
    os.write(entry.data);
    entrySize = 0;
  }

  public void closeEntry() throws IOException {
    this.entry = null;
    // pad entry data up to the next 512 byte boundary
    int leftSize = (int) ((TarRecord.RECORDSIZE - entrySize % TarRecord.RECORDSIZE) % TarRecord.RECORDSIZE);
    while (leftSize > 0) {
      os.write(0);
      leftSize--;
    }
    os.flush();
  }

  /**
   * Ends the last entry and the archive (two zero blocks), then closes the wrapped stream.
   */
  @Override
  public void close() throws IOException {
    if (entry != null) {
      closeEntry();
    }
    os.write(new byte[1024]);
    os.close();
  }

}
