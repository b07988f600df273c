/*
 * Gives one way to read bytes from either a local file or a content URI. The factory that is used
 * decides which fields stay null, and open() picks its branch from whether file is set, so the
 * resolver and uri are used only by fromUri instances.
 */
package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file to read: a plain file, or a content: URI read through the content resolver. */
public class FileSource {

    private final File file;
    private final ContentResolver resolver;
    private final Uri uri;

    private FileSource(File file, ContentResolver resolver, Uri uri) {
        this.file = file;
        this.resolver = resolver;
        this.uri = uri;
    }

    public static FileSource fromFile(File file) {
        return new FileSource(file, null, null);
    }

    public static FileSource fromUri(Context context, Uri uri) {
        return new FileSource(null, context.getContentResolver(), uri);
    }

    /** Opens the file's bytes; the caller closes the stream. */
    public InputStream open() throws IOException {
        if (file != null) {
            return new FileInputStream(file);
        }
        // ContentResolver.openInputStream can return null; turning that into an IOException means
        // open() never returns null.
        final InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
