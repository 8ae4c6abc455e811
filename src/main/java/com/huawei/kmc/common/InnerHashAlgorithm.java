/*
 * Hash algorithm names are mapped to integer ids. UNKNOWN_ALGORITHM, with value 0, covers names
 * that do not match.
 */
package com.huawei.kmc.common;

/**
 * jni算法类
 * 
 */
public enum InnerHashAlgorithm {

    // JNI算法选择
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),
    HASH_SHA256("HASH_SHA256", 1028),
    HASH_SM3("HASH_SM3", 1031);

    private String hashAlg;

    private int value;

    private InnerHashAlgorithm(String hashAlg, int value) {
        this.hashAlg = hashAlg;
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive. "HASH_SM3" resolves, while "HASH_SHA1" and "" give
     * UNKNOWN_ALGORITHM, and a null name throws NullPointerException.
     */
    public static InnerHashAlgorithm searchByName(String name) {
        if (name.isEmpty()) {
            return UNKNOWN_ALGORITHM;
        }
        InnerHashAlgorithm algTemp = null;
        try {
            algTemp = valueOf(name);
        } catch (IllegalArgumentException e) {
            algTemp = UNKNOWN_ALGORITHM;
        }
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public int getValue() {
        return value;
    }

    /**
     * This returns the shared placeholder. getHashAlg gives the name.
     */
    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }

}
