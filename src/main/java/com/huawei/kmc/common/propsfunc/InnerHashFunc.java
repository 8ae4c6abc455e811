/*
 * Accepts an inner hash algorithm name only when InnerHashAlgorithm.searchByName maps it to a
 * known constant; a result of UNKNOWN_ALGORITHM throws AppException, and any other constant
 * returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.InnerHashAlgorithm;

/**
 * The function which check hash algorithm
 */
public class InnerHashFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        InnerHashAlgorithm hashAlgorithm = InnerHashAlgorithm.searchByName(value);
        if(hashAlgorithm == InnerHashAlgorithm.UNKNOWN_ALGORITHM){
            throw new AppException("inner_crypt_hash_algorithm checked result failed.");
        }
        
        // False is never returned; callers see a failure only through the exception.
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
