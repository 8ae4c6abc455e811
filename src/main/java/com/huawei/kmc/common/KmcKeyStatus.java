package com.huawei.kmc.common;

/**
 * KMC层的cmk key状态
 */
public enum KmcKeyStatus
{
    INVALID(-1),

    /**
     * Key的状态为非激活态.
     */
    INACTIVE(0),

    /**
     * Key的状态为激活态.
     */
    ACTIVE(1),

    /**
     * Key的状态为待激活态
     */
    TOBEACTIVE(2);

    /**
     * status holds the numeric code that toString returns.
     */
    KmcKeyStatus(int num)
    {
        status = num;
    }

    /**
     * Convert int type to KmcKeyStatus type
     * @param keyStatusNum Number type of key status
     * @return Enum type of key status
     */
    public static KmcKeyStatus fromInteger(int keyStatusNum)
    {
        // Any code outside 0 to 2, including -1, maps to INVALID.
        switch (keyStatusNum)
        {
            case 0:
                return INACTIVE;
            case 1:
                return ACTIVE;
            case 2:
                return TOBEACTIVE;
            default:
                return INVALID;
        }
    }

    /**
     * Prints the code, so ACTIVE shows as "1" rather than its name.
     */
    @Override
    public String toString()
    {
        return String.valueOf(status);
    }

    private final int status;
}
