/*
 * Inner HMAC algorithm names are mapped to integer ids, with UNKNOWN_ALGORITHM (value 0) for
 * anything else.
 */
package com.huawei.kmc.common;

/**
 * JNI算法类
 * 
 */
public enum InnerHmacAlgorithm {
    
    // JNI算法选择
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),
    HMAC_SHA256("HMAC_SHA256", 2052),
    HMAC_SM3("HMAC_SM3", 2055);

    private String hmacAlg;

    private int value;

    private InnerHmacAlgorithm(String hmacAlg, int value) {
        this.hmacAlg = hmacAlg;
        this.value = value;
    }

    /**
     * Only the two listed names resolve. "HMAC_SHA384" is accepted by HmacAlgorithm but gives
     * UNKNOWN_ALGORITHM here, and null throws NullPointerException.
     */
    public static InnerHmacAlgorithm searchByName(String name) {
        if (name.isEmpty()) {
            return UNKNOWN_ALGORITHM;
        }
        InnerHmacAlgorithm algTemp = null;
        try {
            algTemp = valueOf(name);
        } catch (IllegalArgumentException e) {
            algTemp = UNKNOWN_ALGORITHM;
        }
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    public String getHmacAlg() {
        return hmacAlg;
    }

    public int getValue() {
        return value;
    }

    /**
     * This returns the shared placeholder. getHmacAlg gives the name.
     */
    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }
}
