/*
 * Stand-in for react-native-bootsplash's RNBootSplash (from npm, which ships only its Gradle
 * sources and native parts): there is no splash view to show or hide from JS, so init applies the
 * boot theme to the activity.
 */
package com.zoontek.rnbootsplash

import android.app.Activity

object RNBootSplash {
  @JvmStatic
  fun init(activity: Activity, themeResId: Int) {
    activity.setTheme(themeResId)
  }
}
