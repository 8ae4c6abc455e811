/*
 * Wraps a native cryptographic library behind Java methods that turn native status codes into
 * exceptions. A static initializer loads the JNI library once per class load. Each instance is
 * then brought up by initCryptoComponent, which passes a KmcInitConfig (which buildConfig can
 * produce from Properties) to native initialization and afterwards calls the subclass hook
 * setStageStatus. Public operations call checkInit, validate their arguments, then call a
 * protected ke* wrapper that forwards to a private native method together with the context handle.
 * Native results come back as an int status compared with Errno.KE_RET_SUCCESS, with output bytes
 * or ints delivered through a JNIRefObj out-parameter. Several operations that change key state
 * hold the lock object, and some of them have unsynchronized *Inner variants that do the same work
 * without taking it.
 */
package com.huawei.kmc.crypt;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.Errno;
import com.huawei.kmc.common.HmacAlgorithm;
import com.huawei.kmc.common.IHardwareCallback;
import com.huawei.kmc.common.ILogger;
import com.huawei.kmc.common.INotifyCallback;
import com.huawei.kmc.common.InitStage;
import com.huawei.kmc.common.InnerHashAlgorithm;
import com.huawei.kmc.common.InnerHmacAlgorithm;
import com.huawei.kmc.common.InnerKdfAlgorithm;
import com.huawei.kmc.common.InnerSymmAlgorithm;
import com.huawei.kmc.common.JNIRefObj;
import com.huawei.kmc.common.KdfAlgForPwd;
import com.huawei.kmc.common.KmcMkInfo;
import com.huawei.kmc.common.SdpAlgorithm;
import com.huawei.kmc.entity.KmcExportCfg;
import com.huawei.kmc.entity.KmcImportCfg;
import com.huawei.kmc.entity.KmcInitConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

/**
 * Jni api.
 */
public abstract class NativeAPI {
    /**
     * Base name for System.loadLibrary on Windows, which turns it into the platform file name and
     * searches java.library.path for it.
     */
    static final String DEFAULT_APILIB_NAME = "kmcjni";
    /**
     * Name of the environment variable that, when set and non-empty, gives the directory holding
     * KMC_LIB_NAME on non-Windows hosts.
     */
    static final String KMC_STATIC_SO_PATH = "KMC_STATIC_SO_PATH";
    /**
     * File name appended either to the KMC_STATIC_SO_PATH directory or to the fallback directory
     * under APP_ROOT.
     */
    static final String KMC_LIB_NAME = "libkmcjni.so";
    /**
     * Process-wide load stage of the native library: UNINIT until the static initializer succeeds,
     * then JNI_LOADED. kmcInitialize refuses to run while it is still UNINIT. It is volatile so
     * other threads see the value written during class initialization.
     */
    protected static volatile InitStage NativeStageJni = InitStage.UNINIT;
    /**
     * Shared by every instance. Once it is non-null, setJniLogger ignores new loggers, so a custom
     * logger must be installed before the first getLogger call creates the discarding default.
     */
    protected static ILogger logger = null;
    /**
     * Shared by every instance and written only by setJniNotifyCallback, which keeps the first
     * non-null value it receives.
     */
    protected static INotifyCallback notifyCallback = null;
    /**
     * True when the os.name property contains "windows" in any letter case. It selects loading by
     * library name instead of loading by absolute path.
     */
    private static final boolean ISWINDOWS;

    static {
        // Runs once when the class is initialized. A failed load is only printed, not rethrown:
        // NativeStageJni stays UNINIT, so the class still loads and the failure surfaces later as
        // an AppException from kmcInitialize.
        String osType = System.getProperty("os.name");
        ISWINDOWS = null != osType && osType.toLowerCase(Locale.ENGLISH).contains("windows");
        try {
            // On a fresh class load the field still holds its UNINIT initializer value, so this
            // guard passes and the library load proceeds.
            if (NativeStageJni != InitStage.UNINIT) {
                throw new AppException("stage error " + NativeStageJni.ordinal());
            }
            // The stage moves to JNI_LOADED only if this call returns without throwing.
            loadLibs();
            // 设置当前JNI-inited状态
            NativeStageJni = InitStage.JNI_LOADED;
        } catch (AppException e) {
            System.out.println("JNI library not load check your env status " + NativeStageJni.ordinal());
        }
    }

    /**
     * Per-instance stage of native initialization. checkInit admits calls only when it equals
     * INIT_KMC_DONE. This class never assigns the field, so moving it forward is left to
     * subclasses, for example in setStageStatus.
     */
    protected volatile InitStage NativeStage = InitStage.UNINIT;
    /**
     * Stored by setHardCallBack under the instance monitor.
     */
    protected IHardwareCallback hardCallBack;
    /**
     * Holds the first config given to initCryptoComponent. Later calls leave this field unchanged
     * even when they pass a different config.
     */
    protected KmcInitConfig kmcInitConfig = null;
    /**
     * Monitor held by getLogger and by the key-changing operations. It is a separate monitor from
     * the instance monitor that the synchronized methods take.
     */
    protected final Object lock = new Object();
    /**
     * Native context handle. It is passed as the first argument to every private native method
     * except keInitializeNative and the static keSetLogLevel. keFinalize resets it to 0 after the
     * native finalize call.
     */
    private long context;
    /**
     * Domain used by the one-argument decrypt and reEncrypt overloads.
     */
    protected int defaultDomainId = Constant.DEFAULT_DOMAIN;

    /**
     * Builds the absolute path for System.load. With KMC_STATIC_SO_PATH=/opt/lib on Unix the
     * result is /opt/lib/libkmcjni.so. Without that variable the path is
     * APP_ROOT/rtsp/cxx3rdlib/lib/kmc/libkmcjni.so.
     */
    private static String getCustomizedSoPath() throws AppException {
        String kmcLibPath = System.getenv(KMC_STATIC_SO_PATH);
        if (null == kmcLibPath || kmcLibPath.isEmpty()) {
            String appPath = System.getenv("APP_ROOT");
            kmcLibPath = appPath + File.separator + "rtsp" + File.separator + "cxx3rdlib"
                + File.separator + "lib" + File.separator + "kmc"
                + File.separator + KMC_LIB_NAME;
        } else {
            kmcLibPath = kmcLibPath + File.separator + KMC_LIB_NAME;
        }

        // The file is checked before System.load, so a wrong path becomes an AppException with its
        // own message instead of an UnsatisfiedLinkError.
        if (!checkWorkPath(kmcLibPath)) {
            throw new AppException("kmc static so path is invalid");
        }

        return kmcLibPath;
    }

