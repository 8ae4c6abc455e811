/*
 * Validates a configuration value as a boolean flag: apply accepts only the exact text "true" or
 * "false" and reports anything else by throwing AppException.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check autoUpdateMkFunc
 */
public class AutoUpdateMkFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if(value == null || value.isEmpty())
        {
            throw new AppException("true is empty.");
        }
        // The comparison is exact and case-sensitive, so "TRUE" or " true" fail here.
        if(!(value.equals("true") || value.equals("false")))
        {
            throw new AppException("true value range is true or false.");
        }
        
        // Success is shown by returning true; a bad value never yields false, only the exception.
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }
}
