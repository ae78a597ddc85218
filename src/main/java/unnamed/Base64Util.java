/*
 * Encodes a byte array as Base64 bytes by writing it through one shared static encoder into an
 * in-memory buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Util
{
  private static final Base64Encoder encoder = new Base64Encoder();

  public static byte[] encode(byte[] aBytes)
  {
    // Capacity allows four output bytes per started group of three input bytes; for example, 4
    // input bytes give (4+2)/3*4 = 8.
    int byteArraySize = (aBytes.length + 2) / 3 * 4;
    ByteArrayOutputStream os = new ByteArrayOutputStream(byteArraySize);
    try {
      encoder.encodeTo(aBytes, 0, aBytes.length, os);
    } catch (IOException e) {
      throw new RuntimeException(new StringBuffer().append("exception encoding base64 string: ").append(e).toString());
    }
    return os.toByteArray();
  }
}
