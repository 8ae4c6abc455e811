/*
 * Configuration Properties are checked in two steps. checkIntegrityAndFilterProp confirms that the
 * three required keys are present and copies only recognised keys into a new Properties.
 * checkCryptoProps then runs a validator chosen by property name on each entry. buildFuncMap
 * rebuilds the validator map on every call, so no state is shared between calls. checkCryptoProps
 * throws on any key without a validator, so it should be given the filtered set rather than raw
 * properties.
 */
package com.huawei.kmc.common;

import com.huawei.kmc.common.propsfunc.AutoUpdateMkFunc;
import com.huawei.kmc.common.propsfunc.DomainCountFunc;
import com.huawei.kmc.common.propsfunc.GeneralPathFunc;
import com.huawei.kmc.common.propsfunc.HmacFunc;
import com.huawei.kmc.common.propsfunc.InnerHashFunc;
import com.huawei.kmc.common.propsfunc.InnerHmacFunc;
import com.huawei.kmc.common.propsfunc.InnerKdfFunc;
import com.huawei.kmc.common.propsfunc.InnerSymmFunc;
import com.huawei.kmc.common.propsfunc.KeyIterFunc;
import com.huawei.kmc.common.propsfunc.KeyProtectFunc;
import com.huawei.kmc.common.propsfunc.LifeTimeFunc;
import com.huawei.kmc.common.propsfunc.RoleFunc;
import com.huawei.kmc.common.propsfunc.SdpAlgorithmFunc;
import com.huawei.kmc.common.propsfunc.SemKeyFunc;
import com.huawei.kmc.common.propsfunc.UnixFileAccessFunc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 配置文件类
 * 
 */
public class ConfigUtils {

    private ConfigUtils() {
        // to do nothing，避免子类继承
    }

