/*
 * Maps file-name extensions to MIME strings through a static table. The table is keyed by
 * lowercase extensions that keep their leading dot, and it is filled once when the class loads.
 * getFileMime works on an existing File and falls back to the octet-stream type for unknown
 * extensions. getMime works on a bare name and returns null for unknown extensions. The MIME_
 * constants and the small getter methods supply the values used by the table and by callers.
 */
package com.lorvelia.libbase.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取文件的类型utils，通过后缀名映射表获取。
 */
public class MimeUtil {

    /**
     * Keys keep the dot (.pdf) and are lowercase, so a lookup must lowercase the extension and
     * keep the dot. The map is mutable and shared by every caller.
     */
    private static Map<String, String> MIME_MAP = new HashMap<>();
    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final String MIME_AAC = "audio/aac"; //AAC音频文件
    public static final String MIME_AVI = "video/x-msvideo"; //AVI: 属于视频文件
    public static final String MIME_CSV = "text/csv"; //CSV, 逗号分隔的值文件, 属于文本文件
    public static final String MIME_DOC = "application/msword"; //Microsoft Word 属于可以被修改的文件
    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; //Word, 属于可以修改的文件
    public static final String MIME_GIF = "image/gif";//图片文件
    public static final String MIME_ICO = "image/x-icon";//图片文件
    public static final String MIME_JPEG = "image/jpeg"; //JPEG文件, jpeg ,jpg,两种一样
    public static final String MIME_JSON = "application/json"; //JSON格式
    public static final String MIME_MPEG = "video/mpeg"; //MPEG视频文件, 属于视频文件
    public static final String MIME_MPKG = "application/vnd.apple.installer+xml";//Apple Installer Packages
    public static final String MIME_OGA = "audio/ogg"; //音频/ogg
    public static final String MIME_OGV = "video/ogg"; //视频/ogg

    public static final String MIME_OGX = "application/ogg"; //OGG文件,应用程序/ogg
    public static final String MIME_PDF = "application/pdf"; //pdf文件,
    public static final String MIME_PNG = "image/png"; //图片/png文件,
    public static final String MIME_PPT = "application/vnd.ms-powerpoint"; //ppts
    public static final String MIME_RAR = "application/x-rar-compressed"; //rar
    public static final String MIME_SWF = "application/x-shockwave-flash"; //swf文件
    public static final String MIME_WAV = "audio/x-wav"; //音频/wav
    public static final String MIME_WEBP = "image/webp"; //图片/webp
    public static final String MIME_XLS = "application/vnd.ms-excel"; //xls,
    public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; //xlsx
    public static final String MIME_XLTX = "application/vnd.openxmlformats-officedocument.spreadsheetml.template"; //xltx
    public static final String MIME_ZIP = "application/zip";//zip文件, //压缩文件/zip
    public static final String MIME_3GP = "video/3gpp"; //视频文件/3gp
    public static final String MIME_7Z = "application/x-7z-compressed"; //7z文件
    public static final String MIME_XML = "text/xml"; //xml文件

    /**
     * Same string as MIME_JPEG; .jpg and .jpeg both map to image/jpeg.
     */
    public static final String MIME_JPG = "image/jpeg";
    static {
        // Runs once at class load. Some entries use literals equal to the constants, and .dot
        // shares the .doc type.
        MIME_MAP.put(".apk", MIME_APK);
        MIME_MAP.put(".aac", "audio/aac");
        MIME_MAP.put(".avi", "video/x-msvideo");
        MIME_MAP.put(".csv", "text/csv");
        MIME_MAP.put(".doc", "application/msword");
        MIME_MAP.put(".dot", MIME_DOC);
        MIME_MAP.put(".docx", MIME_DOCX);
        MIME_MAP.put(".gif", MIME_GIF);
        MIME_MAP.put(".ico", MIME_ICO);
        MIME_MAP.put(".jpeg", "image/jpeg");
        MIME_MAP.put(".jpg", MIME_JPEG);
        MIME_MAP.put(".mpeg", MIME_MPEG);
        MIME_MAP.put(".mpkg", MIME_MPKG);
        MIME_MAP.put(".oga", MIME_OGA);
        MIME_MAP.put(".ogv", MIME_OGV);
        MIME_MAP.put(".ogx", MIME_OGX);
        MIME_MAP.put(".pdf", MIME_PDF);
        MIME_MAP.put(".png", MIME_PNG);
        MIME_MAP.put(".ppt", MIME_PPT);
        MIME_MAP.put(".rar", MIME_RAR);
        MIME_MAP.put(".swf", MIME_SWF);
        MIME_MAP.put(".wav", MIME_WAV);
        MIME_MAP.put(".webp", MIME_WEBP);
        MIME_MAP.put(".xls", MIME_XLS);
        MIME_MAP.put(".xlsx", MIME_XLSX);
        MIME_MAP.put(".xltx", MIME_XLTX);
        MIME_MAP.put(".zip", MIME_ZIP);
        MIME_MAP.put(".3gp", MIME_3GP);
        MIME_MAP.put(".7z", MIME_7Z);
        MIME_MAP.put(".json", MIME_JSON);
        MIME_MAP.put(".xml", MIME_XML);
        // Calling getStringMime here works because it returns a literal and reads no static state,
        // so .log maps to text/plain.
        MIME_MAP.put(".log", getStringMime());
    }

    /**
     * 获取文件Mime类型
     */
    @Nullable
    public static String getFileMime(File file) {
        // file must be non-null. A missing file or a directory gives null, and so does a name with
        // no dot.
        if (!file.exists() || file.isDirectory()) return null;
        String fileName = file.getName().toLowerCase();
        String fileExtension;
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) return null;
        else fileExtension = fileName.substring(dotIndex);

        // Example: Report.PDF becomes report.pdf, with extension .pdf, giving application/pdf.
        // notes.md is not in the table, so it gets the octet-stream type. A hidden name such as
        // .log has its dot at index 0 and still maps to text/plain.
        if (MIME_MAP.containsKey(fileExtension)) return MIME_MAP.get(fileExtension);
        else return getUnknownMime(); //其他的都当成二进制文件吧。
    }

    /**
     * 获取文件Mime类型
     */
    public static String getMime(String fullName) {
        // Unlike getFileMime, no file is checked, and unknown extensions return null rather than
        // the octet-stream type.
        if (TextUtils.isEmpty(fullName)) return null;
        int dotIndex = fullName.lastIndexOf(".");

        if (dotIndex < 0) return null;
        String fileExtension = fullName.substring(dotIndex);
        // The extension is trimmed and lowercased before the lookup, so photo.JPG gives .jpg and
        // image/jpeg. The dot search runs on the untrimmed name, so a name ending in a dot yields
        // . and returns null.
        return MIME_MAP.get(fileExtension.trim().toLowerCase());
    }

    public static String getJsonMime() {
        return MIME_JSON;
    }

    public static String getStringMime() {
        return "text/plain";
    }

    public static String getUnknownMime() {
        return "application/octet-stream";
    }

}
