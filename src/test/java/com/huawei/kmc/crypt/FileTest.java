/*
 * Runs several CryptoAPIEx instances, each with its own keystore files in a subdirectory of the
 * temp directory. The tests check that instances keep separate keys, that MK files and keystore
 * exports carry keys between instances, and how mask refresh, root-key update, secure erase and
 * the hardware callback path behave. Every instance goes through open, which records it so the
 * after-each hook can finalize each one still at stage 2.
 */
package com.huawei.kmc.crypt;

import static com.huawei.kmc.crypt.TestSupport.PLAIN;
import static com.huawei.kmc.crypt.TestSupport.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.entity.KmcExportCfg;
import com.huawei.kmc.entity.KmcImportCfg;
import com.huawei.kmc.entity.KmcImportMode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * MK files, keystore files, mask refresh, root-key update, erase and the hardware path.
 */
class FileTest {
    /**
     * Password for the MK file export and import.
     */
    private static final byte[] PWD = "export-Passw0rd".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    private final List<CryptoAPIEx> opened = new ArrayList<>();

    @AfterEach
    void finalizeAll() throws AppException {
        // Instances whose init failed or that a test already finalized are skipped by the stage
        // check.
        for (CryptoAPIEx api : opened) {
            if (api.getInitStage() == 2) {
                api.finalized();
            }
        }
    }

    private CryptoAPIEx open(String name) throws Exception {
        // Creates the named subdirectory so each instance has keystore files of its own.
        return open(props(Files.createDirectories(dir.resolve(name))), new CryptoAPIEx());
    }

    private CryptoAPIEx open(Properties props, CryptoAPIEx api) throws AppException {
        // Recorded before initialize, so an instance is tracked even if init throws; the stage
        // check then skips it.
        opened.add(api);
        api.initialize(props);
        return api;
    }

    @Test
    void twoInstancesWorkSideBySideWithTheirOwnKeys() throws Exception {
        CryptoAPIEx first = open("a");
        CryptoAPIEx second = open("b");
        byte[] cipherText = first.encrypt(PLAIN);
        assertArrayEquals(PLAIN, second.decrypt(second.encrypt(PLAIN)));
        assertArrayEquals(PLAIN, first.decrypt(cipherText));
        // Each instance made its own keys, so the second cannot decrypt the first's data.
        assertThrows(AppException.class, () -> second.decrypt(cipherText));
    }

    @Test
    void anMkFileCarriesTheKeysToAnotherInstance() throws Exception {
        CryptoAPIEx source = open("a");
        byte[] cipherText = source.encrypt(PLAIN);
        String file = dir.resolve("mk.bin").toString();
        source.exportMkFile(file, PWD);
        CryptoAPIEx target = open("b");
        // Wrong password, missing file and a keystore file in place of an MK file are all refused.
        assertThrows(AppException.class, () -> target.importMkFile(file, "wrong".getBytes(StandardCharsets.UTF_8)));
        assertThrows(AppException.class, () -> target.importMkFile(dir.resolve("none.bin").toString(), PWD));
        assertThrows(AppException.class, () -> target.importMkFile(dir.resolve("a/primary.ksf").toString(), PWD));
        // After import, data from the source decrypts and the first MK has generate type 1.
        target.importMkFile(file, PWD);
        assertArrayEquals(PLAIN, target.decrypt(cipherText));
        assertEquals(1, target.getMkInfo(0).getGenerateType());
        // An empty path and an empty password are refused on export.
        assertThrows(AppException.class, () -> source.exportMkFile("", PWD));
        assertThrows(AppException.class, () -> source.exportMkFile(file, new byte[0]));
    }

