package app.install;

import android.util.Base64;

/**
 * The GPK manifest is stored as Base64 text; this turns it back into its bytes.
 */
public class ManifestDecoder {
    public static byte[] decode(String text) {
        return Base64.decode(text.trim(), Base64.DEFAULT);
    }
}
