/*
 * Validates a process semaphore lock value. The text must first be exactly four hex digits. The
 * value and both Constant bounds are then parsed in radix Constant.HEX, and the value must satisfy
 * MIN_HEX_SEM_KEY <= value <= MAX_HEX_SEM_KEY. A failure throws AppException.
 */
package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.Constant;
import com.huawei.kmc.common.ICheckedFunction;

import java.util.regex.Pattern;

/**
 * The function which check ProcSemLock
 */
public class SemKeyFunc implements ICheckedFunction<String, String, Boolean, AppException>
{

    @Override
    public Boolean apply(String key, String value)
        throws AppException
    {
        if (!isHexStr(value))
        {
            throw new AppException("process semphore lock must be hex numeric.");
        }

        Integer min = Integer.valueOf(Constant.MIN_HEX_SEM_KEY, Constant.HEX);
        Integer max = Integer.valueOf(Constant.MAX_HEX_SEM_KEY, Constant.HEX);
        Integer semConfig = Integer.valueOf(value, Constant.HEX);

        // The relational operators unbox these Integer objects and compare their values; changing
        // them to == would compare references instead.
        if (!(semConfig >= min && semConfig <= max))
        {
            // Unlike the format error, this message includes the key name.
            throw new AppException(key + " process semphore lock checked result failed.");
        }

        return true;
    }

    private static boolean isHexStr(CharSequence cs)
    {
        return pattern.matcher(cs).matches();
    }

    /**
     * The pattern is compiled once and shared, and matches() requires the whole string to fit, so
     * "1a2B" passes but "1a2" or "01a2B" fail.
     */
    private static final Pattern pattern = Pattern.compile("[0-9a-fA-F]{4}");

    @Override
    public String toString()
    {
        return "**not support toString**";
    }
}
