// Stand-in for Logan LoganConfig (not served here).
package com.dianping.logan;

/**
 * Stand-in for Logan's LoganConfig (com.dianping.logan, Meituan-Dianping's Logan), which no
 * registry here serves: the cache path, the log path and the key/IV the app sets through its
 * Builder. The stand-in writes plain text, so the key and IV are only kept.
 */
public class LoganConfig {
    String mCachePath;
    String mPathPath;
    byte[] mEncryptKey16;
    byte[] mEncryptIv16;

    LoganConfig() {
    }

    boolean isValid() {
        return mCachePath != null && !mCachePath.isEmpty() && mPathPath != null && !mPathPath.isEmpty()
                && mEncryptKey16 != null && mEncryptIv16 != null;
    }

    public static final class Builder {
        private String mCachePath;
        private String mPath;
        private byte[] mEncryptKey16;
        private byte[] mEncryptIv16;

        public Builder setCachePath(String cachePath) {
            mCachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] encryptKey16) {
            mEncryptKey16 = encryptKey16;
            return this;
        }

        public Builder setEncryptIV16(byte[] encryptIv16) {
            mEncryptIv16 = encryptIv16;
            return this;
        }

        public LoganConfig build() {
            LoganConfig config = new LoganConfig();
            config.mCachePath = mCachePath;
            config.mPathPath = mPath;
            config.mEncryptKey16 = mEncryptKey16;
            config.mEncryptIv16 = mEncryptIv16;
            return config;
        }
    }
}
