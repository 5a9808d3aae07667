/*
 * Mutable carrier pairing a Bundle of extras with an untyped payload and an integer type.
 */
package com.tendcloud.tenddata.rym;

import android.os.Bundle;

final class Envelope {
   Bundle extras = new Bundle();
   Object payload = null;
   int type = 0;
}
