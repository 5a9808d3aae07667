package com.pingan.anydoor.module.share;

/**
 * Handed to the host's ShareListener with each share the panel asks of it.
 */
public class ShareCallback {

}
