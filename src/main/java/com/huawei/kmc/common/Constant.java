/*
 * Shared values for the package: return and error codes, limits, property names read from
 * configuration, and their default values. Being an interface, every field is implicitly public
 * static final.
 */
package com.huawei.kmc.common;

import java.nio.charset.Charset;

/**
 * 通用常量类
 * 
 */
public interface Constant {

    // 成功返回码
    int SUCCESS = 0;

    // 默认域
    int DEFAULT_DOMAIN = 0;

    int KEY_DEFAULT_LEN = 32;
    // 默认密钥定时刷新时间（天）
    int KEYLIFE_DEFAULT_DAY = 365;
    // MK生成方式
    int KMC_MK_GEN_BY_IMPORT = 1;

    int KEYID_AUTO_GET = 0;

    int KEYID_MIN = 1;

    // 安全点赋值
    int SEC_TRUE = 1;

    int SEC_FALSE = 0;

    // 无效值
    int INVALID_VALUE = -1;

    int ERR_KMC_MK_MISS = 268;

    // 版本不兼容错误码
    int ERR_SDP_VERSION_INCOMPATIBLE = 354;

    // HMAC校验失败ERROR码
    int HMAC_AUTH_FAIL = 106;
    
    int VOLUME_512 = 512;

    /**
     * toString of CommonUtils and the algorithm enums returns this text, so those objects do not
     * print their contents.
     */
    String NOT_SUPPORT = "**not support toString**";

    // 最小安装域
    int MIN_DOMAIN_COUNT = 2;

    // 最大安装域
    int MAX_DOMAIN_COUNT = 1023;

    /* properties */
    // 密钥有效期
    String CRYPT_KEY_LIFETIME_DAYS = "crypt_key_lifetime_days";

    /**
     * This is the property name checked by KeyProtectFunc in ConfigUtils, and DEFAULT_ENABLE_HW is
     * its default.
     */
    String ENABLE_HW = "enableHw";

    String DEFAULT_ENABLE_HW = "0";

    // 默认最大密钥有效期（天）
    int DEFAULT_MAX_KEYLIFE_DAYS = 180;

    // 存储文件路径
    String PRIMARY_KEY_STORE_FILE = "primary_key_store_file";

    /**
     * Together with the primary store path and domain_count, this is one of the three keys
     * ConfigUtils requires.
     */
    String STANDBY_KEY_STORE_FILE = "standby_key_store_file";

    String DOMAIN_COUNT = "domain_count";

    // 是否自动更新文件
    String AUTO_UPDATE_MK_ENABLED = "auto_update_mk_enabled";

    // 自动更新文件配置项常量
    String TRUE = "true";

    String FALSE = "false";

    /**
     * These are the only values checkAutoUpdateMk accepts, compared case-sensitively. They match
     * TRUE and FALSE above.
     */
    String ENABLED_AUTO_UPDATE_MK = "true";

    String UNENABLED_AUTO_UPDATE_MK = "false";

    // 默认role
    String CRYPT_COMPONENT_ROLE = "crypt_component_role";

    int DEFAULT_MASTER_ROLE = 1;

    int AGENT_ROLE = 0;

    String CRYPT_SYMMETRIC_ALG = "crypt_symmetric_algorithm";

    /**
     * The default algorithm names are spelled like constants in this package's enums, such as
     * AES256_GCM and HMAC_SHA256. A searchByName lookup on a default therefore resolves rather
     * than returning UNKNOWN_ALGORITHM.
     */
    String DEFAULT_CRYPT_SYMMETRIC_ALG = "AES256_GCM";

    // 默认和输入HMAC算法参数
    String CRYPT_HMAC_ALG = "crypt_hamc_algorithm";

    String DEFAULT_CRYPT_HMAC_ALG = "HMAC_SHA256";

    // 内部对称算法
    String INNER_CRYPT_SYMMETRIC_ALG = "inner_crypt_symmetric_algorithm";

    String DEFAULT_INNER_CRYPT_SYMMETRIC_ALG = "AES256_GCM";

    // 内部hmac算法
    String INNER_CRYPT_HMAC_ALG = "inner_crypt_hmac_algorithm";

    String DEFAULT_INNER_CRYPT_HMAC_ALG = "HMAC_SHA256";

    // 内部hash算法
    String INNER_CRYPT_HASH_ALG = "inner_crypt_hash_algorithm";

    String DEFAULT_INNER_CRYPT_HASH_ALG = "HASH_SHA256";

    // 内部kdf算法
    String INNER_CRYPT_KDF_ALG = "inner_crypt_kdf_algorithm";

    String DEFAULT_INNER_CRYPT_KDF_ALG = "PBKDF2_HMAC_SHA256";

    // 工作密钥派生迭代次数
    String WORK_KEY_ITER = "work_key_iter";

    // 默认工作密钥迭代次数
    int DEFAULT_WORK_KEY_ITER = 1;

    // 根密钥派生迭代次数
    String ROOT_KEY_ITER = "root_key_iter";

    // 默认根密钥迭代次数
    int DEFAULT_ROOT_KEY_ITER = 10000;

    // 进程读写权限
    String PROCESS_ACCESS_PERMS = "crypt_process_perms";

    /**
     * These permission bounds are octal text. 0600 is owner read and write, and 0660 adds group
     * read and write.
     */
    String MIN_OCT_FILE_ACCESS_PERMS = "0600";

    String MAX_OCT_FILE_ACCESS_PERMS = "0660";

    /**
     * This is radix 8, the base used by octal text such as the permission bounds above.
     */
    int OCT = 8;

    int HEX = 16;

    /**
     * This is a system property key, not a separator. System.getProperty with it returns the
     * platform separator.
     */
    String FILE_SEPERATOR = "file.separator";

    byte NULL = (byte) 0x00;

    /**
     * The Charset is resolved once, when the interface is first initialised.
     */
    Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    // 信号量初始值
    String CRYPT_PROC_SEM_KEY = "crypt_proc_sem_key";

    // 信号量初始值计算做差基数
    String PROC_SEM_BASE_KEY = "20160000";

    // SEM_KEY key 最小值
    String MIN_HEX_SEM_KEY = "1111";

    // SEM_KEY key 最大值
    String MAX_HEX_SEM_KEY = "9999";

    // 进程锁默认配置
    String DEFAULT_PROC_LOCK_KEY = "1227";

    // iteration最小值
    int MIN_KEY_ITER = 1;

    // iteration值最大值
    int MAX_KEY_ITER = 100000;

    // all key can be get by inner interface
    int KMC_ALL_DOMAIN = 2056;
}
