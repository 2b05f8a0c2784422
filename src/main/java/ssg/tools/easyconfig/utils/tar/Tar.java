package ssg.tools.easyconfig.utils.tar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 * Tar archive reader: extracts entries into files, optionally expanding nested tars and gzipped files.
 * Each entry starts with a 512 byte header (see TarEntryHeader), its data is aligned to 512 byte records.
 */
public class Tar {

  public boolean logEnabled = false;

  public void log(String s) {
    if (logEnabled) {
      System.out.println(s);
    }
  }

  /**
   * Support class to hold context information which helps to process explicit path cases etc.
   */
  public static class ReadContext {

    /**
     * Bits set from the entry name's extension. O_TAR is the next bit up.
     */
    public static final long O_COMPRESSED = 1l << 28;
    public static final long O_TAR = O_COMPRESSED << 1;

    /**
     * Outer context in tree: recursive.
     */
    ReadContext parent;

    /**
     * Current path: may be empty (top-level).
     */
    String path = "";

    /**
     * Current name: empty => directory, otherwise name of the entry.
     */
    String name = "";

    /**
     * Context options: combination of O_... constants.
     */
    long options = 0;

    /**
     * Modification time: may be null.
     */
    private Date time;

    /**
     * File size.
     */
    long size;

    /**
     * Actual unpacked/uncompressed size.
     */
    private long actualSize;

    /**
     * A directory, or a path that does not exist, becomes the root path. An existing file gives
     * its folder as path and itself as name.
     */
    public ReadContext(File file) {
      if (file != null) {
        if (file.exists()) {
          if (file.isDirectory()) {
            path = file.getAbsolutePath() + "/";
          } else {
            path = file.getAbsoluteFile().getParent() + "/";
            name = file.getName();
            size = file.length();
            actualSize = size;
          }
        } else {
          // support non-existing folder case
          path = file.getAbsolutePath() + "/";
        }
      }
      evaluateOptions();
    }

    /**
     * The entry name is split at its last '/': "a/b/c.txt" gives path "a/b/" and name "c.txt". A
     * name ending in '/' is a directory with an empty name. A header whose size does not parse
     * leaves both path and name empty.
     */
    public ReadContext(ReadContext parent, TarEntryHeader h) {
      this.parent = parent;
      if (h != null && h.getSize() != -1) {
        String s = "";
        // s is empty here, so it becomes the header name alone.
        s += (s.isEmpty() ? "" : "/") + h.getName();
        if (s.endsWith("/")) {
          // directory
          path = s;
        } else {
          if (s.contains("/")) {
            path = s.substring(0, s.lastIndexOf("/") + 1);
            name = s.substring(s.lastIndexOf("/") + 1);
            size = h.getSize();
            time = h.getMTime();
          } else {
            name = s;
            size = h.getSize();
            time = h.getMTime();
          }
        }
      }
      evaluateOptions();
    }

    public void evaluateOptions() {
      if (!name.isEmpty()) {
        String lc = name.toLowerCase();
        // ".tgz" sets both bits. "x.tar.gz" matches ".gz" and ".tar.gz".
        if (lc.endsWith(".gz") || lc.endsWith(".tgz")) {
          options |= O_COMPRESSED;
        }
        if (lc.endsWith(".tar") || lc.endsWith(".tgz") || lc.endsWith(".tar.gz")) {
          options |= O_TAR;
        }
      }
    }

    /**
     * Root path: top-level entry.
     *
     * @return
     */
    public String getRootPath() {
      return parent == null ? path : parent.getRootPath();
    }

    /**
     * Path relative to parent folder.
     *
     * @return
     */
    public String getLocalPath() {
      return path;
    }

    /**
     * Full relative path.
     *
     * @return
     */
    public String getFullPath() {
      // Concatenates every ancestor's local path, root first. Root "/out/" and entry "x/" give
      // "/out/x/". Entries inside a nested archive "x/y.tar" therefore land under "/out/x/".
      return (parent != null ? parent.getFullPath() : "") + getLocalPath();
    }

    /**
     * Local name of the entry. if 'uncompressed' is true, the compressing extension is skipped. (.gz or .tgz).
     *
     * @param uncompressed
     * @return
     */
    public String getName(boolean uncompressed) {
      // Only one extension is cut: "data.tar.gz" gives "data.tar", "a.tgz" gives "a".
      if (uncompressed && isCompressed()) {
        String lc = name.toLowerCase();
        if (lc.endsWith(".gz")) {
          return name.substring(0, name.length() - 3);
        }
        if (lc.endsWith(".tgz")) {
          return name.substring(0, name.length() - 4);
        }
        return name;
      } else {
        return name;
      }
    }

