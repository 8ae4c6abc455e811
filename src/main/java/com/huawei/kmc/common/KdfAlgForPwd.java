package com.huawei.kmc.common;

/**
 * KDF算法
 */
public enum KdfAlgForPwd
{
    /**
     * Unknown Kdf algorithm
     */
    PWD_UNKNOWN_ALGORITHM("PWD_UNKNOWN_ALGORITHM", 0),

    /**
     * PBKDF2 based on digest sha256
     */
    PWD_PBKDF2_HMAC_SHA256("PWD_PBKDF2_HMAC_SHA256", 3076),

    /**
     * PBKDF2 based on digest sha384
     */
    PWD_PBKDF2_HMAC_SHA384("PWD_PBKDF2_HMAC_SHA384", 3077),

    /**
     * PWD PBKDF2 based on digest sha512
     */
    PWD_PBKDF2_HMAC_SHA512("PWD_PBKDF2_HMAC_SHA512", 3078),

    /**
     * PWD PBKDF2 based on digest sm3
     */
    PWD_PBKDF2_HMAC_SM3("PWD_PBKDF2_HMAC_SM3", 3079);

    /**
     * Each constant pairs a name string with an int code. UNKNOWN uses 0, and the PBKDF2 codes run
     * from 3076 to 3079.
     */
    private KdfAlgForPwd(final String pwdKdfAlg, final int pwdValue)
    {
        this.kdfAlg = pwdKdfAlg;
        this.value = pwdValue;
    }

    /**
     * according name matching Kdf algorithm
     * @param name name of Kdf algorithm
     * @return Kdf algorithm 
     */
    public static KdfAlgForPwd searchByName(String name)
    {
        // Null or empty names map to PWD_UNKNOWN_ALGORITHM, so callers never receive null.
        if(name == null || name.isEmpty()){
            return PWD_UNKNOWN_ALGORITHM;
        }
        KdfAlgForPwd algTemp = null;
        try
        {
            // valueOf matches the exact, case-sensitive constant name, so "pwd_pbkdf2_hmac_sha256"
            // falls through to unknown.
            algTemp = KdfAlgForPwd.valueOf(name);
        }
        catch (IllegalArgumentException e)
        {
            algTemp = KdfAlgForPwd.PWD_UNKNOWN_ALGORITHM;
        }

        return algTemp;
    }

    /**
     * 获取算法类型(string类型)
     * @return algorithm of Kdf(string)
     */
    public String getStringValue()
    {
        return kdfAlg;
    }

    /**
     * 获取算法类型(int类型)
     * @return algorithm of Kdf(int)
     */
    public int getValue()
    {
        return value;
    }
    
    /**
     * Lookup goes through valueOf and name(), so this placeholder does not affect searchByName.
     */
    @Override
    public String toString()
    {
        return "**not support toString**";
    }

    private String kdfAlg;

    private int value;
}
