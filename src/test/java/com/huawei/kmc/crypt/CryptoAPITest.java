/*
 * Exercises the singleton CryptoAPI against keystore files in a per-test temporary directory:
 * validation of settings, encryption by domain, key rotation and removal, lifetime checks,
 * finalize and reload, recovery from the standby file, and the read-only agent role. Every test
 * shares one instance, so each must end finalized; the after-each hook does this when the stage is
 * 2, and a test that initializes twice finalizes in between.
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
import com.huawei.kmc.common.KmcMkInfo;
import com.huawei.kmc.common.KmcSysTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Properties;

class CryptoAPITest {
    @TempDir
    Path dir;

    /**
     * The same instance in every test, which is why the finalize hook and the stage check exist.
     */
    private final CryptoAPI api = CryptoAPI.getInstance();

    @AfterEach
    void finalizeApi() throws AppException {
        if (CryptoAPI.getInitStage() == 2) {
            api.finalized();
        }
    }

    @Test
    void initializeCreatesBothKeystoreFilesAndRefusesASecondInit() throws Exception {
        Properties props = props(dir);
        // An unknown key must not break init; it is expected to be dropped from getProperties.
        props.setProperty("not_a_kmc_key", "x");
        api.initialize(props);
        assertTrue(Files.size(dir.resolve("primary.ksf")) > 0);
        // Right after init the standby file is byte-for-byte the primary file.
        assertArrayEquals(Files.readAllBytes(dir.resolve("primary.ksf")),
            Files.readAllBytes(dir.resolve("standby.ksf")));
        assertEquals(2, CryptoAPI.getInitStage());
        assertEquals("4", CryptoAPI.getProperties().getProperty("domain_count"));
        assertFalse(CryptoAPI.getProperties().containsKey("not_a_kmc_key"));
        // A second initialize while at stage 2 must be refused.
        assertThrows(AppException.class, () -> api.initialize(props(dir)));
    }

    @Test
    void initializeRefusesMissingAndOutOfRangeSettings() {
        Properties missing = props(dir);
        missing.remove("standby_key_store_file");
        assertThrows(AppException.class, () -> api.initialize(missing));
        // Each pair changes one setting of otherwise valid props to a refused value; a fresh
        // Properties per pair keeps only one setting wrong at a time. 181 lifetime days is one
        // past the 180 days seen in the expiry check below.
        String[][] bad = {{"crypt_key_lifetime_days", "181"}, {"domain_count", "1"}, {"work_key_iter", "0"},
            {"crypt_proc_sem_key", "0FFF"}, {"crypt_process_perms", "0664"},
            {"crypt_symmetric_algorithm", "aes256_gcm"}, {"auto_update_mk_enabled", "TRUE"}, {"enableHw", "2"}};
        for (String[] setting : bad) {
            Properties props = props(dir);
            props.setProperty(setting[0], setting[1]);
            assertThrows(AppException.class, () -> api.initialize(props), setting[0]);
        }
        // Failed inits leave the stage at 1 and write no primary file.
        assertEquals(1, CryptoAPI.getInitStage());
        assertFalse(Files.exists(dir.resolve("primary.ksf")));
    }

    @Test
    void encryptAndDecryptInDomains() throws AppException {
        api.initialize(props(dir));
        byte[] cipherText = api.encrypt(PLAIN);
        assertFalse(Arrays.equals(PLAIN, cipherText));
        // Two encryptions of the same text must differ, yet both decrypt.
        assertFalse(Arrays.equals(cipherText, api.encrypt(PLAIN)));
        assertArrayEquals(PLAIN, api.decrypt(cipherText));
        assertArrayEquals(PLAIN, api.decrypt(0, cipherText));

        // Domain 2 has no MK after init; the first encrypt in it creates key id 1.
        assertEquals(0, api.getMaxMkID(2));
        byte[] inDomain2 = api.encrypt(2, PLAIN);
        assertEquals(1, api.getMaxMkID(2));
        assertArrayEquals(PLAIN, api.decrypt(2, inDomain2));
        // Empty input must round trip to empty output.
        assertArrayEquals(new byte[0], api.decrypt(api.encrypt(new byte[0])));
    }

    @Test
    void decryptRefusesDamagedOrMisplacedData() throws AppException {
        api.initialize(props(dir));
        byte[] cipherText = api.encrypt(PLAIN);
        byte[] tampered = cipherText.clone();
        // Flipping one bit of the last byte must make decryption fail.
        tampered[tampered.length - 1] ^= 1;
        assertThrows(AppException.class, () -> api.decrypt(tampered));
        // Cutting the cipher text to 20 bytes must be refused.
        assertThrows(AppException.class, () -> api.decrypt(Arrays.copyOf(cipherText, 20)));
        // Data from domain 0 must not decrypt in domain 1, nor in domain 4, which is outside 0-3
        // with domain_count 4.
        assertThrows(AppException.class, () -> api.decrypt(1, cipherText));
        assertThrows(AppException.class, () -> api.decrypt(4, cipherText));
        assertThrows(AppException.class, () -> api.encrypt(-1, PLAIN));
    }

    @Test
    void activeNewKeyMakesTheNewMkActiveAndOldDataStillDecrypts() throws AppException {
        api.initialize(props(dir));
        byte[] old = api.encrypt(1, PLAIN);
        // Taken before activation so the total can be checked to grow by exactly one.
        int count = api.getMkCount();
        api.activeNewKey(1);
        assertEquals(2, api.getMaxMkID(1));
        assertTrue(api.isExistMkID(1, 2));
        assertFalse(api.isExistMkID(1, 3));
        assertEquals(count + 1, api.getMkCount());

        KmcMkInfo oldInfo = find(1, 1);
        KmcMkInfo newInfo = find(1, 2);
        // After rotation the old MK has status 0 and the new one status 1; generate type is 0
        // here, against 1 for an MK brought in by importMkFile.
        assertEquals(0, oldInfo.getStatus());
        assertEquals(1, newInfo.getStatus());
        assertEquals(0, newInfo.getGenerateType());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Dates are compared in UTC; expiry is 180 days after creation, e.g. created on day D,
        // expires on D+180.
        assertEquals(today, date(newInfo.getMkCreateTime()));
        assertEquals(today.plusDays(180), date(newInfo.getMkExpiredTime()));

        assertArrayEquals(PLAIN, api.decrypt(1, old));
        // reEncrypt output must decrypt to the same plain text.
        assertArrayEquals(PLAIN, api.decrypt(1, api.reEncrypt(1, old)));
        // Removing key id 1 makes data encrypted under it undecryptable, though key 2 stays.
        api.removeKeyByKeyID(1, 1);
        assertThrows(AppException.class, () -> api.decrypt(1, old));
    }

    @Test
    void freshnessIsCheckedOnlyWhenAsked() throws AppException {
        Properties props = props(dir);
        // With automatic update off, domain 3 gets no MK on encrypt, so the encrypt fails until
        // checkAndUpdateMk creates one.
        props.setProperty("auto_update_mk_enabled", "false");
        api.initialize(props);
        assertThrows(AppException.class, () -> api.encrypt(3, PLAIN));
        api.checkAndUpdateMk(3, 180);
        assertEquals(1, api.getMaxMkID(3));
        // A second check with 180 days keeps key 1; with 0 days the same domain moves to key 2.
        api.checkAndUpdateMk(3, 180);
        assertEquals(1, api.getMaxMkID(3));
        api.checkAndUpdateMk(3, 0);
        assertEquals(2, api.getMaxMkID(3));
        assertArrayEquals(PLAIN, api.decrypt(3, api.encrypt(3, PLAIN)));
        // A lifetime of 0 and an advance of 181 days are both refused.
        assertThrows(AppException.class, () -> CryptoAPI.updateLifetimeDays(0));
        assertThrows(AppException.class, () -> api.checkAndUpdateMk(3, 181));
    }

    @Test
    void finalizeAndReloadKeepTheMks() throws AppException {
        api.initialize(props(dir));
        byte[] cipherText = api.encrypt(2, PLAIN);
        // Finalize drops the stage to 1 and encrypt is refused until the next initialize, which
        // reloads the MKs from the same files.
        api.finalized();
        assertEquals(1, CryptoAPI.getInitStage());
        assertThrows(AppException.class, () -> api.encrypt(PLAIN));
        api.initialize(props(dir));
        assertArrayEquals(PLAIN, api.decrypt(2, cipherText));
    }

    @Test
    void aDamagedPrimaryIsRecoveredFromTheStandby() throws Exception {
        api.initialize(props(dir));
        byte[] cipherText = api.encrypt(PLAIN);
        api.finalized();
        Path primary = dir.resolve("primary.ksf");
        Path standby = dir.resolve("standby.ksf");
        byte[] damaged = Files.readAllBytes(primary);
        // One flipped byte in the middle of the primary file must be recovered from the standby
        // file on init, after which the primary matches the standby again.
        damaged[damaged.length / 2] ^= 1;
        Files.write(primary, damaged);
        api.initialize(props(dir));
        assertArrayEquals(PLAIN, api.decrypt(cipherText));
        assertArrayEquals(Files.readAllBytes(standby), Files.readAllBytes(primary));
        api.finalized();

        // With both files damaged, init has nothing to recover from and fails.
        Files.write(primary, damaged);
        Files.write(standby, damaged);
        assertThrows(AppException.class, () -> api.initialize(props(dir)));
    }

    @Test
    void anAgentReadsTheMastersKeysButChangesNone() throws AppException {
        api.initialize(props(dir));
        byte[] cipherText = api.encrypt(PLAIN);
        api.finalized();
        Properties agent = props(dir);
        // Role "0" reads the master's files: decrypt works, but activation and registration are
        // refused and the max key id stays 1.
        agent.setProperty("crypt_component_role", "0");
        api.initialize(agent);
        assertArrayEquals(PLAIN, api.decrypt(cipherText));
        assertThrows(AppException.class, () -> api.activeNewKey(0));
        assertThrows(AppException.class, () -> api.registerByteKey(1, new byte[16]));
        assertEquals(1, api.getMaxMkID(0));

        Properties noFiles = props(dir.resolve("none"));
        noFiles.setProperty("crypt_component_role", "0");
        // A separate CryptoAPIEx is used so the shared instance, still initialized as agent, is
        // untouched; with no keystore files the agent cannot initialize.
        assertThrows(AppException.class, () -> new CryptoAPIEx().initialize(noFiles));
    }

    /**
     * Scans MKs by index 0 to getMkCount()-1 and fails the test with an AssertionError if no
     * domain and key id pair matches.
     */
    private KmcMkInfo find(int domain, int keyId) throws AppException {
        for (int i = 0; i < api.getMkCount(); i++) {
            KmcMkInfo info = api.getMkInfo(i);
            if (info.getDomainId() == domain && info.getKeyId() == keyId) {
                return info;
            }
        }
        throw new AssertionError("no MK " + domain + "/" + keyId);
    }

    /**
     * Drops the time fields; the month is 1-based in both KmcSysTime and LocalDate.of.
     */
    private static LocalDate date(KmcSysTime time) {
        return LocalDate.of(time.getYear(), time.getMonth(), time.getDate());
    }
}
