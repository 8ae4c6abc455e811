package com.huawei.kmc.common;

/**
 * The enum of algorithm, value is 4 byte int
 */
public enum SdpAlgorithm
{
    /**
     * Unknown algorithm
     */
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),

    /**
     * AES-128 in CBC mode.
     */
    AES128_CBC("AES128_CBC", 5),

    /**
     * AES-256 in CBC mode.
     */
    AES256_CBC("AES256_CBC", 7),

    /**
     * AES-128 in GCM mode.
     */
    AES128_GCM("AES128_GCM", 8),

    /**
     * AES-256 in GCM mode.
     */
    AES256_GCM("AES256_GCM", 9),

    /**
     * SM4 in CBC mode.
     */
    SM4_CBC("SM4_CBC", 10),

    /**
     * SM4 IN CTR mode.
     */
    SM4_CTR("SM4_CTR", 11);

    /**
     * Codes are not contiguous, with 1 to 4 and 6 unused, so value cannot serve as an ordinal.
     */
    private SdpAlgorithm(String sdpAlg, int value)
    {
        this.sdpAlg = sdpAlg;
        this.value = value;
    }

    /**
     * according name matching algorithm
     * @param name name of algorithm
     * @return algorithm 
     */
    public static SdpAlgorithm searchByName(String name)
    {
        // An empty name returns UNKNOWN_ALGORITHM without calling valueOf.
        if(name.isEmpty()){
            return UNKNOWN_ALGORITHM;
        }
        SdpAlgorithm algTemp = null;
        try
        {
            // This is an exact, case-sensitive match on the constant name, so "aes256_gcm" becomes
            // UNKNOWN_ALGORITHM.
            algTemp = SdpAlgorithm.valueOf(name);
        }
        catch (IllegalArgumentException e)
        {
            algTemp = UNKNOWN_ALGORITHM;
        }
        
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    /**
     * 获取算法类型(string类型)
     * @return algorithm of string
     */
    public String getSdpAlg()
    {
        return sdpAlg;
    }

    /**
     * 获取算法类型(int类型)
     * @return algorithm of int
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Lookup uses valueOf, so this placeholder does not affect searchByName.
     */
    @Override
    public String toString()
    {
        return "**not support toString**";
    }

    private String sdpAlg;

    private int value;
}
