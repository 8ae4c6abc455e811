/*
 * Checks the enableHw switch: the value must pass the numeric check and then parse to exactly 0 or
 * 1, otherwise AppException is thrown; a valid value returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check keyProtectFunc
 */
public class KeyProtectFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("enableHw must be numeric.");
        }

        int keyProtect = Integer.parseInt(value);
        // Only the two values 0 and 1 pass; for example 2 throws here.
        if(!(keyProtect == 0 || keyProtect == 1))
        {
            throw new AppException("enableHw is invalid, param is=" + value);
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
