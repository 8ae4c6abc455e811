/*
 * Validates an inner HMAC algorithm name by resolving it with InnerHmacAlgorithm.searchByName and
 * throwing AppException when the lookup returns UNKNOWN_ALGORITHM; otherwise it returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.InnerHmacAlgorithm;

/**
 * The function which check innerHmac algorithm
 */
public class InnerHmacFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        InnerHmacAlgorithm hmacAlgorithm = InnerHmacAlgorithm.searchByName(value);
        if(hmacAlgorithm == InnerHmacAlgorithm.UNKNOWN_ALGORITHM){
            // The message names the setting but not the rejected value.
            throw new AppException("inner_crypt_hmac_algorithm checked result failed.");
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
