/*
 * Common fields for an item read from MediaStore: row id, display name, volume, MIME type, content
 * URI and size.
 */
package com.lorvelia.core.media;

import android.net.Uri;

public class MediaData {
    /**
     * 在数据库中的id
     */
    public long dbId;

    public String name;
    /**
     * 资源所属卷名
     */
    public String parentName;
    public String description;
    public String mime;
    public Uri dataUri;

    public long size;

    public MediaData() {
    }
}
