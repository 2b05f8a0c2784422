/*
 * Walks every file that IOUtils.listFiles gathers under a directory. Each file gets a buffered
 * read stream and a buffered write stream aimed at a sibling ".tmp" file. When the base class
 * commits an item, applyStrategy moves the ".tmp" file over the original, either deleting the
 * original first or renaming it to a ".bak" name. getName reports each file relative to the
 * directory with forward slashes, and canRead and instanceFor accept only inputs that resolve to
 * an existing directory.
 */
package ssg.tools.easyconfig.data.handler.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import ssg.tools.easyconfig.data.APPLY_STRATEGY;
import ssg.tools.easyconfig.utils.IOUtils;

public class FolderStreamSourceHandler extends AbstractFileStreamSourceHandler<File> {

    /**
     * Absolute directory path stripped from names in getName; stays null with the no-argument
     * constructor.
     */
    String basePath;

    public FolderStreamSourceHandler() {
        super(null);
    }

    public FolderStreamSourceHandler(File file) {
        super(file.toURI());
        this.basePath = file.getAbsolutePath();
    }

    public FolderStreamSourceHandler(URI uri) {
        super(uri);
        if (uri != null) {
            // new File(URI) requires an absolute "file" URI, so other schemes fail here with
            // IllegalArgumentException.
            this.basePath = new File(uri).getAbsolutePath();
        }
    }

    @Override
    public void open(boolean isReadOnly, APPLY_STRATEGY applyStrategy) throws IOException {
        // The cursor is reset first; the listed files are appended to the inherited list, which
        // close empties.
        super.open(isReadOnly, applyStrategy);
        // acquire list all files.
        IOUtils.listFiles(new File(getUri()), getFiles());
    }

    @Override
    public void applyStrategy() throws IOException {
        File oldF = current();
        // Must match the name openOutputStream writes to.
        File newF = new File(oldF.getAbsolutePath() + ".tmp");
        File bakF = new File(oldF.getAbsolutePath() + ".bak");

        switch (getApplyStrategy()) {
            case replace: {
                // The delete result is not checked; if the rename that follows fails, the failure
                // is reported as an IOException.
                oldF.delete();
                if (!newF.renameTo(oldF)) {
                    throw new IOException("Failed to replace " + oldF + " with " + newF);
                }
                break;
            }
            case backup: {
                if (bakF.exists()) {
                    // exists backup. Create index
                    int bakIdx = 0;
                    File idxF = new File(bakF.getAbsolutePath() + "." + bakIdx);
                    while (idxF.exists()) {
                        bakIdx++;
                        idxF = new File(bakF.getAbsolutePath() + "." + bakIdx);
                    }
                    bakF = idxF;
                }
                // Short-circuit: if moving the original aside fails, the temporary file is not
                // renamed.
                if (!oldF.renameTo(bakF) || !newF.renameTo(oldF)) {
                    throw new IOException("Failed to replace " + oldF + " with " + newF + " keeping backup " + bakF);
                }
                break;
            }
            // Any other strategy leaves the ".tmp" file beside the original.
            default:
                break;
        }
    }

    @Override
    public String getName() {
        File f = current();
        return f != null ? f.getAbsolutePath().substring(basePath.length() + 1).replace('\\', '/') : null;
    }

    @Override
    public boolean canRead(Object obj) throws IOException {
        File file = null;
        try {
            if (obj instanceof File) {
                file = (File) obj;
            } else if (obj instanceof URI) {
                // Non-file URIs give null; conversion errors from URL.toURI or the File
                // constructors are printed and end as not readable.
                file = "file".equals(((URI) obj).getScheme()) ? new File((URI) obj) : null;
            } else if (obj instanceof URL) {
                file = new File(((URL) obj).toURI());
            } else if (obj instanceof String) {
                file = new File((String) obj);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Only existing directories qualify; a plain file is rejected.
        return file != null && file.isDirectory();
    }

    @Override
    public InputStream openInputStream(File file) throws IOException {
        if (file != null) {
            return new BufferedInputStream(new FileInputStream(file));
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream(File file) throws IOException {
        if (file != null) {
            return new BufferedOutputStream(new FileOutputStream(new File(file.getAbsolutePath() + ".tmp")));
        }
        return null;
    }

    @Override
    public ISourceHandler<InputStream, OutputStream> instanceFor(URI input, URI output) {
        try {
            // The output URI is ignored; the new handler works only from the input directory.
            if (!canRead(input)) {
                return null;
            }
            return new FolderStreamSourceHandler(input);
        } catch (IOException ioex) {
            return null;
        }
    }
}
