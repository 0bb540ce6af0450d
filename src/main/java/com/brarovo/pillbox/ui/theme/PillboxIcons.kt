/*
 * Renders a bundled SVG icon from the app's assets as a square image, tinted with the palette
 * accent unless the caller passes another colour or null.
 */
package com.brarovo.pillbox.ui.theme

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

/**
 * A null tint applies no colour filter, so the SVG keeps its own colours; size sets both width and
 * height.
 */
@Composable
fun PillboxIconImage(
    icon: PillboxIcon,
    contentDescription: String? = null,
    size: Dp = 22.dp,
    tint: Color? = LocalPillboxPalette.current.accent,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // SVG assets need a loader with the SVG decoder registered
    val loader = ImageLoader.Builder(context)
        .components { add(SvgDecoder.Factory()) }
        .build()
    // The icon's asset is read as a path relative to the assets folder, so an asset of
    // icons/pill.svg loads assets/icons/pill.svg.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data("file:///android_asset/${icon.asset}")
            .build(),
        contentDescription = contentDescription,
        imageLoader = loader,
        modifier = modifier.size(size),
        colorFilter = tint?.let { ColorFilter.tint(it) },
    )
}
