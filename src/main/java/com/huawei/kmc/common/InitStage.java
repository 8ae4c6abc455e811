/*
 * Initialisation stages each carry a number that toString prints, so INIT_KMC_DONE prints "2".
 */
package com.huawei.kmc.common;

/**
 * 初始化阶段
 * 
 */
public enum InitStage {

    UNINIT(0),
    // JNI初始化
    JNI_LOADED(1),
    // 初始化KMC成功
    INIT_KMC_DONE(2),
    // 初始化KMC失败
    INIT_KMC_UNDONE(3);

    private int stage;

    private InitStage(int stage) {
        this.stage = stage;
    }

    public int getValue() {
        return stage;
    }

    @Override
    public String toString() {
        return String.valueOf(stage);
    }

}
