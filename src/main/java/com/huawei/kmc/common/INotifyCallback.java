package com.huawei.kmc.common;

/**
 * 通知回调类
 * 
 */
public interface INotifyCallback {
    /**
     * 更新KSF完成通知
     * @param primaryKsfPath
     */
    void updateKsfDone(String primaryKsfPath);

    /**
     * Mk变更通知
     * @param updMkInfo
     */
    void mkHasChanged(KmcMkInfo updMkInfo);

}
