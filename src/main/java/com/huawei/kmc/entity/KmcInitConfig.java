package com.huawei.kmc.entity;

import java.util.Properties;

/**
 * 类说明：KMC 组件初始化配置信息<br/>
 */
public class KmcInitConfig {
    /**
     * 主密钥文件路径（导入）
     */
    protected String primaryKeyStoreFile;

    /**
     * 备用密钥文件路径（导入）
     */
    protected String standbyKeyStoreFile;

    /**
     * 加密域最大支持数量
     */
    protected int domainCount;

    /**
     * 文件锁权限
     */
    protected int procLockPerm;

    /**
     * Sdp算法标识
     */
    protected int sdpAlgId;

    /**
     * Hmac算法标识
     */
    protected int hmacAlgId;

    /**
     * 内部对称加密使用算法
     */
    protected int innerSymmAlgId;

    /**
     * 内部签名算法使用算法
     */
    protected int innerHmacAlgId;

    /**
     * 内部KDF计算算法
     */
    protected int innerKdfAlgId;

    /**
     * 内部使用HASH方法计算算法
     */
    protected int innerHashAlgId;

    /**
     * 工作密钥迭代次数
     */
    protected int workKeyIter;

    /**
     * Mk生成迭代次数
     */
    protected int rootKeyIter;

    /**
     * 进程文件锁号
     */
    protected int semKey;

    /**
     * 是否启用HW
     */
    protected int enableHw;

    /**
     * KMC 部署角色
     */
    public enum Role {
        /**
         * getRole looks roles up by position while the default uses this number. Both match only
         * while each constant's number equals its position.
         */
        ROLE_AGENT(0),
        ROLE_MASTER(1);

        private int role;

        Role(int role) {
            this.role = role;
        }
    }

    /**
     * KMC 部署角色 {@link Role}.<br>
     * 默认为 ROLE_MASTER
     */
    private int role = Role.ROLE_MASTER.role;

    private Properties extendProperties;

    /**
     * 获取主密钥文件路径
     *
     * @return 主密钥文件路径
     */
    public String getPrimaryKeyStoreFile() {
        return primaryKeyStoreFile;
    }

    /**
     * 设置主密钥文件路径（导入）
     *
     * @param primaryKeyStoreFile 主密钥文件路径
     */
    public void setPrimaryKeyStoreFile(String primaryKeyStoreFile) {
        this.primaryKeyStoreFile = primaryKeyStoreFile;
    }

    /**
     * 获取备用密钥文件路径（导入）
     *
     * @return 备用密钥文件路径
     */
    public String getStandbyKeyStoreFile() {
        return standbyKeyStoreFile;
    }

    /**
     * 设置备用密钥文件路径（导入）
     *
     * @param standbyKeyStoreFile 备用密钥文件路径
     */
    public void setStandbyKeyStoreFile(String standbyKeyStoreFile) {
        this.standbyKeyStoreFile = standbyKeyStoreFile;
    }

    /**
     * 获取加密域最大支持数量
     *
     * @return 加密域最大支持数量
     */
    public int getDomainCount() {
        return domainCount;
    }

    /**
     * 设置加密域最大支持数量
     *
     * @param domainCount 加密域最大支持数量
     */
    public void setDomainCount(int domainCount) {
        // Stored as given, with no range check; the same applies to every setter here.
        this.domainCount = domainCount;
    }

    /**
     * 获取是否启动硬件
     *
     * @return 是否启动硬件
     */
    public int getEnableHw() {
        return enableHw;
    }

    /**
     * 设置是否启动HW
     *
     * @param enableHw 是否启动硬件
     */
    public void setEnableHw(int enableHw) {
        this.enableHw = enableHw;
    }

    /**
     * 获取KMC 部署角色 {@link Role}
     *
     * @return role {@link Role}
     */
    public Role getRole() {
        // role holds a position in values(). For example, the default 1 maps to ROLE_MASTER. Only
        // setRole and the default write it, so the index stays within 0..1.
        return Role.values()[role];
    }

