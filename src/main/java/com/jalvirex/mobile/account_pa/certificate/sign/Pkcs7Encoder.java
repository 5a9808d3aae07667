/*
 * Builds DER byte encodings for signer attributes, algorithm identifiers and distinguished names,
 * using DerUtil's wrap and concat helpers. The public byte-array constants are for callers; these
 * methods do not use them.
 */
package com.jalvirex.mobile.account_pa.certificate.sign;

import java.io.IOException;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class Pkcs7Encoder
{
  public static final byte[] pkcs7DataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 1};
  public static final byte[] pkcs7SignedDataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 2};
  public static final byte[] pkcs7EnvelopedDataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 3};
  public static final byte[] pkcs7SignedAndEnvelopedDataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 4};
  public static final byte[] pkcs7DigestedDataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 5};
  public static final byte[] pkcs7EncryptedDataOid = {6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 6};

  /**
   * Concatenates the attribute encodings in list order, then wraps the result with tag 48 and then
   * tag 163. An empty list still yields both wrappers around no content, and a non-SignerAttribute
   * element makes the cast throw.
   */
  public byte[] encodeAttributes(ArrayList<?> attrList)
  {
    byte[] result;
    result = new byte[0];

	int n = attrList.size();
	for (int i = 0; i < n; i++) {
      SignerAttribute sa = (SignerAttribute)attrList.get(i);
      byte[] attr = encodeAttribute(sa);
      result = DerUtil.concat(result, attr);
    }

    return DerUtil.wrap(163, DerUtil.wrap(48, result));
  }

  /**
   * An attribute becomes its OID element, then a true boolean only when marked critical, then its
   * value bytes appended as given, all wrapped in tag 48.
   */
  private byte[] encodeAttribute(SignerAttribute attribute)
  {
    byte[] oid = DerUtil.wrap(6, DerUtil.encodeOidValue(attribute.getOid()));
    if (attribute.isCritical())
      oid = DerUtil.concat(oid, DerUtil.BOOLEAN_TRUE);
    return DerUtil.wrap(48, DerUtil.concat(oid, attribute.getValue()));
  }

  /**
   * A null OID gives null rather than an encoding; otherwise the OID element is followed by
   * DerUtil.NULL_PARAMS inside tag 48.
   */
  public byte[] encodeOid(String oid)
  {
    if (oid == null) {
      return null;
    }
    return DerUtil.wrap(48, DerUtil.concat(DerUtil.wrap(6, DerUtil.encodeOidValue(oid)), DerUtil.NULL_PARAMS));
  }

  /**
   * X500Principal parses the string and throws IllegalArgumentException on a malformed name, not
   * the declared IOException.
   */
  public byte[] encodeName(String name)
    throws IOException
  {
    X500Principal principal = new X500Principal(name);
    return principal.getEncoded();
  }
}
