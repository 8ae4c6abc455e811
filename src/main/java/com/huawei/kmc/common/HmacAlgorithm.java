/*
 * HMAC algorithm names are mapped to the integer id held in each constant. UNKNOWN_ALGORITHM, with
 * value 0, stands for any name that does not match.
 */
package com.huawei.kmc.common;

/**
 * HMAC算法类
 * 
 */
public enum HmacAlgorithm {

    // HMAC 算法选择
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),
    HMAC_SHA256("HMAC_SHA256", 2052),
    HMAC_SHA384("HMAC_SHA384", 2053),
    HMAC_SHA512("HMAC_SHA512", 2054),
    HMAC_SM3("HMAC_SM3", 2055);

    private String hmac;

    private int value;

    private HmacAlgorithm(String hmac, int value) {
        this.hmac = hmac;
        this.value = value;
    }

    /**
     * The name must match a constant exactly, case included. "HMAC_SHA384" resolves, while
     * "hmac_sha384" and "" give UNKNOWN_ALGORITHM. A null name throws NullPointerException at
     * isEmpty.
     */
    public static HmacAlgorithm searchByName(String name) {
        if (name.isEmpty()) {
            return UNKNOWN_ALGORITHM;
        }
        HmacAlgorithm algTemp = null;
        try {
            algTemp = valueOf(name);
        } catch (IllegalArgumentException e) {
            algTemp = UNKNOWN_ALGORITHM;
        }
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    public String getSdpAlg() {
        return hmac;
    }

    public int getValue() {
        return value;
    }

    /**
     * Use getSdpAlg or name() for the algorithm text, since this returns only the shared
     * placeholder.
     */
    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }

}
