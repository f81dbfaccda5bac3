/*
 * Declares the native interface of a TurboModule exposed to JavaScript. A concrete subclass
 * supplies each method, and React Native calls them from JS with the same argument order. Methods
 * taking a Promise answer by resolving or rejecting it, and those taking a Callback answer by
 * invoking it. The rest return nothing to JS.
 */
package com.dordetix.CustomModule

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.turbomodule.core.interfaces.TurboModule

abstract class NativeCustomModuleSpec(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), TurboModule {
    @ReactMethod
    abstract fun getDebugLaunchArgs(promise: Promise)
    @ReactMethod
    abstract fun markStartup(name: String)
    @ReactMethod
    abstract fun dumpStartup()
    @ReactMethod
    abstract fun setWindowBackgroundColor(color: String)
    /**
     * JS numbers arrive as Double, so every numeric layout argument here is a Double even when the
     * value is whole.
     */
    @ReactMethod
    abstract fun createGameStory(userProfilePicBase64: String, filterPicBase64: String, gamePrompt: String, gameImageBase64: String, gameTopColor: String, gameBottomColor: String, isDefaultPfp: Boolean, pasteLinkTemplate: String, linkBadgeText: String, anonymousNglFooterText: String, anonymousNglFooterCenterY: Double, titleIsCapture: Boolean, gameTitleBoxWidth: Double, gameTitleBoxHeight: Double, gameTitleBoxCenterY: Double, callbackSuccess: Callback)
    /**
     * Shares the footer and link arguments of createGameStory but has no title box sizes; layout
     * input comes through styleSpecJson instead.
     */
    @ReactMethod
    abstract fun createInstaLinkStoryImageV2(styleSpecJson: String, userProfilePicBase64: String, filterPicBase64: String, localizedPrompt: String, enforceTextCase: Boolean, pasteLinkTemplate: String, linkBadgeText: String, anonymousNglFooterText: String, anonymousNglFooterCenterY: Double, badgeArtworkBase64: String, badgePlacement: String, hasProfilePic: Boolean, callbackSuccess: Callback)
    @ReactMethod
    abstract fun createReplyBackdrop(styleSpecJson: String, anonymousNglFooterText: String, callback: Callback)
    @ReactMethod
    abstract fun createSnapchatReplyAsset(sticker: String, background: String, pixelRatio: Double, anonymousNglFooterText: String, anonymousNglFooterCenterY: Double, callback: Callback)
    @ReactMethod
    abstract fun createVoiceaiSnapchatReplyAsset(sticker: String, background: String, isSmallDevice: Boolean, anonymousNglFooterText: String, anonymousNglFooterCenterY: Double, callback: Callback)
    @ReactMethod
    abstract fun addAnonymousNglFooter(imageBase64: String, text: String, centerY: Double, textSize: Double, callback: Callback)
    @ReactMethod
    abstract fun addTransparentBottomPadding(image: String, callback: Callback)
    /**
     * Each Promise-based method must settle its promise exactly once, or the JS caller never gets
     * an answer.
     */
    @ReactMethod
    abstract fun getCountryCode(promise: Promise)
    @ReactMethod
    abstract fun openEmailApp(promise: Promise)
    @ReactMethod
    abstract fun registerShareStyleFont(path: String, familyKey: String, promise: Promise)
    @ReactMethod
    abstract fun showToast(message: String)

}
