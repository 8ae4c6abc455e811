package com.huawei.kmc.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for hardware key backends. Each instance keeps its own root key handles.
 */
public abstract class IHardwareCallback {
    /**
     * Null until a subclass assigns it.
     */
    protected byte[] authData = null;
    /**
     * Keyed by key id. HashMap is not thread-safe, so concurrent callers must synchronise.
     */
    protected Map<Integer, byte[]> rkHandle = new HashMap<>();

    //init key manager
    public abstract int hwInitKeyMgr();

    //gen root key
    public abstract JNIRefObj hwNewRootKey() throws Exception;

    //use rk enc data
    public abstract byte[] hwEncData(int keyId, byte[] plainData, byte[] nonceSalt) throws Exception;

    //use rk dec data
    public abstract byte[] hwDecData(int keyId, byte[] cipherData, byte[] nonceSalt) throws Exception;

    //remove rk in efuse
    public abstract int hwRemoveKey(int keyId) throws Exception;

    //load rk to efuse
    public abstract int hwLoadRootKey(byte[] extraData) throws Exception;

    //unload rk from efuse
    public abstract int hwUnLoadRootKey(int keyId) throws Exception;

    //uninit key manage
    public abstract int hwUinitKeyMgr();

    //get data info when encrypt data
    public abstract byte[] hwGetEncExtraData() throws Exception;

    //get data info when decrypt data
    public abstract byte[] hwGetDecExtraData() throws Exception;

    //get data info len
    public abstract int hwGetPersistentDataLen() throws Exception;

    //get max_volume cipher len
    public abstract int hwGetCipherLen(int plainLen) throws Exception;
}
