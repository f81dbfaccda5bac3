/*
 * Draws a border with a separate width per side over the content. During composition the widths
 * are converted to pixels and the path effect is chosen. Each draw pass then paints four straight
 * sides and four quarter-circle corners clockwise, starting with the top side. All eight pieces
 * share one colour and path effect. Lines sit half their own width in from their edge, so each
 * stroke lies inside the bounds.
 */
package com.raltetia.roktux.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raltetia.modelmapper.uimodel.BorderStyleUiModel

/**
 * Composed modifier that draws a border with a separate width per side, joined by
 * corner arcs, on top of the content.
 *
 * [strokeWidths] are in dp and ordered top, right, bottom, left. The border is dashed
 * when [strokeStyle] is [BorderStyleUiModel.Dashed].
 */
internal class MultiDimensionalBorderComposed(
    private val strokeWidths: List<Float>,
    private val strokeStyle: BorderStyleUiModel,
    private val color: Color,
    private val cornerRadiusDp: Dp,
) : @Composable Modifier.() -> Modifier {
    @Composable
    override fun invoke(composed: Modifier): Modifier {
        val density = LocalDensity.current
        // The draw pass reads indices 0 to 3, so the list needs at least four entries or drawing
        // throws IndexOutOfBoundsException; for example, 2 at density 3 becomes 6 px.
        val strokeWidthsPx = strokeWidths.map { with(density) { it.dp.toPx() } }
        val cornerRadiusPx = with(density) { cornerRadiusDp.toPx() }
        // Only Dashed gets a 10 px on, 10 px off pattern; every other style yields null, which the
        // draw calls treat as a solid stroke.
        val pathEffect = if (strokeStyle == BorderStyleUiModel.Dashed) {
            PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
        } else {
            null
        }
        return composed.then(
            Modifier.drawWithCache {
                onDrawWithContent {
                    // Content is painted first so every border piece drawn below lands on top of
                    // it.
                    drawContent()

                    val width = size.width
                    val height = size.height

                    val top = strokeWidthsPx[0]
                    val right = strokeWidthsPx[1]
                    val bottom = strokeWidthsPx[2]
                    val left = strokeWidthsPx[3]

                    // Each corner arc is inscribed in a square of this side; for example, an 8 dp
                    // radius at density 2 gives a 16 px radius and a 32 px square.
                    val arcDiameter = cornerRadiusPx * 2

                    // A side of zero width is drawn transparent. Each arc uses the thinner of its
                    // two neighbouring widths, and is transparent too when that width is zero.
                    val topStrokeColor = if (top > 0f) color else Color.Transparent
                    // The top line runs between the corners, inset by the radius plus half the
                    // neighbouring side's width; with width 200, radius 16, left 4, right 6 and
                    // top 2 it runs from (18, 1) to (181, 1).
                    drawLine(
                        color = topStrokeColor,
                        start = Offset(cornerRadiusPx + left.div(2f), top.div(2f)),
                        end = Offset(width - cornerRadiusPx - right.div(2f), top.div(2f)),
                        strokeWidth = top,
                        pathEffect = pathEffect
                    )
                    // The top-right arc sweeps from 12 o'clock to 3 o'clock, since Compose
                    // measures angles clockwise from 3 o'clock; with top 2 and right 6 it is
                    // stroked 2 px wide.
                    drawArc(
                        color = if (minOf(top, right) > 0f) color else Color.Transparent,
                        startAngle = 270f,
                        sweepAngle = 90f,
                        useCenter = false,
                        topLeft = Offset(
                            x = width - arcDiameter - right.div(2f),
                            y = top.div(2f)
                        ),
                        size = Size(arcDiameter, arcDiameter),
                        style = Stroke(width = minOf(top, right), pathEffect = pathEffect)
                    )

                    val rightStrokeColor = if (right > 0f) color else Color.Transparent
                    // The right line sits half its width in from the right edge, and its ends are
                    // inset by the corner radius alone, without the half-widths the horizontal
                    // lines add.
                    drawLine(
                        color = rightStrokeColor,
                        start = Offset(width - right.div(2f), cornerRadiusPx),
                        end = Offset(width - right.div(2f), height - cornerRadiusPx),
                        strokeWidth = right,
                        pathEffect = pathEffect
                    )
                    // The bottom-right arc sweeps from 3 o'clock down to 6 o'clock, with its
                    // square pulled in by half the right and bottom widths.
                    drawArc(
                        color = if (minOf(right, bottom) > 0f) color else Color.Transparent,
                        startAngle = 0f,
                        sweepAngle = 90f,
                        useCenter = false,
                        topLeft = Offset(
                            x = width - arcDiameter - right.div(2f),
                            y = height - arcDiameter - bottom.div(2f)
                        ),
                        size = Size(arcDiameter, arcDiameter),
                        style = Stroke(width = minOf(right, bottom), pathEffect = pathEffect)
                    )

                    val bottomStrokeColor = if (bottom > 0f) color else Color.Transparent
                    // The bottom line runs right to left at height minus half its width, using the
                    // same x insets as the top line so the path keeps going clockwise.
                    drawLine(
                        color = bottomStrokeColor,
                        start = Offset(width - cornerRadiusPx - right.div(2f), height - bottom.div(2f)),
                        end = Offset(cornerRadiusPx + left.div(2f), height - bottom.div(2f)),
                        strokeWidth = bottom,
                        pathEffect = pathEffect
                    )
                    // The bottom-left arc sweeps from 6 o'clock to 9 o'clock, and its square
                    // starts half the left width in from the left edge.
                    drawArc(
                        color = if (minOf(bottom, left) > 0f) color else Color.Transparent,
                        startAngle = 90f,
                        sweepAngle = 90f,
                        useCenter = false,
                        topLeft = Offset(
                            x = left.div(2f),
                            y = height - arcDiameter - bottom.div(2f)
                        ),
                        size = Size(arcDiameter, arcDiameter),
                        style = Stroke(width = minOf(bottom, left), pathEffect = pathEffect)
                    )

                    val leftStrokeColor = if (left > 0f) color else Color.Transparent
                    // The left line runs bottom to top to keep the clockwise order; with a dashed
                    // effect, the start point decides where the dash pattern begins.
                    drawLine(
                        color = leftStrokeColor,
                        start = Offset(left.div(2f), height - cornerRadiusPx),
                        end = Offset(left.div(2f), cornerRadiusPx),
                        strokeWidth = left,
                        pathEffect = pathEffect
                    )
                    // The top-left arc closes the outline, sweeping from 9 o'clock up to 12
                    // o'clock, with its square offset by half the left and top widths.
                    drawArc(
                        color = if (minOf(left, top) > 0f) color else Color.Transparent,
                        startAngle = 180f,
                        sweepAngle = 90f,
                        useCenter = false,
                        topLeft = Offset(x = left.div(2f), y = top.div(2f)),
                        size = Size(arcDiameter, arcDiameter),
                        style = Stroke(width = minOf(left, top), pathEffect = pathEffect)
                    )
                }
            }
        )
    }
}
