/*
 * Accepts an HMAC algorithm name only when HmacAlgorithm.searchByName resolves it to a constant
 * other than UNKNOWN_ALGORITHM; that result throws AppException.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.HmacAlgorithm;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check hmac algorithm
 */
public class HmacFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        HmacAlgorithm hmacAlgorithm = HmacAlgorithm.searchByName(value);
        // Enum constants are single instances, so == is the correct comparison here.
        if(hmacAlgorithm == HmacAlgorithm.UNKNOWN_ALGORITHM){
            throw new AppException("crypt_hamc_algorithm checked result failed.");
        }
        
        // Any known constant passes.
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
