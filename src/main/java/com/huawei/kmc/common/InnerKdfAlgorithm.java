/*
 * Key derivation algorithm names are mapped to integer ids, with UNKNOWN_ALGORITHM (value 0) for
 * unmatched names.
 */
package com.huawei.kmc.common;

/** 
 * kdf 算法类
 *
 */
public enum InnerKdfAlgorithm {
    
    // JNI算法选择
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),
    PBKDF2_HMAC_SHA256("PBKDF2_HMAC_SHA256", 3076),
    PBKDF2_HMAC_SM3("PBKDF2_HMAC_SM3", 3079);

    private String kdfAlg;

    private int value;

    private InnerKdfAlgorithm(String kdfAlg, int value) {
        this.kdfAlg = kdfAlg;
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive. "PBKDF2_HMAC_SM3" resolves, while "pbkdf2_hmac_sm3"
     * and "" give UNKNOWN_ALGORITHM, and null throws NullPointerException.
     */
    public static InnerKdfAlgorithm searchByName(String name) {
        if (name.isEmpty()) {
            return UNKNOWN_ALGORITHM;
        }
        InnerKdfAlgorithm algTemp = null;
        try {
            algTemp = valueOf(name);
        } catch (IllegalArgumentException e) {
            algTemp = UNKNOWN_ALGORITHM;
        }
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    public String getKdfAlg() {
        return kdfAlg;
    }

    public int getValue() {
        return value;
    }

    /**
     * This returns the shared placeholder. getKdfAlg gives the name.
     */
    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }
    
    
}