    /**
     * 配置项格式校验
     * @param filterProps
     * @throws AppException
     */
    public static void checkCryptoProps(Properties filterProps) throws AppException {
        // A null argument throws NullPointerException at stringPropertyNames. The boolean each
        // validator returns is not used here, so a value is rejected only when its validator
        // throws AppException.
        Map<String, ICheckedFunction<String, String, Boolean, AppException>> funcMap = buildFuncMap();

        Set<String> keySet = filterProps.stringPropertyNames();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
            String key = iterator.next();
            if (!funcMap.containsKey(key)) {
                // The loop stops at the first unknown key. Key set order is unspecified, so which
                // key is reported can vary between runs.
                throw new AppException("funcMap not containsKey funcation, key: " + key);
            }

            ICheckedFunction<String, String, Boolean, AppException> funcRunner = funcMap.get(key);
            funcRunner.apply(key, filterProps.getProperty(key));
        }
    }

    /**
     * The lifetime validator is reused for a value given in code by turning the int into decimal
     * text, so 365 is checked as "365". The validator's result is returned, and the validator may
     * also throw.
     */
    public static boolean checkLifetimeDays(int lifeTimeDays) throws AppException {
        Map<String, ICheckedFunction<String, String, Boolean, AppException>> funcMap = buildFuncMap();
        if (!funcMap.containsKey(Constant.CRYPT_KEY_LIFETIME_DAYS)) {
            throw new AppException("param map not contains " + Constant.CRYPT_KEY_LIFETIME_DAYS + " function.");
        }

        ICheckedFunction<String, String, Boolean, AppException> funcRunner =
            funcMap.get(Constant.CRYPT_KEY_LIFETIME_DAYS);

        return funcRunner.apply(Constant.CRYPT_KEY_LIFETIME_DAYS, String.valueOf(lifeTimeDays));
    }

    /**
     * The map's 17 keys are exactly the union of the required and optional sets. Anything
     * checkIntegrityAndFilterProp returns therefore finds a validator, and a new property must be
     * added here as well as to one of those sets. Both store paths use GeneralPathFunc and both
     * iteration counts use KeyIterFunc, each with its own instance.
     */
    private static Map<String, ICheckedFunction<String, String, Boolean, AppException>> buildFuncMap() {
        Map<String, ICheckedFunction<String, String, Boolean, AppException>> funcMap = new HashMap<>();
        funcMap.put(Constant.DOMAIN_COUNT, new DomainCountFunc());
        funcMap.put(Constant.PRIMARY_KEY_STORE_FILE, new GeneralPathFunc());
        funcMap.put(Constant.STANDBY_KEY_STORE_FILE, new GeneralPathFunc());
        funcMap.put(Constant.AUTO_UPDATE_MK_ENABLED, new AutoUpdateMkFunc());
        funcMap.put(Constant.CRYPT_KEY_LIFETIME_DAYS, new LifeTimeFunc());
        funcMap.put(Constant.CRYPT_COMPONENT_ROLE, new RoleFunc());
        funcMap.put(Constant.CRYPT_SYMMETRIC_ALG, new SdpAlgorithmFunc());
        funcMap.put(Constant.CRYPT_HMAC_ALG, new HmacFunc());
        funcMap.put(Constant.PROCESS_ACCESS_PERMS, new UnixFileAccessFunc());
        funcMap.put(Constant.CRYPT_PROC_SEM_KEY, new SemKeyFunc());
        funcMap.put(Constant.INNER_CRYPT_SYMMETRIC_ALG, new InnerSymmFunc());
        funcMap.put(Constant.INNER_CRYPT_HASH_ALG, new InnerHashFunc());
        funcMap.put(Constant.INNER_CRYPT_HMAC_ALG, new InnerHmacFunc());
        funcMap.put(Constant.INNER_CRYPT_KDF_ALG, new InnerKdfFunc());
        funcMap.put(Constant.WORK_KEY_ITER, new KeyIterFunc());
        funcMap.put(Constant.ROOT_KEY_ITER, new KeyIterFunc());
        funcMap.put(Constant.ENABLE_HW, new KeyProtectFunc());
        return funcMap;
    }

    /**
     * 获取必选配置项
     * 
     * @return 必选配置项
     */
    private static Set<String> getRequiredKmcPropsSet() {
        // Every key here must be present, or checkIntegrityAndFilterProp throws.
        Set<String> requiredSet = new HashSet<>();
        requiredSet.add(Constant.PRIMARY_KEY_STORE_FILE);
        requiredSet.add(Constant.STANDBY_KEY_STORE_FILE);
        requiredSet.add(Constant.DOMAIN_COUNT);
        return requiredSet;
    }

    /**
     * 获取可选配置项
     * 
     * @return 可选配置项
     */
    private static Set<String> getOptionalKmcPropsSet() {
        // These keys are copied through when present. Any key in neither this set nor the required
        // set is dropped by the filter without an error.
        Set<String> optionalSet = new HashSet<>();
        optionalSet.add(Constant.CRYPT_KEY_LIFETIME_DAYS);
        optionalSet.add(Constant.AUTO_UPDATE_MK_ENABLED);
        optionalSet.add(Constant.CRYPT_COMPONENT_ROLE);
        optionalSet.add(Constant.CRYPT_HMAC_ALG);
        optionalSet.add(Constant.CRYPT_SYMMETRIC_ALG);
        optionalSet.add(Constant.PROCESS_ACCESS_PERMS);
        optionalSet.add(Constant.CRYPT_PROC_SEM_KEY);
        optionalSet.add(Constant.INNER_CRYPT_SYMMETRIC_ALG);
        optionalSet.add(Constant.INNER_CRYPT_HMAC_ALG);
        optionalSet.add(Constant.INNER_CRYPT_HASH_ALG);
        optionalSet.add(Constant.INNER_CRYPT_KDF_ALG);
        optionalSet.add(Constant.WORK_KEY_ITER);
        optionalSet.add(Constant.ROOT_KEY_ITER);
        optionalSet.add(Constant.ENABLE_HW);
        return optionalSet;
    }

    public static Properties checkIntegrityAndFilterProp(Properties props) throws AppException {
        // Null and empty Properties are both rejected, with a message that only mentions null.
        if (props == null || props.size() == 0) {
            throw new AppException("props cannot be null.");
        }
        Set<String> required = getRequiredKmcPropsSet();
        Set<String> optional = getOptionalKmcPropsSet();
        int requiredCount = 0;
        Properties filterProperties = new Properties();
        // stringPropertyNames also lists keys found only in the defaults chain, but get reads only
        // the object's own table. A key that exists only in defaults therefore returns null here
        // and throws.
        Set<String> keySet = props.stringPropertyNames();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
            String key = iterator.next();
            if (props.get(key) == null) {
                throw new AppException("properties value invalid. it's key: " + key);
            }

            // This counts how many required keys appear. A set holding all three gives
            // requiredCount 3 and takes the copy branch.
            if (required.contains(key)) {
                requiredCount++;
            }
        }

        if (requiredCount == required.size()) {
            for (String requiredProp : required) {
                if (props.containsKey(requiredProp)) {
                    // Values are copied with get, so they come from the object's own table and
                    // never from defaults.
                    filterProperties.put(requiredProp, props.get(requiredProp));
                }
            }
            for (String optionalProp : optional) {
                if (props.containsKey(optionalProp)) {
                    filterProperties.put(optionalProp, props.get(optionalProp));
                }
            }
        } else {
            // This branch runs when the count falls short, and throws naming the first missing
            // required key in set order.
            for (String requiredKey : required) {
                if (!props.containsKey(requiredKey)) {
                    throw new AppException("Missing required key : " + requiredKey);
                }
            }
        }
        // The result is a new Properties with no defaults, and the caller's props is left
        // untouched.
        return filterProperties;
    }
}
