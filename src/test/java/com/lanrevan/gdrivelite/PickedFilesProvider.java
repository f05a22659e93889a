/*
 * Serves in-memory byte arrays as content so that picker and Downloads URIs can be handed to the
 * app under test. add and addDownload fill two static maps and return a URI whose last path
 * segment is the key; query, openFile and getType each look that segment up, with NAMES giving a
 * display name when the key is a document id. Because the maps are static, entries outlive any
 * single provider instance.
 */
package com.lanrevan.gdrivelite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: the document provider behind the system file picker, content://picker/<name>,
 * and the Downloads provider's documents.
 */
public class PickedFilesProvider extends ContentProvider {
    public static final String AUTHORITY = "picker";
    public static final String DOWNLOADS = "com.android.providers.downloads.documents";
    /**
     * Content keyed by file name for add or by document id for addDownload.
     */
    static final Map<String, byte[]> FILES = new HashMap<>();
    /**
     * Display names, filled only by addDownload; any other key serves as its own name.
     */
    static final Map<String, String> NAMES = new HashMap<>();

    public static Uri add(String name, byte[] content) {
        FILES.put(name, content);
        // Encoding keeps spaces and slashes within one segment, and getLastPathSegment decodes it
        // again: My notes.txt becomes My%20notes.txt in the URI and My notes.txt as the lookup
        // key.
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(name));
    }

    /** A document of the Downloads provider; recent versions give ids such as "msf:42". */
    public static Uri addDownload(String documentId, String name, byte[] content) {
        FILES.put(documentId, content);
        NAMES.put(documentId, name);
        return DocumentsContract.buildDocumentUri(DOWNLOADS, documentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // An unknown key yields an empty cursor rather than an error.
        if (FILES.containsKey(key))
            cursor.addRow(new Object[]{NAMES.getOrDefault(key, key), FILES.get(key).length});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        try {
            // Each open writes the bytes to a new temp file, since a ParcelFileDescriptor needs a
            // real file behind it.
            File file = File.createTempFile("picked", null);
            Files.write(file.toPath(), FILES.get(uri.getLastPathSegment()));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // IOException is rethrown as the only checked exception openFile declares.
            throw new java.io.FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = NAMES.getOrDefault(uri.getLastPathSegment(), uri.getLastPathSegment());
        // The text after the last dot is taken as the extension; with no dot, lastIndexOf gives
        // -1, so the whole name is looked up. For example report.pdf yields pdf and so
        // application/pdf.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
