package com.huawei.kmc.common.propsfunc;

import com.huawei.kmc.common.AppException;
import com.huawei.kmc.common.ICheckedFunction;

import java.util.regex.Matcher;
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

        // The bounds are hex, 0x1111 = 4369 to 0x9999 = 39321 inclusive. "2000" passes, while
        // "0FFF" (4095) and "ABCD" (43981) fail.
        Integer min = Integer.valueOf("1111", 16);
        Integer max = Integer.valueOf("9999", 16);
        Integer semConfig = Integer.valueOf(value, 16);

        if (!(semConfig >= min && semConfig <= max))
        {
            throw new AppException(key + " process semphore lock checked result failed.");
        }

        return true;
    }

    private static boolean isHexStr(CharSequence cs)
    {
        Matcher isHex = pattern.matcher(cs);
        return isHex.matches();
    }

    /**
     * matches() requires the whole value to be exactly four hex digits in either case, so the int
     * parse above cannot overflow.
     */
    private static final Pattern pattern = Pattern.compile("[0-9a-fA-F]{4}");

    @Override
    public String toString()
    {
        return "**not support toString**";
    }
}
