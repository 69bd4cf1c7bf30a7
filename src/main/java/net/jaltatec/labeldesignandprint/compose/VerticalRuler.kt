/*
 * Draws a vertical ruler on a Compose Canvas: scaleInterval white ticks are spread from the top to
 * just above the bottom, and every majorTickSpacing-th tick is drawn longer and labelled with its
 * index. The draw lambda is remembered against the spacing, tick and offset inputs, while the
 * canvas height is read inside it at draw time.
 */
package net.jaltatec.labeldesignandprint.compose

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VerticalRuler(
    totalHeight: Dp, // The total height of the vertical ruler
    scaleInterval: Int,
    majorTickSpacing: Int = 5, // The interval at which to draw major ticks and numbers
    spaceBetweenBars: Dp = 2.dp, // Space between each scale bar
    xOffset: Float = -40f // Horizontal position of the ticks in pixels
) {
    Canvas(
        modifier = Modifier
            .height(totalHeight)
            .wrapContentWidth(),
        onDraw = remember<DrawScope.() -> Unit>(scaleInterval, spaceBetweenBars, majorTickSpacing, xOffset) {
            {
                // With a 300 px canvas, spaceBetweenBars of 4 px and scaleInterval 5,
                // intervalHeight is (300 - 4) / 4 = 74, which puts ticks at 0, 74, 148, 222 and
                // 296 px, so the last one stops spaceBetweenBars short of the bottom.
                val canvasHeight = size.height // Get the total canvas height in pixels
                val labelTextSize = 6.sp // Text size for the numbers

                // Calculate the height allocated for each interval
                val intervalHeight = if (scaleInterval > 1) {
                    (canvasHeight - spaceBetweenBars.toPx()) / (scaleInterval - 1)
                } else {
                    // With a single tick only y = 0 is drawn, and with zero or fewer the loop
                    // below draws nothing.
                    canvasHeight
                }

                for (i in 0 until scaleInterval) {
                    // Calculate y position based on the interval height
                    val y = i * intervalHeight
                    // majorTickSpacing must not be zero, or the remainder throws
                    // ArithmeticException; with the default 5, ticks 0, 5 and 10 are major.
                    val isMajorTick = i % majorTickSpacing == 0

                    // Adjust scaleLength based on whether it's a major tick
                    val scaleLength = if (isMajorTick) 35f else 15f // Longer lines for major ticks

                    // Draw the line with calculated lengths
                    drawLine(
                        color = Color.White,
                        start = Offset(xOffset, y),
                        end = Offset(xOffset + scaleLength, y),
                        strokeWidth = 2f,
                        cap = StrokeCap.Round
                    )

                    // Draw the number for major ticks
                    if (isMajorTick) {
                        val paint = Paint().apply {
                            color = Color.White.toArgb()
                            textSize = labelTextSize.toPx()
                        }
                        // Labels are drawn on the platform canvas with an android Paint; the
                        // baseline sits half the text size below the tick so the digits straddle
                        // it, and x moves left from the tick's right end by the text size plus 60
                        // px.
                        drawContext.canvas.nativeCanvas.drawText(
                            i.toString(),
                            xOffset + scaleLength - labelTextSize.toPx() -60,
                            y + paint.textSize / 2,
                            paint
                        )
                    }
                }
            }
        }
    )
}
