package com.huawei.kmc.crypt;

public final class SecString {

    /**
     * secret string, hold in char array
     */
    char[] secText = null;

    /**
     * construct with secret char array
     *
     * @param secText secret char
     */
    public SecString(char[] secText) {
        // The array is kept by reference, not copied, so later changes or wiping by the caller
        // show through here.
        this.secText = secText;
    }

    /**
     * construct with secret string
     *
     * @param secStr secret string
     */
    public SecString(String secStr) {
        // Null input leaves secText null, so getString returns null.
        if (secStr != null) {
            this.secText = secStr.toCharArray();
        }
    }

    /**
     * construct with another secret string, sharing its char array
     *
     * @param secStr secret string
     */
    public SecString(SecString secStr) {
        if (secStr != null) {
            this.secText = secStr.getChars();
        }
    }

    /**
     * return char array of secret string
     *
     * @return char array
     */
    public char[] getChars() {
        return this.secText;
    }

    /**
     * return secret string as String
     *
     * @return secret string, or null if not set
     */
    public String getString() {
        String retStr = null;

        if (this.secText != null) {
            // A String is immutable and cannot be wiped, so each call leaves another copy of the
            // secret in memory.
            retStr = new String(this.secText);
        }
        return retStr;
    }

    /**
     * convert to string without exposing the secret
     *
     * @return fixed placeholder text
     */
    @Override
    public String toString() {
        // Fixed text keeps the secret out of logs and string concatenation.
        return "**not support toString**";
    }
}
