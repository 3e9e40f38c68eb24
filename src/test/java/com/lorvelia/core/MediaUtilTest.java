/*
 * Saves a picture, a document and a download through MediaUtil and lists them back by kind. A
 * content provider registered under the media authority keeps one in-memory SQLite table, sets
 * each row's media type from its mime type and its volume from the URI, and filters queries by the
 * collection in the URI. It also serves a row's bytes from a cache file named by the row's id. The
 * picture is checked both on disk in the app's DCIM directory and through the provider's stream.
 */
package com.lorvelia.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.calvatia.physical.AppTest;
import com.lorvelia.core.media.ImageMedia;
import com.lorvelia.core.media.MediaData;
import com.lorvelia.core.media.MediaUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** core.media.MediaUtil: a picture, a document and a download are saved and listed back from the media store. */
public class MediaUtilTest extends AppTest {

    @Test
    public void savedFilesAreListedByTheirKind() throws Exception {
        // The provider must be registered before saving so the resolver's inserts and queries
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2};
        assertTrue(MediaUtil.savePictureToDCIM(new ByteArrayInputStream(photo), "跳绳.jpg"));
        assertTrue(MediaUtil.saveDocument(new ByteArrayInputStream(new byte[]{3}), "成绩.zip"));
        assertTrue(MediaUtil.saveDataToDownload(new ByteArrayInputStream(new byte[]{4}), "体育.apk"));

        // The picture is also written as a file under the app's own external DCIM directory.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "跳绳.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        List<ImageMedia> images = MediaUtil.getLocalImage();
        assertEquals(1, images.size());
        assertEquals("跳绳.jpg", images.get(0).name);
        assertEquals("image/jpeg", images.get(0).mime);
        // The listed URI is the images collection with the row's id appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.get(0).dbId), images.get(0).dataUri);
        // the shared row holds the picture's bytes, not only its name
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(images.get(0).dataUri)) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        List<MediaData> files = MediaUtil.getLocalFile();
        // The picture's row is not among the files: two rows, with the download listed before the
        // document.
        assertEquals(Arrays.asList("体育.apk", "成绩.zip"), Arrays.asList(files.get(0).name, files.get(1).name));
        assertEquals(2, files.size());
        assertEquals("application/zip", files.get(1).mime);
        // No audio or video was saved, and those collections filter on media types 2 and 3.
        assertTrue(MediaUtil.getLocalVideo().isEmpty());
        assertTrue(MediaUtil.getLocalAudio().isEmpty());
    }

    /**
     * Stands in for the system's media provider (part of the platform, which Robolectric lacks): one table of files,
     * inserted into and queried as MediaUtil does; the kind of a row follows its mime type.
     */
    public static class MediaProvider extends ContentProvider {
        /** The media types 0 to 3 (none, image, audio, video), by the first part of a mime type. */
        private static final List<String> KINDS = Arrays.asList("", "image", "audio", "video");
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT,"
                    + " _size INTEGER, width INTEGER, height INTEGER, volume_name TEXT, relative_path TEXT, media_type INTEGER,"
                    + " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, description TEXT, duration INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            // "image/jpeg" gives "image", index 1; "application/zip" gives "application", index
            // -1, which max turns into 0; a missing mime type maps to "" and also 0.
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, Math.max(0, KINDS.indexOf(mime == null ? "" : mime.split("/")[0])));
            row.put(MediaStore.MediaColumns.VOLUME_NAME, uri.getPathSegments().get(0));
            // The new row's id is appended to the insert URI; a failed insert returns -1, which
            // then ends the URI.
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // content://media/external/images/media lists the images; .../file and .../downloads every row
            int kind = KINDS.indexOf(uri.getPathSegments().get(1).replaceAll("s$", ""));
            // concatenateWhere ANDs the media type filter with the caller's selection, which may
            // be null.
            String where = kind > 0 ? DatabaseUtils.concatenateWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + kind, selection) : selection;
            return db.query("files", projection, where, args, null, null, sortOrder);
        }

        /** A row's bytes, in a file of the provider's own named by the row's id. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseId reads the row id from the URI's last segment; opening for reading before any
            // write throws FileNotFoundException, as no file exists yet.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // The provider reports no type, and delete and update report no rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
