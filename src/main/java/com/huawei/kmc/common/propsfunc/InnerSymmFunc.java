/*
 * Validates an inner symmetric algorithm name by resolving it with
 * InnerSymmAlgorithm.searchByName, rejecting UNKNOWN_ALGORITHM with an AppException and returning
 * true for any other constant.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.InnerSymmAlgorithm;

/**
 * The function which check symmetric algorithm
 */
public class InnerSymmFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        InnerSymmAlgorithm symmAlgorithm =  InnerSymmAlgorithm.searchByName(value);
        if(symmAlgorithm == InnerSymmAlgorithm.UNKNOWN_ALGORITHM){
            throw new AppException("inner_crypt_symmetric_algorithm checked result failed.");
        }
        
        // Success is signalled only by returning true; failure only by the exception above.
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
