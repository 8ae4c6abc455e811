/*
 * Manages one KMC crypto component per object, each holding its own configuration. initialize
 * validates the caller's properties, swaps them in under the inherited lock and passes a config
 * built from them to initCryptoComponent; finalized tears the component down and clears that
 * state. encrypt relies on kmcInitConfig set by initialization. For a master role with auto update
 * on, it first checks and refreshes the domain's master key using the lifetime that
 * updateLifetimeDays stores.
 */
package com.huawei.kmc.crypt;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.ConfigUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.Errno;
import com.huawei.kmc.common.InitStage;
import com.huawei.kmc.common.JNIRefObj;
import com.huawei.kmc.entity.KmcInitConfig;

import java.util.Optional;
import java.util.Properties;

/**
 *<p> KMC 非单例类，负责管理和提供用户接口 :<p>
 *  - ====== thread api ======
 *  (1) : getProperties
 *  (2) : getInitStage
 *  (3) : updateLifetimeDays
 *  (4) : initialize
 *  (5) : finalized
 *
 *  - ===== special api =====<p>
 *  (1) : toString -> 不输出内部信息
 */
public class CryptoAPIEx extends NativeAPI {
    static final String KMC_VERSION = "KMC 21.0.1";

    /**
     * Replaced wholesale by initialize, emptied by finalized, and read by encrypt for the
     * auto-update settings.
     */
    private volatile Properties globalPropertiesEx = new Properties();

    /**
     * 更新密钥的最小新鲜天数
     * @param updateLifeDays 密钥新鲜天数
     * @throws AppException 异常
     */
    public void updateLifetimeDays(int updateLifeDays) throws AppException {
        // Validated before taking the lock, so a rejected value never reaches the properties. It
        // is stored as an Integer; encrypt reads it back through toString, so both Integer and
        // String forms parse.
        ConfigUtils.checkLifetimeDays(updateLifeDays);
        synchronized (lock) {
            globalPropertiesEx.put(Constant.CRYPT_KEY_LIFETIME_DAYS, updateLifeDays);
        }
    }

    /**
     * 获取配置信息.
     *
     * @return 返回配置列表
     */
    public Properties getProperties() {
        // Returns the live object, so a caller's edits change what encrypt reads.
        return globalPropertiesEx;
    }

    /**
     * 查询组件的当前初始化阶段
     *
     * @return 阶段
     */
    public int getInitStage() {
        // Reads NativeStage, the field that setStageStatus and finalized assign.
        return NativeStage.getValue();
    }

    /**
     * KMC 组件对象初始化
     *
     * @param configProps 配置属性列表
     * @throws AppException 业务异常
     */
    public void initialize(Properties configProps) throws AppException {
        // An empty set is rejected with the same message as null.
        if (configProps == null || configProps.size() == 0) {
            throw new AppException("config properties cannot be null.");
        }

        Properties filterProps = ConfigUtils.checkIntegrityAndFilterProp(configProps);
        synchronized (lock) {
            // The filtered copy is checked first. If the check throws, the old settings stay and
            // initCryptoComponent is not reached.
            try {
                ConfigUtils.checkCryptoProps(filterProps);
            } catch (AppException e) {
                getLogger().error("check property error details");
                throw e;
            }

            // Clearing before putAll replaces rather than merges, so keys from an earlier
            // initialize do not survive.
            globalPropertiesEx.clear();
            globalPropertiesEx.putAll(filterProps);

            getLogger().info("init component properties size: " + globalPropertiesEx.size());
            KmcInitConfig initConfig = buildConfig(globalPropertiesEx);
            initConfig.setExtendProperties(globalPropertiesEx);
            initCryptoComponent(initConfig);
        }
    }

    @Override
    protected void setStageStatus() {
        // Only NativeStage is set here.
        NativeStage = InitStage.INIT_KMC_DONE;
    }

    /**
     * 析构KMC
     *
     * @throws AppException 业务异常
     */
    public void finalized() throws AppException {
        synchronized (lock) {
            checkInit();

            // delete KMC component
            int result = keFinalize();
            // On a failure code the exception leaves stage, config and properties untouched.
            if (result != Errno.KE_RET_SUCCESS.getCode()) {
                throw new AppException("finalize failed result is : " + result);
            }

            NativeStage = InitStage.JNI_LOADED;
            kmcInitConfig = null;
            globalPropertiesEx.clear();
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
        // Empty arrays are rejected here as well as null.
        if (plainText == null || plainText.length == 0) {
            throw new AppException("plainText cannot be null.");
        }

        if (kmcInitConfig == null) {
            throw new AppException("kmcInitConfig should be init.");
        }

        if (CommonUtils.checkAutoUpdateMk(globalPropertiesEx)) {
            // 检测 Master 密钥新鲜度的时间间隔（天），默认为 180 天
            if (KmcInitConfig.Role.ROLE_MASTER == kmcInitConfig.getRole()) {
                Object updateMkProp = globalPropertiesEx.get(Constant.CRYPT_KEY_LIFETIME_DAYS);
                // Falls back to DEFAULT_MAX_KEYLIFE_DAYS when no lifetime is stored. For example,
                // a stored 90 becomes "90" and then 90. A non-integer string makes
                // Integer.parseInt throw NumberFormatException.
                Object updateDays = Optional.ofNullable(updateMkProp).orElse(Constant.DEFAULT_MAX_KEYLIFE_DAYS);
                int lifeDays = Integer.parseInt(updateDays.toString());
                logger.debug("lifeDays : " + lifeDays);
                // Runs on every call, before encrypting, for the same domain being encrypted.
                checkAndUpdateMk(domainID, lifeDays);
            }
        }

        JNIRefObj refCipherText = new JNIRefObj();

        // The native call fills refCipherText. Any code other than success becomes an AppException
        // naming the domain and the code.
        int result = keEncryptByDomain(domainID, plainText, refCipherText);

        if (result == Errno.KE_RET_SUCCESS.getCode()) {
            return refCipherText.getByteArray();
        } else {
            throw new AppException("Encrypt in domain " + domainID + " failed,result=" + result);
        }
    }

    @Override
    public String toString() {
        return "**not support toString**";
    }
}