    /**
     * Returns true only for a non-null path naming an existing regular file. Directories and
     * missing paths give false.
     */
    private static boolean checkWorkPath(String workDir) {
        if (null == workDir) {
            return false;
        }
        File f = new File(workDir);
        if (!(f.isFile() && f.exists())) {
            return false;
        }
        return true;
    }

    /**
     * Windows loads by library name and other systems by absolute path. Security, link and
     * null-pointer errors are converted into AppException so the static initializer's single catch
     * handles them. An AppException from getCustomizedSoPath passes through unchanged.
     */
    private static void loadLibs() throws AppException {
        try {
            if (ISWINDOWS) {
                System.loadLibrary(DEFAULT_APILIB_NAME);
            } else {
                String kmcLibPath = getCustomizedSoPath();
                System.load(kmcLibPath);
            }
        } catch (SecurityException | UnsatisfiedLinkError | NullPointerException e) {
            throw new AppException("load library failed");
        }
    }

    /**
     * Get Logger.
     *
     * @return Logger
     */
    protected ILogger getLoggerInner() {
        // Lazily installs a logger whose methods discard every message, so callers never need a
        // null check. The logger is stored in the shared static field, which makes it the logger
        // for every instance and causes later setJniLogger calls to return early.
        if (logger != null) {
            return logger;
        }
        logger = new ILogger() {
            @Override
            public void error(String message) {
            }

            @Override
            public void warn(String message) {
            }

            @Override
            public void info(String message) {
            }

            @Override
            public void debug(String message) {
            }

            @Override
            public void trace(String message) {
            }
        };
        return logger;
    }

    /**
     * get jni logger.
     *
     * @return logger.
     */
    protected ILogger getLogger() {
        // Serializes the lazy creation of the default logger among threads that use this
        // instance's lock.
        synchronized (lock) {
            return getLoggerInner();
        }
    }

    /**
     * Translates Properties into a KmcInitConfig, falling back to Constant defaults for missing
     * keys. The two key store files default to empty strings. DOMAIN_COUNT must be present and
     * numeric, because its default is the empty string, which Integer.parseInt rejects with
     * NumberFormatException.
     */
    protected static KmcInitConfig buildConfig(Properties globalProperties) {
        String primaryKeyStoreFile = globalProperties.getProperty(Constant.PRIMARY_KEY_STORE_FILE, "");
        String standbyKeyStoreFile = globalProperties.getProperty(Constant.STANDBY_KEY_STORE_FILE, "");

        String roleParam = globalProperties.getProperty(Constant.CRYPT_COMPONENT_ROLE,
            String.valueOf(Constant.DEFAULT_MASTER_ROLE));
        KmcInitConfig.Role kmcRole;
        // Any role value other than DEFAULT_MASTER_ROLE selects ROLE_AGENT. Text that is not a
        // number throws NumberFormatException.
        if (Integer.parseInt(roleParam) == Constant.DEFAULT_MASTER_ROLE) {
            kmcRole = KmcInitConfig.Role.ROLE_MASTER;
        } else {
            kmcRole = KmcInitConfig.Role.ROLE_AGENT;
        }

        String semProp = globalProperties.getProperty(Constant.CRYPT_PROC_SEM_KEY);
        // Only a missing property falls back to the default here. An empty value reaches
        // Integer.valueOf and throws, whereas ENABLE_HW below treats an empty value as missing.
        String semConfig = (semProp == null) ? Constant.DEFAULT_PROC_LOCK_KEY : semProp;

        // The semaphore key is the sum of two numbers read in radix Constant.HEX. For example,
        // with radix 16, base "1000" and property "20" give 4096 + 32 = 4128.
        Integer semBase = Integer.valueOf(Constant.PROC_SEM_BASE_KEY, Constant.HEX);
        Integer semKey = semBase + Integer.valueOf(semConfig, Constant.HEX);

        String enableHwPro = globalProperties.getProperty(Constant.ENABLE_HW);
        // A null or empty ENABLE_HW value falls back to DEFAULT_ENABLE_HW before parsing.
        String enableHwConfig = (enableHwPro == null || enableHwPro.isEmpty())
            ? Constant.DEFAULT_ENABLE_HW : enableHwPro;
        Integer enableHw = Integer.parseInt(enableHwConfig);

        KmcInitConfig initConfig = new KmcInitConfig();
        initConfig.setPrimaryKeyStoreFile(primaryKeyStoreFile);
        initConfig.setStandbyKeyStoreFile(standbyKeyStoreFile);
        initConfig.setRole(kmcRole);
        initConfig.setDomainCount(
            Integer.parseInt(globalProperties.getProperty(Constant.DOMAIN_COUNT, "")));
        // The permission text is parsed in radix Constant.OCT. Read as octal, the default "0600"
        // is 6 × 64 = 384.
        initConfig.setProcLockPerm(Integer
            .valueOf(globalProperties.getProperty(Constant.PROCESS_ACCESS_PERMS, "0600"),
                Constant.OCT));

        // Each algorithm name goes through its enum's searchByName, and the config stores that
        // enum's numeric getValue() rather than the name.
        initConfig.setSdpAlgId(SdpAlgorithm.searchByName(
            globalProperties.getProperty(Constant.CRYPT_SYMMETRIC_ALG,
                Constant.DEFAULT_CRYPT_SYMMETRIC_ALG)).getValue());
        initConfig.setHmacAlgId(HmacAlgorithm.searchByName(
            globalProperties.getProperty(Constant.CRYPT_HMAC_ALG, Constant.DEFAULT_CRYPT_HMAC_ALG)).getValue());
        initConfig.setInnerSymmAlgId(InnerSymmAlgorithm.searchByName(
            globalProperties.getProperty(Constant.INNER_CRYPT_SYMMETRIC_ALG,
                Constant.DEFAULT_INNER_CRYPT_SYMMETRIC_ALG)).getValue());
        initConfig.setInnerHashAlgId(InnerHashAlgorithm.searchByName(
            globalProperties.getProperty(Constant.INNER_CRYPT_HASH_ALG,
                Constant.DEFAULT_INNER_CRYPT_HASH_ALG)).getValue());
        initConfig.setInnerHmacAlgId(InnerHmacAlgorithm.searchByName(
            globalProperties.getProperty(Constant.INNER_CRYPT_HMAC_ALG,
                Constant.DEFAULT_INNER_CRYPT_HMAC_ALG)).getValue());
        initConfig.setInnerKdfAlgId(InnerKdfAlgorithm.searchByName(
            globalProperties.getProperty(Constant.INNER_CRYPT_KDF_ALG,
                Constant.DEFAULT_INNER_CRYPT_KDF_ALG)).getValue());

        // The work-key and root-key iteration counts default to DEFAULT_WORK_KEY_ITER and
        // DEFAULT_ROOT_KEY_ITER, and any supplied value must parse as an int.
        initConfig
            .setWorkKeyIter(
                Integer.parseInt(globalProperties.getProperty(Constant.WORK_KEY_ITER,
                    String.valueOf(Constant.DEFAULT_WORK_KEY_ITER))));
        initConfig.setRootKeyIter(
            Integer.parseInt(globalProperties.getProperty(Constant.ROOT_KEY_ITER,
                String.valueOf(Constant.DEFAULT_ROOT_KEY_ITER))));

        initConfig.setEnableHw(enableHw);

        initConfig.setSemKey(semKey);
        // The whole Properties object is attached as well, so settings without a dedicated setter
        // still reach the config.
        initConfig.setExtendProperties(globalProperties);
        return initConfig;
    }

