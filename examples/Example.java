/*
 * Runs one encrypt and decrypt round trip through the shared CryptoAPI instance. It points both
 * keystore files into target/example and asks for 8 domains. It then initializes, encrypts the
 * UTF-8 bytes of the first argument (or "hello"), prints the cipher text as Base64 and the
 * decrypted text, and finalizes.
 */
import com.huawei.kmc.crypt.CryptoAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Encrypts the text given as its argument with CryptoAPI, prints the cipher text in Base64 and
 * the decrypted text.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "hello";
        // The keystore paths below live in this directory, so it is created first; the result is
        // ignored, so an existing directory is fine.
        new File("target/example").mkdirs();
        Properties props = new Properties();
        props.setProperty("primary_key_store_file", "target/example/primary.ksf");
        props.setProperty("standby_key_store_file", "target/example/standby.ksf");
        props.setProperty("domain_count", "8");

        CryptoAPI api = CryptoAPI.getInstance();
        api.initialize(props);
        byte[] cipherText = api.encrypt(text.getBytes(StandardCharsets.UTF_8));
        System.out.println("cipher text: " + Base64.getEncoder().encodeToString(cipherText));
        System.out.println("decrypted:   " + new String(api.decrypt(cipherText), StandardCharsets.UTF_8));
        api.finalized();
    }
}
