package com.huawei.kmc.entity;

import com.huawei.kmc.common.Constant;

/**
 * 描述：KMC 导入配置。
 */
public class KmcImportCfg {
    private String importKsfName;
    private int domainId;
    private int importMode;

    /**
     * 初始化配置
     *
     * @param fileName 导入文件路径
     * @param domainId 域ID
     * @param mode     导入模式
     */
    public KmcImportCfg(String fileName, int domainId, KmcImportMode mode) {
        this.importKsfName = fileName;
        // A null mode throws NullPointerException here.
        this.importMode = mode.getValue();
        this.domainId = domainId;
    }

    /**
     * 初始化配置.<br>
     * 默认 mode = KmcImportMode.IMPORT_APPAND
     *
     * @param fileName 导入文件路径
     * @param domainId 域ID
     */
    public KmcImportCfg(String fileName, int domainId) {
        this.importKsfName = fileName;
        // Same result as the three-argument form with IMPORT_APPAND.
        this.importMode = KmcImportMode.IMPORT_APPAND.getValue();
        this.domainId = domainId;
    }

    /**
     * 初始化配置.<br>
     * 默认 domainID = 2056
     *
     * @param fileName 导入文件路径
     */
    public KmcImportCfg(String fileName) {
        // Uses domain 2056, which isValidConfig accepts outside the 0..1023 range.
        this(fileName, Constant.KMC_ALL_DOMAIN);
    }

    /**
     * 获取导入文件路径
     *
     * @return 导入文件路径
     */
    public String getImportKsfName() {
        return importKsfName;
    }

    /**
     * 设置导入文件路径
     *
     * @param importKsfName 导入文件路径
     */
    public void setImportKsfName(String importKsfName) {
        this.importKsfName = importKsfName;
    }

    /**
     * 获取域ID
     *
     * @return 域ID
     */
    public int getDomainId() {
        return domainId;
    }

    /**
     * 设置域ID
     *
     * @param domainId 域ID
     */
    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    /**
     * 获取导入模式
     *
     * @return 导入模式
     */
    public int getImportMode() {
        // Returns the numeric code, 1 for replace and 2 for append, rather than the enum.
        return importMode;
    }

    /**
     * 设置导入模式
     *
     * @param importMode 导入模式
     */
    public void setImportMode(KmcImportMode importMode) {
        // A null mode throws NullPointerException, and the previous mode is kept.
        this.importMode = importMode.getValue();
    }

    /**
     * 参数校验
     *
     * @return 是否通过
     */
    public boolean isValidConfig() {
        if (importKsfName == null) {
            return false;
        }
        // Accepts 0 to 1023 or exactly 2056. For example, 512 passes and 1024 fails. Only null is
        // checked for the path.
        if (domainId != Constant.KMC_ALL_DOMAIN && (domainId < 0 || domainId >= 1024)) {
            return false;
        }
        return true;
    }
}
