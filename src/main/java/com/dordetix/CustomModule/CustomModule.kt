/*
 * Exposes a React Native module whose methods build share images from base-64 inputs and also
 * offer a few device helpers. Most image methods decode base-64 into bitmaps and draw layers onto
 * a new ARGB canvas in a fixed order. They then compress the result at quality 100 and return
 * NO_WRAP base-64 through a callback. createGameStory builds a 1125x1992 story from a blurred
 * profile picture, a filter, a white card with a gradient arch, an avatar, a title and a prompt,
 * then adds the shared paste-link card and footer. The style-spec methods hand rendering to two
 * lazily built renderers. The module also sends process foreground state, the billing country code
 * and email-app launches to JS.
 */
package com.dordetix.CustomModule

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.core.graphics.PathParser
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.dordetix.startup.StartupTracker

import java.io.ByteArrayOutputStream

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The bitmap methods recycle each intermediate bitmap right after its last draw. Any reordering of
 * steps must keep each recycle call after that bitmap's final use.
 */
class CustomModule(reactContext: ReactApplicationContext) : NativeCustomModuleSpec(reactContext) {
    companion object {
        /**
         * Passed to ScriptIntrinsicBlur.setRadius, where 25 is the largest radius the intrinsic
         * accepts.
         */
        private const val BLUR_RADIUS = 25f
        /**
         * blur upscales by this factor and rounds, so a 200x200 picture becomes 202x202. It then
         * takes the top-left region at the original size as its output.
         */
        private const val BITMAP_SCALE = 1.01f
        /**
         * Corner radius for the avatar mask. The mask is about 190px wide, so 194 is far more than
         * half its side; the corner radii are scaled down until they meet, which gives a circle.
         */
        private const val USER_PIC_RADIUS = 194
        /**
         * Size of the story canvas. The fixed coordinates in createGameStory depend on this width:
         * the card spans 125..1000 and content is centered near x=562.
         */
        private const val IMAGE_WIDTH = 1125
        private const val IMAGE_HEIGHT = 1992

        /**
         * Path data parsed by PathParser in drawLinkIcon, which maps its 0..18 by 0..20 design box
         * onto the icon rect.
         */
        private const val LINK_ICON_PATH_DATA =
            "M 9.567 1.459 L 2.32 8.706 c -2.466 2.465 -2.512 6.432 -.101 8.842 l .06 .06 c 2.41 2.41 6.377 2.366 8.843 -.1 l 6.551 -6.45 a .933 .933 0 0 0 .015 -1.319 .933 .933 0 0 0 -1.319 .015 l -6.551 6.45 c -1.73 1.73 -4.514 1.762 -6.205 .07 l -.06 -.06 c -1.691 -1.69 -1.66 -4.474 .07 -6.204 l 7.248 -7.247 c 1.1 -1.101 2.871 -1.121 3.957 -.036 1.076 1.076 1.056 2.847 -.045 3.948 l -6.481 6.48 c -.46 .46 -1.2 .469 -1.65 .02 -.449 -.45 -.44 -1.19 .02 -1.65 l 5.384 -5.182 a .933 .933 0 0 0 .014 -1.319 .933 .933 0 0 0 -1.319 .015 l -5.383 5.183 c -1.196 1.195 -1.218 3.118 -.05 4.287 1.17 1.168 3.092 1.146 4.288 -.049 l 6.48 -6.48 c 1.837 -1.837 1.87 -4.792 .066 -6.596 -1.795 -1.795 -4.75 -1.762 -6.585 .075 z"
        private val PASTE_LINK_BLUE = Color.rgb(0, 112, 216)
        /**
         * Marks where a pill is drawn in the paste-link template. drawPasteLinkOverlay draws
         * nothing when the template does not contain it.
         */
        private const val PASTE_LINK_PLACEHOLDER = "{{LINK}}"

        /**
         * Paste-link metrics in story pixels. The pill height is the badge text size plus twice
         * PILL_PAD_V: 31.5 + 2 * 9.45 = 50.4.
         */
        private const val PASTE_LINK_LABEL_TEXT_SIZE = 35.7f
        private const val PASTE_LINK_LABEL_LETTER_SPACING = -0.05f
        private const val PASTE_LINK_BADGE_TEXT_SIZE = 31.5f
        private const val PASTE_LINK_BADGE_LETTER_SPACING = -0.03f
        private const val PASTE_LINK_ICON_SIZE = 29.4f
        private const val PASTE_LINK_ICON_TEXT_GAP = 6.3f
        private const val PASTE_LINK_PILL_PAD_H = 10.5f
        private const val PASTE_LINK_PILL_PAD_V = 9.45f
        private const val PASTE_LINK_PILL_STROKE = 3.15f
        private const val PASTE_LINK_LINE_GAP = 0f
        private const val PASTE_LINK_CARD_PAD_H = 21f
        private const val PASTE_LINK_CARD_PAD_V = 12.6f
        private const val PASTE_LINK_CENTER_Y = 1215f
        /**
         * Corner radii are fractions of each shape's height, so the 50.4px pill gets a radius of
         * about 17.3.
         */
        private const val PASTE_LINK_CARD_CORNER_RATIO = 0.16181230f
        private const val PASTE_LINK_PILL_CORNER_RATIO = 0.34320036f
        /**
         * Card shadow passed to setShadowLayer: 14px blur, 4px downward offset, black at alpha 50
         * out of 255.
         */
        private const val PASTE_LINK_CARD_SHADOW_RADIUS = 14f
        private const val PASTE_LINK_CARD_SHADOW_DY = 4f
        private const val PASTE_LINK_CARD_SHADOW_ALPHA = 50

        /**
         * Makes sure a Promise is resolved only once. Several billing callbacks can fire for one
         * request, and only the first value reaches JS.
         */
        private inline fun resolveOnce(resolved: Ref.BooleanRef, promise: Promise, value: String) {
            if (!resolved.element) {
                resolved.element = true
                promise.resolve(value)
            }
        }

        /**
         * Converts a vertical center into a text baseline. Ascent is negative and descent is
         * positive, so subtracting their mean centers the glyph box on centerY. With ascent -30
         * and descent 10, the baseline is 10px below centerY.
         */
        private fun baselineFor(metrics: Paint.FontMetrics, centerY: Float): Float =
            centerY - (metrics.ascent + metrics.descent) / 2f
    }

