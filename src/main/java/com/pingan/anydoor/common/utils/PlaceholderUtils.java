/*
 * Declares an empty package-private final class with no members.
 */
package com.pingan.anydoor.common.utils;

final class PlaceholderUtils {
}
