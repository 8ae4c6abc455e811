/*
 * Static checks used on configuration input. One check accepts digit-only text, one confirms that
 * a path can be resolved to a canonical form, and one reads the auto_update_mk_enabled switch,
 * treating an absent value as enabled.
 */
package com.huawei.kmc.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;

/**
 * 通用工具类
 * 
 */
public class CommonUtils {

    /**
     * The private constructor means the class cannot be instantiated, and every member is static.
     */
    private CommonUtils() {
        // to do nothing，避免子类继承
    }

    // 判断字符串是否数字类型
    public static boolean isNumeric(CharSequence cs) {
        // Null and empty input are not numeric. Only characters that Character.isDigit accepts
        // pass, so "42" is true while "-42" and "4.2" are false.
        if (cs == null || cs.length() == 0) {
            return false;
        }
        int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 判断字符串是否合法路径
    public static boolean isValidPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        try {
            File file = new File(path);
            // getCanonicalPath resolves "." and ".." against the file system and may throw
            // IOException. Paths.get then rejects text the default file system cannot parse.
            // Either failure makes the path invalid, and the file does not have to exist.
            Paths.get(file.getCanonicalPath());
        } catch (IOException e) {
            return false;
        } catch (InvalidPathException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }

    // 检查autoUpdateMk配置项
    public static boolean checkAutoUpdateMk(Properties props) throws AppException {
        // A null Properties fails with AppException instead of a NullPointerException further
        // down.
        Optional.ofNullable(props).orElseThrow(() -> new AppException("properties cannot be null."));
        String autoUpdateMk = props.getProperty(Constant.AUTO_UPDATE_MK_ENABLED, "");
        // An unset or empty value counts as enabled. Any other value must be exactly "true" or
        // "false", since the match is case-sensitive, so "TRUE" throws.
        if (autoUpdateMk.isEmpty()) {
            return true;
        }

        if (autoUpdateMk.equals(Constant.ENABLED_AUTO_UPDATE_MK)) {
            return true;
        } else if (autoUpdateMk.equals(Constant.UNENABLED_AUTO_UPDATE_MK)) {
            return false;
        } else {
            throw new AppException("illegal auto_update_mk_enabled property.");
        }
    }

    @Override
    public String toString() {
        return Constant.NOT_SUPPORT;
    }

}
