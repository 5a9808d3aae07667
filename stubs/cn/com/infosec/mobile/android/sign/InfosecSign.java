package cn.com.infosec.mobile.android.sign;

import android.util.Base64;

import cn.com.infosec.mobile.android.cert.InfosecCert;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for the Infosec signing API (outside SDK, not served by any registry), handed on to
 * Bouncy Castle: base64 PKCS#7 signatures with an installed certificate, the data inside (attached)
 * or left out (detached). "" when the alias or PIN does not match.
 */
public class InfosecSign {

    public String attachSign(byte[] data, String alias, String pin) {
        return sign(data, alias, pin, true);
    }

    public String detachSign(byte[] data, String alias, String pin) {
        return sign(data, alias, pin, false);
    }

    private String sign(byte[] data, String alias, String pin, boolean attached) {
        InfosecCert.Entry entry = InfosecCert.get(alias);
        if (entry == null || (entry.pin != null && !entry.pin.equals(pin))) {
            return "";
        }
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(entry.key), entry.cert));
            generator.addCertificate(new JcaX509CertificateHolder(entry.cert));
            byte[] signed = generator.generate(new CMSProcessableByteArray(data), attached).getEncoded();
            return Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
