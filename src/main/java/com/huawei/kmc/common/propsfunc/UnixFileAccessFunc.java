package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check unix file access code
 */
public class UnixFileAccessFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("unix file access code must be oct numeric.");
        }
        
        // The bounds are octal, 0600 = 384 to 0660 = 432 inclusive, compared as numbers rather
        // than permission bits. "0640" (416) passes, while "0664" (436) fails.
        Integer min = Integer.valueOf(Constant.MIN_OCT_FILE_ACCESS_PERMS, Constant.OCT);
        Integer max = Integer.valueOf(Constant.MAX_OCT_FILE_ACCESS_PERMS, Constant.OCT);
        // The leading zero is optional, so "640" parses the same as "0640". A digit 8 or 9 passes
        // isNumeric but is not octal, so it gets the same error.
        Integer accessCode;
        try
        {
            accessCode = Integer.valueOf(value, Constant.OCT);
        }
        catch (NumberFormatException e)
        {
            throw new AppException("unix file access code must be oct numeric.");
        }

        if (!(accessCode >= min && accessCode <= max))
        {
            throw new AppException("" + key + " file access perms checked result failed.");
        }

        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
