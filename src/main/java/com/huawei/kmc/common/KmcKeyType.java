package com.huawei.kmc.common;

/**
 * KMC层的key用途 - 加解密 or 完整性
 */
public enum KmcKeyType
{
    INVALID(-1),

    /**
     * key的用途为加解密
     */
    ENCRYPT(1),

    /**
     * key的用途为完整性
     */
    INTEGRITY(2),

    /**
     * key的用途为加解密 + 完整性.
     */
    ENCRPT_INTEGRITY(3);

    KmcKeyType(int num)
    {
        type = num;
    }

    /**
     * Convert int type to KmcKeyType type
     * @param keyTypeNum Number type of key type
     * @return Enum type of key type
     */
    public static KmcKeyType fromInteger(int keyTypeNum)
    {
        // There is no code 0. It maps to INVALID, as does any value outside 1 to 3.
        switch (keyTypeNum)
        {
            case 1:
                return ENCRYPT;
            case 2:
                return INTEGRITY;
            case 3:
                return ENCRPT_INTEGRITY;
            default:
                return INVALID;
        }
    }

    /**
     * Prints the code, so ENCRPT_INTEGRITY shows as "3" rather than its name.
     */
    @Override
    public String toString()
    {
        return String.valueOf(type);
    }

    private final int type;
}
