/*
 * Declares an empty package-private final class with no members or behavior.
 */
package com.pingan.anydoor.module.voice;

final class VoiceStub {
}
