/*
 * Checks the component role setting: the value must be numeric and equal either
 * Constant.DEFAULT_MASTER_ROLE or Constant.AGENT_ROLE, otherwise AppException is thrown; a match
 * returns true.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.ICheckedFunction;

/**
 * The function which check ROLE
 */
public class RoleFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("crypt_component_role must be numeric.");
        }
        
        int role = Integer.parseInt(value);
        // This is exact equality against the two constants, so any other number fails, including
        // one that lies between them.
        if(!(role == Constant.DEFAULT_MASTER_ROLE || role == Constant.AGENT_ROLE)){
            throw new AppException("crypt_component_role is 1 or 0.");
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
