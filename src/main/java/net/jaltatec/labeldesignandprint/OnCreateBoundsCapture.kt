/*
 * Stores the laid-out node's bounds, in root coordinates, into shared state on each layout call;
 * each call overwrites the previous rectangle.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot

internal class OnCreateBoundsCapture(
	private val capturingViewBounds: MutableState<Rect?>
) : Function1<LayoutCoordinates, Unit> {
	override fun invoke(it: LayoutCoordinates) {
		capturingViewBounds.value = it.boundsInRoot()
	}
}