    @Test
    void aKeystoreFileIsExportedAndImportedByDomainAndMode() throws Exception {
        CryptoAPIEx source = open("a");
        byte[] inDomain0 = source.encrypt(PLAIN);
        byte[] inDomain1 = source.encrypt(1, PLAIN);
        String all = dir.resolve("all.ksf").toString();
        String one = dir.resolve("one.ksf").toString();
        source.exportKsf(new KmcExportCfg(all));
        // The one-argument config exports every domain; adding 1 limits the file to domain 1.
        source.exportKsf(new KmcExportCfg(one, 1));

        CryptoAPIEx replaced = open("b");
        replaced.importKsf(new KmcImportCfg(all, 2056, KmcImportMode.IMPORT_REPLACE));
        assertArrayEquals(PLAIN, replaced.decrypt(inDomain0));
        assertArrayEquals(PLAIN, replaced.decrypt(1, inDomain1));

        CryptoAPIEx onlyDomain1 = open("c");
        // Replacing from the domain 1 file leaves exactly one MK, in domain 1.
        onlyDomain1.importKsf(new KmcImportCfg(one, 2056, KmcImportMode.IMPORT_REPLACE));
        assertEquals(1, onlyDomain1.getMkCount());
        assertEquals(1, onlyDomain1.getMkInfo(0).getDomainId());

        CryptoAPIEx appended = open("d");
        byte[] own = appended.encrypt(PLAIN);
        // In the default mode the instance's own domain 0 data still decrypts and the source's
        // domain 1 data decrypts, but the source's domain 0 data does not.
        appended.importKsf(new KmcImportCfg(all, 2056));
        assertArrayEquals(PLAIN, appended.decrypt(own));
        assertArrayEquals(PLAIN, appended.decrypt(1, inDomain1));
        assertThrows(AppException.class, () -> appended.decrypt(inDomain0));

        // 1024 in place of 2056 is refused, as is a path with no file.
        assertThrows(AppException.class, () -> source.importKsf(new KmcImportCfg(all, 1024)));
        assertThrows(AppException.class, () -> source.importKsf(new KmcImportCfg(dir.resolve("x").toString())));
    }

    @Test
    void keysKeepWorkingAfterAMaskRefresh() throws Exception {
        CryptoAPIEx api = open("a");
        byte[] cipherText = api.encrypt(PLAIN);
        byte[] key = api.getKeyByID(0, 1);
        api.refreshMkMask();
        // Refreshing the mask leaves the key bytes and decryption unchanged.
        assertArrayEquals(key, api.getKeyByID(0, 1));
        assertArrayEquals(PLAIN, api.decrypt(cipherText));
    }

    @Test
    void aNewRootKeyRewritesTheFilesThatStillLoad() throws Exception {
        CryptoAPIEx api = open("a");
        byte[] cipherText = api.encrypt(PLAIN);
        Path primary = dir.resolve("a/primary.ksf");
        // The first line of the primary file must change after updateRootKey, and the rewritten
        // files must still load in a new instance.
        String header = Files.readAllLines(primary).get(0);
        api.updateRootKey();
        assertNotEquals(header, Files.readAllLines(primary).get(0));
        assertArrayEquals(PLAIN, api.decrypt(cipherText));
        api.finalized();
        assertArrayEquals(PLAIN, open(props(dir.resolve("a")), new CryptoAPIEx()).decrypt(cipherText));
    }

    @Test
    void secureEraseRemovesTheFilesAndTheKeys() throws Exception {
        CryptoAPIEx api = open("a");
        byte[] cipherText = api.encrypt(PLAIN);
        // Erase deletes both files and empties the MKs, so the earlier data can no longer be
        // decrypted.
        api.secureEraseKeystore();
        assertFalse(Files.exists(dir.resolve("a/primary.ksf")));
        assertFalse(Files.exists(dir.resolve("a/standby.ksf")));
        assertEquals(0, api.getMkCount());
        assertThrows(AppException.class, () -> api.decrypt(cipherText));
    }

    @Test
    void theRootKeyMaterialGoesThroughTheHardware() throws Exception {
        Properties props = props(dir);
        props.setProperty("enableHw", "1");
        // With enableHw set to 1 but no callback set, init fails.
        assertThrows(AppException.class, () -> open(props, new CryptoAPIEx()));

        FakeHardware hardware = new FakeHardware();
        CryptoAPIEx first = new CryptoAPIEx();
        first.setHardCallBack(hardware);
        byte[] cipherText = open(props, first).encrypt(PLAIN);
        // First open on new files: init, one new root key, one hardware encryption; finalize then
        // adds hwUinitKeyMgr as the fourth call.
        assertEquals(Arrays.asList("hwInitKeyMgr", "hwNewRootKey", "hwEncData"), hardware.calls);
        first.finalized();
        assertEquals("hwUinitKeyMgr", hardware.calls.get(3));

        hardware.calls.clear();
        CryptoAPIEx second = new CryptoAPIEx();
        second.setHardCallBack(hardware);
        assertArrayEquals(PLAIN, open(props, second).decrypt(cipherText));
        // Opening the existing files makes no new root key, only a hardware decryption.
        assertEquals(Arrays.asList("hwInitKeyMgr", "hwDecData"), hardware.calls);
        second.finalized();

        // A failing hwDecData makes init of existing files fail.
        hardware.failing = true;
        CryptoAPIEx third = new CryptoAPIEx();
        third.setHardCallBack(hardware);
        assertThrows(AppException.class, () -> open(props, third));
    }
}
