/*
 * A mutable holder pairs an int with a byte array. Both fields are public and can also be read
 * through getters.
 */
package com.huawei.kmc.common;

/**
 * 原生类
 * 
 */
public class JNIRefObj {

    // key id
    public int intVal = 0;
    // key
    public byte[] byteArr = null;

    public int getIntVal() {
        return intVal;
    }

    public byte[] getByteArray() {
        return byteArr;
    }
}
