/*
 * Maps import modes to the integer codes that KmcImportCfg stores: replace is 1, append is 2.
 */
package com.huawei.kmc.entity;

/**
 * 导入模式
 */
public enum KmcImportMode {
    IMPORT_REPLACE(1),
    IMPORT_APPAND(2);

    private int value;

    KmcImportMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
