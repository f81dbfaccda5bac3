/*
 * Stand-in for react-native-screens' RNScreensFragmentFactory (from npm, which ships only its
 * Gradle sources): this app has no screen fragments of its own to restore, so fragments are
 * instantiated the default way.
 */
package com.swmansion.rnscreens.fragment.restoration

import androidx.fragment.app.FragmentFactory

class RNScreensFragmentFactory : FragmentFactory()
