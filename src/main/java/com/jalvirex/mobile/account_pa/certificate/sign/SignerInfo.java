/*
 * Holds one signer's serial number, issuer, certificate chain, algorithms, signed attributes and
 * signature, and produces its encoding through SignedAttributesBuilder. The encoding is cached,
 * and every setter and addCertificate clears it so the next getEncodedData rebuilds it. The issuer
 * is kept both as a name string and as encoded bytes, each derived lazily from the other when
 * missing. The signing certificate is found in the chain by serial number and issuer bytes, and
 * kept once found.
 */
package com.jalvirex.mobile.account_pa.certificate.sign;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

public class SignerInfo
  implements SignatureSource
{
  private BigInteger serialNumber;
  private Certificate[] certificateChain;
  /**
   * Set only by getSigningCertificate on a match; no setter clears it.
   */
  private X509Certificate signingCertificate;
  private String issuerName;
  private byte[] issuerEncoded;
  private String algorithmOid;
  private String signatureAlgorithm;
  private byte[] signedAttributes;
  private byte[] signature;
  private byte[] cachedEncoding;

  @Override
  public byte[] getEncodedData()
    throws IOException, CertificateException
  {
    // Built on the first call or after a setter cleared the cache; later calls return the same
    // array.
    if (cachedEncoding == null) {
      SignedAttributesBuilder builder = new SignedAttributesBuilder(this);
      cachedEncoding = builder.build();
    }
    return cachedEncoding;
  }

  /**
   * Uses the stored bytes if present, otherwise encodes issuerName and keeps the result without
   * clearing the cache; returns null when neither form is set.
   */
  public byte[] getIssuerEncoded()
  {
    if (issuerEncoded != null) {
      return issuerEncoded;
    } else if (issuerName != null) {
      X500Principal prin = new X500Principal(issuerName);
      issuerEncoded = prin.getEncoded();
      return issuerEncoded;
    } else {
      return null;
    }
  }

  public void setIssuerEncoded(byte[] issuer)
  {
    issuerEncoded = issuer;
    cachedEncoding = null;
  }

  public String getAlgorithmOid()
  {
    return algorithmOid;
  }

  public void setAlgorithmOid(String algorithm)
  {
    algorithmOid = algorithm;
    cachedEncoding = null;
  }

  public byte[] getSignature()
  {
    return signature;
  }

  public void setSignature(byte[] signature)
  {
    this.signature = signature;
    cachedEncoding = null;
  }

  public Certificate[] getCertificateChain()
  {
    return certificateChain;
  }

  public void setCertificateChain(Certificate[] certificateChain)
  {
    this.certificateChain = certificateChain;
    this.cachedEncoding = null;
  }

  /**
   * Grows the chain by one, copying the old entries and putting cert last; with no chain yet, the
   * new chain holds only cert.
   */
  public void addCertificate(Certificate cert)
  {
    cachedEncoding = null;
    Certificate[] temp;
    if (certificateChain == null)
      temp = new Certificate[1];
    else {
      temp = new Certificate[certificateChain.length + 1];
    }
    if (certificateChain == null) {
      temp[0] = cert;
      certificateChain = temp;
    } else {
      System.arraycopy(certificateChain, 0, temp, 0, certificateChain.length);
      temp[certificateChain.length] = cert;
      certificateChain = temp;
    }
  }

  public String getSignatureAlgorithm()
  {
    return signatureAlgorithm;
  }

  public void setSignatureAlgorithm(String signatureAlgorithm)
  {
    this.signatureAlgorithm = signatureAlgorithm;
    cachedEncoding = null;
  }

  /**
   * Uses the stored string if present, otherwise decodes issuerEncoded into X500Principal's
   * default name form and keeps it.
   */
  public String getIssuerName()
  {
    if (issuerName != null) {
      return issuerName;
    } else if (issuerEncoded != null) {
      X500Principal prin = new X500Principal(issuerEncoded);
      issuerName = prin.getName();
      return issuerName;
    } else {
      return null;
    }
  }

  public void setIssuerName(String issuerName)
  {
    this.issuerName = issuerName;
    cachedEncoding = null;
  }

  public BigInteger getSerialNumber()
  {
    return serialNumber;
  }

  public void setSerialNumber(BigInteger serialNumber)
  {
    this.serialNumber = serialNumber;
    this.cachedEncoding = null;
  }

  public byte[] getSignedAttributes()
  {
    return signedAttributes;
  }

  public void setSignedAttributes(byte[] signedAttributes)
  {
    this.signedAttributes = signedAttributes;
    cachedEncoding = null;
  }

  /**
   * Returns the first chain entry whose serial and issuer bytes both match, skipping entries that
   * are not X509Certificate. With no match it returns null and keeps nothing, so the next call
   * searches again.
   */
  public X509Certificate getSigningCertificate()
  {
    if (signingCertificate == null)
    {
      if ((certificateChain != null) && (certificateChain.length > 0))
      {
        int length = certificateChain.length;
        for (int i = 0; i < length; i++)
        {
          X509Certificate certificate;
          try
          {
            certificate = (X509Certificate)certificateChain[i];
          }
          catch (Exception e)
          {
            e.printStackTrace();
            continue;
          }
          if (issuerEncoded == null) {
            getIssuerEncoded();
          }
          // If serialNumber was never set, equals(null) is false for every entry, so nothing
          // matches.
          if ((certificate.getSerialNumber().equals(serialNumber)) && (Arrays.equals(certificate.getIssuerX500Principal().getEncoded(), issuerEncoded)))
          {
            signingCertificate = certificate;
            return signingCertificate;
          }
        }
      }
      return null;
    }

    return signingCertificate;
  }
}
