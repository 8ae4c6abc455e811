/*
 * Checks that the logger and notify callback set through NativeAPI receive what CryptoAPI reports:
 * info lines from printAllInfoToLog, and MK and keystore events from activeNewKey. The static
 * lists gather callback arguments across every test, so each test clears them just before the call
 * it measures. The after-each hook puts the log level back to INFO and finalizes the shared
 * instance when it is initialized, so the next test can initialize again.
 */
package com.huawei.kmc.crypt;

import static com.huawei.kmc.crypt.TestSupport.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ILogger;
import com.huawei.kmc.common.INotifyCallback;
import com.huawei.kmc.common.KmcMkInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The logger and the notify callback are JVM-wide, so they are set once, before any init.
 */
class CallbackTest {
    /**
     * Messages from info(); the other levels are dropped, so only info output is counted.
     */
    private static final List<String> INFO = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every MK passed to mkHasChanged, in arrival order.
     */
    private static final List<KmcMkInfo> CHANGED = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every primary keystore path passed to updateKsfDone.
     */
    private static final List<String> KSF_DONE = Collections.synchronizedList(new ArrayList<>());

    @TempDir
    Path dir;

    private final CryptoAPI api = CryptoAPI.getInstance();

    @BeforeAll
    static void setCallbacks() {
        NativeAPI.setJniLogger(new ILogger() {
            @Override
            public void error(String secInfo) {
            }

            @Override
            public void warn(String secInfo) {
            }

            @Override
            public void info(String secInfo) {
                INFO.add(secInfo);
            }

            @Override
            public void debug(String secInfo) {
            }

            @Override
            public void trace(String secInfo) {
            }
        });
        NativeAPI.setJniNotifyCallback(new INotifyCallback() {
            @Override
            public void updateKsfDone(String primaryKsfPath) {
                KSF_DONE.add(primaryKsfPath);
            }

            @Override
            public void mkHasChanged(KmcMkInfo updMkInfo) {
                CHANGED.add(updMkInfo);
            }
        });
    }

    @AfterEach
    void finalizeApi() throws AppException {
        NativeAPI.setLogLevel(ILogger.LogLevel.INFO);
        // Stage 2 is what a successful initialize leaves; finalizing is skipped otherwise, as
        // after a failed init.
        if (CryptoAPI.getInitStage() == 2) {
            api.finalized();
        }
    }

    @Test
    void printAllInfoToLogLogsEachMkWithoutKeyBytesUntilTheLevelIsError() throws AppException {
        api.initialize(props(dir));
        api.activeNewKey(1);
        // Kept in Base64 so each logged line can be checked not to carry the key.
        String key = Base64.getEncoder().encodeToString(api.getKeyByID(1, 1));
        INFO.clear();
        api.printAllInfoToLog();
        // With one MK activated in domain 1, exactly two info lines are expected, the second
        // naming domain 1, key id 1.
        assertEquals(2, INFO.size());
        assertTrue(INFO.get(1).contains("domain 1, key id 1"));
        for (String line : INFO) {
            assertFalse(line.contains(key));
        }
        // At ERROR level printAllInfoToLog must send nothing to info(), so the list stays empty.
        NativeAPI.setLogLevel(ILogger.LogLevel.ERROR);
        INFO.clear();
        api.printAllInfoToLog();
        assertTrue(INFO.isEmpty());
    }

    @Test
    void activeNewKeyNotifiesTheNewMkAndTheWrittenFile() throws AppException {
        api.initialize(props(dir));
        CHANGED.clear();
        KSF_DONE.clear();
        // On a fresh domain 2, one activation must raise one change event for key id 1 with status
        // 1 (active) and one write of the primary file.
        api.activeNewKey(2);
        assertEquals(1, CHANGED.size());
        assertEquals(2, CHANGED.get(0).getDomainId());
        assertEquals(1, CHANGED.get(0).getKeyId());
        assertEquals(1, CHANGED.get(0).getStatus());
        assertEquals(Collections.singletonList(dir.resolve("primary.ksf").toString()), KSF_DONE);
    }
}
