package app.install;

/**
 * Stand-in for the GPK manifest cipher: neither the cipher nor its key is in the code, so the
 * decoded bytes are handed on as they are. GPKs for tests and runs are made with a manifest that
 * is only Base64-encoded.
 */
public class ManifestDecryptor {
    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
