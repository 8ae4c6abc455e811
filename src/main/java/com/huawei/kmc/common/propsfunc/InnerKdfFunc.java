/*
 * Validates a key derivation algorithm name via InnerKdfAlgorithm.searchByName; a name that
 * resolves to UNKNOWN_ALGORITHM throws AppException, any other constant returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.InnerKdfAlgorithm;

/**
 * The function which check kdf algorithm
 */
public class InnerKdfFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        InnerKdfAlgorithm kdfAlgorithm = InnerKdfAlgorithm.searchByName(value);
        if(kdfAlgorithm == InnerKdfAlgorithm.UNKNOWN_ALGORITHM){
            throw new AppException("inner_crypt_kdf_algorithm checked result failed.");
        }
        
        return true;
    }

    /**
     * Returns fixed placeholder text instead of describing the object.
     */
    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
