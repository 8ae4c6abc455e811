package com.huawei.kmc.common;

/**
 * The trans utils for string param
 */
public class RegexUtils
{
    private RegexUtils()
    {
    }

    /**
     * match domain count
     * @param count param from file
     * @return true if domain count is successful,otherwise false 
     */
    public static boolean matchDomainCount(String count)
    {
        // Accepts 2 to 1023 inclusive. parseInt throws NumberFormatException on non-digit text
        // instead of returning false.
        int num = Integer.parseInt(count);
        return Constant.MIN_DOMAIN_COUNT <= num && num <= Constant.MAX_DOMAIN_COUNT;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }
}