    /**
     * 设置KMC 部署角色 {@link Role}.<br>
     * 默认为 ROLE_MASTER
     *
     * @param role  KMC 部署角色
     */
    public void setRole(Role role) {
        // Stores the ordinal, which getRole uses as an index into values().
        this.role = role.ordinal();
    }

    /**
     * 获取扩展配置属性
     *
     * @return 配置属性
     */
    public Properties getExtendProperties() {
        return extendProperties;
    }

    /**
     * 设置扩展配置属性
     * @param properties 扩展配置属性
     */
    public void setExtendProperties(final Properties properties) {
        // Keeps the caller's object itself, so later changes to it are visible through this
        // config.
        this.extendProperties = properties;
    }

    /**
     * 设置文件访问权限
     *
     * @param lockPerm 文件访问权限
     */
    public void setProcLockPerm(final int lockPerm) {
        procLockPerm = lockPerm;
    }

    /**
     * 设置KMC 内外域加解密算法标识
     *
     * @param sdpAlg 算法标识
     */
    public void setSdpAlgId(final int sdpAlg) {
        sdpAlgId = sdpAlg;
    }

    /**
     * 设置HMAC算法标识
     *
     * @param hmacAlg HMAC算法标识
     */
    public void setHmacAlgId(final int hmacAlg) {
        hmacAlgId = hmacAlg;
    }

    /**
     * 获取KMC内部加解密算法
     *
     * @return KMC内部加解密算法Id
     */
    public int getInnerSymmAlgId() {
        return innerSymmAlgId;
    }

    /**
     * 设置KMC内部加解密算法
     *
     * @param algId  加解密算法ID
     */
    public void setInnerSymmAlgId(final int algId) {
        innerSymmAlgId = algId;
    }

    /**
     * 获取KMC内部签名算法
     *
     * @return 算法Id
     */
    public int getInnerHmacAlgId() {
        return innerHmacAlgId;
    }

    /**
     * 设置KMC内部签名算法
     *
     * @param algId 签名算法Id
     */
    public void setInnerHmacAlgId(final int algId) {
        innerHmacAlgId = algId;
    }

    /**
     * 获取KMC内部KDF算法
     *
     * @return  KDF算法ID
     */
    public int getInnerKdfAlgId() {
        return innerKdfAlgId;
    }

    /**
     * 设置KMC内部KDF算法
     *
     * @param algId KDF算法ID
     */
    public void setInnerKdfAlgId(final int algId) {
        innerKdfAlgId = algId;
    }

    /**
     * 获取KMC内部HASH算法
     *
     * @return 内部HASH算法id
     */
    public int getInnerHashAlgId() {
        return innerHashAlgId;
    }

    /**
     * 设置KMC内部HASH算法
     *
     * @param algId 内部HASH算法ID
     */
    public void setInnerHashAlgId(final int algId) {
        innerHashAlgId = algId;
    }

    /**
     * 获取工作密钥迭代次数
     *
     * @return 工作密钥迭代次数
     */
    public int getWorkKeyIter() {
        return workKeyIter;
    }

    /**
     * 设置工作密钥迭代次数
     * @param iterCount 迭代次数
     */
    public void setWorkKeyIter(final int iterCount) {
        workKeyIter = iterCount;
    }

    /**
     * 获取主密钥迭代次数
     *
     * @return 主密钥迭代次数
     */
    public int getRootKeyIter() {
        return rootKeyIter;
    }

    /**
     * 设置主密钥迭代次数
     *
     * @param iterCount 迭代次数
     */
    public void setRootKeyIter(final int iterCount) {
        rootKeyIter = iterCount;
    }

    /**
     * 设置IPC信号灯号
     *
     * @param value IPC信号灯号
     */
    public void setSemKey(final int value) {
        semKey = value;
    }

    @Override
    public String toString() {
        // A fixed string keeps paths, algorithm IDs and properties out of logs.
        return "**not support toString**";
    }
}
