package com.huawei.kmc.crypt;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Settings and data shared by the tests.
 */
final class TestSupport {
    static final byte[] PLAIN = "some secret text".getBytes(StandardCharsets.UTF_8);

    private TestSupport() {
    }

    /**
     * A master's settings with both keystore files in dir and four domains.
     */
    static Properties props(Path dir) {
        Properties props = new Properties();
        props.setProperty("primary_key_store_file", dir.resolve("primary.ksf").toString());
        props.setProperty("standby_key_store_file", dir.resolve("standby.ksf").toString());
        props.setProperty("domain_count", "4");
        return props;
    }
}
