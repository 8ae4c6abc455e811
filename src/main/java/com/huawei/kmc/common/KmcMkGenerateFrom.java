package com.huawei.kmc.common;

/**
 * MK生成方式.
 */
public enum KmcMkGenerateFrom
{
    /**
     * Invalid mk生成方式.
     */
    INVALID(-1),

    /**
     * mk生成方式为内部生成
     */
    INNER(0),

    /**
     * mk生成方式为外部导入.
     */
    IMPORT(1);

    /**
     * toString is not overridden here, so it prints the constant name, not the code.
     */
    KmcMkGenerateFrom(int num)
    {
        from = num;
    }

    /**
     * Convert int type to KmcMkGenerateFrom type
     * @param typeNum Number type of mk generate from
     * @return Enum type of mk generate from
     */
    public static KmcMkGenerateFrom fromInteger(int typeNum)
    {
        // Only 0 and 1 are recognised, and every other code, -1 included, yields INVALID.
        switch (typeNum)
        {
            case 0:
                return INNER;
            case 1:
                return IMPORT;
            default:
                return INVALID;
        }
    }

    private final int from;
}
