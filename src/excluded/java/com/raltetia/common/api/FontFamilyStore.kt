/*
 * Contract for collecting font definitions from several sources and resolving them into Compose
 * font families. Those sources are PostScript-named fonts per family, asset files, partner
 * Typefaces and a font-name-to-PostScript-name map. getAllFontFamilies takes a Context and returns
 * a FontFamily, possibly null, for each family name. Partner Typefaces are passed through weak
 * references, so an entry may hold null.
 */
package com.raltetia.common.api

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily
import java.lang.ref.WeakReference

public interface FontFamilyStore {
    public var fontNameToFontPostScriptNameMap: Map<String, String>
    public fun setPartnerTypefaceFonts(eventsFonts: Map<String, List<TypefaceFontItem>>)
    public fun setFontFamilyToFonts(eventsFonts: Map<String, List<FontItem>>)
    public fun setPartnerTypefaceMap(typefaceMap: Map<String, WeakReference<Typeface?>>)
    public fun setPartnerAssetFonts(eventsFonts: Map<String, List<AssetFontItem>>)
    public fun getAllFontFamilies(context: Context): Map<String, FontFamily?>
}
