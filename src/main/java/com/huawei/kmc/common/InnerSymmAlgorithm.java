/*
 * Symmetric cipher names are mapped to integer ids, with UNKNOWN_ALGORITHM (value 0) for unmatched
 * names.
 */
package com.huawei.kmc.common;

/**
 * JNI算法类
 * 
 */
public enum InnerSymmAlgorithm {

    // JNI算法选择
    UNKNOWN_ALGORITHM("UNKNOWN_ALGORITHM", 0),
    AES128_CBC("AES128_CBC", 5),
    AES256_CBC("AES256_CBC", 7),
    AES128_GCM("AES128_GCM", 8),
    AES256_GCM("AES256_GCM", 9),
    SM4_CBC("SM4_CBC", 10),
    SM4_CTR("SM4_CTR", 11);

    private String innerSymmAlg;

    /**
     * The ids are not contiguous: 0, then 5, then 7 to 11. ordinal() therefore cannot stand in for
     * getValue(), for example AES256_CBC has ordinal 2 but value 7.
     */
    private int value;

    private InnerSymmAlgorithm(String innerSymmAlg, int value) {
        this.innerSymmAlg = innerSymmAlg;
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive. "SM4_CTR" resolves, while "SM4_GCM" and "" give
     * UNKNOWN_ALGORITHM, and null throws NullPointerException.
     */
    public static InnerSymmAlgorithm searchByName(String name) {
        if (name.isEmpty()) {
            return UNKNOWN_ALGORITHM;
        }
        InnerSymmAlgorithm algTemp = null;
        try {
            algTemp = valueOf(name);
        } catch (IllegalArgumentException e) {
            algTemp = UNKNOWN_ALGORITHM;
        }
        return algTemp != null ? algTemp : UNKNOWN_ALGORITHM;
    }

    public String getInnerSymmAlg() {
        return innerSymmAlg;
    }

    public int getValue() {
        return value;
    }

    /**
     * This returns the shared placeholder. getInnerSymmAlg gives the name.
     */
    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }
}
