/*
 * Builds story images for a React Native app by decoding base64 images, layering them on an
 * Android Canvas, then returning or sharing the result. Each exposed method decodes its inputs,
 * blurs and scales a background, and adds a rounded avatar, a card with a gradient bar, a sticker
 * or wrapped text. Most layouts draw on a fixed IMAGE_WIDTH x IMAGE_HEIGHT canvas in a set order,
 * so each later layer covers the earlier ones. The create and padding methods pass a base64 image
 * to the callback. The share methods save a PNG to MediaStore and launch a story intent instead.
 * The static helpers blur and drawPrompt read the static context set by the constructor, so a
 * module must be constructed before they run.
 */
package com.dordetix;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CustomModule extends ReactContextBaseJavaModule {

    /**
     * Factor by which blur enlarges its input before cropping back to the input's size; a
     * 1000-pixel-wide source becomes 1010 wide.
     */
    private static final float BITMAP_SCALE = 1.01f;
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS = 25f;

    /**
     * Size of every fixed story canvas, and the target size when backgrounds are stretched or
     * cover-cropped.
     */
    private static final int IMAGE_WIDTH = 1125;
    private static final int IMAGE_HEIGHT = 1992;
    /**
     * Side of the square the avatar is resized to before rounding; after getRoundedCornerBitmap
     * adds its 20-pixel margin it is 282 pixels square.
     */
    private static final int USER_PIC_CIRCLE_SIZE = 262;
    /**
     * Corner radius handed to both rounding helpers as their pixels argument.
     */
    private static final int USER_PIC_RADIUS = 194;

    /**
     * Static so that the static helpers blur and drawPrompt can reach the context; each
     * constructor call overwrites it.
     */
    private static ReactApplicationContext reactApplicationContext; 

    /**
     * Stores the context both in the base class and in the static field that the static helpers
     * read.
     */
    CustomModule(ReactApplicationContext context) {
        super(context);
        reactApplicationContext = context; 
    }

    /**
     * React Native exposes the module to JavaScript under this string, so renaming it breaks every
     * JS call site.
     */
    @Override
    public String getName() {
        return "CustomModule";
    }

    /**
     * Returns a bitmap the same size as the input, taken from the top-left of a copy enlarged by
     * BITMAP_SCALE and then blurred by the RenderScript intrinsic blur.
     */
    private static Bitmap blur(Bitmap image) {
        // Filtering is off (false), so the enlarged copy is resampled from the nearest pixel
        // rather than interpolated.
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * BITMAP_SCALE), Math.round(image.getHeight() * BITMAP_SCALE), false);
        // Cropping the enlarged copy to the original width and height gives the output bitmap the
        // input's exact dimensions; the blur result is later copied into it.
        Bitmap blurredImage = Bitmap.createBitmap(scaledImage, 0, 0, image.getWidth(), image.getHeight());

        // A fresh RenderScript context is created per call and destroyed at the end, so nothing is
        // kept between calls.
        RenderScript rs = RenderScript.create(reactApplicationContext);
        // U8_4 matches the four 8-bit channels of an ARGB_8888 bitmap.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledImage);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurredImage);

        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        // Runs the blur over the input allocation and writes the result into tmpOut; copyTo then
        // moves the pixels back into the Java bitmap.
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurredImage);
        rs.destroy();

        return blurredImage;
    }

    /**
     * Stretches to exactly newWidth x newHeight with separate x and y factors, so the aspect ratio
     * is not kept: a 1000x1500 source becomes 262x262 with factors 0.262 and about 0.175.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Scales uniformly until the source covers the target, then crops the width around the centre.
     * For example, a 1000x1500 source with a 1125x1992 target gives a scale of 1.328 and a scaled
     * width of 1328, so cropX = (1328 - 1125) / 2 = 101. A source narrower, relative to its height,
     * than the target is scaled to the target's width instead and ends taller than the target.
     */
    private Bitmap resizeAndKeepAspectRatio(Bitmap sourceImage, int width, int height) {
        int sourceImageOriginalWidth = sourceImage.getWidth();
        int sourceImageOriginalHeight = sourceImage.getHeight();

        float scaleHeight = Math.max((float) height / sourceImageOriginalHeight, (float) width / sourceImageOriginalWidth);
        Log.i("ReactNative", "scaleHeight" + scaleHeight);
        int scaledWidth = (int) (sourceImageOriginalWidth * scaleHeight);
        Log.i("ReactNative", "scaledWidth" + scaledWidth);
        int cropX = (scaledWidth - width) / 2;
        Log.i("ReactNative", "cropX" + cropX);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleHeight, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(sourceImage, 0, 0, sourceImageOriginalWidth, sourceImageOriginalHeight, matrix, false);
        // The crop keeps the whole scaled height; in the 1000x1500 example that is 1500 x 1.328,
        // about 1992, so the result matches IMAGE_HEIGHT.
        return Bitmap.createBitmap(resizedBitmap, cropX, 0, width, resizedBitmap.getHeight());
    }

    /**
     * Same stretch as getResizedBitmap but takes float targets, which lets callers pass computed
     * sizes such as 80% of a width without rounding first.
     */
    private Bitmap resize(Bitmap image, float width, float height) {
        int sourceImageOriginalWidth = image.getWidth();
        int sourceImageOriginalHeight = image.getHeight();

        float scaleWidth = width / sourceImageOriginalWidth;
        float scaleHeight = height / sourceImageOriginalHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(image, 0, 0, sourceImageOriginalWidth, sourceImageOriginalHeight, matrix, false);
    }

    /**
     * Returns a copy 20 pixels larger on each axis. The source is masked to a rounded rectangle
     * and outlined with a stroke of the given colour, with transparent pixels outside the mask.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int color) {

        int lineWidth = 10;
        int lineMargin = lineWidth * 2;

        // ARGB_8888 starts fully transparent, so every pixel outside the rounded mask stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + lineMargin, bitmap.getHeight() + lineMargin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int gap = 10;
        // The rect runs from (10,10) to the source's width and height. For a 262-pixel avatar the
        // visible area is 252 pixels square, and the source's top and left 10 pixels are cut off
        // rather than shifted.
        final Rect rect = new Rect(gap, gap, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // First draws the opaque rounded shape that acts as an alpha mask for the next draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the bitmap is kept only where the mask is already opaque, so the image takes
        // the rounded outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are equal, so the pixels are copied at their own positions
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        final Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineWidth);
        // The 10-pixel stroke is centred on the mask edge, so half of it falls inside the image
        // and half outside.
        canvas.drawRoundRect(rectF, roundPx, roundPx, linePaint);

        return output;
    }

    /**
     * Like getRoundedCornerBitmap but flattens the source onto white first and draws an arc only
     * over the top half instead of a full outline.
     */
    private static Bitmap getRoundedCornerBitmapHalfCircle(Bitmap bitmap, int pixels, int color) {
        Bitmap onlyBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(onlyBackground);
        // The white fill followed by the source means transparent source pixels come out white
        // inside the mask.
        bgCanvas.drawColor(Color.WHITE);
        bgCanvas.drawBitmap(bitmap, 0, 0, null);

        int lineWidth = 10;
        int lineMargin = lineWidth * 2;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + lineMargin, bitmap.getHeight() + lineMargin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int gap = 10;
        final Rect rect = new Rect(gap, gap, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The white-backed copy is masked here, not the original bitmap.
        canvas.drawBitmap(onlyBackground, rect, rect, paint);


        // The arc box is shifted 5 pixels right and to (5,10)-(w+5,h+10), so it differs slightly
        // from the mask rectangle. For a 200-pixel input it spans 200 by 200.
        final Rect arcRect = new Rect(gap / 2, 2 * gap / 2, bitmap.getWidth() + gap / 2, bitmap.getHeight() + gap);
        final RectF arcRectF = new RectF(arcRect);

        final Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineWidth);
        // Angles run clockwise from the 3 o'clock direction, so starting at 180 and sweeping 180
        // traces the upper half, through 270 at the top.
        canvas.drawArc(arcRectF, 180, 180, false, linePaint);

        return output;
    }

    /**
     * Draws the background, then wraps promptText centred across it and places the block so its
     * bottom edge sits at the bitmap's vertical middle. It returns the bitmap and the text height
     * so callers can place other layers relative to the text.
     */
    private static DrawPromptResults drawPrompt(Bitmap backgroundImage, String promptText, Boolean isGamePrompt) {

        // Screen density scales the side margin, so the wrap width depends on the device while the
        // 100-pixel text size does not.
        final float scale = reactApplicationContext.getResources().getDisplayMetrics().density;

        Bitmap bitmap = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setStrokeWidth(0);
        textPaint.setTextSize(100);
        textPaint.setShadowLayer(30f, 0, 0, Color.BLACK);
        // The font is loaded from the app's assets on every call; the bold style is applied on top
        // of that typeface.
        textPaint.setTypeface(Typeface.create(Typeface.createFromAsset(reactApplicationContext.getAssets(), "fonts/Graphik-Bold.ttf"),
                Typeface.BOLD));

        int textMargins = 50;
        // With density 3.0 the 50 becomes 150 pixels, so a 1125-wide overlay wraps text at 975
        // pixels.
        textMargins = (int) (textMargins * scale);
        int textWidth = canvas.getWidth() - textMargins;

        // Line spacing multiplier 1 with no extra and includepad false, so getHeight is the plain
        // sum of the line heights.
        StaticLayout textLayout = new StaticLayout (promptText, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int textHeight = textLayout.getHeight();
        Log.i("ReactNative", "textHeight: " + textHeight);

        // The subtraction is done in ints before the float conversion: (1125 - 975) / 2 gives x =
        // 75, which centres the wrap box.
        float x = (bitmap.getWidth() - textWidth)/2;
        // Subtracting the whole text height makes the block end at the midpoint: on a 1992-tall
        // overlay with 300 pixels of text, y = 996 - 300 = 696.
        float y = ((bitmap.getHeight() / 2) - textHeight);

        // The background goes down before the text so the text is drawn over it.
        canvas.drawBitmap(backgroundImage, 0, 0, null);

        // save and restore keep the translation from affecting anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();

        return new DrawPromptResults(bitmap, textHeight);
    }

    /**
     * Composes the avatar story: a blurred, cover-cropped background, a round avatar cut from the
     * same source image, and the prompt overlay with text. The JPEG is passed to the callback as
     * base64.
     */
    @ReactMethod
    public void createInstaLinkStoryImage(String backgroundImageB64, String promptOverlayB64, String promptmessage, Boolean isGamePrompt, Callback callback) {
        Log.i("ReactNative", "Creating image...");
        long startTime = System.currentTimeMillis();

        // Base64.decode throws on malformed input. If the bytes do not form an image,
        // decodeByteArray returns null and the next size read throws, so the callback is not
        // called.
        byte[] backgroundImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap backgroundImage = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);

        Bitmap blurredBackgroundImage = blur(backgroundImage);

        // The cover-crop keeps the background's aspect ratio and trims the sides, as described on
        // resizeAndKeepAspectRatio.
        Bitmap scaledBackground = resizeAndKeepAspectRatio(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);

        byte[] promptImageData = Base64.decode(promptOverlayB64, Base64.DEFAULT);
        Bitmap promptOverlay = BitmapFactory.decodeByteArray(promptImageData, 0, promptImageData.length);
        DrawPromptResults drawPromptResults = drawPrompt(promptOverlay, promptmessage, isGamePrompt);

        // The avatar uses the unblurred original, stretched to a square, so non-square sources are
        // distorted before rounding.
        Bitmap userImage = getResizedBitmap(backgroundImage,USER_PIC_CIRCLE_SIZE, USER_PIC_CIRCLE_SIZE);
        userImage = getRoundedCornerBitmap(userImage, USER_PIC_RADIUS, Color.WHITE);
        int userImageYTranslate = 400;
        // 690 minus the text height moves the avatar up by exactly as much as the prompt text
        // grows. With 300 pixels of text it is drawn at y = 390.
        float finalY = userImageYTranslate - drawPromptResults.getTextHeight() + 290;

        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // 200 out of 255 alpha draws the background at about 78% opacity over the transparent
        // canvas.
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        // 421 is about (1125 - 282) / 2, which centres the 282-pixel-wide rounded avatar.
        canvas.drawBitmap(userImage, 300 + 121, finalY, null);

        // The overlay is drawn last, so its opaque pixels cover both the background and the
        // avatar.
        canvas.drawBitmap(drawPromptResults.getImage(), 0, 0, null);


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 100; JPEG carries no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        // NO_WRAP produces a single line with no line breaks.
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        long totalTime = System.currentTimeMillis() - startTime;
        Log.i("ReactNative", "Create image: " + totalTime + " ms");

        callback.invoke(encoded);
    }

    /**
     * Same as createInstaLinkStoryImage without the avatar. The blurred background is stretched to
     * the canvas with resize instead of cover-cropped.
     */
    @ReactMethod
    public void createDefaultInstaLinkStoryImage(String backgroundImageB64, String promptOverlayB64, String promptmessage, Boolean isGamePrompt, Callback callback) {
        byte[] backgroundImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap backgroundImage = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);

        Bitmap blurredBackgroundImage = blur(backgroundImage);

        Bitmap scaledBackground = resize(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);

        byte[] promptImageData = Base64.decode(promptOverlayB64, Base64.DEFAULT);
        Bitmap promptOverlay = BitmapFactory.decodeByteArray(promptImageData, 0, promptImageData.length);
        DrawPromptResults drawPromptResults = drawPrompt(promptOverlay, promptmessage, isGamePrompt);


        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        canvas.drawBitmap(drawPromptResults.getImage(), 0, 0, null);


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        callback.invoke(encoded);
    }

    /**
     * Composes the card story on the fixed canvas. It draws a blurred background, the frame
     * overlay, a white rounded card, a top-rounded gradient bar, a half-ringed user image, the
     * icon image and centred black prompt text, then passes a base64 JPEG to the callback.
     */
    @ReactMethod
    public void createGameStory(String backgroundImageB64, String frameOverlayB64, String promptmessage, String avatarImageb64, String gradientStartColor , String gradientEndColor , Boolean isUserUpload, Callback callback) {
        Log.i("ReactNative", "Creating game story...");

        byte[] userImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap userImage = BitmapFactory.decodeByteArray(userImageData, 0, userImageData.length);

        // Decode the icon image drawn below the gradient bar
        byte[] avatarData = Base64.decode(avatarImageb64, Base64.DEFAULT);
        Bitmap avatarImage = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);

          Bitmap blurredBackgroundImage = blur(userImage);
            Bitmap scaledBackground;
            // Uploaded images are stretched to the canvas; other images are cover-cropped with
            // their aspect ratio kept.
            if(isUserUpload){
                scaledBackground = resize(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);
            }
            else{
                scaledBackground = resizeAndKeepAspectRatio(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);
            }


        // The round user image comes from the unblurred source, stretched to 200x200, and ends 220
        // pixels square after rounding.
        Bitmap userImageRound = getResizedBitmap(userImage, 200, 200);
        // Color.parseColor expects six or eight hex digits after the added '#' and throws
        // IllegalArgumentException otherwise, which also applies to the gradient colours below.
        userImageRound = getRoundedCornerBitmapHalfCircle(userImageRound, USER_PIC_RADIUS, Color.parseColor("#" + gradientStartColor));

        byte[] frameImageData = Base64.decode(frameOverlayB64, Base64.DEFAULT);
        Bitmap frameImage = BitmapFactory.decodeByteArray(frameImageData, 0, frameImageData.length);

        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        //Frame
        canvas.drawBitmap(frameImage, 0, 0, null);

        Paint bkgPaint = new Paint();
        bkgPaint.setStyle(Paint.Style.FILL);
        bkgPaint.setColor(Color.WHITE);
        bkgPaint.setAntiAlias(true);

        // The white card spans x 125 to 1000 and y 400 to 1000, so it is 875 wide and centred on
        // the 1125-wide canvas.
        final RectF textBackground = new RectF(125, 400, IMAGE_WIDTH - 125, 1000);

        canvas.drawRoundRect(textBackground, 75f, 75f, bkgPaint);


        // Radii go in corner pairs clockwise from top-left. The top-left and top-right corners get
        // 75 to match the card, and the bottom two stay square where the bar meets the white area.
        float[] radii = {75, 75, 75, 75, 0, 0, 0, 0};

        RectF rect = new RectF(125, 400, IMAGE_WIDTH - 125, 700);
        Path path = new Path();

        // Both gradient points share x = 125, so the colour changes only vertically, from the
        // start colour at y 400 to the end colour at y 700. CLAMP holds the end colours beyond
        // those rows.
        Shader stripGradient = new LinearGradient(125, 400, 125, 700, Color.parseColor("#" + gradientStartColor),  Color.parseColor("#" + gradientEndColor), Shader.TileMode.CLAMP);
        Paint strip = new Paint();
        strip.setShader(stripGradient);


        path.addRoundRect(rect, radii, Path.Direction.CW);

        //Top rounded gradient bar
        canvas.drawPath(path, strip);

        //User image
        canvas.drawBitmap(userImageRound, 300 + 162, 300, null);

        // Centres the icon on x = 562, about the canvas midpoint of 562.5, with its top at y 550
        // inside the gradient bar.
        canvas.drawBitmap(avatarImage, 562-(avatarImage.getWidth()/2), 550, null);

        //Prompt message
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(0);
        textPaint.setTextSize(60);
        textPaint.setTypeface(Typeface.create(Typeface.createFromAsset(reactApplicationContext.getAssets(), "fonts/Graphik-Semibold.ttf"),
                Typeface.NORMAL));

        // 795-pixel wrap width; starting at x = 165 the box ends at 960, centred on the canvas
        // like the card.
        int textWidth = IMAGE_WIDTH - 330;

        StaticLayout textLayout = new StaticLayout (promptmessage, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int textHeight = textLayout.getHeight();

        canvas.save();
        // 850 is the midpoint of the white area between the bar's bottom at 700 and the card's
        // bottom at 1000, so the text block is centred vertically there.
        canvas.translate(165, 850 - textHeight / 2);
        textLayout.draw(canvas);
        canvas.restore();


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        callback.invoke(encoded);
    }  


    /**
     * Adds 300 transparent rows below the decoded image and returns the result as base64 PNG. PNG
     * is used so the transparent padding keeps its alpha, which JPEG would not.
     */
    @ReactMethod
    public void addTransparentBottomPadding(String imageB64, Callback callback) {
        byte[] imageData = Base64.decode(imageB64, Base64.DEFAULT);
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        // A new ARGB_8888 bitmap starts fully transparent, so only the area covered by the
        // original image receives pixels.
        Bitmap backgroundBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight() + 300, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        callback.invoke(encoded);
    }

    /**
     * Draws the sticker over the background at 80% of the background's width, keeping its aspect
     * ratio. The sticker is centred horizontally with its top at y 300, and the JPEG is passed to
     * the callback as base64.
     */
    @ReactMethod
    public void createSnapchatReplyAsset(String stickerB64, String backgroundB64, Float ratio, Callback callback) {
        byte[] backgroundData = Base64.decode(backgroundB64, Base64.DEFAULT);
        Bitmap background = BitmapFactory.decodeByteArray(backgroundData, 0, backgroundData.length);
        byte[] stickerData = Base64.decode(stickerB64, Base64.DEFAULT);
        Bitmap sticker = BitmapFactory.decodeByteArray(stickerData, 0, stickerData.length);

        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(background, 0, 0, null);

        float width = background.getWidth() * 0.8f;
        // The height keeps the sticker's proportions. With a 1080-wide background and a 500x250
        // sticker, the width is 864 and the height 432.
        float height = (sticker.getHeight() * width) / sticker.getWidth();
        Bitmap resizedSticker = resize(sticker, width, height);

        Log.i("ReactNative", "resizedSticker.getWidth(): " + resizedSticker.getWidth());
        Log.i("ReactNative", "resizedSticker.getHeight(): " + resizedSticker.getHeight());

        // The x offset is computed in ints; for the 864-wide sticker on 1080 it is 108, centring
        // it.
        canvas.drawBitmap(resizedSticker, (background.getWidth() - resizedSticker.getWidth())/2, 300, null);


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        callback.invoke(encoded);
    }

    /**
     * Shrinks the sticker by a fixed divisor, centres it horizontally with its top at y 150, draws
     * it over the background and passes the JPEG to the callback as base64.
     */
    @ReactMethod
    public void createVoiceaiSnapchatReplyAsset(String stickerB64, String backgroundB64, Boolean isUserUploaded, Callback callback) {
        byte[] backgroundData = Base64.decode(backgroundB64, Base64.DEFAULT);
        Bitmap background = BitmapFactory.decodeByteArray(backgroundData, 0, backgroundData.length);
        byte[] stickerData = Base64.decode(stickerB64, Base64.DEFAULT);
        Bitmap sticker = BitmapFactory.decodeByteArray(stickerData, 0, stickerData.length);

        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(background, 0, 0, null);
        // A 600x300 sticker becomes 400x200 when isUserUploaded is true and 480x240 otherwise.
        float normalScale = (isUserUploaded) ? 1.5f : 1.25f;
        Bitmap resizedSticker = resize(sticker, sticker.getWidth() / normalScale, sticker.getHeight() / normalScale);
        float stickerX = (background.getWidth() - resizedSticker.getWidth())/2;
        float stickerY = 150;

        canvas.drawBitmap(resizedSticker, stickerX, stickerY, null);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] byteArray = outputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        callback.invoke(encoded);
    }

    /**
     * Shows a short toast with the given message, using the current activity as the context.
     */
    @ReactMethod
    public void showToast(String message) {
        Activity activity = reactApplicationContext.getCurrentActivity();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the same image as createInstaLinkStoryImage and saves it as a PNG in the shared
     * Pictures collection. It then calls the callback with no arguments and starts the story
     * intent if a matching activity exists; otherwise it calls the callback with "error".
     */
    @ReactMethod
    public void shareFacebookStory(String backgroundImageB64, String promptOverlayB64, String promptmessage, String appID, Callback callback) {
        byte[] backgroundImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap backgroundImage = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);

        Bitmap blurredBackgroundImage = blur(backgroundImage);

        Bitmap scaledBackground = resizeAndKeepAspectRatio(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);

        byte[] promptImageData = Base64.decode(promptOverlayB64, Base64.DEFAULT);
        Bitmap promptOverlay = BitmapFactory.decodeByteArray(promptImageData, 0, promptImageData.length);
        DrawPromptResults drawPromptResults = drawPrompt(promptOverlay, promptmessage, false);

        Bitmap userImage = getResizedBitmap(backgroundImage,USER_PIC_CIRCLE_SIZE, USER_PIC_CIRCLE_SIZE);
        userImage = getRoundedCornerBitmap(userImage, USER_PIC_RADIUS, Color.WHITE);
        int userImageYTranslate = 400;
        float finalY = userImageYTranslate - drawPromptResults.getTextHeight() + 290;


        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        canvas.drawBitmap(userImage, 121 + 300, finalY, null);

        canvas.drawBitmap(drawPromptResults.getImage(), 0, 0, null);

        ContentValues values = new ContentValues();
        // The MediaStore record is created first with a display name, PNG MIME type and a
        // Pictures-relative path; the pixels are written through the returned URI.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "facebook_user_share_asset");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = reactApplicationContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // A failed insert or write is logged and answered with "error"; no share intent is sent.
        if (uri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    Log.d("SaveBitmap", "Bitmap saved successfully to Media Store");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SaveBitmap", "Error saving bitmap to Media Store");
                callback.invoke("error");
                return;
            }
        } else {
            Log.e("SaveBitmap", "Failed to create new MediaStore record");
            callback.invoke("error");
            return;
        }

        ArrayList<Bundle> bundleList = new ArrayList<>();
        Bundle media = new Bundle();
        media.putString("story_media_caption", "");
        media.putParcelable("story_media_uri", uri);
        media.putString("story_media_link_url", appID);
        // The single bundle carries the saved image's URI and uses appID as the link URL, with an
        // empty caption.
        bundleList.add(media);

        // setPackage limits the intent to that single app. The read-URI grant lets it open the
        // MediaStore item, and NEW_TASK is required because the activity is started from an
        // application context rather than an activity.
        Intent share = new Intent()
            .setAction("com.facebook.stories.ADD_TO_STORY")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setPackage("com.facebook.katana")
            .putExtra("editing_disabled", true)
            .setType("image/*")
            .putParcelableArrayListExtra("media_list", bundleList);

        // resolveActivity returns null when no installed activity handles this action in that
        // package. The error reply then replaces launching.
        if (share.resolveActivity(reactApplicationContext.getPackageManager()) != null) {
            // The callback is called before startActivity, so JavaScript gets its reply even if
            // the launch is slow.
            callback.invoke();
            reactApplicationContext.startActivity(share);
        } else {
            callback.invoke("error");
        }
    }
    /**
     * Same flow as shareFacebookStory, but the image matches createDefaultInstaLinkStoryImage:
     * stretched background and prompt overlay, no avatar. It is saved under a different display
     * name.
     */
    @ReactMethod
    public void shareDefaultFacebookStory(String backgroundImageB64, String promptOverlayB64, String promptmessage, String appID, Callback callback) {
        byte[] backgroundImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap backgroundImage = BitmapFactory.decodeByteArray(backgroundImageData, 0, backgroundImageData.length);

        Bitmap blurredBackgroundImage = blur(backgroundImage);

        Bitmap scaledBackground = resize(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);

        byte[] promptImageData = Base64.decode(promptOverlayB64, Base64.DEFAULT);
        Bitmap promptOverlay = BitmapFactory.decodeByteArray(promptImageData, 0, promptImageData.length);
        DrawPromptResults drawPromptResults = drawPrompt(promptOverlay, promptmessage, false);

        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        canvas.drawBitmap(drawPromptResults.getImage(), 0, 0, null);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "facebook_share_asset");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = reactApplicationContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    Log.d("SaveBitmap", "Bitmap saved successfully to Media Store");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SaveBitmap", "Error saving bitmap to Media Store");
                callback.invoke("error");
                return;
            }
        } else {
            Log.e("SaveBitmap", "Failed to create new MediaStore record");
            callback.invoke("error");
            return;
        }

        ArrayList<Bundle> bundleList = new ArrayList<>();
        Bundle media = new Bundle();
        media.putString("story_media_caption", "");
        media.putParcelable("story_media_uri", uri);
        media.putString("story_media_link_url", appID);
        bundleList.add(media);

        Intent share = new Intent()
            .setAction("com.facebook.stories.ADD_TO_STORY")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setPackage("com.facebook.katana")
            .putExtra("editing_disabled", true)
            .setType("image/*")
            .putParcelableArrayListExtra("media_list", bundleList);

        if (share.resolveActivity(reactApplicationContext.getPackageManager()) != null) {
            callback.invoke();
            reactApplicationContext.startActivity(share);
        } else {
            callback.invoke("error");
        }
    }

    /**
     * Draws the card layout of createGameStory, then saves and shares it through the same
     * MediaStore and intent steps as shareFacebookStory, with appId as the link URL.
     */
    @ReactMethod
    void shareGameFacebookStory(String backgroundImageB64, String frameOverlayB64, String promptmessage, String avatarImageb64, String gradientStartColor , String gradientEndColor , Boolean isUserUpload, String appId ,Callback callback) {
        Log.i("ReactNative", "Creating game story...");

        byte[] userImageData = Base64.decode(backgroundImageB64, Base64.DEFAULT);
        Bitmap userImage = BitmapFactory.decodeByteArray(userImageData, 0, userImageData.length);

        // Decode the icon image drawn below the gradient bar
        byte[] avatarData = Base64.decode(avatarImageb64, Base64.DEFAULT);
        Bitmap avatarImage = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);

        Bitmap blurredBackgroundImage = blur(userImage);
        Bitmap scaledBackground;
        if(isUserUpload){
            scaledBackground = resize(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);
        }
        else{
            scaledBackground = resizeAndKeepAspectRatio(blurredBackgroundImage, IMAGE_WIDTH, IMAGE_HEIGHT);
        }

        Bitmap userImageRound = getResizedBitmap(userImage, 200, 200);
        userImageRound = getRoundedCornerBitmapHalfCircle(userImageRound, USER_PIC_RADIUS, Color.parseColor("#" + gradientStartColor));

        byte[] frameImageData = Base64.decode(frameOverlayB64, Base64.DEFAULT);
        Bitmap frameImage = BitmapFactory.decodeByteArray(frameImageData, 0, frameImageData.length);

        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAlpha(200);
        canvas.drawBitmap(scaledBackground, 0, 0, paint);

        //Frame
        canvas.drawBitmap(frameImage, 0, 0, null);

        Paint bkgPaint = new Paint();
        bkgPaint.setStyle(Paint.Style.FILL);
        bkgPaint.setColor(Color.WHITE);
        bkgPaint.setAntiAlias(true);

        final RectF textBackground = new RectF(125, 400, IMAGE_WIDTH - 125, 1000);

        canvas.drawRoundRect(textBackground, 75f, 75f, bkgPaint);


        float[] radii = {75, 75, 75, 75, 0, 0, 0, 0};

        RectF rect = new RectF(125, 400, IMAGE_WIDTH - 125, 700);
        Path path = new Path();

        Shader stripGradient = new LinearGradient(125, 400, 125, 700, Color.parseColor("#" + gradientStartColor),  Color.parseColor("#" + gradientEndColor), Shader.TileMode.CLAMP);
        Paint strip = new Paint();
        strip.setShader(stripGradient);


        path.addRoundRect(rect, radii, Path.Direction.CW);

        //Top rounded gradient bar
        canvas.drawPath(path, strip);

        //User image
        canvas.drawBitmap(userImageRound, 300 + 162, 300, null);

        canvas.drawBitmap(avatarImage, 562-(avatarImage.getWidth()/2), 550, null);

        //Prompt message
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(0);
        textPaint.setTextSize(60);
        textPaint.setTypeface(Typeface.create(Typeface.createFromAsset(reactApplicationContext.getAssets(), "fonts/Graphik-Semibold.ttf"),
                Typeface.NORMAL));

        int textWidth = IMAGE_WIDTH - 330;

        StaticLayout textLayout = new StaticLayout (promptmessage, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int textHeight = textLayout.getHeight();

        canvas.save();
        canvas.translate(165, 850 - textHeight / 2);
        textLayout.draw(canvas);
        canvas.restore();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "facebook_game_share_asset");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = reactApplicationContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    Log.d("SaveBitmap", "Bitmap saved successfully to Media Store");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SaveBitmap", "Error saving bitmap to Media Store");
                callback.invoke("error");
                return;
            }
        } else {
            Log.e("SaveBitmap", "Failed to create new MediaStore record");
            callback.invoke("error");
            return;
        }

        ArrayList<Bundle> bundleList = new ArrayList<>();
        Bundle media = new Bundle();
        media.putString("story_media_caption", "");
        media.putParcelable("story_media_uri", uri);
        media.putString("story_media_link_url", appId);
        bundleList.add(media);

        Intent share = new Intent()
            .setAction("com.facebook.stories.ADD_TO_STORY")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setPackage("com.facebook.katana")
            .putExtra("editing_disabled", true)
            .setType("image/*")
            .putParcelableArrayListExtra("media_list", bundleList);

        if (share.resolveActivity(reactApplicationContext.getPackageManager()) != null) {
            callback.invoke();
            reactApplicationContext.startActivity(share);
        } else {
            callback.invoke("error");
        }
    }


    /**
     * Draws the sticker as in createSnapchatReplyAsset, then adds white shadowed message text
     * below it. The image is saved and shared with the same MediaStore and intent steps as
     * shareFacebookStory.
     */
    @ReactMethod
    public void shareFacebookReplyAsset(String stickerB64, String backgroundB64, Float ratio, String message,  String appID, Callback callback) {
        byte[] backgroundData = Base64.decode(backgroundB64, Base64.DEFAULT);
        Bitmap background = BitmapFactory.decodeByteArray(backgroundData, 0, backgroundData.length);
        byte[] stickerData = Base64.decode(stickerB64, Base64.DEFAULT);
        Bitmap sticker = BitmapFactory.decodeByteArray(stickerData, 0, stickerData.length);


        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(background, 0, 0, null);

        float width = background.getWidth() * 0.8f;
        float height = (sticker.getHeight() * width) / sticker.getWidth();
        Bitmap resizedSticker = resize(sticker, width, height);

        Log.i("ReactNative", "resizedSticker.getWidth(): " + resizedSticker.getWidth());
        Log.i("ReactNative", "resizedSticker.getHeight(): " + resizedSticker.getHeight());

        canvas.drawBitmap(resizedSticker, (background.getWidth() - resizedSticker.getWidth()) / 2, 300, null);

        canvas.save();

        TextPaint bottomTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bottomTextPaint.setColor(Color.rgb(255, 255, 255));
        bottomTextPaint.setStrokeWidth(0);
        bottomTextPaint.setTextSize(50);
        bottomTextPaint.setShadowLayer(30f, 0, 0, Color.BLACK);

        bottomTextPaint.setTypeface(Typeface.create(
                Typeface.createFromAsset(reactApplicationContext.getAssets(), "fonts/Graphik-Bold.ttf"),
                Typeface.BOLD));

        final float scale = reactApplicationContext.getResources().getDisplayMetrics().density;

        // The message wraps at 80% of the canvas width, and x = 10% of the width places that box
        // centrally.
        int replyTextWidth = Math.round(canvas.getWidth() * 0.8f);

        // A line spacing multiplier of 1.5 spreads the wrapped lines further apart than in
        // drawPrompt.
        StaticLayout replyTextLayout = new StaticLayout(message, bottomTextPaint, replyTextWidth,
                Layout.Alignment.ALIGN_CENTER, 1.5f, 0, false);
        
        float x = canvas.getWidth() * 0.1f;
        // The text starts 100 pixels below the sticker's bottom edge. For a sticker 432 pixels
        // high drawn at y 300, that gives y = 832.
        float y = 300 + resizedSticker.getHeight()+ 100;

        // The save call before the paint setup is matched by the restore after drawing, so the
        // translation does not affect later draws.
        canvas.translate(x, y);
        replyTextLayout.draw(canvas);
        canvas.restore();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "facebook_share_reply");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = reactApplicationContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    Log.d("SaveBitmap", "Bitmap saved successfully to Media Store");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SaveBitmap", "Error saving bitmap to Media Store");
                callback.invoke("error");
                return;
            }
        } else {
            Log.e("SaveBitmap", "Failed to create new MediaStore record");
            callback.invoke("error");
            return;
        }

        ArrayList<Bundle> bundleList = new ArrayList<>();
        Bundle media = new Bundle();
        media.putString("story_media_caption", "");
        media.putParcelable("story_media_uri", uri);
        media.putString("story_media_link_url", appID);
        bundleList.add(media);

        Intent share = new Intent()
            .setAction("com.facebook.stories.ADD_TO_STORY")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setPackage("com.facebook.katana")
            .putExtra("editing_disabled", true)
            .setType("image/*")
            .putParcelableArrayListExtra("media_list", bundleList);

        if (share.resolveActivity(reactApplicationContext.getPackageManager()) != null) {
            callback.invoke();
            reactApplicationContext.startActivity(share);
        } else {
            callback.invoke("error");
        }
    }
}
