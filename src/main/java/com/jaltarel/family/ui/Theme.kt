package com.jaltarel.family.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.jaltarel.family.R

// The app's brand palette: navy, gold and cream, plus a few accents.
val Navy = Color(0xFF0B1B33)
val NavyText = Color(0xFF16233F)      // darkened navy for dark-on-light text/icons
val Gold = Color(0xFFE0B050)
val GoldLight = Color(0xFFEBC06A)     // lifted gold for light-on-dark text (dark mode)
val GoldDark = Color(0xFFB8862B)      // deep gold for text/icons on cream/light surfaces
val Cream = Color(0xFFF5EFE3)
val Emerald = Color(0xFF0B8A6F)       // affirmative accent
val SecondaryText = Color(0xFF5A6474) // secondary body copy (subtitles, secondary labels, help text)

/**
 * Only Normal and Bold files are registered here. A style that asks for any other weight is served
 * by whichever of these two is nearest.
 */
val CairoFamily = FontFamily(
    Font(R.font.cairo_regular, FontWeight.Normal),
    Font(R.font.cairo_bold, FontWeight.Bold),
)
val PlexArabicFamily = FontFamily(
    Font(R.font.plex_arabic_regular, FontWeight.Normal),
    Font(R.font.plex_arabic_bold, FontWeight.Bold),
)

// Roles not listed here keep the Material defaults.
private val LightColors = lightColorScheme(
    primary = Navy,
    onPrimary = Color.White,
    secondary = GoldDark,     // gold-on-cream accents
    onSecondary = Color.White,
    tertiary = Emerald,
    background = Cream,
    onBackground = NavyText,
    surface = Color.White,
    onSurface = NavyText,
    surfaceVariant = Color(0xFFEFE7D5),
    onSurfaceVariant = SecondaryText,
    outline = Color(0xFFD8CDB4),
)

/**
 * Roles swap in dark mode: gold becomes primary and navy moves to onPrimary, so primary fills show
 * gold with navy content on them.
 */
private val DarkColors = darkColorScheme(
    primary = GoldLight,      // gold-on-navy text is light-on-dark → bright gold, not the dark gold
    onPrimary = Navy,
    secondary = Gold,
    onSecondary = Navy,
    tertiary = Color(0xFF3EC6A7),   // lifted emerald for dark surfaces
    background = Color(0xFF0A1424),
    onBackground = Cream,
    surface = Color(0xFF12233F),
    onSurface = Cream,
    surfaceVariant = Color(0xFF1B2F52),
    onSurfaceVariant = Color(0xFFC9CFDB), // dark-mode secondary text
    outline = Color(0xFF33507E),
)

// Every text style gets its font family here, in the theme: body styles use
// IBM Plex Sans Arabic, all other styles use Cairo. Sizes and weights stay
// the Material defaults.
private fun appTypography(): Typography {
    // A default Typography supplies the Material sizes and weights. Each role below copies one of
    // its styles.
    val base = Typography()
    return Typography(
        displayLarge = appTypographyStyle(base.displayLarge),
        displayMedium = appTypographyStyle(base.displayMedium),
        displaySmall = appTypographyStyle(base.displaySmall),
        headlineLarge = appTypographyStyle(base.headlineLarge),
        headlineMedium = appTypographyStyle(base.headlineMedium),
        headlineSmall = appTypographyStyle(base.headlineSmall),
        titleLarge = appTypographyStyle(base.titleLarge),
        titleMedium = appTypographyStyle(base.titleMedium),
        titleSmall = appTypographyStyle(base.titleSmall),
        bodyLarge = appTypographyStyle(base.bodyLarge, PlexArabicFamily),
        bodyMedium = appTypographyStyle(base.bodyMedium, PlexArabicFamily),
        bodySmall = appTypographyStyle(base.bodySmall, PlexArabicFamily),
        labelLarge = appTypographyStyle(base.labelLarge),
        labelMedium = appTypographyStyle(base.labelMedium),
        labelSmall = appTypographyStyle(base.labelSmall),
    )
}

/**
 * Cairo is the default, so only the three body roles pass a family explicitly.
 */
private fun appTypographyStyle(style: TextStyle, family: FontFamily = CairoFamily): TextStyle =
    // Only binds the family; size and weight come from the base style.
    style.copy(fontFamily = family)

/**
 * darkTheme follows the system setting unless a caller passes a value.
 */
@Composable
fun JaltarelTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Typography is the same in both modes. Only the color scheme depends on darkTheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = appTypography(),
        content = content,
    )
}
