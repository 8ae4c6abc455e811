/*
 * Test device for the hardware callback path. hwNewRootKey makes a 64-byte random pad, stores it
 * in rkHandle under a new handle and returns that handle. hwEncData and hwDecData XOR data with
 * the pad found by keyId, so decrypting under the same handle undoes encryption; nonceSalt is
 * ignored. The calls list records the calls FileTest checks in order, and failing makes hwDecData
 * throw.
 */
package com.huawei.kmc.crypt;

import com.huawei.kmc.common.IHardwareCallback;
import com.huawei.kmc.common.JNIRefObj;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * A device for the tests: it keeps a random pad per root key and XORs data with it, and records
 * the calls it gets.
 */
class FakeHardware extends IHardwareCallback {
    /**
     * Only init, new root key, encrypt, decrypt and uninit calls are recorded; the other overrides
     * return fixed values silently.
     */
    final List<String> calls = new ArrayList<>();

    boolean failing = false;

    @Override
    public int hwInitKeyMgr() {
        calls.add("hwInitKeyMgr");
        return 0;
    }

    @Override
    public JNIRefObj hwNewRootKey() {
        calls.add("hwNewRootKey");
        byte[] pad = new byte[64];
        new SecureRandom().nextBytes(pad);
        JNIRefObj ref = new JNIRefObj();
        // The handle is the map size plus 7; with an empty map the first pad gets 7 and the next
        // 8.
        ref.intVal = rkHandle.size() + 7;
        rkHandle.put(ref.intVal, pad);
        return ref;
    }

    @Override
    public byte[] hwEncData(int keyId, byte[] plainData, byte[] nonceSalt) {
        calls.add("hwEncData");
        return xor(keyId, plainData);
    }

    @Override
    public byte[] hwDecData(int keyId, byte[] cipherData, byte[] nonceSalt) throws Exception {
        calls.add("hwDecData");
        if (failing) {
            throw new Exception("device failure");
        }
        return xor(keyId, cipherData);
    }

    private byte[] xor(int keyId, byte[] data) {
        byte[] pad = rkHandle.get(keyId);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The pad repeats every 64 bytes, e.g. byte 70 is XORed with pad[6].
            out[i] = (byte) (data[i] ^ pad[i % pad.length]);
        }
        return out;
    }

    @Override
    public int hwRemoveKey(int keyId) {
        return 0;
    }

    @Override
    public int hwLoadRootKey(byte[] extraData) {
        return 0;
    }

    @Override
    public int hwUnLoadRootKey(int keyId) {
        return 0;
    }

    @Override
    public int hwUinitKeyMgr() {
        calls.add("hwUinitKeyMgr");
        return 0;
    }

    @Override
    public byte[] hwGetEncExtraData() {
        return new byte[0];
    }

    @Override
    public byte[] hwGetDecExtraData() {
        return new byte[0];
    }

    @Override
    public int hwGetPersistentDataLen() {
        return 0;
    }

    /**
     * XOR does not expand data, so the cipher length equals the plain length.
     */
    @Override
    public int hwGetCipherLen(int plainLen) {
        return plainLen;
    }
}
