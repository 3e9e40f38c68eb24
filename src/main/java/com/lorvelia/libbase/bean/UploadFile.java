/*
 * Carries one upload item as public mutable fields: a text content, a File and an upKey string.
 */
package com.lorvelia.libbase.bean;

import java.io.File;

public class UploadFile {
    public  String content;
    public  File file;
    public String upKey;

    public UploadFile() {
    }

    public UploadFile(String content, File file, String upKey) {
        this.file = file;
        this.content = content;
        this.upKey = upKey;
    }
}
