package com.jalvirex.mobile.account_pa.certificate.sign;

/** One signed attribute: its OID, its DER-encoded value, and whether it is critical. */
public class SignerAttribute
{
  private final String oid;
  private final byte[] value;
  private final boolean critical;

  public SignerAttribute(String oid, byte[] value, boolean critical)
  {
    this.oid = oid;
    this.value = value;
    this.critical = critical;
  }

  public String getOid()
  {
    return oid;
  }

  public byte[] getValue()
  {
    return value;
  }

  public boolean isCritical()
  {
    return critical;
  }
}
