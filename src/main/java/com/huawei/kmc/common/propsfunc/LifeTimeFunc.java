/*
 * Checks a key lifetime in days: after the numeric check the value is parsed and must be above
 * zero and at most DEFAULT_MAX_KEYLIFE_DAYS. A failure throws AppException; success returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check lifeTimeFunc
 */
public class LifeTimeFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("crypt_key_lifetime_days must be numeric.");
        }

        int lifeDays = Integer.parseInt(value);
        // Zero fails the first condition, while a value equal to DEFAULT_MAX_KEYLIFE_DAYS passes
        // because the second uses strict greater-than.
        if (0 >= lifeDays || lifeDays > Constant.DEFAULT_MAX_KEYLIFE_DAYS)
        {
            throw new AppException("lifeTimeDays should be in range (0, 180], but param is: " + value);
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
