package com.garrira.android.util.otp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TotpGeneratorTest {
    /** RFC 6238's SHA-1 seed "12345678901234567890", in Base32 as the token seed is stored. */
    private static final String SEED = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    public void codesMatchTheRfc6238Vectors() {
        // The RFC's 8-digit codes 94287082 and 07081804, cut to the token's 6 digits.
        assertEquals("287082", TotpGenerator.generateTotp(59000L, SEED, "6"));
        assertEquals("081804", TotpGenerator.generateTotp(1111111109000L, SEED, "6"));
    }
}
