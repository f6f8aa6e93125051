package com.solroren.sw.corelib.secure;

import androidx.annotation.Nullable;

/**
 * Password policy of a database (preference 460, settings column databases.securePassword).
 * The lengths follow the login screen's rules: simple = 8 digits, strong and custom = 12 characters.
 */
public enum SecureLevelPassword {
    PASSWORD_OFF(0, Integer.MAX_VALUE),
    PASSWORD_SIMPLE(1, 8),
    PASSWORD_STRONG(2, 12),
    PASSWORD_CUSTOM(3, 12);

    private final int mLevel;
    private final int mMaxPasswordLength;

    SecureLevelPassword(int level, int maxPasswordLength) {
        mLevel = level;
        mMaxPasswordLength = maxPasswordLength;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getMaxPasswordLength() {
        return mMaxPasswordLength;
    }

    /** Null for an unknown level. */
    @Nullable
    public static SecureLevelPassword getPasswordTypeBySecureLevel(int level) {
        for (SecureLevelPassword value : values())
            if (value.mLevel == level)
                return value;
        return null;
    }
}
