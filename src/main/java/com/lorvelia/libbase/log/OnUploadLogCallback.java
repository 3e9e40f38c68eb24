package com.lorvelia.libbase.log;

import java.io.File;

/**
 * 本地记录日志文件回调
 */
public interface OnUploadLogCallback {
    /**
     * 上传日志文件
     *
     * @param file 上传的日志文件, 如果 LogUtil.uploadLog 的 localDecryptLogFormatter 为true, 那么会生成一份明文日志文件副本进行上传
     * @return true 表示上传成功, 已经上传了的日志文件会被删除掉
     */
    boolean uploadLogFile(File file);
}
