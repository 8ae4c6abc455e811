package com.huawei.kmc.entity;

import com.huawei.kmc.common.Constant;

/**
 * 描述：KMC 导出配置。
 */
public class KmcExportCfg {
    private String exportKsfName;
    private int domainId;

    /**
     * 初始化配置
     *
     * @param exportFileName 导出的文件路径
     * @param domainId       域ID
     */
    public KmcExportCfg(String exportFileName, int domainId) {
        this.domainId = domainId;
        exportKsfName = exportFileName;
    }

    /**
     * 初始化配置.<br>
     * 默认 domainID = 2056
     *
     * @param exportFileName 导出的文件路径
     */
    public KmcExportCfg(String exportFileName) {
        // Uses domain 2056, which isValidConfig accepts even though it lies outside 0..1023.
        this(exportFileName, Constant.KMC_ALL_DOMAIN);
    }

    /**
     * 获取导出文件名称
     *
     * @return 导出文件名称
     */
    public String getExportKsfName() {
        return exportKsfName;
    }

    /**
     * 设置导出文件名称
     *
     * @param exportKsfName 导出文件名称
     */
    public void setExportKsfName(String exportKsfName) {
        this.exportKsfName = exportKsfName;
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
     * 参数校验
     *
     * @return 是否通过
     */
    public boolean isValidConfig() {
        if (exportKsfName == null) {
            return false;
        }
        // Valid domains are 0 to 1023, plus 2056. For example, 1023 passes while 1024 and -1 fail.
        // The file name is only null-checked, so an empty path passes.
        if (domainId != Constant.KMC_ALL_DOMAIN && (domainId < 0 || domainId >= 1024)) {
            return false;
        }
        return true;
    }
}
