package com.huawei.kmc.crypt;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.ConfigUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.Errno;
import com.huawei.kmc.common.ILogger;
import com.huawei.kmc.common.InitStage;
import com.huawei.kmc.common.JNIRefObj;
import com.huawei.kmc.entity.KmcInitConfig;

import java.util.Optional;
import java.util.Properties;

/**
 *<p> KMC 单例类，负责管理和提供用户接口 :<p>
 *  - ====== thread api ======
 *  (1) : getInstance
 *  (2) : getProperties
 *  (3) : getInitStage
 *  (4) : updateLifetimeDays
 *  (5) : initialize
 *  (6) : finalized
 *
 *  - ===== thread-safed api =====<p>
 *  (1) : encrypt<p>
 *  (2) : activeNewKey<p>
 *  (3) : registerKey<p>
 *  (4) : registerByteKey<p>
 *  (5) : checkAndUpdateMk<p>
 *  (6) : importMkFile<p>
 *  (7) : removeKeyByKeyID<p>
 *  (8) : updateRootKey<p>
 *  (9) : secureEraseKeystore<p>
 *
 *  - ===== special api =====<p>
 *  (1) : toString -> 不输出内部信息
 */
public class CryptoAPI extends NativeAPI {
    static final String KMC_VERSION = "KMC 21.1.0";

    // 单例模式：volatile + DCL
    private static volatile CryptoAPI instance = null;

    /**
     * Shared by every user of the singleton. Writes happen under CRYPTOAPI_LOCK, but getProperties
     * returns this same object, so a caller's own edits reach encrypt's lifetime lookup without
     * the lock.
     */
    private static volatile Properties globalProperties = new Properties();

    /**
     * Guards the shared properties, the stage fields and every key-management native call.
     * Encrypt's own keEncryptByDomain runs outside it.
     */
    private static final Object CRYPTOAPI_LOCK = new Object();

    // 属性被 volatile 修饰，禁止指令重排，返回属性时的逻辑既是可见的也是有顺序的
    private CryptoAPI() {
        super();
    }

    /**
     * 获取类的实例，采用双重检测模式
     *
     * @return CryptoAPI instance 返回类的实例
     */
    public static CryptoAPI getInstance() {
        // The first check skips locking once the instance exists. The second, inside the lock,
        // stops two racing threads from building two instances. Because instance is volatile, the
        // unlocked read sees a fully constructed object.
        if (instance == null) {
            synchronized (CryptoAPI.class) {
                if (instance == null) {
                    instance = new CryptoAPI();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置信息.
     *
     * @return 配置列表
     */
    public static Properties getProperties() {
        return globalProperties;
    }

    /**
     * 更新密钥的最小新鲜天数
     * @param updateLifeDays 密钥新鲜天数
     * @throws AppException 异常
     */
    public static void updateLifetimeDays(int updateLifeDays) throws AppException {
        // Validated before locking, so a rejected value throws without touching the shared
        // properties. It is stored as an Integer; encrypt reads it through toString, so Integer
        // and String values both parse.
        ConfigUtils.checkLifetimeDays(updateLifeDays);
        synchronized (CRYPTOAPI_LOCK) {
            globalProperties.put(Constant.CRYPT_KEY_LIFETIME_DAYS, updateLifeDays);
        }
    }


    /**
     * 查询组件JNI的当前初始化阶段
     *
     * @return 阶段
     */
    public static int getInitStage() {
        // Reports the JNI-side stage, which setStageStatus and finalized keep in step with
        // NativeStage.
        return NativeStageJni.getValue();
    }

    /**
     * KMC 组件对象初始化
     *
     * @param configProps 配置属性列表
     * @throws AppException 业务异常
     */
    public void initialize(Properties configProps) throws AppException {
        // An empty Properties is rejected the same as null.
        if (configProps == null || configProps.size() == 0) {
            throw new AppException("config properties cannot be null.");
        }

        // Filtering runs before the lock is taken; only the filtered copy goes into the shared
        // properties.
        Properties filterProps = ConfigUtils.checkIntegrityAndFilterProp(configProps);
        synchronized (CRYPTOAPI_LOCK) {
            // The filtered copy is checked first. If the check throws, the old settings stay and
            // initCryptoComponent is not reached.
            try {
                ConfigUtils.checkCryptoProps(filterProps);
            } catch (AppException e) {
                getLogger().error("check property error details");
                throw e;
            }

            globalProperties.clear();
            globalProperties.putAll(filterProps);

            getLogger().info("init component properties size: " + globalProperties.size());
            KmcInitConfig initConfig = buildConfig(globalProperties);
            // The config holds the shared properties object itself, so later updateLifetimeDays or
            // finalized changes show through it.
            initConfig.setExtendProperties(globalProperties);
            initCryptoComponent(initConfig);
        }
    }

    @Override
    protected void setStageStatus() {
        // Both stage fields move together, because getInitStage reads NativeStageJni.
        NativeStage = InitStage.INIT_KMC_DONE;
        NativeStageJni = InitStage.INIT_KMC_DONE;
    }

    /**
     * 析构KMC
     *
     * @throws AppException 业务异常
     */
    public void finalized() throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            checkInit();

            // delete KMC component
            int result = keFinalize();
            // State is reset only after keFinalize succeeds. On a failure code, the stage, config
            // and properties are left as they were.
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("finalize failed result is : " + result);
            }

            NativeStage = InitStage.JNI_LOADED;
            kmcInitConfig = null;
            NativeStageJni = InitStage.JNI_LOADED;
            globalProperties.clear();
        }
    }

    /**
     * 获取日志打印对象
     *
     * @return instance of ILogger
     */
    @Override
    protected ILogger getLogger() {
        // Java monitors are reentrant, so the methods that already hold CRYPTOAPI_LOCK can call
        // this without deadlock.
        synchronized (CRYPTOAPI_LOCK) {
            return getLoggerInner();
        }
    }

    /**
     * 加密(使用默认域加密)
     *
     * @param plainText 待加密数据
     * @return 密文
     * @throws AppException 业务异常
     */
    public byte[] encrypt(byte[] plainText) throws AppException {
        return encrypt(defaultDomainId, plainText);
    }

    /**
     * 加密
     *
     * @param domainID  待加密域
     * @param plainText 待加密数据
     * @return 密文
     * @throws AppException 业务异常
     */
    public byte[] encrypt(int domainID, byte[] plainText) throws AppException {
        checkInit();
        // Only null is rejected; an empty array is passed on to the native call.
        if (plainText == null) {
            throw new AppException("plainText cannot be null.");
        }

        if (kmcInitConfig == null) {
            throw new AppException("kmcInitConfig should be init.");
        }

        // Only the master role runs the freshness check; ROLE_AGENT skips it.
        if (CommonUtils.checkAutoUpdateMk(globalProperties)) {
            // 检测 Master 密钥新鲜度的时间间隔（天），默认为 180 天
            if (KmcInitConfig.Role.ROLE_MASTER == kmcInitConfig.getRole()) {
                // Falls back to 180 days when the key is absent. For example,
                // updateLifetimeDays(90) stores Integer 90, toString gives "90", and lifeDays
                // becomes 90. A non-numeric value makes parseInt throw NumberFormatException.
                Object updateMkProp = globalProperties.get(Constant.CRYPT_KEY_LIFETIME_DAYS);
                Object updateDays = Optional.ofNullable(updateMkProp).orElse(Constant.DEFAULT_MAX_KEYLIFE_DAYS);
                int lifeDays = Integer.parseInt(updateDays.toString());
                getLogger().debug("lifeDays : " + lifeDays);
                // This call takes CRYPTOAPI_LOCK, so concurrent encrypts are serialized only for
                // the check and update.
                checkAndUpdateMk(domainID, lifeDays);
            }
        }

        JNIRefObj refCipherText = new JNIRefObj();

        // The native side fills refCipherText, which is read only when the result is success.
        int result = keEncryptByDomain(domainID, plainText, refCipherText);

        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            return refCipherText.getByteArray();
        } else {
            throw new AppException("Encrypt in domain " + domainID + " failed,result=" + result);
        }
    }

