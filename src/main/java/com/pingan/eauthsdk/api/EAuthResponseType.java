/*
 * Response outcomes are parceled by ordinal, so their order matters: SUCCESS is 0.
 */
package com.pingan.eauthsdk.api;

public enum EAuthResponseType {

    SUCCESS, DETECT_TIMEOUT, NON_CONTINUITY_ATTACK, SELF_QUIT
}
