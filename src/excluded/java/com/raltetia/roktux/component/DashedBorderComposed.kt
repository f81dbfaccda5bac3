/*
 * Converts the stroke width and corner radius from dp to pixels during composition, then appends a
 * cached draw step that paints the content first and a dashed rounded outline over it.
 */
package com.raltetia.roktux.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Composed modifier that draws a dashed rounded-rectangle outline on top of the content.
 *
 * The stroke width and corner radius are converted from [Dp] to pixels with the
 * density read from [LocalDensity].
 */
internal class DashedBorderComposed(
    private val color: Color,
    private val strokeWidth: Dp,
    private val cornerRadiusDp: Dp,
) : @Composable Modifier.() -> Modifier {
    @Composable
    override fun invoke(composed: Modifier): Modifier {
        val density = LocalDensity.current
        val strokeWidthPx = with(density) { strokeWidth.toPx() }
        val cornerRadiusPx = with(density) { cornerRadiusDp.toPx() }
        return composed.then(
            Modifier.drawWithCache {
                onDrawWithContent {
                    // Content is drawn first so the outline lands on top of it; swapping the order
                    // would let the content cover the border.
                    drawContent()
                    // Dashes and gaps are each 10 px, and phase 0 makes the pattern begin with a
                    // full dash.
                    val dashPathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(10f, 10f),
                        phase = 0f
                    )
                    // With no topLeft or size given, the rectangle spans the whole layout bounds
                    // and the stroke is centred on that edge.
                    drawRoundRect(
                        color = color,
                        cornerRadius = CornerRadius(cornerRadiusPx),
                        style = Stroke(
                            width = strokeWidthPx,
                            pathEffect = dashPathEffect
                        )
                    )
                }
            }
        )
    }
}
