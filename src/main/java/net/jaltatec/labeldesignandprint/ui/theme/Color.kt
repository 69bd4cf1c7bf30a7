/*
 * A single amber color, declared as var so it can be reassigned at runtime.
 */
package net.jaltatec.labeldesignandprint.ui.theme

import androidx.compose.ui.graphics.Color

 var Amber = Color(0xFFFFC107)
