/*
 * Supplies encoded bytes for signing; fetching them may throw I/O or certificate errors.
 */
package com.jalvirex.mobile.account_pa.certificate.sign;

import java.io.IOException;
import java.security.cert.CertificateException;

public interface SignatureSource
{
  byte[] getEncodedData()
    throws IOException, CertificateException;
}
