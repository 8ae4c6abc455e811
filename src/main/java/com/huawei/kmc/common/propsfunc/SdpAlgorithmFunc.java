/*
 * Validates the symmetric algorithm setting with SdpAlgorithm.searchByName, which returns
 * UNKNOWN_ALGORITHM for empty text or any text that is not an exact constant name; that result
 * throws AppException.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.SdpAlgorithm;

/**
 * The function which check sdpalgorithm
 */
public class SdpAlgorithmFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        // The enum valueOf lookup is case-sensitive, so "AES256_GCM" passes but "aes256_gcm" is
        // rejected, and so is "UNKNOWN_ALGORITHM" itself.
        SdpAlgorithm hmacAlgorithm = SdpAlgorithm.searchByName(value);
        if(hmacAlgorithm == SdpAlgorithm.UNKNOWN_ALGORITHM){
            throw new AppException("crypt_symmetric_algorithm checked result failed.");
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
