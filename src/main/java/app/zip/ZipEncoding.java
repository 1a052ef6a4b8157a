/*
 * Declares a charset for zip entry names: decode raw name bytes to text, test whether a name is
 * encodable, and encode it.
 */
package app.zip;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;

public interface ZipEncoding {
    String decode(byte[] data) throws UnsupportedEncodingException, CharacterCodingException;

    boolean canEncode(String name);

    ByteBuffer encode(String name) throws UnsupportedEncodingException;
}