    /**
     * Get local name: local path + name.
     *
     * @param uncompressed
     * @return
     */
    public String getLocalName(boolean uncompressed) {
      return getLocalPath() + getName(uncompressed);
    }

    /**
     * Get full relative name: full path + name.
     *
     * @param uncompressed
     * @return
     */
    public String getFullName(boolean uncompressed) {
      return getFullPath() + getName(uncompressed);
    }

    public long getSize() {
      return size;
    }

    /**
     * Depth: tree level (top-level = 0).
     *
     * @return
     */
    public int getDepth() {
      return parent != null ? (parent.getDepth() + 1) : 0;
    }

    public boolean isDirectory() {
      // A context with an empty path and empty name, such as one from a header with no readable
      // size, is neither directory nor file.
      return !path.isEmpty() && name.isEmpty();
    }

    public boolean isFile() {
      return !name.isEmpty();
    }

    public boolean isCompressed() {
      return (options & O_COMPRESSED) == O_COMPRESSED;
    }

    public boolean isTar() {
      return (options & O_TAR) == O_TAR;
    }

    public Date getTime() {
      return time;
    }

    public long getActualSize() {
      return actualSize;
    }
  }

  /**
   * Read statistics in terms of read data.
   */
  public static class ReadStatistics {

    int folders, files, others, expandedArchives, expandedFiles;
    long size, uncompressedSize;

    @Override
    public String toString() {
      return "Dirs=" + folders
          + ", files=" + files
          + ", others=" + others
          + ", expanded=" + expandedArchives
          + ", uncompressed=" + expandedFiles
          + ": size uncompressed=" + uncompressedSize
          + ", packed=" + size;
    }

    /**
     * Counts by type flag. Headers without a readable size, like end blocks, are not counted.
     */
    public void update(TarEntryHeader h) {
      if (h != null && h.getSize() != -1) {
        switch (h.getMagic()) {
          case TarEntryHeader.LF_NORMAL:
          case TarEntryHeader.LF_OLDNORMAL:
            files++;
            break;
          case TarEntryHeader.LF_DIR:
            folders++;
            break;
          default:
            others++;
            break;
        }
      }
    }

    public void update(long size, long uncompressedSize) {
      if (size < 0 || uncompressedSize < 0) {
        return;
      } else {
        this.size += size;
        this.uncompressedSize += uncompressedSize;
        // A file counts as expanded when the bytes written differ from its stored size.
        if (uncompressedSize != size) {
          expandedFiles++;
        }
      }
    }

    /**
     * The archive entry was already counted as a file by update(h). Here it moves to
     * expandedArchives. Packed size is the archive entry's size; uncompressed size is the sum of
     * its contents.
     */
    public void update(long size, ReadStatistics expanded) {
      if (expanded == null) {
        return;
      }
      folders += expanded.folders;
      files += expanded.files - 1;
      others += expanded.others;
      expandedArchives += expanded.expandedArchives + 1;
      expandedFiles += expanded.expandedFiles;
      this.size += size;
      uncompressedSize += expanded.uncompressedSize;
    }
  }

  /**
   * Viewer option: automatic expand nested tars.
   */
  private boolean expandArchives = false;

  public boolean isExpandArchives() {
    return expandArchives;
  }

  public void setExpandArchives(boolean expandArchives) {
    this.expandArchives = expandArchives;
  }

  /**
   * Viewer option: automatic expand archive files if they data are compressed.
   */
  private boolean expandFiles = false;

  public boolean isExpandFiles() {
    return expandFiles;
  }

  public void setExpandFiles(boolean expandFiles) {
    this.expandFiles = expandFiles;
  }

  public boolean isExpandableArchive(ReadContext ctx) {
    return isExpandArchives() && ctx.isTar();
  }

  public boolean isExpandableFile(ReadContext ctx) {
    return ctx.isCompressed() && isExpandFiles();
  }

