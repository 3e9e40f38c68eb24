/*
 * Reads shared images, videos, audio and non-media files from MediaStore into MediaData objects,
 * saves streams into the public DCIM, Documents or Download collections, and loads thumbnails.
 * Each query method runs a fixed projection over an external collection sorted by display name. It
 * reads each row's columns by name and builds the item's content URI from the row id.
 * savePictureToDCIM, saveDocument and saveDataToDownload each write the stream into the app's own
 * external files directory first. They then insert a MediaStore row, placed differently by SDK
 * level, and copy that file's bytes into it. Every resolver call uses the application context
 * obtained through Utils.getApp().
 */
package com.lorvelia.core.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.util.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 对外共享文件的存储与获取
 */
public class MediaUtil {
    private static final String TAG = "MediaUtil";

    /**
     * Columns are read back by array index, and index 6 (VOLUME_NAME from Q, _ID placeholder before) is reused by the other
     * projections, so only append new columns at the end.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? MediaStore.Images.Media.VOLUME_NAME : MediaStore.Images.Media._ID,
    };

    /**
     * getLocalVideo reads indexes 0 to 9 in this order. The last entry reuses IMAGE_PROJECTION[6],
     * so it is VOLUME_NAME on Q and later and a second _ID column before Q.
     */
    private static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            IMAGE_PROJECTION[6]
    };

    /**
     * getLocalAudio reads indexes 0 to 8; ALBUM_ID and ARTIST_ID are read as ints and widened into
     * the long fields of AudioMedia.
     */
    private static final String[] AUDIO_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            IMAGE_PROJECTION[6]
    };

    /**
     * getLocalFile reads only indexes 0 to 3; the volume column is queried but not read there, so
     * parentName stays null for files.
     */
    private static final String[] DOCUMENT_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            IMAGE_PROJECTION[6]
    };

    /**
     * 获取设备中的图片资源
     */
    public static List<ImageMedia> getLocalImage() {
        ContentResolver contentResolver = loadContentResolver();
        // There is no selection, so every image in the external collection is returned, sorted by
        // IMAGE_PROJECTION[1], the display name.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null,
                IMAGE_PROJECTION[1]
        );
        List<ImageMedia> videoMediaList = new ArrayList<ImageMedia>();
        // A null cursor or one with no rows yields a fresh empty list. The cursor is closed on
        // both the filled and the empty path.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from
                // the result. The row id is read as an int and widened into dbId.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));
                // Gives the volume name on Q and later; before Q the projection has no VOLUME_NAME
                // column, so parentName is null.
                String parentPath = readVolumeName(cursor);
                ImageMedia imageData = new ImageMedia();
                imageData.dbId = id;
                imageData.name = name;
                imageData.dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                imageData.mime = mime;
                imageData.size = size;
                imageData.width = width;
                imageData.height = height;
                imageData.parentName = parentPath;
                videoMediaList.add(imageData);
            }
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return new ArrayList<>();
        }
        return videoMediaList;
    }

    public static List<VideoMedia> getLocalVideo() {
        ContentResolver contentResolver = loadContentResolver();
        // Same flow as getLocalImage, using the video collection and VIDEO_PROJECTION, also sorted
        // by display name.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null,
                //name排序
                VIDEO_PROJECTION[1]
        );
        List<VideoMedia> videoMediaList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));
                String description = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[5]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[6]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[7]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[8]));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[9]));
                String parentPath = readVolumeName(cursor);
                VideoMedia videoData = new VideoMedia();
                videoData.dbId = id;
                videoData.name = name;
                videoData.dataUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                videoData.mime = mime;
                videoData.description = description;
                videoData.album = album;
                videoData.artist = artist;
                videoData.width = width;
                videoData.height = height;
                videoData.size = size;
                videoData.duration = duration;
                videoData.parentName = parentPath;
                videoMediaList.add(videoData);
            }
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return new ArrayList<>();
        }
        return videoMediaList;
    }

    public static List<AudioMedia> getLocalAudio() {
        ContentResolver contentResolver = loadContentResolver();
        // Same flow as getLocalImage, using the audio collection and AUDIO_PROJECTION, sorted by
        // display name.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null,
                //name排序
                AUDIO_PROJECTION[1]
        );
        List<AudioMedia> audioMedia = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[1]));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[2]));
                int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[3]));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[4]));
                int artistId = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[5]));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[6]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[7]));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[8]));
                String parentPath = readVolumeName(cursor);

                AudioMedia videoData = new AudioMedia();
                videoData.dbId = id;
                videoData.name = name;
                videoData.dataUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                videoData.mime = mime;
                // The audio projection has no description column, so an empty string is stored
                // instead of leaving null.
                videoData.description = "";
                videoData.album = album;
                videoData.artist = artist;
                videoData.size = size;
                videoData.duration = duration;
                videoData.albumId = albumId;
                videoData.artistId = artistId;
                videoData.parentName = parentPath;
                audioMedia.add(videoData);
            }
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return new ArrayList<AudioMedia>();
        }
        return audioMedia;
    }

    public static List<MediaData> getLocalFile() {
        ContentResolver contentResolver = loadContentResolver();
        // The MEDIA_TYPE = MEDIA_TYPE_NONE selection keeps only rows that MediaStore has not
        // classed as image, audio, video or another media type, such as documents. The constant is
        // concatenated into the clause rather than bound as an argument.
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), DOCUMENT_PROJECTION,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, null,
                //name排序
                DOCUMENT_PROJECTION[1]
        );
        List<MediaData> audioMedia = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(DOCUMENT_PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(DOCUMENT_PROJECTION[1]));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(DOCUMENT_PROJECTION[2]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(DOCUMENT_PROJECTION[3]));

                MediaData videoData = new MediaData();
                videoData.dbId = id;
                videoData.name = name;
                videoData.dataUri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(String.valueOf(id)).build();
                // When MediaStore holds no MIME type for the row, one is derived from the file
                // name through MimeUtil.
                if (TextUtils.isEmpty(mime))
                    videoData.mime = MimeUtil.getMime(name);
                else
                    videoData.mime = mime;
                videoData.description = "";
                videoData.size = size;
                audioMedia.add(videoData);
            }
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return new ArrayList<>();
        }
        return audioMedia;
    }

    /**
     * Copies the stream into app-specific DCIM under fileName, then inserts a MediaStore image
     * row and writes the bytes into it. Returns false if the copy fails, insert returns null or
     * the row cannot be written; a failed insert leaves the copied file in place.
     */
    public static boolean savePictureToDCIM(InputStream inputStream, String fileName) {
        File file = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        FileUtils.createOrExistsDir(file);
        // The copy into the app directory must succeed before anything is inserted, so a failed
        // copy leaves MediaStore untouched.
        boolean finish = MediaUtil.saveDataToCommonDir(inputStream, file,
                fileName);
        if (!finish)
            return false;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeUtil.getMime(fileName));
        // From Q, RELATIVE_PATH puts the row under the public DCIM folder and MediaStore chooses
        // the file path. Before Q, the absolute path is given in DATA, for example the public DCIM
        // directory plus the file name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            //如果是Android10将文件保存到该文件夹
            //该文件夹为多媒体文件夹，意味着利用MediaStore可以做到向其写入文件
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            //否则为老版本，向外部存储设置文件路径
            values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName).getPath());
        }
        Uri insert = loadContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // copyFileToUri runs only when insert returned a URI; it reads the copied file back and
        // writes its bytes into the new row.
        return insert != null && copyFileToUri(new File(file, fileName), insert);
    }

    /**
     * Same two-step save as savePictureToDCIM, using the Documents directories and the generic
     * Files collection. A failed insert or write leaves the copied file in the app directory.
     */
    public static boolean saveDocument(InputStream inputStream, String fileName) {
        File file = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        FileUtils.createOrExistsDir(file);
        boolean finish = MediaUtil.saveDataToCommonDir(inputStream, file,
                fileName);
        if (!finish)
            return false;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeUtil.getMime(fileName));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            //如果是Android10将文件保存到该文件夹
            //该文件夹为多媒体文件夹，意味着利用MediaStore可以做到向其写入文件
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
        } else {
            //否则为老版本，向外部存储设置文件路径
            values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName).getPath());
        }
        // The row goes into the external Files collection; on Q and later, RELATIVE_PATH places it
        // under Documents.
        Uri insert = loadContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return insert != null && copyFileToUri(new File(file, fileName), insert);
    }

    /**
     * Same two-step save as savePictureToDCIM, using the Download directories.
     */
    public static boolean saveDataToDownload(InputStream inputStream, String fileName) {
        File file = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        FileUtils.createOrExistsDir(file);
        boolean finish = MediaUtil.saveDataToCommonDir(inputStream, file,
                fileName);
        if (!finish)
            return false;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeUtil.getMime(fileName));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            //如果是Android10将文件保存到该文件夹
            //该文件夹为多媒体文件夹，意味着利用MediaStore可以做到向其写入文件
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        } else {
            //否则为老版本，向外部存储设置文件路径
            values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath());
        }
        Uri insert = loadContentResolver().insert(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                ? getContentUri("external") : MediaStore.Files.getContentUri("external"), values);
        return insert != null && copyFileToUri(new File(file, fileName), insert);
    }

    /**
     * 保存数据到指定目录
     *
     * @param inputStream inputStream
     * @param inFile      指定目录，为空时使用应用外部存储的下载目录
     * @param fileName    文件名
     * @return 是否写入成功
     */
    public static boolean saveDataToCommonDir(InputStream inputStream, File inFile, String fileName) {
        // A null stream or an empty name throws NullPointerException before any file is touched.
        if (inputStream == null) {
            throw new NullPointerException("数据输入流为空");
        }
        if (TextUtils.isEmpty(fileName))
            throw new NullPointerException("保存文件的名字不能为空");
        // The target is the directory plus fileName. It is written with append set to false, so an
        // existing file of that name is overwritten, and the boolean from FileIOUtils is returned.
        File file;
        if (inFile == null)
            file = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        else
            file = inFile;
        //开始写入数据

        return FileIOUtils.writeFileFromIS(new File(file, fileName), inputStream, false);
    }

    /**
     * 加载设备中的视频缩略图
     *
     * @param id       视频id
     * @param dstSize  要获取的缩略图大小
     * @return 缩略图
     * @throws IOException 加载缩略图失败
     */
    public static Bitmap getThumbBitmapForVideo(long id, Size dstSize) throws IOException {
        // From Q, the thumbnail comes from ContentResolver.loadThumbnail sized toward dstSize.
        // Earlier levels use the legacy Thumbnails API with MICRO_KIND, where dstSize is not used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
            return getThumbBitmapForAndroidQ(videoUri, dstSize);
        }
        ContentResolver resolver = loadContentResolver();
        return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
    }

    public static Bitmap getThumbBitmapForMusic(long id, Size size) throws IOException {
        // On Q and later the audio item's own thumbnail is loaded. Earlier levels look up the
        // track's album id and load that album's art instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
            return getThumbBitmapForAndroidQ(audioUri, size);
        }
        // Stays -1 when no row matches the id, which gives an album art URI ending in /-1.
        long albumId = -1;
        Cursor cursor = loadContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media.ALBUM_ID
                },
                MediaStore.Audio.Media._ID + "=?", new String[]{
                        String.valueOf(id)
                }, null
        );
        if (cursor.moveToFirst()) {
            albumId = cursor.getInt(0);
        }
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        cursor.close();
        // getBitmap decodes the full album art image; size plays no part on this path.
        return MediaStore.Images.Media.getBitmap(loadContentResolver(), albumArtUri);
    }

    /**
     * 需要Android Q的时候使用
     */
    private static Bitmap getThumbBitmapForAndroidQ(Uri uri, Size dstSize) throws IOException {
        // A null uri returns null instead of throwing. The null CancellationSignal means the load
        // cannot be cancelled once started.
        if (uri == null)
            return null;
        return loadContentResolver().loadThumbnail(uri, dstSize, null);
    }

    /**
     * Every MediaStore call in this class goes through the application context's resolver, so no
     * Activity is required.
     */
    private static ContentResolver loadContentResolver() {
        return Utils.getApp().getContentResolver();
    }

    /**
     * Looks the column up by name, not by index, so it returns null when the projection lacks
     * VOLUME_NAME, as before Q, where index 6 holds a duplicate _ID.
     */
    private static String readVolumeName(Cursor cursor) {
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * Reads the whole source file into memory, then writes it in one call to the stream opened for
     * the MediaStore row. A failed read, a null stream or an IOException returns false, and
     * try-with-resources closes the stream on every path.
     */
    private static boolean copyFileToUri(File src, Uri uri) {
        byte[] data = FileIOUtils.readFile2BytesByStream(src);
        if (data == null)
            return false;
        try (OutputStream out = loadContentResolver().openOutputStream(uri)) {
            if (out == null)
                return false;
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Uri getContentUri(String volumeName) {
        return Uri.parse("content://media").buildUpon()
                .appendPath(volumeName)
                .appendPath("downloads")
                .build();
    }

    /**
     * Blocks instantiation, even through reflection; the class exposes only static methods.
     */
    private MediaUtil() throws IllegalAccessException {
        throw new IllegalAccessException("违规操作");
    }
}
