/*
 * Exercises CustomModule under Robolectric with native graphics, so bitmaps are really drawn and
 * encoded. Images go in and come out as Base64 PNG strings through callbacks, and the tests check
 * output sizes and sample pixel colours within a tolerance. Promise-based methods record their
 * outcomes in the shared answers list in arrival order, with rejections stored as rejected:code.
 * The lifecycle test builds its own context that reports an active instance and captures emitted
 * device events.
 */
package com.dordetix.CustomModule

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomModuleTest {
    /**
     * JUnit creates a new instance of this class for each test method, so every test gets a fresh
     * context, module and empty answers list.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val context = BridgeReactContext(app)
    private val module = CustomModule(context)
    private val answers = mutableListOf<Any?>()
    /**
     * Because this is a getter, each use makes a new PromiseImpl, but all of them append to the
     * same answers list. Resolve adds its first argument, and reject is overridden to add only
     * rejected: plus the code, so tests compare codes without messages.
     */
    private val promise get() = object : PromiseImpl(Callback { answers += it[0] }, Callback {}) {
        override fun reject(code: String?, message: String?, t: Throwable?, userInfo: WritableMap?) {
            answers += "rejected:$code"
        }
    }
    private val pink = Color.rgb(255, 61, 139) // share-v2/ngl_logo.webp

    /**
     * Encodes a solid w×h ARGB bitmap as lossless PNG, then as Base64 without line breaks, which
     * is the form the module's image inputs take here.
     */
    private fun png(w: Int, h: Int, color: Int): String {
        val stream = ByteArrayOutputStream()
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Assumes the callback is called before run returns and that it receives a Base64 image
     * string, which is then decoded to a Bitmap for pixel checks.
     */
    private fun image(run: (Callback) -> Unit): Bitmap {
        var out = ""
        run(Callback { out = it[0] as String })
        val bytes = Base64.decode(out, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Like image, but hands back the callback's first argument as it is, for answers that are
     * empty strings or plain values.
     */
    private fun answer(run: (Callback) -> Unit): Any? {
        var out: Any? = null
        run(Callback { out = it[0] })
        return out
    }

    /**
     * Compares red, green and blue (shifts 16, 8 and 0) within 40 levels each and ignores alpha,
     * so blur and anti-aliasing still match. For example, 0xFF3D8B against 0xFF2A70 differs by 0,
     * 19 and 27, which passes.
     */
    private fun near(actual: Int, expected: Int) =
        listOf(16, 8, 0).all { abs((actual shr it and 255) - (expected shr it and 255)) <= 40 }

    private fun Bitmap.at(x: Int, y: Int, color: Int) = assertTrue("($x,$y)", near(getPixel(x, y), color))

    /**
     * Passes if any single pixel in the rectangle is near the colour, which suits text whose exact
     * glyph positions are not fixed.
     */
    private fun Bitmap.shows(color: Int, xs: IntRange, ys: IntRange) =
        assertTrue("$xs,$ys", ys.any { y -> xs.any { x -> near(getPixel(x, y), color) } })

    /**
     * Runs the tasks queued on the main looper, so that results the module delivers there are in
     * place before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The drawing tests expect this style to give green text, a blue footer and a red picture
     * ring. The extra string is spliced in before the closing brace, so it must begin with a
     * comma.
     */
    private fun style(extra: String = "", textColor: String = "#00ff00ff") =
        """{"label":"t","fontSize":20,"textColor":"$textColor","textCase":"uppercase",
           "footerColor":"#0000ffff","profilePictureRingColor":"#ff0000ff",
           "background":{"kind":"blurredProfilePicture"}$extra}"""

    /**
     * Writes into the app's cache directory and returns the File, whose path the tests put into
     * style JSON or pass as a font path.
     */
    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun instaLinkStoryV2DrawsTheStyleOverTheInput() {
        // Every input is a solid colour, so each drawn element can be recognised by colour alone,
        // e.g. the yellow badge or the black filter.
        val story = image {
            module.createInstaLinkStoryImageV2(style(), png(100, 100, Color.WHITE), png(90, 160, Color.BLACK),
                "hi there", true, "Tap {{LINK}}", "link", "sent anonymously", 1800.0,
                png(50, 50, Color.YELLOW), "top_left", true, it)
        }
        assertEquals(1125 to 1992, story.width to story.height)
        story.at(562, 620, Color.RED) // the ring's bottom: badged pfp 288 high from y=336
        story.at(478, 360, Color.YELLOW) // top_left badge
        story.shows(Color.GREEN, 80..1045, 900..996) // headline, above the middle
        story.shows(Color.rgb(0, 112, 216), 380..745, 1200..1230) // paste-link card
        story.shows(Color.BLUE, 400..725, 1790..1810) // footer
        // A picture under 50px keeps its size through the 1.01 blur upscale.
        val small = image {
            module.createInstaLinkStoryImageV2(style(), png(40, 40, Color.WHITE), png(90, 160, Color.BLACK),
                "hi", false, "", "", "", 0.0, "", "", true, it)
        }
        assertEquals(1125 to 1992, small.width to small.height)
    }

    @Test
    fun instaLinkStoryV2GivesEmptyForABadColourOrImage() {
        // The filter image varies between calls, while the picture stays a valid 10×10 white PNG.
        val render = { spec: String, filter: String -> answer {
            module.createInstaLinkStoryImageV2(spec, png(10, 10, Color.WHITE), filter, "x", false, "", "", "",
                0.0, "", "", false, it)
        } }
        // A text colour that does not parse gives an empty string rather than an image, and so
        // does a filter that decodes to non-image bytes.
        assertEquals("", render(style(textColor = "#nothex"), png(10, 10, Color.BLACK)))
        assertEquals("", render(style(), Base64.encodeToString("not an image".toByteArray(), 0)))
    }

    @Test
    fun gameStoryDrawsTheGameColoursAndImage() {
        val story = image {
            // The game colours are given without a leading '#', and the first one, red, is
            // expected at the top of the arch.
            module.createGameStory(png(200, 200, Color.WHITE), png(10, 10, Color.TRANSPARENT), "Guess who",
                png(200, 100, Color.GREEN), "ff0000", "0000ff", false, "Tap {{LINK}}", "link", "anon", 1800.0,
                false, 0.0, 0.0, 0.0, it)
        }
        assertEquals(1125 to 1992, story.width to story.height)
        story.at(300, 405, Color.RED) // arch top
        story.at(562, 600, Color.GREEN) // game image at y=550
        story.shows(Color.rgb(0, 112, 216), 380..745, 1200..1230) // paste-link card
        // A small 9:16 picture: too narrow for 1125 at 1992 high, and too small to change in the blur.
        val portrait = image {
            module.createGameStory(png(27, 48, Color.WHITE), png(10, 10, Color.TRANSPARENT), "Guess who",
                png(200, 100, Color.GREEN), "ff0000", "0000ff", false, "", "", "", 0.0,
                false, 0.0, 0.0, 0.0, it)
        }
        assertEquals(1125 to 1992, portrait.width to portrait.height)
    }

    @Test
    fun snapchatReplyAssetPutsTheStickerOnTheBackground() {
        val asset = image {
            module.createSnapchatReplyAsset(png(500, 300, Color.RED), png(1080, 1920, Color.BLUE), 3.0, "", 0.0, it)
        }
        assertEquals(1080 to 1920, asset.width to asset.height)
        asset.at(115, 500, Color.RED) // 80% wide: x 108..972 from y=300
        // Just left of the sticker's 108 edge, the blue background shows through.
        asset.at(100, 500, Color.BLUE)
    }

    @Test
    fun voiceaiReplyAssetShrinksTheStickerOnSmallDevices() {
        val asset = image {
            module.createVoiceaiSnapchatReplyAsset(png(600, 300, Color.RED), png(1080, 1920, Color.BLUE), true,
                "", 0.0, it)
        }
        assertEquals(1080 to 1920, asset.width to asset.height)
        asset.at(345, 250, Color.RED) // 600/1.5 = 400 wide: x 340..740 from y=150
        // At x 335, just left of the 340 edge, the background still shows.
        asset.at(335, 250, Color.BLUE)
    }

    @Test
    fun replyBackdropStretchesTheStyleImageUnderLogoAndFooter() {
        // The image is written to a file, and its path goes into the style under replyBackdrop
        // with kind file. The 54×96 picture is expected stretched to 1080×1920.
        val backdrop = file("backdrop.png", Base64.decode(png(54, 96, Color.GREEN), 0))
        val out = image {
            module.createReplyBackdrop(style(""","replyBackdrop":{"kind":"file","path":"$backdrop"}"""), "anon", it)
        }
        assertEquals(1080 to 1920, out.width to out.height)
        out.at(100, 100, Color.GREEN)
        out.at(540, 1700, pink) // logo: 154 wide, bottom at y=1728
        out.shows(Color.BLUE, 480..600, 1772..1792) // footer
    }

    @Test
    fun replyBackdropGivesEmptyWithoutAReadableBackdrop() {
        val notImage = file("backdrop.txt", "not an image".toByteArray())
        // Both a style without replyBackdrop and one whose file is not an image answer an empty
        // string.
        assertEquals("", answer { module.createReplyBackdrop(style(), "anon", it) })
        assertEquals("", answer {
            module.createReplyBackdrop(style(""","replyBackdrop":{"kind":"file","path":"$notImage"}"""), "", it)
        })
    }

    @Test
    fun transparentBottomPaddingAdds300ClearRows() {
        // Expects the image to grow by 300 rows, 50 + 300 = 350, with the original kept at the top
        // and the new rows fully transparent.
        val out = image { module.addTransparentBottomPadding(png(100, 50, Color.RED), it) }
        assertEquals(100 to 350, out.width to out.height)
        out.at(50, 25, Color.RED)
        assertEquals(0, Color.alpha(out.getPixel(50, 200)))
    }

    @Test
    fun anonymousFooterIsDrawnAtCenterY() {
        // With centerY 200, white footer text is expected somewhere in rows 190 to 210, while row
        // 50 stays black.
        val out = image { module.addAnonymousNglFooter(png(400, 400, Color.BLACK), "anon", 200.0, 60.0, it) }
        assertEquals(400 to 400, out.width to out.height)
        out.shows(Color.WHITE, 100..300, 190..210)
        out.at(200, 50, Color.BLACK)
    }

    @Test
    fun anonymousFooterReturnsAnUnreadableImageUnchanged() {
        val notImage = Base64.encodeToString("not an image".toByteArray(), Base64.NO_WRAP)
        // Input that does not decode as an image comes back as the identical string.
        assertEquals(notImage, answer { module.addAnonymousNglFooter(notImage, "anon", 200.0, 60.0, it) })
    }

    @Test
    fun shareStyleFontGivesItsThreeAnswers() {
        // Copies a bundled font from assets into a cache file, so the module can be given a path
        // to it.
        val font = file("font.ttf", app.assets.open("fonts/Graphik-Regular.ttf").use { it.readBytes() })
        val notFont = file("not-a-font.ttf", "not a font".toByteArray())
        module.registerShareStyleFont(font.path, "sharestyle__plain", promise)
        module.registerShareStyleFont(notFont.path, "sharestyle__broken", promise)
        module.registerShareStyleFont(font.path, "Graphik", promise)
        // Registration answers only after the main looper runs. The list is in arrival order, so
        // the assertion fixes both each outcome and its order.
        idle()
        assertEquals(listOf("not-a-font", "rejected:refused-family", "registered"), answers)
        // The valid font registered under a sharestyle__ family can afterwards be looked up by
        // that family.
        assertTrue(ShareStyleFontRegistrar.typefaceFor("sharestyle__plain") != null)
    }

    @Test
    fun showToastShowsTheMessage() {
        module.showToast("copied")
        assertEquals("copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun windowBackgroundTakesAValidColourOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The resumed activity is handed to the context, so the module has an activity whose
        // window it can change.
        context.onHostResume(activity)
        module.setWindowBackgroundColor("#123456")
        module.setWindowBackgroundColor("not a colour")
        // The change is applied only once the looper runs. The invalid colour leaves the earlier
        // valid one in place.
        idle()
        assertEquals(Color.parseColor("#123456"), (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun openEmailAppOpensTheEmailAppWhenThereIsOne() {
        // The first call finds no email app and resolves false. After a fake activity is
        // registered with MAIN, LAUNCHER, APP_EMAIL and DEFAULT, the second call resolves true.
        module.openEmailApp(promise)
        val mail = ComponentName("org.example.mail", "org.example.mail.Inbox")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                addCategory(Intent.CATEGORY_APP_EMAIL)
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        module.openEmailApp(promise)
        assertEquals(listOf(false, true), answers)
        // The started intent carries the email category on its selector rather than on the intent
        // itself.
        assertTrue(shadowOf(app).nextStartedActivity.selector!!.hasCategory(Intent.CATEGORY_APP_EMAIL))
    }

    @Test
    fun countryCodeIsEmptyWhenNoBillingServiceAnswers() {
        module.getCountryCode(promise)
        // Polls up to 100 times, idling and then sleeping 50 ms each round, about five seconds,
        // since the answer can arrive off the main thread.
        for (i in 0 until 100) {
            if (answers.isNotEmpty()) break
            idle()
            Thread.sleep(50)
        }
        assertEquals(listOf(""), answers)
    }

    @Test
    fun processLifecycleIsSentToJsWhileInitialized() {
        val events = mutableListOf<Pair<String, Boolean>>()
        // This context reports an active React instance and records each emitted event's name and
        // its inForeground flag, instead of sending anything to JS.
        val live = object : BridgeReactContext(app) {
            override fun hasActiveReactInstance() = true
            override fun emitDeviceEvent(eventName: String, data: Any?) {
                events += eventName to (data as ReadableMap).getBoolean("inForeground")
            }
        }
        // The process lifecycle is cast to its registry, so the test can drive START and STOP by
        // hand.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        CustomModule(live).apply {
            initialize()
            idle()
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            invalidate()
            idle()
        }
        // This START comes after invalidate, so it must add no event. Only the two events sent
        // while the module was initialized are expected.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(listOf("AppProcessLifecycle" to true, "AppProcessLifecycle" to false), events)
    }

    @Test
    fun dumpStartupLogsEachMark() {
        module.markStartup("js_ready")
        module.dumpStartup()
        // Each mark is expected to be logged under the StartupTracker tag as its name followed by
        // " +".
        assertTrue(ShadowLog.getLogsForTag("StartupTracker").any { it.msg.startsWith("js_ready +") })
    }

    @Test
    fun debugLaunchArgsHandBackTheLaunchExtras() {
        // Extras named debug.host and override.n come back, with the int 3 returned as the string
        // "3", while the extra x is left out.
        DebugLaunchArgs.capture(Intent().putExtra("debug.host", "h").putExtra("override.n", 3).putExtra("x", "y"))
        module.getDebugLaunchArgs(promise)
        assertEquals(mapOf("debug.host" to "h", "override.n" to "3"), (answers[0] as ReadableMap).toHashMap())
    }
}
