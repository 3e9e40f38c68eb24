/*
 * Image row from MediaStore, adding pixel width and height to MediaData.
 */
package com.lorvelia.core.media;

public class ImageMedia extends MediaData {
    /**
     * 宽
     */
    public int width;
    /**
     * 高
     */
    public int height;


}
