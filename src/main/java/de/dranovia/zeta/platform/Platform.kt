/*
 * Models the runtime targets as a sealed hierarchy, splitting desktop systems into Jvm and Native
 * variants; current calls platform() once, on first access.
 */
package de.dranovia.zeta.platform

sealed class Platform {
    data object Android : Platform()
    data object IOS : Platform()

    sealed class Jvm : Platform() {
        data object Macos : Jvm()
        data object Windows : Jvm()
        data object Linux : Jvm()
    }
    sealed class Native : Platform() {
        data object Macos : Native()
        data object Windows : Native()
        data object Linux : Native()
    }

    companion object {
        val current by lazy { platform() }
    }
}