    /**
     * Exposes the process-wide library load stage as the numeric value of its InitStage.
     */
    protected static int getInitStageNative() {
        return NativeStageJni.getValue();
    }

    /**
     * Gate called first by most public operations. It throws AppException naming the current stage
     * unless native initialization has completed.
     */
    protected void checkInit() throws AppException {
        if (NativeStage != InitStage.INIT_KMC_DONE) {
            throw new AppException("Not initialized, the stage is: " + NativeStage);
        }
    }

    /**
     * Hook that kmcInitialize calls only after keInitialize returns KE_RET_SUCCESS. Every
     * checkInit-guarded method expects NativeStage to read INIT_KMC_DONE afterwards.
     */
    protected abstract void setStageStatus();

    /**
     * Checks run in this order: a null config is rejected, a repeat initialization is logged and
     * rejected, and an unloaded library is rejected. Only then does native initialization run. A
     * non-success status is returned rather than thrown, and in that case the stage hook is
     * skipped.
     */
    private int kmcInitialize(KmcInitConfig config) throws AppException {
        Optional.ofNullable(config).orElseThrow(() -> new AppException("config cannot be null."));
        if (NativeStage == InitStage.INIT_KMC_DONE) {
            getLogger().error("api kmc initialize failed, already init before");
            throw new AppException("already init before " + NativeStage);
        }
        if (NativeStageJni == InitStage.UNINIT) {
            throw new AppException("JNI not loaded check your env");
        }

        getLogger().info("before kmc initdone.");

        int result = keInitialize(config);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            setStageStatus();
        }
        // This message is logged for every result, successful or not.
        getLogger().info("Kmc init done.");
        return result;
    }

    /**
     * Turns a non-success status from kmcInitialize into an AppException carrying the code. The
     * config is remembered before initialization runs, so a first attempt that fails still fixes
     * kmcInitConfig for later attempts.
     */
    protected void initCryptoComponent(KmcInitConfig config) throws AppException {
        getLogger().info("kmc initialize stage: " + NativeStageJni);
        Optional.ofNullable(config).orElseThrow(() -> new AppException("config cannot be null."));
        if (kmcInitConfig == null) {
            kmcInitConfig = config;
        }
        int result = kmcInitialize(config);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("kmcInitialize failed result is : " + result);
        }
    }

    /**
     * decrypt cipherText
     *
     * @param cipherText cipherText
     * @return plain text
     * @throws AppException decrypt exception.
     */
    public byte[] decrypt(byte[] cipherText) throws AppException {
        // Uses defaultDomainId rather than the DEFAULT_DOMAIN constant, so subclasses that change
        // the field redirect this call.
        return decrypt(defaultDomainId, cipherText);
    }

    /**
     * decrypt cipherText
     *
     * @param domainID domainID
     * @param cipherText cipherText
     * @return plain text
     * @throws AppException decrypt exception
     */
    public byte[] decrypt(int domainID, byte[] cipherText) throws AppException {
        // Null and empty ciphertext are both rejected, and domainID is passed on unchecked. The
        // native call writes the plaintext into the JNIRefObj, and its byteArr field is returned
        // directly.
        checkInit();
        if (cipherText == null || cipherText.length == 0) {
            throw new AppException("The cipherText cannot be null.");
        }
        JNIRefObj refPlainText = new JNIRefObj();
        int result = keDecryptByDomain(domainID, cipherText, refPlainText);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("Decrypt in " + domainID + "  failed,result=" + result);
        }
        return refPlainText.byteArr;
    }

    /**
     * Set hardware callback.
     *
     * @param hardCallBack callback
     */
    public synchronized void setHardCallBack(IHardwareCallback hardCallBack) {
        // Runs under the instance monitor, not under lock.
        this.hardCallBack = hardCallBack;
    }

    /**
     * re-encrypt cipherText
     *
     * @param cipherText origin cipherText
     * @return new cipherText
     * @throws AppException encrypt exception
     */
    public byte[] reEncrypt(byte[] cipherText) throws AppException {
        // Re-encrypts in defaultDomainId, the same domain the one-argument decrypt uses.
        return reEncrypt(defaultDomainId, cipherText);
    }

    /**
     * re-encrypt cipherText
     *
     * @param domainID domainID
     * @param cipherText origin cipherText
     * @return new cipherText
     * @throws AppException encrypt exception
     */
    public byte[] reEncrypt(int domainID, byte[] cipherText) throws AppException {
        // Null and empty input are rejected. The new ciphertext is read through getByteArray only
        // after a success status.
        checkInit();
        byte[] newCipherText;
        if (cipherText == null || cipherText.length == 0) {
            throw new AppException("cipherText cannot be null.");
        }
        JNIRefObj refNewCipherText = new JNIRefObj();
        int result = keReEncryptByDomain(domainID, cipherText, refNewCipherText);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("ReEncrypt in domain " + domainID + " failed,result=" + result);
        } else {
            newCipherText = refNewCipherText.getByteArray();
        }
        return newCipherText;
    }

    /**
     * Active new key.
     *
     * @throws AppException Exception when active key.
     */
    public void activeNewKey() throws AppException {
        // Uses the DEFAULT_DOMAIN constant, not defaultDomainId, so it can target a different
        // domain than decrypt(byte[]) when a subclass changes that field.
        activeNewKey(Constant.DEFAULT_DOMAIN);
    }

    /**
     * Active new key.
     *
     * @param domainID domainID
     * @throws AppException Exception when active key.
     */
    public void activeNewKey(int domainID) throws AppException {
        // Holding lock keeps key activation from interleaving with registration, removal,
        // master-key updates and other lock-holding calls on this instance.
        synchronized (lock) {
            checkInit();
            int result = keActiveNewKey(domainID);
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException(
                    "ActiveNewKey for domain " + domainID + " failed,result=" + result);
            }
        }
    }

    /**
     * generate random bytes.
     *
     * @param keyLen key bytes len
     * @return random byte
     * @throws AppException gen error.
     */
    public byte[] genSecBase64Key(int keyLen) throws AppException {
        // keyLen goes to native without range validation. The generated bytes are returned from
        // the JNIRefObj's byteArr field.
        checkInit();
        JNIRefObj refKey = new JNIRefObj();
        int result = keGenSecKey(keyLen, refKey);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("genSecKey failed,result=" + result);
        }
        return refKey.byteArr;
    }

    /**
     * generate random bytes.
     *
     * @return random bytes.
     * @throws AppException gen error.
     */
    public byte[] genSecByteKey() throws AppException {
        // Uses Constant.KEY_DEFAULT_LEN as the length.
        return genSecByteKey(Constant.KEY_DEFAULT_LEN);
    }

    /**
     * generate random bytes.
     *
     * @param keyLen bytes len.
     * @return random bytes.
     * @throws AppException generate error.
     */
    public byte[] genSecByteKey(int keyLen) throws AppException {
        // Like genSecBase64Key, but it calls keGenSecByteKey and reads the result through
        // getByteArray.
        checkInit();
        byte[] key = null;
        JNIRefObj refKey = new JNIRefObj();
        int result = keGenSecByteKey(keyLen, refKey);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            key = refKey.getByteArray();
        } else {
            throw new AppException("GenSecByteKey failed,result=" + result);
        }
        return key;
    }

    /**
     * Validation runs before the native call: DEFAULT_DOMAIN is reserved and cannot receive
     * registered keys, and null or empty keys are refused. No lock is taken here, so callers are
     * expected to hold lock, as registerKey does.
     */
    protected void registerKeyInner(int domainID, int keyID, byte[] key) throws AppException {
        checkInit();
        if (domainID == Constant.DEFAULT_DOMAIN) {
            throw new AppException("Can't register key in default domain0");
        }
        if (key == null || key.length == 0) {
            throw new AppException("The key cannot be null.");
        }
        int result = keRegisterKey(domainID, keyID, key);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("RegisterKey failed,result=" + result);
        }
    }

    /**
     * register user key.
     *
     * @param domainID domain.
     * @param keyID keyID
     * @param key key bytes
     * @throws AppException register exception.
     */
    public void registerKey(int domainID, int keyID, byte[] key) throws AppException {
        synchronized (lock) {
            registerKeyInner(domainID, keyID, key);
        }
    }

    /**
     * register user key.
     *
     * @param domainID domain
     * @param key key bytes
     * @throws AppException register exception
     */
    public void registerByteKey(int domainID, byte[] key) throws AppException {
        // Passes KEYID_AUTO_GET as the key ID instead of a caller-chosen ID.
        registerByteKey(domainID, Constant.KEYID_AUTO_GET, key);
    }

    /**
     * Applies the same checks as registerKeyInner but forwards to keRegisterByteKey, again without
     * taking lock.
     */
    protected void registerByteKeyInner(int domainID, int keyID, byte[] key) throws AppException {
        checkInit();
        if (domainID == Constant.DEFAULT_DOMAIN) {
            throw new AppException("Can't register key in default domain0");
        }
        if (key == null || key.length == 0) {
            throw new AppException("The key cannot be null.");
        }
        int result = keRegisterByteKey(domainID, keyID, key);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("RegisterByteKey failed,result=" + result);
        }
    }

    /**
     * register user key.
     *
     * @param domainID domainID
     * @param keyID key id
     * @param key byte key
     * @throws AppException ex
     */
    public void registerByteKey(int domainID, int keyID, byte[] key) throws AppException {
        synchronized (lock) {
            registerByteKeyInner(domainID, keyID, key);
        }
    }

    /**
     * @param domainID domainID
     * @return active key
     * @throws AppException ex
     */
    public String getActiveEncodeKey(int domainID) throws AppException {
        // Passes KEYID_AUTO_GET in place of a concrete key ID and asks for the encoded form,
        // returned as a String.
        return getKeyByIDImp(domainID, Constant.KEYID_AUTO_GET);
    }

    /**
     * @param domainID domainID
     * @return active key.
     * @throws AppException ex.
     */
    public byte[] getActiveKey(int domainID) throws AppException {
        // Passes KEYID_AUTO_GET and asks for the raw byte form (encodeInd false).
        return getKeyByteByID(domainID, Constant.KEYID_AUTO_GET, false);
    }

    /**
     * get by key id.
     *
     * @param domainID domain
     * @param keyID keyid
     * @return encode key
     * @throws AppException ex
     */
    public String getEncodeKeyByID(int domainID, int keyID) throws AppException {
        return getKeyByIDImp(domainID, keyID);
    }

    /**
     * get Key ByID
     *
     * @param domainID domainID
     * @param keyID keyID
     * @return bytes key
     * @throws AppException ex
     */
    public byte[] getKeyByID(int domainID, int keyID) throws AppException {
        return getKeyByteByID(domainID, keyID, false);
    }

    /**
     * Fetches the encoded bytes and decodes them with DEFAULT_CHARSET. The byte array is zeroed in
     * the finally block, so it is wiped even if decoding throws. A null array from native yields a
     * null String.
     */
    private String getKeyByIDImp(int domainID, int keyID) throws AppException {
        String keyStr = null;
        byte[] key = getKeyByteByID(domainID, keyID, true);
        // must ensure key clear
        try {
            if (key != null) {
                keyStr = new String(key, Constant.DEFAULT_CHARSET);
            }
        } finally {
            if (key != null) {
                Arrays.fill(key, (byte) 0);
            }
        }
        return keyStr;
    }

    /**
     * Maps encodeInd to the int flag the native call expects: true becomes 1 and false becomes 0.
     * A non-success status throws, and on success the bytes come from getByteArray.
     */
    private byte[] getKeyByteByID(int domainID, int keyID, boolean encodeInd) throws AppException {
        checkInit();
        byte[] key = null;
        JNIRefObj refKey = new JNIRefObj();
        int base64Ind = 0;
        if (encodeInd) {
            base64Ind = 1;
        }
        int result = keGetKeyByID(domainID, keyID, refKey, base64Ind);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            key = refKey.getByteArray();
        } else {
            throw new AppException("getKeyByID failed,result=" + result);
        }
        return key;
    }

    /**
     * HMAC
     *
     * @param domainID domainID
     * @param plainText plainText
     * @return hmac
     * @throws AppException ex
     */
    public byte[] hmac(int domainID, byte[] plainText) throws AppException {
        // Only a null plainText is rejected, so an empty array is sent to native, unlike in
        // hmacV2.
        checkInit();
        byte[] hmacData;
        if (plainText == null) {
            throw new AppException("plainText cannot be null.");
        }
        JNIRefObj refHmacData = new JNIRefObj();
        int result = keHmacByDomain(domainID, plainText, refHmacData);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("Hmac in domain " + domainID + " failed, result=" + result);
        } else {
            hmacData = refHmacData.getByteArray();
        }
        return hmacData;
    }

    /**
     * ProtectPwdEx() implement the extension of ProtectPwd(), this interface supports multiple
     * password security algorithms.
     *
     * @param algForPwd algForPwd
     * @param iter iter
     * @param pwd pwd
     * @return protected password
     * @throws AppException ex
     */
    public byte[] protectPwdEx(KdfAlgForPwd algForPwd, int iter, byte[] pwd) throws AppException {
        // The algorithm is validated by a round trip: its string value is looked up again with
        // searchByName and must not map to PWD_UNKNOWN_ALGORITHM. iter is passed to native
        // unchecked, together with the enum's numeric getValue().
        checkInit();
        byte[] pwdProtect;
        if (algForPwd == null || pwd == null || pwd.length == 0 || KdfAlgForPwd.searchByName(algForPwd.getStringValue())
            == KdfAlgForPwd.PWD_UNKNOWN_ALGORITHM) {
            throw new AppException("algForPwd is unknown or plainText cannot be null.");
        }
        JNIRefObj refPwdProtect = new JNIRefObj();
        int result = keProtectPwdEx(algForPwd.getValue(), iter, pwd, refPwdProtect);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("ProtectPwdEx failed result = " + result);
        } else {
            pwdProtect = refPwdProtect.getByteArray();
        }
        return pwdProtect;

    }

    /**
     * verifyPwdEx() is an extended verifyPwd() function. This function can be used with the
     * protectPwdEx() function.
     *
     * @param pwd pwd
     * @param protectPwd protectPwd
     * @return verify indicator
     * @throws AppException ex
     */
    public boolean verifyPwdEx(byte[] pwd, byte[] protectPwd) throws AppException {
        checkInit();
        boolean verifySuccess;
        if (pwd == null || pwd.length == 0 || protectPwd == null || protectPwd.length == 0) {
            throw new AppException("pwd or protectPwd is error");
        }
        // Three outcomes are possible: KE_RET_SUCCESS gives true, KE_ERR_PWD_AUTH_FAIL gives
        // false, and any other code throws. A wrong password is therefore reported as false, not
        // as an exception.
        int result = keVerifyPwdEx(pwd, protectPwd);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            if (result == Errno.KE_ERR_PWD_AUTH_FAIL.getCode()) {
                verifySuccess = false;
            } else {
                throw new AppException("keVerifyPwdEx failed result = " + result);
            }
        } else {
            verifySuccess = true;
        }
        return verifySuccess;
    }

    /**
     * hmac by domain.
     *
     * @param domainID domain.
     * @param plainText clear text
     * @return hmac
     * @throws AppException ex
     */
    public byte[] hmacV2(int domainID, byte[] plainText) throws AppException {
        // Rejects empty plainText as well as null, then forwards to keHmacByDomainV2.
        checkInit();
        byte[] hmacData;
        if (plainText == null || plainText.length == 0) {
            throw new AppException("plainText cannot be null.");
        }
        JNIRefObj refHmacData = new JNIRefObj();
        int result = keHmacByDomainV2(domainID, plainText, refHmacData);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("HmacV2 in domain " + domainID + " failed, result=" + result);
        } else {
            hmacData = refHmacData.getByteArray();
        }
        return hmacData;
    }

    /**
     * HMAC verify.
     *
     * @param domainID domainID
     * @param plainText plainText
     * @param hmacData hmacData
     * @return verify indicator
     * @throws AppException ex
     */
    public boolean hmacVerify(int domainID, byte[] plainText, byte[] hmacData) throws AppException {
        // An empty plainText is allowed but an empty hmacData is rejected. A success status only
        // means the native call ran. The match itself is the out-parameter's int value: 1 gives
        // true, and any other value leaves false.
        checkInit();
        boolean isVerifySuccess = false;
        if (plainText == null) {
            throw new AppException("The plainText cannot be null.");
        }

        if (hmacData == null || hmacData.length == 0) {
            throw new AppException("The hmacData cannot be null.");
        }
        JNIRefObj refResult = new JNIRefObj();
        int result = keHmacVerifyByDomain(domainID, plainText, hmacData, refResult);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            if (refResult.getIntVal() == 1) {
                isVerifySuccess = true;
            }
        } else {
            throw new AppException("HmacVerify in " + domainID + "  failed,result=" + result);
        }
        return isVerifySuccess;
    }

    /**
     * print Master Key info.
     */
    public void printAllInfoToLog() {
        // Does not call checkInit. It forwards whatever context handle is current.
        kePrintAllInfoToLog();
    }

    /**
     * check Master Key time valid.
     *
     * @param domainID domain
     * @param lifeTimeDays validity.[0-180]
     * @throws AppException ex
     */
    public void checkAndUpdateMkInner(int domainID, int lifeTimeDays) throws AppException {
        // lifeTimeDays must lie from 0 to DEFAULT_MAX_KEYLIFE_DAYS inclusive and is converted into
        // the advance-day count the native call takes. This variant takes no lock, unlike
        // checkAndUpdateMk.
        checkInit();
        if (lifeTimeDays < 0 || lifeTimeDays > Constant.DEFAULT_MAX_KEYLIFE_DAYS) {
            throw new AppException("lifeTimeDays should be [0 180]");
        }
        // The larger the lifetime, the smaller the advance. For example, with a maximum of 180,
        // lifeTimeDays 30 gives 150 and lifeTimeDays 180 gives 0.
        int advanceDay = Constant.DEFAULT_MAX_KEYLIFE_DAYS - lifeTimeDays;
        int ret = keCheckAndUpdateMk(domainID, advanceDay);
        if (ret != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("faild to active domain error code " + ret);
        }
    }

    /**
     * check Master Key time valid.
     *
     * @param domainID domain
     * @param lifeTimeDays validity.[0-180]
     * @throws AppException ex
     */
    public void checkAndUpdateMk(int domainID, int lifeTimeDays) throws AppException {
        // Holds lock around the same work as checkAndUpdateMkInner.
        synchronized (lock) {
            checkAndUpdateMkInner(domainID, lifeTimeDays);
        }
    }

    /**
     * get max master key id.
     *
     * @param domainID domain
     * @return max master id
     * @throws AppException ex
     */
    public int getMaxMkID(int domainID) throws AppException {
        // The maximum ID arrives through the out-parameter's int value, read only after a success
        // status.
        checkInit();
        int maxKeyID = 0;
        JNIRefObj refMaxKeyID = new JNIRefObj();
        int result = keGetMaxMkID(domainID, refMaxKeyID);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            maxKeyID = refMaxKeyID.getIntVal();
        } else {
            throw new AppException("getMaxMkID failed,result=" + result);
        }
        return maxKeyID;
    }

    /**
     * if have matching mk.
     *
     * @param domainID domain
     * @param keyID master key id
     * @return have mk indicator
     * @throws AppException ex
     */
    public boolean isExistMkID(int domainID, int keyID) throws AppException {
        // The out-parameter's int value 1 means the ID exists, and any other value gives false. A
        // non-success status throws instead.
        checkInit();
        boolean isExist = false;
        JNIRefObj refResult = new JNIRefObj();
        int result = keIsExistMkID(domainID, keyID, refResult);
        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            if (refResult.getIntVal() == 1) {
                isExist = true;
            }
        } else {
            throw new AppException("IsExistMkID failed,result=" + result);
        }
        return isExist;
    }

    /**
     * get Master Key count.
     *
     * @return master key count
     * @throws AppException ex
     */
    public int getMkCount() throws AppException {
        // Returns the native int directly, with no Errno comparison.
        checkInit();
        return keGetMkCount();
    }

    /**
     * get Master Key info by mk index.
     *
     * @param idx mk index
     * @return mk info
     * @throws AppException ex
     */
    public KmcMkInfo getMkInfo(int idx) throws AppException {
        // idx is passed on without a range check, and native returns the KmcMkInfo object itself.
        checkInit();
        return keGetMkInfo(idx);
    }

    /**
     * Register to the JNI layer for obtaining the Keyholder message callback object.
     *
     * @param notifyCallback The callback object.
     */
    public synchronized static void setJniNotifyCallback(INotifyCallback notifyCallback) {
        // The first non-null callback wins and later calls are ignored. Passing null while nothing
        // is set keeps the field unset, so a later call can still set it.
        if (NativeAPI.notifyCallback != null) {
            return;
        }
        NativeAPI.notifyCallback = notifyCallback;
    }

    /**
     * set implements logger
     * @param logger logger
     */
    public synchronized static void setJniLogger(ILogger logger) {
        // Ignored once any logger is present, including the discarding default that getLoggerInner
        // installs.
        if (NativeAPI.logger != null) {
            return;
        }
        NativeAPI.logger = logger;
    }

    /**
     * Set jni log level.
     *
     * @param level log level.
     */
    public static synchronized void setLogLevel(ILogger.LogLevel level) {
        // A null level is ignored. The native call receives level.ordinal(), so native levels
        // follow the declaration order of ILogger.LogLevel. No checkInit applies because this
        // method is static.
        if (level == null) {
            return;
        }
        keSetLogLevel(level.ordinal());
    }

    /**
     * Public and unsynchronized. importMkFile is the variant that wraps it in lock.
     */
    public int importMkFileInner(String fileName, byte[] pwdText) throws AppException {
        int result;
        byte[] concatFileName;
        checkInit();
        ILogger apiLogger = getLogger();
        apiLogger.info("CryptoAPI importMkFile");
        if (fileName == null || fileName.isEmpty()) {
            throw new AppException("fileName cannot be null");
        }
        if (pwdText == null || pwdText.length == 0) {
            throw new AppException("pwdText cannot be null");
        }
        // concat 0x0 on the filename
        byte[] fileNameBytes = fileName.getBytes(Constant.DEFAULT_CHARSET);
        int fileNameLen = fileNameBytes.length;
        // The array is one byte longer than the encoded name. For example, "bob.ks" encodes to 6
        // bytes, so the array has 7 bytes and index 6 keeps the fill value as a terminator.
        concatFileName = new byte[fileNameLen + 1];
        // The whole array is filled with Constant.NULL first and the name is copied over it, so
        // only the last byte keeps the fill value.
        Arrays.fill(concatFileName, 0, concatFileName.length, Constant.NULL);
        System.arraycopy(fileNameBytes, 0, concatFileName, 0, fileNameLen);
        // The password bytes are passed as given, without a terminator.
        result = keImportMkFile(concatFileName, pwdText);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            apiLogger.error("failed to importMkFile,result = " + result);
            throw new AppException("failed to importMkFile,result = " + result);
        }
        return result;
    }
    /**
     * import mk config file.
     *
     * @param fileName   filename
     * @param pwdText password
     * @throws AppException ex
     * @return int
     */
    public int importMkFile(String fileName, byte[] pwdText) throws AppException {
        synchronized (lock) {
            return importMkFileInner(fileName, pwdText);
        }
    }

    /**
     * export mk config file.
     *
     * @param fileName   filename
     * @param pwdText password
     * @throws AppException ex
     * @return int
     */
    public int exportMkFile(String fileName, byte[] pwdText) throws AppException {
        // Builds the terminated file name the same way as importMkFileInner but takes no lock.
        int result;
        byte[] concatFileName;
        checkInit();
        ILogger apiLogger = getLogger();
        apiLogger.info("CryptoAPI exportMkFile");
        if (fileName == null || fileName.isEmpty()) {
            throw new AppException("fileName cannot be null.");
        }
        if (pwdText == null || pwdText.length == 0) {
            throw new AppException("pwdText cannot be null.");
        }
        // concat 0x0 on the filename
        byte[] fileNameBytes = fileName.getBytes(Constant.DEFAULT_CHARSET);
        int fileNameLen = fileNameBytes.length;
        concatFileName = new byte[fileNameLen + 1];
        Arrays.fill(concatFileName, 0, concatFileName.length, Constant.NULL);
        System.arraycopy(fileNameBytes, 0, concatFileName, 0, fileNameLen);
        result = keExportMkFile(concatFileName, pwdText);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            apiLogger.error("failed to exportMkFile,result = " + result);
            throw new AppException("failed to exportMkFile,result = " + result);
        }
        return result;
    }

    /**
     * import keystore file.
     *
     * @param importCfg importCfg
     * @throws AppException ex
     * @return int
     */
    public int importKsf(KmcImportCfg importCfg) throws AppException {
        // The import config must pass isValidConfig before native work. No lock is taken.
        int result;
        checkInit();
        ILogger apiLogger = getLogger();
        apiLogger.info("CryptoAPI import keystore file");
        if (!importCfg.isValidConfig()) {
            throw new AppException("import config is invalid.");
        }
        result = keImportKsf(importCfg);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            apiLogger.error("failed to import keystore file,result = " + result);
            throw new AppException("failed to import keystore file,result = " + result);
        }
        return result;
    }

    /**
     * export keystore file.
     *
     * @param exportCfg exportCfg
     * @throws AppException ex
     * @return int
     */
    public int exportKsf(KmcExportCfg exportCfg) throws AppException {
        // The export config must pass isValidConfig before native work. No lock is taken.
        int result;
        checkInit();
        ILogger apiLogger = getLogger();
        apiLogger.info("CryptoAPI export keystore file");
        if (!exportCfg.isValidConfig()) {
            throw new AppException("export config is invalid.");
        }
        result = keExportKsf(exportCfg);
        apiLogger.error("export keystore file,result = " + result);
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            apiLogger.error("failed to export keystore file,result = " + result);
            throw new AppException("failed to export keystore file,result = " + result);
        }
        return result;
    }

    /**
     * remove key by id
     *
     * @param domainID domain
     * @param keyID key id
     * @throws AppException ex
     */
    public void removeKeyByKeyID(int domainID, int keyID) throws AppException {
        // Holds lock and then checks initialization. This method writes through the static logger
        // field directly rather than through getLogger.
        synchronized (lock) {
            int ret;
            checkInit();
            logger.info("stage: " + NativeStage + "domainID: " + domainID);
            ret = keRemoveKeyByID(domainID, keyID);
            if (ret != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("failed to remove key, error code: " + ret);
            }
        }
    }

    /**
     * refresh mask.
     *
     * @throws AppException ex
     */
    public synchronized void refreshMkMask() throws AppException {
        // Synchronized on the instance monitor only, not on lock.
        checkInit();
        int result = keRefreshMkMask();
        if (result != Errno.KE_RET_SUCCESS.getCode()) {
            throw new AppException("refreshMkMask failed result=" + result);
        }
    }

    /**
     * update root key.
     *
     * @throws AppException ex
     */
    public synchronized void updateRootKey() throws AppException {
        // Takes the instance monitor first and then lock, so it also excludes the lock-holding
        // operations.
        synchronized (lock) {
            checkInit();
            int result = keUpdateRootKey();
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("updateRootKey failed result=" + result);
            }
        }
    }

    /**
     * sec erase keystore.
     *
     * @throws AppException ex
     */
    public synchronized void secureEraseKeystore() throws AppException {
        // Takes the same two monitors in the same order as updateRootKey.
        synchronized (lock) {
            checkInit();
            int result = keSecEraseKeystore();
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("secEraseKeystore failed result=" + result);
            }
        }
    }

    /**
     * These protected wrappers are the points subclasses can override. This one alone has no
     * context to add, since keInitializeNative takes only the config.
     */
    protected int keInitialize(KmcInitConfig kmcInitConfig) {
        return keInitializeNative(kmcInitConfig);
    }

    protected int keFinalize() {
        // The native finalize result is kept, then context is zeroed, so any later wrapper call
        // passes a 0 handle.
        int ret = keFinalize(context);
        context = 0;
        return ret;
    }

    /**
     * Like every wrapper below, this one forwards its arguments unchanged after the current
     * context handle.
     */
    protected int keEncryptByDomain(int domainID, byte[] plainText, JNIRefObj refCipherText) {
        return keEncryptByDomain(context, domainID, plainText, refCipherText);
    }

    protected int keDecryptByDomain(int domainID, byte[] cipherText, JNIRefObj refPlainText) {
        return keDecryptByDomain(context, domainID, cipherText, refPlainText);
    }

    protected int keReEncryptByDomain(int domainID, byte[] cipherText,
        JNIRefObj refNewCipherText) {
        return keReEncryptByDomain(context, domainID, cipherText, refNewCipherText);
    }

    protected int keActiveNewKey(int domainID) {
        return keActiveNewKey(context, domainID);
    }

    protected int keGenSecKey(int keyLen, JNIRefObj refKey) {
        return keGenSecKey(context, keyLen, refKey);
    }

    protected int keGenSecByteKey(int keyLen, JNIRefObj refKey) {
        return keGenSecByteKey(context, keyLen, refKey);
    }

    protected int keRegisterKey(int domainID, int keyID, byte[] key) {
        return keRegisterKey(context, domainID, keyID, key);
    }

    protected int keRegisterByteKey(int domainID, int keyID, byte[] key) {
        return keRegisterByteKey(context, domainID, keyID, key);
    }

    /**
     * base64Ind is the 1 or 0 flag that getKeyByteByID derives from encodeInd.
     */
    protected int keGetKeyByID(int domainID, int keyID, JNIRefObj refKey, int base64Ind) {
        return keGetKeyByID(context, domainID, keyID, refKey, base64Ind);
    }

    protected int keGetMaxMkID(int domainID, JNIRefObj refMaxKeyID) {
        return keGetMaxMkID(context, domainID, refMaxKeyID);
    }

    protected int keIsExistMkID(int domainID, int keyID, JNIRefObj refResult) {
        return keIsExistMkID(context, domainID, keyID, refResult);
    }

    protected int keHmacByDomain(int domainID, byte[] plainText, JNIRefObj refHmacData) {
        return keHmacByDomain(context, domainID, plainText, refHmacData);
    }

    protected int keProtectPwdEx(int alg, int iter, byte[] pwd, JNIRefObj refProtectPwd) {
        return keProtectPwdEx(context, alg, iter, pwd, refProtectPwd);
    }

    protected int keVerifyPwdEx(byte[] pwd, byte[] protectPwd) {
        return keVerifyPwdEx(context, pwd, protectPwd);
    }

    protected int keHmacByDomainV2(int domainID, byte[] plainText, JNIRefObj refHmacData) {
        return keHmacByDomainV2(context, domainID, plainText, refHmacData);
    }

    protected int keHmacVerifyByDomain(int domainID, byte[] plainText, byte[] hmacData,
        JNIRefObj refResult) {
        return keHmacVerifyByDomain(context, domainID, plainText, hmacData, refResult);
    }

    protected int keImportMkFile(byte[] file, byte[] pwdText) {
        return keImportMkFile(context, file, pwdText);
    }

    protected int keExportMkFile(byte[] file, byte[] pwdText) {
        return keExportMkFile(context, file, pwdText);
    }

    protected void kePrintAllInfoToLog() {
        kePrintAllInfoToLog(context);
    }

    protected int keCheckAndUpdateMk(int domainID, int advanceDay) {
        return keCheckAndUpdateMk(context, domainID, advanceDay);
    }

    protected int keRemoveKeyByID(int domainID, int keyID) {
        return keRemoveKeyByID(context, domainID, keyID);
    }

    protected int keGetMkCount() {
        return keGetMkCount(context);
    }

    protected KmcMkInfo keGetMkInfo(int idx) {
        return keGetMkInfo(context, idx);
    }

    protected int keRefreshMkMask() {
        return keRefreshMkMask(context);
    }

    protected int keUpdateRootKey() {
        return keUpdateRootKey(context);
    }

    protected int keSecEraseKeystore() {
        return keSecEraseKeystore(context);
    }

    protected int keImportKsf(KmcImportCfg importCfg) {
        return keImportKsf(context, importCfg);
    }

    protected int keExportKsf(KmcExportCfg exportCfg) {
        return keExportKsf(context, exportCfg);
    }

    /**
     * Static and without a context, so it can be called before any instance is initialized.
     */
    protected static native void keSetLogLevel(int logLevel);

    /**
     * The only instance native method that takes no context handle.
     */
    private native int keInitializeNative(KmcInitConfig kmcInitConfig);

    private native int keFinalize(long ctx);

    private native int keEncryptByDomain(long ctx, int domainID, byte[] plainText,
        JNIRefObj refCipherText);

    private native int keDecryptByDomain(long ctx, int domainID, byte[] cipherText,
        JNIRefObj refPlainText);

    private native int keReEncryptByDomain(long ctx, int domainID, byte[] cipherText,
        JNIRefObj refNewCipherText);

    private native int keActiveNewKey(long ctx, int domainID);

    private native int keGenSecKey(long ctx, int keyLen, JNIRefObj refKey);

    private native int keGenSecByteKey(long ctx, int keyLen, JNIRefObj refKey);

    private native int keRegisterKey(long ctx, int domainID, int keyID, byte[] key);

    private native int keRegisterByteKey(long ctx, int domainID, int keyID, byte[] key);

    /**
     * The flag value 1 asks for the encoded form and 0 for the raw form. The result lands in
     * refKey.
     */
    private native int keGetKeyByID(long ctx, int domainID, int keyID, JNIRefObj refKey,
        int base64Ind);

    private native int keGetMaxMkID(long ctx, int domainID, JNIRefObj refMaxKeyID);

    private native int keIsExistMkID(long ctx, int domainID, int keyID, JNIRefObj refResult);

    private native int keHmacByDomain(long ctx, int domainID, byte[] plainText,
        JNIRefObj refHmacData);

    private native int keProtectPwdEx(long ctx, int alg, int iter, byte[] pwd,
        JNIRefObj refProtectPwd);

    private native int keVerifyPwdEx(long ctx, byte[] pwd, byte[] protectPwd);

    private native int keHmacByDomainV2(long ctx, int domainID, byte[] plainText,
        JNIRefObj refHmacData);

    /**
     * On success, refResult receives the match indicator that hmacVerify compares with 1.
     */
    private native int keHmacVerifyByDomain(long ctx, int domainID, byte[] plainText,
        byte[] hmacData, JNIRefObj refResult);

    private native int keImportMkFile(long ctx, byte[] file, byte[] pwdText);

    private native int keExportMkFile(long ctx, byte[] file, byte[] pwdText);

    private native void kePrintAllInfoToLog(long ctx);

    private native int keCheckAndUpdateMk(long ctx, int domainID, int advanceDay);

    private native int keRemoveKeyByID(long ctx, int domainID, int keyID);

    private native int keGetMkCount(long ctx);

    /**
     * Returns the info object directly rather than a status code.
     */
    private native KmcMkInfo keGetMkInfo(long ctx, int idx);

    private native int keRefreshMkMask(long ctx);

    private native int keUpdateRootKey(long ctx);

    private native int keSecEraseKeystore(long ctx);

    private native int keImportKsf(long ctx, KmcImportCfg importCfg);

    private native int keExportKsf(long ctx, KmcExportCfg exportCfg);

}
