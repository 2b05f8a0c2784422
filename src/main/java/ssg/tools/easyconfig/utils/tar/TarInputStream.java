/*
 * Reads a tar archive one entry at a time. nextEntry parses the next header and opens a
 * NestedTarInputStream over its data. read() then returns that entry's bytes, or -1 when no entry
 * is open. closeEntry drains what is left, so the source stands at the next header.
 */
package ssg.tools.easyconfig.utils.tar;

import java.io.IOException;
import java.io.InputStream;

public class TarInputStream extends InputStream {

  InputStream is;
  TarEntryHeader entry;
  InputStream entryStream;

  public TarInputStream(InputStream is) {
    this.is = is;
  }

  @Override
  public int read() throws IOException {
    return entryStream != null ? entryStream.read() : -1;
  }

  public TarEntryHeader nextEntry() throws IOException {
    if (entry != null) {
      closeEntry();
    }
    entry = new TarEntryHeader(is);
    if (entry.getSize() != -1) {
      entryStream = new NestedTarInputStream(is, entry.getSize());
    }
    return entry;
  }

  public void closeEntry() throws IOException {
    if (entryStream != null) {
      // Draining runs to the end of the last record, so padding is consumed too; an empty entry
      // loads no records.
      if (entryStream.available() > 0) {
        // hack: this will read trailing blocks in ...
        while (entryStream.read() != -1) {
          ;
        }
        entryStream.close();
      }
    }
    entry = null;
    entryStream = null;
  }

  /**
   * Force trailing blocks honoring.
   * @throws IOException
   */
  @Override
  public void close() throws IOException {
    closeEntry();
    is.close();
    is = null;
  }

}
