/*
 * Draws a ruler of scaleInterval evenly spaced white ticks across a canvas of width totalWidth.
 * Every majorTickSpacing-th tick is drawn taller and labelled with its index. The drawing lambda
 * is remembered with the spacing parameters as keys, so it is rebuilt only when one of them
 * changes. totalWidth needs no key because the lambda reads size at draw time.
 */
package net.jaltatec.labeldesignandprint.compose

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HorizontalRuler(
    totalWidth: Dp,
    scaleInterval: Int,
    majorTickSpacing: Int = 5,
    spaceBetweenBars: Dp = 2.dp,
) {
    val drawLogic: DrawScope.() -> Unit = remember(scaleInterval, spaceBetweenBars,majorTickSpacing) {
        {
            val canvasWidth = size.width
            // Tick heights are raw pixels, not dp, so they do not scale with screen density.
            val tickHeightMinor = 15f
            val tickHeightMajor = 35f
            val labelTextSize = 6.sp

            // With a 300px canvas, spaceBetweenBars of 2px and scaleInterval 11, the spacing is
            // (300-2)/10 = 29.8, and the last tick lands at 298. When scaleInterval is 1, the
            // spacing is the full width. When it is 0, the loop draws nothing.
            val intervalScale = if (scaleInterval > 1) {
                (canvasWidth - spaceBetweenBars.toPx()) / (scaleInterval - 1)
            } else {
                canvasWidth
            }

            for (i in 0 until scaleInterval) {
                val xPos = i * intervalScale
                // majorTickSpacing must not be zero, because i % 0 throws. With the default of 5,
                // ticks 0, 5, 10 and so on are major.
                val tickHeight = if (i % majorTickSpacing == 0) tickHeightMajor else tickHeightMinor
                drawLine(
                    color = Color.White,
                    start = Offset(xPos, 0f),
                    end = Offset(xPos, tickHeight),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )

                if (i % majorTickSpacing == 0) {
                    // Text is drawn through the platform canvas with an Android Paint, and the sp
                    // size is converted to pixels using this scope's density.
                    val nativeCanvas = drawContext.canvas.nativeCanvas
                    val label = i.toString()
                    val paint = Paint().apply {
                        color = android.graphics.Color.WHITE
                        textSize = labelTextSize.toPx()
                    }
                    // Label centred horizontally on the tick
                    nativeCanvas.drawText(
                        label,
                        xPos - paint.measureText(label) / 2,
                        tickHeight - labelTextSize.toPx() - 35,
                        paint
                    )
                }
            }
        }
    }

    Canvas(
        modifier = Modifier
            .width(totalWidth)
            .wrapContentHeight(),
        onDraw = drawLogic
    )
}
