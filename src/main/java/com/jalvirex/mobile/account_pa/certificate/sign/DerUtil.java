/*
 * Builds DER byte strings. wrap puts a tag and a length before content octets, concat joins
 * encodings, and encodeOidValue makes OID content for wrap to tag.
 */
package com.jalvirex.mobile.account_pa.certificate.sign;

import java.io.ByteArrayOutputStream;

/** DER helpers: tag-length-value wrapping and OID content encoding. */
public class DerUtil
{
  public static final byte[] NULL_PARAMS = {5, 0};
  public static final byte[] BOOLEAN_TRUE = {1, 1, -1};

  public static byte[] wrap(int tag, byte[] content)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int len = content.length;
    if (len < 128) {
      out.write(len);
    } else {
      // Long form: the first byte is 0x80 plus the count of length bytes, followed by the length
      // big-endian. For example, 300 gives 82 01 2C.
      int n = 0;
      for (int l = len; l > 0; l >>= 8) n++;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--) out.write((len >> (8 * i)) & 0xFF);
    }
    out.write(content, 0, len);
    return out.toByteArray();
  }

  public static byte[] concat(byte[] a, byte[] b)
  {
    byte[] r = new byte[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /** Content octets of an OBJECT IDENTIFIER given in dotted form, e.g. "1.2.840.113549.1.7.1". */
  public static byte[] encodeOidValue(String oid)
  {
    String[] parts = oid.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The first two arcs share one value, first*40+second. So "1.2.840" starts 2A 86 48, because
    // 840 = 6*128+72. A string with fewer than two arcs throws ArrayIndexOutOfBoundsException.
    writeBase128(out, Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]));
    for (int i = 2; i < parts.length; i++) writeBase128(out, Long.parseLong(parts[i]));
    return out.toByteArray();
  }

  private static void writeBase128(ByteArrayOutputStream out, long v)
  {
    // n counts the 7-bit groups, and every group but the last carries the 0x80 continuation bit.
    // Zero writes a single 00.
    int n = 1;
    for (long t = v >> 7; t > 0; t >>= 7) n++;
    for (int i = n - 1; i >= 0; i--) {
      int b = (int) ((v >> (7 * i)) & 0x7F);
      out.write(i > 0 ? (b | 0x80) : b);
    }
  }
}