    override fun getName(): String = "CustomModule"

    // Lazily constructed on first use.
    private val shareAssetRendererV2: ShareAssetRendererV2 by lazy {
        ShareAssetRendererV2(reactApplicationContext)
    }
    /**
     * Built on the first createReplyBackdrop call, in the same way as the story renderer above.
     */
    private val replyBackdropRenderer: ReplyBackdropRenderer by lazy {
        ReplyBackdropRenderer(reactApplicationContext)
    }

    // Reports process foreground/background transitions to JS.
    private val processLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            emitProcessLifecycle(inForeground = true)
        }

        override fun onStop(owner: LifecycleOwner) {
            emitProcessLifecycle(inForeground = false)
        }
    }

    /**
     * The process lifecycle is observed from the main thread, so registration is posted there.
     * addObserver replays the current state, so a process that has already started emits onStart
     * right away.
     */
    override fun initialize() {
        super.initialize()
        UiThreadUtil.runOnUiThread {
            ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
        }
    }

    /**
     * Removal is posted to the UI thread and may run after teardown starts. Events that arrive in
     * between are still blocked by the active-instance check in emitProcessLifecycle.
     */
    override fun invalidate() {
        UiThreadUtil.runOnUiThread {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(processLifecycleObserver)
        }
        super.invalidate()
    }

    private fun emitProcessLifecycle(inForeground: Boolean) {
        // Drops the event when no React instance is alive, for example during a reload or
        // teardown.
        if (!reactApplicationContext.hasActiveReactInstance()) return
        // JS listeners subscribe to AppProcessLifecycle and read the boolean inForeground from the
        // payload.
        reactApplicationContext.emitDeviceEvent(
            "AppProcessLifecycle",
            Arguments.createMap().apply { putBoolean("inForeground", inForeground) }
        )
    }

    /**
     * Constants that JS reads once. All three flags are fixed to false here.
     */
    override fun getConstants(): MutableMap<String, Any> =
        mutableMapOf(
            "isDebugBuild" to false,
            "startupTraceEnabled" to false,
            "debugToolsEnabled" to false
        )

    @ReactMethod
    override fun markStartup(name: String) {
        StartupTracker.mark(name)
    }

    @ReactMethod
    override fun dumpStartup() {
        StartupTracker.dump()
    }

    @ReactMethod
    override fun setWindowBackgroundColor(color: String) {
        // parseColor accepts #RRGGBB, #AARRGGBB and some color names. Any other value throws, and
        // the call is dropped with a warning instead of being reported to JS.
        val parsedColor = try {
            Color.parseColor(color)
        } catch (_: IllegalArgumentException) {
            Log.w("CustomModule", "Ignoring invalid window background color: $color")
            return
        }

        // Window changes have to happen on the UI thread. If no activity is attached, the ?. chain
        // does nothing.
        UiThreadUtil.runOnUiThread {
            reactApplicationContext.currentActivity
                ?.window
                ?.setBackgroundDrawable(ColorDrawable(parsedColor))
        }
    }

    @ReactMethod
    override fun getCountryCode(promise: Promise) {
        // Shared by all three callbacks, so only the first completion resolves the promise.
        val promiseResolved = Ref.BooleanRef()

        // BillingClient's builder requires a purchases listener. This one ignores updates, since
        // only the billing config is read.
        // Each call's callbacks use its own client, so a second call cannot end the first one's.
        val client = BillingClient.newBuilder(reactApplicationContext)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener { _: BillingResult, _: MutableList<Purchase>? -> }
            .build()

        // If setup fails, the promise resolves to an empty string. Otherwise the billing config is
        // fetched and its country code is returned, or an empty string when the fetch fails or the
        // code is missing. The connection is ended on each of these paths.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    client.endConnection()
                    resolveOnce(promiseResolved, promise, "")
                    return
                }

                val params = GetBillingConfigParams.newBuilder().build()
                // The connection is closed before the result is checked, because nothing else is
                // requested on this client.
                client.getBillingConfigAsync(params) { configResult, billingConfig ->
                    client.endConnection()
                    if (configResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        resolveOnce(promiseResolved, promise, "")
                        return@getBillingConfigAsync
                    }

                    resolveOnce(promiseResolved, promise, billingConfig?.countryCode ?: "")
                }
            }

            // A disconnect after the config has resolved the promise is ignored by resolveOnce. A
            // disconnect before the config arrives resolves an empty string.
            override fun onBillingServiceDisconnected() {
                client.endConnection()
                resolveOnce(promiseResolved, promise, "")
            }
        })
    }

    /**
     * Layer order: blurred backdrop at alpha 200, filter, white card, gradient arch over the
     * card's top 300px, avatar at (462,300), title, prompt, then the optional paste-link card and
     * footer. The color strings arrive without '#', which is added before each parseColor call.
     */
    @ReactMethod
    override fun createGameStory(
        userProfilePicBase64: String,
        filterPicBase64: String,
        gamePrompt: String,
        gameImageBase64: String,
        gameTopColor: String,
        gameBottomColor: String,
        isDefaultPfp: Boolean,
        pasteLinkTemplate: String,
        linkBadgeText: String,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Double,
        titleIsCapture: Boolean,
        gameTitleBoxWidth: Double,
        gameTitleBoxHeight: Double,
        gameTitleBoxCenterY: Double,
        callbackSuccess: Callback
    ) {
        Log.i("ReactNative", "Creating game story...")
        val decodedUserPic = Base64.decode(userProfilePicBase64, Base64.DEFAULT)
        val userProfilePic =
            BitmapFactory.decodeByteArray(decodedUserPic, 0, decodedUserPic.size)
        val decodedGameImage = Base64.decode(gameImageBase64, Base64.DEFAULT)
        val gameImage =
            BitmapFactory.decodeByteArray(decodedGameImage, 0, decodedGameImage.size)

        val blurredBitmap = blur(userProfilePic)
        // A default picture is stretched to fill the story exactly. Any other picture is scaled to
        // cover 1125x1992 and center-cropped to 1125px wide.
        val resizedUserPic: Bitmap = if (isDefaultPfp) resize(
            blurredBitmap,
            IMAGE_WIDTH.toFloat(),
            IMAGE_HEIGHT.toFloat()
        ) else resizeAndKeepAspectRatio(blurredBitmap, IMAGE_WIDTH, IMAGE_HEIGHT)
        // Under about 50px a side, blur hands back the picture itself, still needed for the avatar.
        if (blurredBitmap !== userProfilePic) blurredBitmap.recycle()
        // The avatar is made from the original picture, not the blurred one, and is stretched to
        // exactly 200x200 whatever its aspect ratio.
        val smallUserPic = getResizedBitmap(userProfilePic, 200, 200)
        // createBitmap with an identity matrix returns an immutable source itself, for example an
        // input that is already 200x200. The original is therefore recycled only when a new bitmap
        // was made.
        if (smallUserPic !== userProfilePic) userProfilePic.recycle()
        // The arc uses gameTopColor, the same color as the top of the gradient arch beneath the
        // avatar.
        val roundedLogo = getRoundedCornerBitmapHalfCircle(
            smallUserPic,
            USER_PIC_RADIUS,
            Color.parseColor("#$gameTopColor")
        )
        smallUserPic.recycle()

        val decodedFilter = Base64.decode(filterPicBase64, Base64.DEFAULT)
        val filterBitmap = BitmapFactory.decodeByteArray(decodedFilter, 0, decodedFilter.size)
        // The result is a mutable ARGB_8888 canvas target, and anything drawn outside 1125x1992 is
        // clipped.
        val story = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(story)

        val sourcePaint = Paint()
        // Alpha 200 of 255 draws the backdrop at about 78% opacity before the filter is drawn over
        // it.
        sourcePaint.alpha = 200
        canvas.drawBitmap(resizedUserPic, 0f, 0f, sourcePaint)
        resizedUserPic.recycle()
        // The filter is drawn unscaled at the origin, so it covers the whole story only if it is
        // 1125x1992 or larger.
        canvas.drawBitmap(filterBitmap, 0f, 0f, null)
        filterBitmap.recycle()

        val cardPaint = Paint()
        cardPaint.style = Paint.Style.FILL
        cardPaint.color = Color.WHITE
        cardPaint.isAntiAlias = true
        canvas.drawRoundRect(RectF(125f, 400f, 1000f, 1000f), 75f, 75f, cardPaint)

        // Radii are given in pairs in the order top-left, top-right, bottom-right, bottom-left.
        // Only the top corners are rounded to 75, matching the card beneath.
        val radii = floatArrayOf(75f, 75f, 75f, 75f, 0f, 0f, 0f, 0f)
        val darkArchPath = Path()
        // Vertical gradient from y=400 to y=700, the arch's full height. CLAMP holds the end
        // colors outside that range.
        val darkArchGradient =
            LinearGradient(
                125f,
                400f,
                125f,
                700f,
                Color.parseColor("#$gameTopColor"),
                Color.parseColor("#$gameBottomColor"),
                Shader.TileMode.CLAMP
            )
        val paint = Paint()
        paint.shader = darkArchGradient
        darkArchPath.addRoundRect(RectF(125f, 400f, 1000f, 700f), radii, Path.Direction.CW)
        canvas.drawPath(darkArchPath, paint)
        // The 220px avatar bitmap starts at y=300, so it overlaps the arch's top edge at y=400 by
        // 100px.
        canvas.drawBitmap(roundedLogo, 462f, 300f, null)
        roundedLogo.recycle()

        // A captured title is fitted into the given box, centered on x=562.5. Otherwise the image
        // is drawn unscaled with its top at y=550. For example, a 300px-wide image starts at x =
        // 562 - 150 = 412, using integer division.
        if (titleIsCapture) {
            drawFittedGameTitle(
                canvas,
                gameImage,
                gameTitleBoxWidth.toFloat(),
                gameTitleBoxHeight.toFloat(),
                gameTitleBoxCenterY.toFloat()
            )
        } else {
            val gameImageX = 562 - gameImage.width / 2
            canvas.drawBitmap(gameImage, gameImageX.toFloat(), 550f, null)
        }
        gameImage.recycle()

        // The font asset is read on every call. If the asset is missing, createFromAsset throws
        // and the story is never delivered.
        val promptTypeface =
            Typeface.createFromAsset(
                reactApplicationContext.assets,
                "fonts/Graphik-Semibold.ttf"
            )
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = 0f
        textPaint.textSize = 60f
        textPaint.typeface = Typeface.create(promptTypeface, Typeface.NORMAL)
        // The prompt wraps at 795px starting from x=165, so it spans 165..960 inside the 125..1000
        // card. The text block is vertically centered on y=850.
        val width = 795
        val topMargin = 850
        val leftMargin = 165f
        // A spacing multiplier of 1.0 and extra spacing of 0 give the font's natural line height.
        // includepad false leaves out extra top and bottom padding.
        val textLayout = StaticLayout(
            gamePrompt,
            textPaint,
            width,
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        )
        val textHeight: Int = textLayout.height
        canvas.save()
        // textHeight / 2 uses integer division: a 141px block starts at 850 - 70 = 780.
        canvas.translate(leftMargin, (topMargin - textHeight / 2).toFloat())
        textLayout.draw(canvas)
        canvas.restore()

        // Both overlays return early on empty input. Callers can pass an empty string, or a
        // centerY of 0 or less for the footer, to skip them.
        drawPasteLinkOverlay(canvas, pasteLinkTemplate, linkBadgeText)
        drawAnonymousNglFooter(canvas, anonymousNglFooterText, anonymousNglFooterCenterY)

        // The story is recycled before encoding. At that point the JPEG bytes are already in the
        // stream.
        ByteArrayOutputStream().let { stream ->
            story.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                stream
            ).let {
                story.recycle()
                callbackSuccess.invoke(
                    Base64.encodeToString(
                        stream.toByteArray(),
                        Base64.NO_WRAP
                    )
                )
            }
        }
    }

    /**
     * Always resolves, with an empty map if reading DebugLaunchArgs throws. Entries added before
     * the failure are kept.
     */
    @ReactMethod
    override fun getDebugLaunchArgs(promise: Promise) {
        val result = Arguments.createMap()
        try {
            DebugLaunchArgs.get().forEach { (key, value) -> result.putString(key, value) }
        } catch (e: Exception) {
            Log.w("CustomModule", "getDebugLaunchArgs failed", e)
        }
        promise.resolve(result)
    }

    /**
     * Fits the image inside the box without cropping by using the smaller ratio. For a 600x200
     * image in an 800x100 box, scale = min(1.333, 0.5) = 0.5. That gives 300x100, drawn from left
     * 412.5, centered on x=562.5 and on centerY.
     */
    private fun drawFittedGameTitle(
        canvas: Canvas,
        gameImage: Bitmap,
        boxWidth: Float,
        boxHeight: Float,
        centerY: Float
    ) {
        // Zero or negative sizes would divide by zero or produce an inverted rect, so the title is
        // skipped.
        if (gameImage.width <= 0 ||
            gameImage.height <= 0 ||
            boxWidth <= 0f ||
            boxHeight <= 0f
        ) {
            return
        }

        val scale = minOf(
            boxWidth / gameImage.width.toFloat(),
            boxHeight / gameImage.height.toFloat()
        )
        val drawWidth = gameImage.width * scale
        val drawHeight = gameImage.height * scale
        val left = 562.5f - drawWidth / 2f
        val top = centerY - drawHeight / 2f

        // FILTER_BITMAP_FLAG turns on bilinear sampling for the scaled draw. The null source rect
        // means the whole image is used.
        canvas.drawBitmap(
            gameImage,
            null,
            RectF(left, top, left + drawWidth, top + drawHeight),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
    }

    /**
     * Adds 300 transparent rows below the image, so 1080x1920 becomes 1080x2220. PNG keeps the
     * transparency that JPEG cannot store.
     */
    @ReactMethod
    override fun addTransparentBottomPadding(image: String, callback: Callback) {
        val decodedImage = Base64.decode(image, Base64.DEFAULT)
        val sourceImage =
            BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.size)
        val padded = Bitmap.createBitmap(
            sourceImage.width,
            sourceImage.height + 300,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(padded)
        canvas.drawBitmap(sourceImage, 0f, 0f, null)

        sourceImage.recycle()
        ByteArrayOutputStream().let { stream ->
            padded.compress(
                Bitmap.CompressFormat.PNG,
                100,
                stream
            ).let {
                padded.recycle()
                callback.invoke(
                    Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                )
            }
        }
    }

    /**
     * The early returns send the input string back unchanged, for example when the text is empty
     * or the bytes cannot be decoded.
     */
    @ReactMethod
    override fun addAnonymousNglFooter(
        imageBase64: String,
        text: String,
        centerY: Double,
        textSize: Double,
        callback: Callback
    ) {
        // Same skip rule as drawAnonymousNglFooter, checked before decoding so nothing is decoded
        // when there is no footer.
        if (text.isEmpty() || centerY <= 0.0) {
            callback.invoke(imageBase64)
            return
        }

        val decodedImage = try {
            Base64.decode(imageBase64, Base64.DEFAULT)
        } catch (error: IllegalArgumentException) {
            Log.e("CustomModule", "addAnonymousNglFooter: invalid base-64 source image", error)
            callback.invoke(imageBase64)
            return
        }
        val sourceImage = BitmapFactory.decodeByteArray(
            decodedImage,
            0,
            decodedImage.size
        )
        if (sourceImage == null) {
            Log.e("CustomModule", "addAnonymousNglFooter: failed to decode source image")
            callback.invoke(imageBase64)
            return
        }

        // Decoded bitmaps are immutable and a Canvas needs a mutable target, which is why a
        // mutable ARGB_8888 copy is made.
        val output = sourceImage.copy(Bitmap.Config.ARGB_8888, true)
        sourceImage.recycle()
        // This path passes textSize. drawAnonymousNglFooter leaves it out, so there the
        // parameter's default applies.
        AnonymousNglFooter.draw(
            context = reactApplicationContext,
            canvas = Canvas(output),
            text = text,
            color = Color.WHITE,
            centerY = centerY.toFloat(),
            textSize = textSize.toFloat()
        )

        // finally recycles output even if compression or the callback throws.
        try {
            ByteArrayOutputStream().let { stream ->
                output.compress(Bitmap.CompressFormat.PNG, 100, stream)
                callback.invoke(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP))
            }
        } finally {
            output.recycle()
        }
    }

    /**
     * The output has the background's size. The sticker is scaled to 80% of the background width
     * with its aspect ratio kept, then drawn horizontally centered with its top at y=300. On a
     * 1080-wide background, a 500x250 sticker becomes 864x432 and is drawn from x=108.
     */
    @ReactMethod
    override fun createSnapchatReplyAsset(
        sticker: String,
        background: String,
        pixelRatio: Double,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Double,
        callback: Callback
    ) {
        val decodedBackground = Base64.decode(background, Base64.DEFAULT)
        val backgroundBitmap =
            BitmapFactory.decodeByteArray(decodedBackground, 0, decodedBackground.size)
        val decodedSticker = Base64.decode(sticker, Base64.DEFAULT)
        val stickerBitmap =
            BitmapFactory.decodeByteArray(decodedSticker, 0, decodedSticker.size)

        val finalBitmap = Bitmap.createBitmap(
            backgroundBitmap.width,
            backgroundBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(finalBitmap)
        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)

        val maxStickerWidth = backgroundBitmap.width * 0.8f
        // Keeps the aspect ratio: height times target width divided by original width.
        val scaledHeight = stickerBitmap.height * maxStickerWidth / stickerBitmap.width

        val resizedSticker = resize(stickerBitmap, maxStickerWidth, scaledHeight)

        Log.i(
            "ReactNative",
            "resizedSticker.getWidth(): " + resizedSticker.width
        )
        Log.i(
            "ReactNative",
            "resizedSticker.getHeight(): " + resizedSticker.height
        )

        val centerX =
            (backgroundBitmap.width - resizedSticker.width) / 2.0f
        canvas.drawBitmap(resizedSticker, centerX, 300f, null)
        drawAnonymousNglFooter(canvas, anonymousNglFooterText, anonymousNglFooterCenterY)

        // Closing a ByteArrayOutputStream has no effect, so use only limits the stream's scope.
        ByteArrayOutputStream().use { stream ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val base64String = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
            callback.invoke(base64String)
        }
    }

    /**
     * The sticker is shrunk by a fixed divisor, 1.25 or 1.5 on small devices, and drawn with its
     * top at y=150. A 900x600 sticker becomes 720x480, or 600x400 on a small device.
     */
    @ReactMethod
    override fun createVoiceaiSnapchatReplyAsset(
        sticker: String,
        background: String,
        isSmallDevice: Boolean,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Double,
        callback: Callback
    ) {
        val decodedBackground = Base64.decode(background, Base64.DEFAULT)
        val backgroundBitmap =
            BitmapFactory.decodeByteArray(decodedBackground, 0, decodedBackground.size)
        val decodedSticker = Base64.decode(sticker, Base64.DEFAULT)
        val stickerBitmap =
            BitmapFactory.decodeByteArray(decodedSticker, 0, decodedSticker.size)

        val finalBitmap = Bitmap.createBitmap(
            backgroundBitmap.width,
            backgroundBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(finalBitmap)
        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)

        // Small devices have different screen size and we need to present the sticker in smaller size
        var ratio = 1.25f

        if (isSmallDevice) {
            ratio = 1.5f
        }

        val resizedSticker: Bitmap = resize(
            stickerBitmap,
            stickerBitmap.width / ratio,
            stickerBitmap.height / ratio
        )
        // Centers using the resized width: on a 1080-wide background, a 720px sticker starts at
        // x=180.
        val centerX =
            (backgroundBitmap.width - resizedSticker.width) / 2.0f
        canvas.drawBitmap(resizedSticker, centerX, 150f, null)
        drawAnonymousNglFooter(canvas, anonymousNglFooterText, anonymousNglFooterCenterY)

        ByteArrayOutputStream().use { stream ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val base64String = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
            callback.invoke(base64String)
        }
    }

    @ReactMethod
    override fun showToast(message: String) {
        Toast.makeText(reactApplicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves true only when an activity was started. It resolves false when no email app
     * resolves or the start throws ActivityNotFoundException, and it never rejects.
     */
    @ReactMethod
    override fun openEmailApp(promise: Promise) {
        // The selector intent matches apps in CATEGORY_APP_EMAIL and opens the app's main screen.
        // NEW_TASK is required because the activity is started from the application context.
        val intent =
            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // A null result means no visible handler exists, which is reported as false without
            // attempting a start.
            if (intent.resolveActivity(reactApplicationContext.packageManager) == null) {
                promise.resolve(false)
                return
            }

            reactApplicationContext.startActivity(intent)
            promise.resolve(true)
        } catch (_: ActivityNotFoundException) {
            promise.resolve(false)
        }
    }

    /**
     * Blurs the picture with RenderScript. The input is the upscaled copy, and the output is the
     * top-left crop at the original size, so a 200x200 source blurs from 202x202 into a 200x200
     * result.
     */
    private fun blur(image: Bitmap): Bitmap {
        val inputBitmap =
            Bitmap.createScaledBitmap(
                image,
                (image.width * BITMAP_SCALE).roundToInt(),
                (image.height * BITMAP_SCALE).roundToInt(),
                false
            )
        val outputBitmap =
            Bitmap.createBitmap(inputBitmap, 0, 0, image.width, image.height)

        // A new RenderScript context is created for each call and destroyed before returning; the
        // script and allocations belong to it.
        val renderScript = RenderScript.create(reactApplicationContext)
        val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        val allocationInput = Allocation.createFromBitmap(renderScript, inputBitmap)
        val allocationOutput = Allocation.createFromBitmap(renderScript, outputBitmap)

        blurScript.setRadius(BLUR_RADIUS)
        blurScript.setInput(allocationInput)
        blurScript.forEach(allocationOutput)
        // forEach writes only into the allocation, so copyTo is needed to move the pixels into
        // outputBitmap.
        allocationOutput.copyTo(outputBitmap)
        renderScript.destroy()
        return outputBitmap
    }

    /**
     * Stretches to exactly newWidth x newHeight with separate x and y scales, so the aspect ratio
     * is not kept. A 400x300 input scales by 0.5 and 0.667 to 200x200, with filtering off.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        return Bitmap.createBitmap(
            bm,
            0,
            0,
            width,
            height,
            matrix,
            false
        )
    }

    /**
     * Scales keeping the aspect ratio until it covers newWidth x newHeight, then keeps the
     * horizontally centered newWidth columns.
     */
    private fun resizeAndKeepAspectRatio(
        bitmap: Bitmap,
        newWidth: Int,
        newHeight: Int
    ): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        val scaleHeight = maxOf(newHeight.toFloat() / originalHeight, newWidth.toFloat() / originalWidth)
        Log.i("ReactNative", "scaleHeight$scaleHeight")
        val scaledWidth = (originalWidth * scaleHeight).toInt()
        Log.i("ReactNative", "scaledWidth$scaledWidth")
        // The larger scale makes the width reach newWidth, so cropX is never negative; a picture
        // narrower than 1125/1992 (about 0.565) ends taller than newHeight instead. For example,
        // 1000x1000 scales by 1.992 to 1992 wide, giving cropX = (1992 - 1125) / 2 = 433.
        val cropX: Int = (scaledWidth - newWidth) / 2
        Log.i("ReactNative", "cropX$cropX")
        val matrix = Matrix()
        matrix.postScale(scaleHeight, scaleHeight)
        val scaledBitmap: Bitmap =
            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                originalWidth,
                originalHeight,
                matrix,
                false
            )
        // Keeps the full scaled height, so the result can be taller than newHeight. Drawn at the
        // origin, the extra rows fall below the story and are clipped.
        return Bitmap.createBitmap(
            scaledBitmap,
            cropX,
            0,
            newWidth,
            scaledBitmap.height
        )
    }

    /**
     * Stretches to the given float size with separate scales. createBitmap rounds the mapped
     * bounds, so a fractional target such as 864.0x432.5 ends up in whole pixels.
     */
    private fun resize(
        bitmap: Bitmap,
        newWidth: Float,
        newHeight: Float
    ): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        val scaleHeight = newHeight / originalHeight
        val scaleWidth = newWidth / originalWidth
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            originalWidth,
            originalHeight,
            matrix,
            false
        )
    }

    // Clips the bitmap (on a white background) to a rounded shape and draws a
    // half-circle arc in the given color over its top.
    private fun getRoundedCornerBitmapHalfCircle(
        bitmap: Bitmap,
        pixels: Int,
        color: Int
    ): Bitmap {
        // The picture is flattened onto opaque white. The returned bitmap is
        // 20px larger in each dimension, e.g. 220x220 for the 200x200 avatar, so the arc stroke
        // has room past the picture's edges.
        var bitmap = bitmap
        val output =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)

        val paint = Paint()
        canvas.drawColor(Color.WHITE)

        canvas.drawBitmap(bitmap, 0f, 0f, null)

        // From here on, bitmap refers to the larger target. The caller's input is left as it is,
        // and the caller recycles it.
        bitmap = Bitmap.createBitmap(
            bitmap.width + 20,
            bitmap.height + 20,
            Bitmap.Config.ARGB_8888
        )

        val roundedCanvas = Canvas(bitmap)

        // For a 200px picture, the mask covers 10..200 on each axis.
        val rect = Rect(10, 10, output.width, output.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        roundedCanvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps the picture only where the mask just drawn is opaque. The same rect is used
        // as source and destination, so the picture's first 10 rows and columns are not drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        roundedCanvas.drawBitmap(output, rect, rect, paint)

        // For a 200px picture, the arc box spans 5..205 across and 10..210 down. A start of 180
        // with a sweep of 180 runs clockwise from 9 o'clock over the top to 3 o'clock.
        val arcRect = Rect(5, 10, output.width + 5, output.height + 10)
        val arcRectF = RectF(arcRect)

        val arcPaint = Paint()
        arcPaint.style = Paint.Style.STROKE
        arcPaint.color = color
        // The 10px stroke is centered on the oval, so it reaches 5px to each side of it.
        arcPaint.strokeWidth = 10f

        roundedCanvas.drawArc(arcRectF, 180f, 180f, false, arcPaint)
        return bitmap
    }

    /**
     * Shared by the story and reply builders. Empty text or a centerY of 0 or less leaves the
     * canvas untouched.
     */
    private fun drawAnonymousNglFooter(
        canvas: Canvas,
        text: String,
        centerY: Double
    ) {
        if (text.isEmpty() || centerY <= 0.0) {
            return
        }

        AnonymousNglFooter.draw(
            context = reactApplicationContext,
            canvas = canvas,
            text = text,
            color = Color.WHITE,
            centerY = centerY.toFloat()
        )
    }

    /**
     * Each template line is split into literal text runs and a Pill for every placeholder.
     */
    private sealed class OverlaySegment {
        data class Text(val value: String) : OverlaySegment()
        object Pill : OverlaySegment()
    }

    /**
     * Draws a white, shadowed card centered horizontally with its middle at y=1215. Inside it, the
     * template's lines are stacked and each placeholder becomes an outlined pill with the link
     * icon and badge text. The first pass parses and measures the lines; the second pass draws
     * them at the measured positions, so both passes must use the same paints.
     */
    private fun drawPasteLinkOverlay(
        canvas: Canvas,
        template: String,
        badge: String
    ) {
        if (template.isEmpty()) return
        if (!template.contains(PASTE_LINK_PLACEHOLDER)) return
        // Turns literal backslash-n sequences in the template into real line breaks.
        val resolvedTemplate = template.replace("\\n", "\n")

        val typeface = pasteLinkTypeface

        val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = PASTE_LINK_BLUE
            textSize = PASTE_LINK_LABEL_TEXT_SIZE
            this.typeface = typeface
            letterSpacing = PASTE_LINK_LABEL_LETTER_SPACING
        }
        val badgePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = PASTE_LINK_BLUE
            textSize = PASTE_LINK_BADGE_TEXT_SIZE
            this.typeface = typeface
            letterSpacing = PASTE_LINK_BADGE_LETTER_SPACING
        }

        val pillStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = PASTE_LINK_BLUE
            style = Paint.Style.STROKE
            strokeWidth = PASTE_LINK_PILL_STROKE
        }

        // All pills are the same size: badge text plus icon and gap, plus padding on both sides.
        // With 100px of badge text, the width is 100 + 35.7 + 21 = 156.7.
        val badgeTextWidth = badgePaint.measureText(badge)
        val pillHeight = badgePaint.textSize + 2 * PASTE_LINK_PILL_PAD_V
        val pillRadius = pillHeight * PASTE_LINK_PILL_CORNER_RATIO
        val pillWidth =
            badgeTextWidth + (PASTE_LINK_ICON_SIZE + PASTE_LINK_ICON_TEXT_GAP) +
                2 * PASTE_LINK_PILL_PAD_H

        // "Tap {{LINK}} now" becomes Text("Tap "), Pill, Text(" now"). A placeholder at the end of
        // a line adds no trailing text, and an empty line yields no segments.
        val lines: List<List<OverlaySegment>> = resolvedTemplate
            .split("\n")
            .map { line ->
                val parts = mutableListOf<OverlaySegment>()
                var cursor = 0
                while (cursor < line.length) {
                    val match = line.indexOf(PASTE_LINK_PLACEHOLDER, cursor)
                    if (match == -1) {
                        parts += OverlaySegment.Text(line.substring(cursor))
                        break
                    }
                    if (match > cursor) {
                        parts += OverlaySegment.Text(line.substring(cursor, match))
                    }
                    parts += OverlaySegment.Pill
                    cursor = match + PASTE_LINK_PLACEHOLDER.length
                }
                parts
            }

        val labelMetrics = labelPaint.fontMetrics
        val badgeMetrics = badgePaint.fontMetrics
        // Text-only lines use the label font's ascent-to-descent height, with no leading.
        val textOnlyHeight = labelMetrics.descent - labelMetrics.ascent
        // lines containing a pill take the pill's height
        val pillLineHeight = pillHeight

        val lineWidths: List<Float> = lines.map { line ->
            line.fold(0f) { acc, seg ->
                acc + when (seg) {
                    is OverlaySegment.Text -> labelPaint.measureText(seg.value)
                    OverlaySegment.Pill -> pillWidth
                }
            }
        }
        // An empty line has no pill, so it still takes textOnlyHeight and adds vertical space.
        val lineHeights: List<Float> = lines.map { line ->
            if (line.any { it is OverlaySegment.Pill }) pillLineHeight else textOnlyHeight
        }

        // split always returns at least one element, so the 0 fallback does not apply to any
        // template that reaches this point.
        val contentWidth = lineWidths.maxOrNull() ?: 0f
        val contentHeight =
            lineHeights.sum() + PASTE_LINK_LINE_GAP * (lines.size - 1).coerceAtLeast(0)

        val cardW = contentWidth + 2 * PASTE_LINK_CARD_PAD_H
        val cardH = contentHeight + 2 * PASTE_LINK_CARD_PAD_V
        // Horizontal centering uses canvas.width, while the vertical center is fixed at y=1215.
        val cardX = (canvas.width - cardW) / 2f
        val cardY = PASTE_LINK_CENTER_Y - cardH / 2f
        // A single pill line gives cardH = 50.4 + 25.2 = 75.6 and a card corner radius of about
        // 12.2.
        val cardRadius = cardH * PASTE_LINK_CARD_CORNER_RATIO

        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            setShadowLayer(
                PASTE_LINK_CARD_SHADOW_RADIUS,
                0f,
                PASTE_LINK_CARD_SHADOW_DY,
                Color.argb(PASTE_LINK_CARD_SHADOW_ALPHA, 0, 0, 0)
            )
        }
        canvas.drawRoundRect(
            RectF(cardX, cardY, cardX + cardW, cardY + cardH),
            cardRadius,
            cardRadius,
            cardPaint
        )

        // Lines stack down from the card's top padding. Each line is centered on its own width,
        // not the card's.
        var yCursor = cardY + PASTE_LINK_CARD_PAD_V
        lines.forEachIndexed { idx, segments ->
            val lineHeight = lineHeights[idx]
            val lineCenterY = yCursor + lineHeight / 2f
            val lineWidth = lineWidths[idx]
            var x = (canvas.width - lineWidth) / 2f
            segments.forEach { seg ->
                when (seg) {
                    is OverlaySegment.Text -> {
                        canvas.drawText(
                            seg.value,
                            x,
                            baselineFor(labelMetrics, lineCenterY),
                            labelPaint
                        )
                        // x advances by the same measured width as the first pass, so pills land
                        // where the width totals predicted.
                        x += labelPaint.measureText(seg.value)
                    }
                    OverlaySegment.Pill -> {
                        // The pill is centered vertically on its line, so on a pill line it fills
                        // the whole line height.
                        val pillTop = lineCenterY - pillHeight / 2f
                        val pillBottom = pillTop + pillHeight
                        canvas.drawRoundRect(
                            RectF(x, pillTop, x + pillWidth, pillBottom),
                            pillRadius,
                            pillRadius,
                            pillStroke
                        )
                        // The icon sits just after the left padding and is centered vertically on
                        // the line.
                        val iconX = x + PASTE_LINK_PILL_PAD_H
                        val iconY = lineCenterY - PASTE_LINK_ICON_SIZE / 2f
                        drawLinkIcon(
                            canvas, iconX, iconY,
                            PASTE_LINK_ICON_SIZE, PASTE_LINK_ICON_SIZE,
                            PASTE_LINK_BLUE
                        )
                        val badgeTextX = iconX + PASTE_LINK_ICON_SIZE + PASTE_LINK_ICON_TEXT_GAP
                        canvas.drawText(
                            badge,
                            badgeTextX,
                            baselineFor(badgeMetrics, lineCenterY),
                            badgePaint
                        )
                        x += pillWidth
                    }
                }
            }
            yCursor += lineHeight + PASTE_LINK_LINE_GAP
        }
    }

    /**
     * Parses the path on every call and fits its 18x20 box into the rect while keeping
     * proportions. In a 29.4 square it scales by min(1.633, 1.47) = 1.47, giving a 26.46px width
     * centered with about 1.5px on each side.
     */
    private fun drawLinkIcon(
        canvas: Canvas,
        x: Float, y: Float,
        w: Float, h: Float,
        color: Int
    ) {
        val path = PathParser.createPathFromPathData(LINK_ICON_PATH_DATA)
        val matrix = Matrix()
        matrix.setRectToRect(
            RectF(0f, 0f, 18f, 20f),
            RectF(x, y, x + w, y + h),
            Matrix.ScaleToFit.CENTER
        )
        path.transform(matrix)
        val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        canvas.drawPath(path, iconPaint)
    }

    /**
     * Rendering is left to ShareAssetRendererV2; this method only adds the paste-link overlay and
     * encodes the result. A spec that fails to parse or a null render is reported as an empty
     * string.
     */
    @ReactMethod
    override fun createInstaLinkStoryImageV2(
        styleSpecJson: String,
        userProfilePicBase64: String,
        filterPicBase64: String,
        localizedPrompt: String,
        enforceTextCase: Boolean,
        pasteLinkTemplate: String,
        linkBadgeText: String,
        anonymousNglFooterText: String,
        anonymousNglFooterCenterY: Double,
        badgeArtworkBase64: String,
        badgePlacement: String,
        hasProfilePic: Boolean,
        callbackSuccess: Callback
    ) {
        val spec = ShareStyleSpec.parse(styleSpecJson)
        if (spec == null) {
            Log.e("CustomModule", "createInstaLinkStoryImageV2: unparseable style spec")
            callbackSuccess.invoke("")
            return
        }

        val bitmap = shareAssetRendererV2.renderBitmap(
            spec = spec,
            userProfilePicBase64 = userProfilePicBase64,
            filterPicBase64 = filterPicBase64,
            localizedPrompt = localizedPrompt,
            enforceTextCase = enforceTextCase,
            anonymousNglFooterText = anonymousNglFooterText,
            anonymousNglFooterCenterY = anonymousNglFooterCenterY.toFloat(),
            badgeArtworkBase64 = badgeArtworkBase64,
            badgePlacement = badgePlacement,
            hasProfilePic = hasProfilePic
        )

        if (bitmap == null) {
            Log.e(
                "CustomModule",
                "createInstaLinkStoryImageV2: render returned null for style=${spec.label}"
            )
            callbackSuccess.invoke("")
            return
        }

        // Canvas needs a mutable bitmap, so the renderer's bitmap must be mutable for this overlay
        // to draw.
        drawPasteLinkOverlay(Canvas(bitmap), pasteLinkTemplate, linkBadgeText)

        // finally recycles the bitmap even if compression or the callback throws.
        try {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            callbackSuccess.invoke(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP))
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Render exceptions are caught and logged here. Failures reach the callback as an empty
     * string, and a successful string result is passed on unchanged.
     */
    @ReactMethod
    override fun createReplyBackdrop(
        styleSpecJson: String,
        anonymousNglFooterText: String,
        callback: Callback
    ) {
        val spec = ShareStyleSpec.parse(styleSpecJson)
        if (spec == null) {
            Log.e("CustomModule", "createReplyBackdrop: unparseable style spec")
            callback.invoke("")
            return
        }

        val base64 = try {
            replyBackdropRenderer.render(spec, anonymousNglFooterText)
        } catch (e: Exception) {
            Log.e("CustomModule", "createReplyBackdrop: failed for style '${spec.label}'", e)
            null
        }

        callback.invoke(base64 ?: "")
    }

    /**
     * ShareStyleFontRegistrar settles the promise itself.
     */
    @ReactMethod
    override fun registerShareStyleFont(
        path: String,
        familyKey: String,
        promise: Promise
    ) {
        ShareStyleFontRegistrar.register(path, familyKey, promise)
    }

    /**
     * Loaded once per module on the first overlay draw. The prompt font in createGameStory, by
     * contrast, is read again on every call.
     */
    private val pasteLinkTypeface: Typeface by lazy {
        Typeface.createFromAsset(
            reactApplicationContext.assets,
            "fonts/Graphik-Regular.ttf"
        )
    }
}
