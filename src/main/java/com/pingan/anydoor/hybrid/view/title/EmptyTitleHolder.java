/*
 * Declares an empty package-private final class with no members.
 */
package com.pingan.anydoor.hybrid.view.title;

final class EmptyTitleHolder {
}
