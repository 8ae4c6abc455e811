/*
 * Checks the work key iteration count: the value must pass CommonUtils.isNumeric and then parse to
 * an int within MIN_KEY_ITER..MAX_KEY_ITER, both bounds inclusive. A failure throws AppException;
 * success returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check keyIter
 */
public class KeyIterFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("work_key_iter must be numeric.");
        }

        // Parsing comes after the numeric check so that text rejected by isNumeric never reaches
        // Integer.parseInt.
        int count = Integer.parseInt(value);
        if(!(Constant.MIN_KEY_ITER <= count && count <= Constant.MAX_KEY_ITER)){
            throw new AppException("work_key_iter is invalid, param is=" + value);
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
