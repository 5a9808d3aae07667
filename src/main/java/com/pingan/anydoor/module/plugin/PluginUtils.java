/*
 * Declares an empty package-private final class with no members.
 */
package com.pingan.anydoor.module.plugin;

final class PluginUtils {

}
