/*
 * Builds one fixed dark Material 3 color scheme and hands it, together with the shared Typography,
 * to every composable wrapped in LabelDesignAndPrintTheme. Composables inside the theme read these
 * colors and text styles through MaterialTheme rather than referring to the values directly.
 */
package net.jaltatec.labeldesignandprint.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color.Transparent has alpha zero, so the background is fully transparent.
 */
val DarkColorPalette: ColorScheme = darkColorScheme(
    primary = Color(0xFF1189DD),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF324A5F),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFF253E45),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF253E45),
    onSecondaryContainer = Color.White,
    tertiary = Color(0xFF009688),
    onTertiary = Color.Black,
    tertiaryContainer = Color(0xFFB3D7E3),
    onTertiaryContainer = Color.White,
    background = Color.Transparent,
    onBackground = Color.White,
    surface = Color(0xFF121212),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2C2C2C),
    onSurfaceVariant = Color.White,
    error = Color(0xFFCF6679),
    onError = Color.Black,
    errorContainer = Color(0xFFB00020),
    onErrorContainer = Color.White,
)
/**
 * Wraps content so every nested Material 3 component draws with DarkColorPalette and the shared
 * Typography.
 */
@Composable
fun LabelDesignAndPrintTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {

    // Typography sets only bodyLarge (16sp text on a 24sp line height); every other text style
    // keeps its Material 3 default.
    MaterialTheme(
        colorScheme = DarkColorPalette,
        typography = Typography,
        content = content
    )
}
