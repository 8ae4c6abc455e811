/*
 * Each test gets a CryptoAPIEx freshly initialized on its own temporary keystore files, finalized
 * afterwards. The tests cover random key lengths and limits, registering keys as Base64 text or
 * raw bytes, reading keys by id, HMAC over a key rotation, password protection with two KDFs, and
 * removing a key. Every refused call is checked to throw AppException.
 */
package com.huawei.kmc.crypt;

import static com.huawei.kmc.crypt.TestSupport.PLAIN;
import static com.huawei.kmc.crypt.TestSupport.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.KdfAlgForPwd;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

/**
 * Keys, HMAC and passwords, through a CryptoAPIEx instance.
 */
class KeyTest {
    @TempDir
    Path dir;

    private final CryptoAPIEx api = new CryptoAPIEx();

    @BeforeEach
    void initialize() throws AppException {
        api.initialize(props(dir));
    }

    @AfterEach
    void finalizeApi() throws AppException {
        api.finalized();
    }

    @Test
    void randomKeysHaveTheAskedLength() throws AppException {
        // The argument is the decoded length: 24 asks for 24 raw bytes; with no argument the key
        // is 32 bytes; 0 and 513 are refused.
        assertEquals(24, Base64.getDecoder().decode(api.genSecBase64Key(24)).length);
        assertEquals(32, api.genSecByteKey().length);
        assertFalse(Arrays.equals(api.genSecByteKey(), api.genSecByteKey()));
        assertThrows(AppException.class, () -> api.genSecByteKey(0));
        assertThrows(AppException.class, () -> api.genSecBase64Key(513));
    }

    @Test
    void registeredKeysBecomeActiveAndAreRefusedWhenInvalid() throws AppException {
        byte[] encoded = api.genSecBase64Key(32);
        String key = new String(encoded, StandardCharsets.UTF_8);
        // Registering id 5 in domain 1 makes it the active key and the max id, and it then
        // encrypts.
        api.registerKey(1, 5, encoded);
        assertEquals(key, api.getEncodeKeyByID(1, 5));
        assertArrayEquals(Base64.getDecoder().decode(key), api.getActiveKey(1));
        assertEquals(5, api.getMaxMkID(1));
        assertArrayEquals(PLAIN, api.decrypt(1, api.encrypt(1, PLAIN)));

        byte[] raw = api.genSecByteKey(16);
        // Domain 2 has no MK at init; activation gives it id 1, so the registered raw key takes id
        // 2 and becomes active.
        api.activeNewKey(2);
        api.registerByteKey(2, raw);
        assertArrayEquals(raw, api.getKeyByID(2, 2));
        assertArrayEquals(raw, api.getActiveKey(2));

        // A used id, text that is not Base64, reuse of the same encoded key in domain 0, and raw
        // keys of 0 or 513 bytes are all refused; the failures leave domain 1's max id at 5.
        assertThrows(AppException.class, () -> api.registerKey(1, 5, api.genSecBase64Key(32)));
        assertThrows(AppException.class, () -> api.registerKey(1, 6, "not base64!".getBytes(StandardCharsets.UTF_8)));
        assertThrows(AppException.class, () -> api.registerKey(0, 7, encoded));
        assertThrows(AppException.class, () -> api.registerByteKey(3, new byte[0]));
        assertThrows(AppException.class, () -> api.registerByteKey(3, new byte[513]));
        assertEquals(5, api.getMaxMkID(1));
    }

    @Test
    void keysAreReadByIdAndAMissingIdIsRefused() throws AppException {
        // Domain 0 has a 32-byte key id 1 after init, and getActiveEncodeKey returns it in Base64.
        byte[] key = api.getKeyByID(0, 1);
        assertEquals(32, key.length);
        assertEquals(Base64.getEncoder().encodeToString(key), api.getActiveEncodeKey(0));
        assertThrows(AppException.class, () -> api.getKeyByID(0, 9));
        // Key id 9 does not exist, and domain 3 has no active key after init.
        assertThrows(AppException.class, () -> api.getActiveKey(3));
    }

