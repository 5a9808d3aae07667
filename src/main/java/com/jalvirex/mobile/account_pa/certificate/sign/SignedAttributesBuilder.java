/*
 * Serialises a SignerInfo's fields into one DER SEQUENCE, appending each part in the fixed order
 * the structure requires.
 */
package com.jalvirex.mobile.account_pa.certificate.sign;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;

/**
 * Builds the DER encoding of a PKCS#7 SignerInfo: version, issuerAndSerialNumber, digest algorithm,
 * signed attributes (if any), signature algorithm and the signature.
 */
public class SignedAttributesBuilder
{
  private final SignerInfo signerInfo;
  private final Pkcs7Encoder encoder = new Pkcs7Encoder();

  public SignedAttributesBuilder(SignerInfo signerInfo)
  {
    this.signerInfo = signerInfo;
  }

  public byte[] build()
    throws IOException, CertificateException
  {
    byte[] issuer = signerInfo.getIssuerEncoded();
    BigInteger serial = signerInfo.getSerialNumber();
    // Checked first, so an incomplete signer fails before any encoding. Signed attributes and
    // signature may be absent.
    if (issuer == null || serial == null || signerInfo.getAlgorithmOid() == null || signerInfo.getSignatureAlgorithm() == null) {
      throw new IOException("issuer, serial number and algorithms are required");
    }
    // Tag 2 is INTEGER, so version 1 encodes as 02 01 01.
    byte[] body = DerUtil.wrap(2, BigInteger.ONE.toByteArray());
    // The issuer bytes go in already encoded, followed by the serial in two's complement. A serial
    // of 128 becomes 02 02 00 80.
    body = DerUtil.concat(body, DerUtil.wrap(48, DerUtil.concat(issuer, DerUtil.wrap(2, serial.toByteArray()))));
    body = DerUtil.concat(body, encoder.encodeOid(signerInfo.getAlgorithmOid()));
    if (signerInfo.getSignedAttributes() != null) {
      // Appended unchanged, so these bytes must already carry their own tag.
      body = DerUtil.concat(body, signerInfo.getSignedAttributes());
    }
    body = DerUtil.concat(body, encoder.encodeOid(signerInfo.getSignatureAlgorithm()));
    // A missing signature still yields an empty OCTET STRING, 04 00.
    byte[] signature = signerInfo.getSignature() == null ? new byte[0] : signerInfo.getSignature();
    body = DerUtil.concat(body, DerUtil.wrap(4, signature));
    return DerUtil.wrap(48, body);
  }
}
