/*
 * Checks a domain count setting in two steps: CommonUtils.isNumeric first, then
 * RegexUtils.matchDomainCount, which parses the text and requires MIN_DOMAIN_COUNT <= n <=
 * MAX_DOMAIN_COUNT, both bounds inclusive.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.CommonUtils;
import com.huawei.kmc.common.ICheckedFunction;
import com.huawei.kmc.common.RegexUtils;

/**
 * The function which check domainCount
 */
public class DomainCountFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        // Any failure throws AppException; a valid count returns true.
        if (!CommonUtils.isNumeric(value))
        {
            throw new AppException("domain_count must be numeric.");
        }

        // This runs after the numeric check so that text rejected by isNumeric never reaches the
        // Integer.parseInt call inside matchDomainCount.
        if (!RegexUtils.matchDomainCount(value))
        {
            throw new AppException("domain_count is invalid, param is=" + value);
        }
        
        return true;
    }

    @Override
    public String toString()
    {
        return "**not support toString**";
    }

}
