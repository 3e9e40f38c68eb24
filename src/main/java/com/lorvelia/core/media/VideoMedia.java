/*
 * Video row from MediaStore, adding dimensions, album, artist and duration to MediaData.
 */
package com.lorvelia.core.media;

public class VideoMedia extends MediaData {
    /**
     * 视频宽
     */
    public int width;
    /**
     * 视频高
     */
    public int height;

    /**
     * 视频专辑
     */
    public String album;
    public String artist;
    /**
     * 视频时长
     */
    public long duration;

}