    /**
     * ActiveNewKey通知KMC切换密钥域
     *
     * @param domainID 域ID
     * @throws AppException 业务异常
     */
    @Override
    public void activeNewKey(int domainID) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            checkInit();

            int result = keActiveNewKey(domainID);
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("ActiveNewKey for domain " + domainID + " failed,result=" + result);
            }
        }
    }

    /**
     * 注册密钥
     *
     * @param domainID 域ID
     * @param keyID   密钥ID
     * @param key     密钥
     * @throws AppException 业务异常
     */
    @Override
    public void registerKey(int domainID, int keyID, byte[] key) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            registerKeyInner(domainID, keyID, key);
        }
    }

    /**
     * 注册byte[]类型数据
     *
     * @param domainID 域ID
     * @param keyID 密钥ID
     * @param key   密钥byte数组
     * @throws AppException 业务异常
     */
    @Override
    public void registerByteKey(int domainID, int keyID, byte[] key) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            registerByteKeyInner(domainID, keyID, key);
        }
    }

    /**
     * 检测active工作密钥的新鲜性，如果过期则自动更新
     *
     * @param domainID     域ID
     * @param lifeTimeDays 工作密钥的最小寿命（天）
     * @throws AppException 检测或更新阶段异常
     */
    @Override
    public void checkAndUpdateMk(int domainID, int lifeTimeDays) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            checkAndUpdateMkInner(domainID, lifeTimeDays);
        }
    }

    /**
     * 导入口令保护的MK文件
     *
     * @param fileName 包含了导入文件的绝对路径
     * @param pwdText  导入密钥文件口令
     * @return JNI返回码值
     * @throws AppException 业务异常
     */
    @Override
    public int importMkFile(String fileName, byte[] pwdText) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            return importMkFileInner(fileName, pwdText);
        }
    }

    /**
     * 移除KeyID对应密钥
     *
     * @param domainID 域ID
     * @param keyID    密钥ID
     * @throws AppException 业务异常
     */
    @Override
    public void removeKeyByKeyID(int domainID, int keyID) throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            checkInit();

            logger.info("stage: " + NativeStage + "domainID: " + domainID);
            int ret = keRemoveKeyByID(domainID, keyID);
            if (ret != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("failed to remove key, error code: " + ret);
            }
        }
    }

    /**
     * 更新Active RootKey
     *
     * @throws AppException 业务异常
     */
    @Override
    public synchronized void updateRootKey() throws AppException {
        // Takes the instance monitor first, then CRYPTOAPI_LOCK.
        synchronized (CRYPTOAPI_LOCK) {
            checkInit();

            int result = keUpdateRootKey();
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("updateRootKey failed result=" + result);
            }
        }
    }

    /**
     * KMC Component 安全擦除结构信息
     *
     * @throws AppException 业务异常
     */
    @Override
    public synchronized void secureEraseKeystore() throws AppException {
        synchronized (CRYPTOAPI_LOCK) {
            checkInit();

            int result = keSecEraseKeystore();
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("secEraseKeystore failed result=" + result);
            }
        }
    }

    @Override
    public String toString() {
        // Returns a fixed string, so logging the object exposes no configuration or key state.
        return "**not support toString**";
    }
}
