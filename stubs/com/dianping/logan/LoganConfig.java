// Stand-in for Logan (com.dianping.android.sdk:logan): not served by any registry and natively backed; the settings Logan.init takes.
package com.dianping.logan;

/**
 * Settings for Logan. path, cachePath, key and iv must be set; a day count, file size or free
 * space of 0 or less sets no limit.
 */
public class LoganConfig {

    final String path;
    final String cachePath;
    final long day;
    final long maxFileBytes;
    final long minSDCardBytes;
    final byte[] key;
    final byte[] iv;

    private LoganConfig(Builder b) {
        path = b.path;
        cachePath = b.cachePath;
        day = b.day;
        maxFileBytes = b.maxFile * 1024L * 1024L;
        minSDCardBytes = b.minSDCard;
        key = b.key;
        iv = b.iv;
    }

    public static class Builder {
        private String path;
        private String cachePath;
        private long day;
        private long maxFile;
        private long minSDCard;
        private byte[] key;
        private byte[] iv;

        /**
         * Day files older than this many days (today counting as one) are deleted.
         */
        public Builder setDay(long day) {
            this.day = day;
            return this;
        }

        /**
         * Largest size of one day file, in megabytes; records beyond it are dropped.
         */
        public Builder setMaxFile(long maxFile) {
            this.maxFile = maxFile;
            return this;
        }

        /**
         * Free space, in bytes, the log directory's volume must keep; below it records are dropped.
         */
        public Builder setMinSDCard(long minSDCard) {
            this.minSDCard = minSDCard;
            return this;
        }

        /**
         * Directory of the file records wait in until they are flushed.
         */
        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /**
         * Directory of the day files.
         */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            this.key = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            this.iv = iv;
            return this;
        }

        public LoganConfig build() {
            if (path == null || cachePath == null || key == null || iv == null) {
                throw new IllegalStateException("Logan needs path, cachePath, key and iv");
            }
            if (key.length != 16 || iv.length != 16) {
                throw new IllegalArgumentException("Logan key and iv must be 16 bytes");
            }
            return new LoganConfig(this);
        }
    }
}
