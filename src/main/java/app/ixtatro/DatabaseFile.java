/*
 * Wraps a java.io.File with helpers for creating, listing, deleting, renaming, copying and opening
 * the app's data files. delete and copy walk folders recursively through deleteTree and copyTree.
 * The only shared state is context, which openOutputStream records and getUri reads. So getUri
 * gives a content URI only after openOutputStream has been called on the same instance, and a file
 * URI otherwise.
 */
package app.ixtatro;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.resources.ResourceIds;

/**
 * A file or folder of the app's data. It wraps a java.io.File rather than extending it, because
 * listFiles gives DatabaseFile handles. Deleting a folder deletes what it holds.
 */
public class DatabaseFile {

    private final File file;
    /**
     * Null until openOutputStream sets it; only getUri reads it.
     */
    private Context context;

    public DatabaseFile(String path) {
        file = new File(path);
    }

    public DatabaseFile(File file) {
        this.file = file;
    }

    public DatabaseFile(DatabaseFile parent, String name) {
        file = new File(parent.file, name);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long length() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean mkdirs() {
        // File.mkdirs returns false when the folder already exists, so a folder that is already
        // there counts as success too.
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public boolean delete() {
        return deleteTree(file);
    }

    private static boolean deleteTree(File f) {
        // Children go first because File.delete fails on a folder that still holds entries;
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result tells only whether f itself is gone; a path that did not exist counts as
        // deleted.
        return f.delete() || !f.exists();
    }

    /**
     * Renames this file to target, which must be in the same folder.
     */
    public boolean renameWithinSameDirectory(DatabaseFile target) {
        File from = file.getAbsoluteFile();
        File to = target.file.getAbsoluteFile();
        // Parents are compared as absolute paths, so relative and absolute forms of one folder
        // match; a target elsewhere returns false without touching either file.
        if (from.getParentFile() == null || !from.getParentFile().equals(to.getParentFile())) {
            return false;
        }
        // A plain file at the target is deleted first so that the rename replaces it; a folder
        // there is left in place.
        if (to.exists() && !to.isDirectory()) {
            to.delete();
        }
        return from.renameTo(to);
    }

    /**
     * The files and folders in this folder; empty when it is no folder.
     */
    public ArrayList<DatabaseFile> listFiles() {
        ArrayList<DatabaseFile> out = new ArrayList<DatabaseFile>();
        // File.listFiles gives null for a plain file, a missing path or a read error, and each of
        // these gives an empty list.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                out.add(new DatabaseFile(child));
            }
        }
        return out;
    }

    /**
     * Opens the file for writing, creating its folder. With overwrite false, bytes are appended.
     */
    public OutputStream openOutputStream(Context context, boolean overwrite) throws IOException {
        this.context = context;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; a folder that cannot be made shows up as the
            // FileNotFoundException of the stream constructor.
            parent.mkdirs();
        }
        // The append flag is the opposite of overwrite.
        return new FileOutputStream(file, !overwrite);
    }

    /**
     * A content URI through the app's FileProvider, which another app may read when granted; a
     * file URI when no context is known (openOutputStream gives it).
     */
    public Uri getUri() {
        if (context != null) {
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException for a file outside
                // its configured folders, and the method then falls through to the file URI.
                return FileProvider.getUriForFile(context, context.getString(ResourceIds.file_provider_authority), file);
            } catch (IllegalArgumentException e) {
                // the file lies outside the provider's folders
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Copies from to the place of to: a file, or a folder with everything in it. True when all
     * was copied.
     */
    public static boolean copy(DatabaseFile from, DatabaseFile to) {
        return copyTree(from.file, to.file);
    }

    private static boolean copyTree(File from, File to) {
        if (from.isDirectory()) {
            // A folder that already exists at to is reused, and the copied entries are merged into
            // it.
            if (!to.isDirectory() && !to.mkdirs()) {
                return false;
            }
            File[] children = from.listFiles();
            if (children == null) {
                return false;
            }
            boolean ok = true;
            for (File child : children) {
                // &= keeps copying the remaining children after a failure and reports false at the
                // end.
                ok &= copyTree(child, new File(to, child.getName()));
            }
            return ok;
        }
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // Copies in 64 KiB chunks; read returns -1 at the end of the file, which ends the
            // loop.
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        // Runs after try-with-resources has closed both streams, so no later write touches the
        // file; the setLastModified result does not change the return.
        to.setLastModified(from.lastModified());
        return true;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