  /**
   * General read operation: reads tar structure from nested streams of any kind.<br/>
   * - gzipped tars, - mixed (tar inside other tar), nested ...<br/>
   * - returned statistics is inconsistent for mixed tars. it could be not so beautiful to gather all statistics from
   * nested levels ..., so sum in parent levels is treated as level2 level for simplicity. but quantity as whole is
   * correct. (context is not clear there).
   * @param parentCtx
   * @param is
   * @return
   * @throws IOException
   */
  public ReadStatistics read(ReadContext parentCtx, InputStream is) throws IOException {
    // Reads headers until one has a size field that is not an octal number. Zero-filled end blocks
    // give -1 there.
    ReadStatistics result = new ReadStatistics();
    while (true) {
      TarEntryHeader h = new TarEntryHeader(is);
      long fileSize = h.getSize();
      if (fileSize == -1) {
        log(parentCtx.getFullPath() + ": EOF: " + h);
        break;
      }
      // The result is ignored. A bad checksum is only printed and does not stop reading.
      h.testChkSum();
      result.update(h);
      ReadContext ctx = new ReadContext(parentCtx, h);

      boolean isNested = false;

      if (fileSize > 0) {
        if (isExpandableArchive(ctx)) {
          isNested = true;
          log("........... enter nested for " + ctx.getLocalName(false));
          // The nested tar is read from the same stream, limited to this entry's size. A gzipped
          // one is decompressed on top.
          NestedTarInputStream nestedTarStream = new NestedTarInputStream(is, fileSize);
          nestedTarStream.sourceName = ctx.getLocalName(ctx.isCompressed() && isExpandArchives());
          InputStream nis = ctx.isCompressed() ? new GZIPInputStream(nestedTarStream) : nestedTarStream;

          ReadStatistics expandResult = read( //
              ctx, //
              nis //
          );
          // Does not close the outer stream, since NestedTarInputStream keeps InputStream's empty
          // close().
          nis.close();

          result.update(h.getSize(), expandResult);

          // Records the nested read left unread, such as padding after its end blocks, are drained
          // below. Nothing is written for them.
          fileSize = nestedTarStream.getSizeLeft();
          log("........... exit  nested for " + ctx.getLocalName(ctx.isCompressed() && isExpandArchives()));
        }

        // remaining entry data (whole entry if not expanded as nested tar)
        if (fileSize > 0) {

          OutputStream os = null;
          if (!isNested) {
            os = createOutputStream(ctx);
          }

          InputStream nis = null;

          long localCount = 0;
          try {

            NestedTarInputStream nestedTarStream = new NestedTarInputStream(is, fileSize);
            nestedTarStream.sourceName = ctx.getLocalName(ctx.isCompressed() && isExpandFiles());
            // Gzip is applied only to expandable files that were not already handled as a nested
            // archive.
            boolean gzipped = isExpandableFile(ctx) && !isNested;
            nis = gzipped ? new GZIPInputStream(nestedTarStream) : nestedTarStream;

            TarRecord r = null;
            // Runs until nis reports end of data (length -1) and no declared bytes remain. For
            // plain data the last record is cut to fileSize: 700 bytes give 512, then 188. For
            // gzip, whole decompressed records are written, and fileSize follows the compressed
            // records left.
            while ((r = new TarRecord(nis)).getLength() >= 0 || fileSize > 0) {
              // reduce by fileSize .... last record
              int rSize = gzipped ? r.getLength() : (fileSize >= 0 ? ((fileSize < r.getLength() ? (int) fileSize : r.getLength())) : r.getLength());

              if (os != null && rSize > 0) {
                os.write(r.data, 0, rSize);
                log("read (" + nestedTarStream.sourceName + ", gz=" + gzipped + "): todo=" + nestedTarStream.getSizeLeft() + ", loaded total="
                    + localCount + ", last loaded=" + r.getLength()
                );
              }
              if (rSize > 0) {
                localCount += rSize;
              }
              fileSize = gzipped ? nestedTarStream.getSizeLeft() : (fileSize - rSize);
            }
          } finally {
            if (!isNested) {
              // Bytes actually written, which is the uncompressed length for gzipped files.
              ctx.actualSize = localCount;
              closeOutputStream(ctx, os);
            }
            if (nis != null) {
              nis.close();
            }
          }
          result.update(h.getSize(), localCount);
        }
      } else if (fileSize == 0 && (h.getMagic() == TarEntryHeader.LF_OLDNORMAL)
          || (h.getMagic() == TarEntryHeader.LF_NORMAL)) {
        // Only size-0 entries reach here. Regular files get an empty file. Directories are created
        // only as parents of files.
        OutputStream os = createOutputStream(ctx);
        closeOutputStream(ctx, os);
      }
    }
    return result;
  }

  public OutputStream createOutputStream(ReadContext ctx) throws IOException {
    // The name is resolved canonically and must lie strictly below the root path. Names using
    // "../" or absolute names outside it are refused with IOException.
    String fileName = ctx.getFullName(ctx.isCompressed() && isExpandFiles());
    File file = new File(fileName).getCanonicalFile();
    File base = new File(ctx.getRootPath()).getCanonicalFile();
    // Path.startsWith compares whole name elements, so "/out2/a" is not inside "/out".
    if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
      throw new IOException("Entry path is outside of target folder: " + fileName);
    }
    file.getParentFile().mkdirs();
    return new BufferedOutputStream(new FileOutputStream(file));
  }

  /**
   * os is null for nested archives.
   */
  public void closeOutputStream(ReadContext ctx, OutputStream os) throws IOException {
    if (os != null) {
      os.flush();
      os.close();
    }
  }

}
