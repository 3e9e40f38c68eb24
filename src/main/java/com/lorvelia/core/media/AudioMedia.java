/*
 * Audio row read from MediaStore, adding album and artist names and ids, size and duration.
 */
package com.lorvelia.core.media;

public class AudioMedia extends MediaData {
    public long albumId;
    public long artistId;
    /**
     * 音频专辑名
     */
    public String album;
    /**
     * 艺术家
     */
    public String artist;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 时长
     */
    public long duration;


}