    @Test
    void hmacVerifiesTheSameTextOnly() throws AppException {
        byte[] other = "other text".getBytes(StandardCharsets.UTF_8);
        byte[] hmac = api.hmac(0, PLAIN);
        byte[] hmacV2 = api.hmacV2(0, PLAIN);
        assertTrue(api.hmacVerify(0, PLAIN, hmac));
        // hmacVerify accepts both hmac and hmacV2 output for the same text.
        assertTrue(api.hmacVerify(0, PLAIN, hmacV2));
        assertFalse(api.hmacVerify(0, other, hmac));
        api.activeNewKey(0);
        // After rotation an old HMAC still verifies, while a new hmac of the same text differs.
        assertTrue(api.hmacVerify(0, PLAIN, hmac));
        assertFalse(Arrays.equals(hmac, api.hmac(0, PLAIN)));
        // Empty input works for hmac, but hmacV2 refuses it.
        assertTrue(api.hmacVerify(0, new byte[0], api.hmac(0, new byte[0])));

        // A HMAC cut to 8 bytes is refused, and domain 3 has no key to sign with.
        assertThrows(AppException.class, () -> api.hmacVerify(0, PLAIN, Arrays.copyOf(hmac, 8)));
        assertThrows(AppException.class, () -> api.hmacV2(0, new byte[0]));
        assertThrows(AppException.class, () -> api.hmac(3, PLAIN));
    }

    @Test
    void protectedPasswordsVerifyTheSamePasswordOnly() throws AppException {
        byte[] pwd = "Passw0rd!".getBytes(StandardCharsets.UTF_8);
        byte[] other = "Passw0rd?".getBytes(StandardCharsets.UTF_8);
        byte[] sha256 = api.protectPwdEx(KdfAlgForPwd.PWD_PBKDF2_HMAC_SHA256, 1000, pwd);
        // verifyPwdEx gets no algorithm or iteration count, yet checks results of both the SHA256
        // and SM3 KDFs.
        assertTrue(api.verifyPwdEx(pwd, sha256));
        assertFalse(api.verifyPwdEx(other, sha256));
        // Protecting the same password twice gives different bytes.
        assertFalse(Arrays.equals(sha256, api.protectPwdEx(KdfAlgForPwd.PWD_PBKDF2_HMAC_SHA256, 1000, pwd)));
        byte[] sm3 = api.protectPwdEx(KdfAlgForPwd.PWD_PBKDF2_HMAC_SM3, 1000, pwd);
        assertTrue(api.verifyPwdEx(pwd, sm3));
        assertFalse(api.verifyPwdEx(other, sm3));

        // An unknown algorithm, 0 iterations and a protected value cut to 10 bytes are refused.
        assertThrows(AppException.class, () -> api.protectPwdEx(KdfAlgForPwd.PWD_UNKNOWN_ALGORITHM, 1000, pwd));
        assertThrows(AppException.class, () -> api.protectPwdEx(KdfAlgForPwd.PWD_PBKDF2_HMAC_SHA256, 0, pwd));
        assertThrows(AppException.class, () -> api.verifyPwdEx(pwd, Arrays.copyOf(sha256, 10)));
    }

    @Test
    void aRemovedKeyNoLongerDecrypts() throws AppException {
        byte[] cipherText = api.encrypt(1, PLAIN);
        // Key 1 is removed only after key 2 is active; removing it again is refused.
        api.activeNewKey(1);
        api.removeKeyByKeyID(1, 1);
        assertFalse(api.isExistMkID(1, 1));
        assertTrue(api.isExistMkID(1, 2));
        assertThrows(AppException.class, () -> api.decrypt(1, cipherText));
        assertThrows(AppException.class, () -> api.removeKeyByKeyID(1, 1));
    }
}
