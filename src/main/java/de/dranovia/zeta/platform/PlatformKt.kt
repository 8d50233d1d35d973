/*
 * Returns true only for IOS and Jvm.Macos; Native.Macos and every other platform give false.
 */
@file:JvmName("PlatformKt")

package de.dranovia.zeta.platform

fun Platform.isApple(): Boolean =
    this == Platform.IOS || this == Platform.Jvm.Macos
