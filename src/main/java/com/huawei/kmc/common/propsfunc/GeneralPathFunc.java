/*
 * Checks a path setting: the value must be non-empty and pass CommonUtils.isValidPath, and either
 * failure throws AppException; otherwise apply returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check generalPathFunc
 */
public class GeneralPathFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        // Empty text is rejected here, before isValidPath is reached.
        if(value.isEmpty()){
            throw new AppException("general path value is empty.");
        }
        
        if(!CommonUtils.isValidPath(value)){    
            // The rejected value is placed in the message exactly as given.
            throw new AppException("path valid failed, and path convert result is: " + value);
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
