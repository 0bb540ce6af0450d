package com.brarovo.pillbox.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors are parsed from strings at run time, so a malformed literal still compiles and only fails
 * when a palette containing it is built: parseColor throws IllegalArgumentException for a string
 * it cannot read. It accepts "#RRGGBB" and "#AARRGGBB". Six digits get full alpha, so "#252D3E"
 * becomes the ARGB int 0xFF252D3E: red 0x25 (37), green 0x2D (45), blue 0x3E (62). Compose's
 * Color(Int) reads that int as ARGB.
 */
private fun parseHexColor(hex: String): Color =
    Color(android.graphics.Color.parseColor(hex))

/**
 * Returns the light or dark color palette of this app theme.
 */
fun AppThemeId.palette(dark: Boolean): ThemePalette = when (this) {
    // The when is the whole expression body and has no else branch, so it must list every
    // AppThemeId value. A new theme id will not compile until it gets a branch here with both a
    // dark and a light palette. Each call builds a new ThemePalette and parses all eleven strings
    // again; nothing here is cached.
    AppThemeId.care -> {
        // The first palette of each branch is used when dark is true. The flag is taken as given
        // and is not derived from any system setting in this function.
        if (dark) {
            // In every dark palette, surface is a step lighter than background, surfaceVariant a
            // step darker, and primaryContainer the darkest entry, below surfaceVariant.
            // onPrimaryContainer is a darker shade of primary; here 0x477AEB sits under 0x6B9EFF
            // in every channel. Keeping these relations lets a new dark palette match the others.
            ThemePalette(
                background = parseHexColor("#252D3E"),
                surface = parseHexColor("#2F384C"),
                surfaceVariant = parseHexColor("#1C2232"),
                primary = parseHexColor("#6B9EFF"),
                success = parseHexColor("#52C78F"),
                warning = parseHexColor("#F2B847"),
                error = parseHexColor("#F26B6B"),
                onSurface = parseHexColor("#EDF2FA"),
                onSurfaceMuted = parseHexColor("#9EADC7"),
                primaryContainer = parseHexColor("#121724"),
                onPrimaryContainer = parseHexColor("#477AEB"),
            )
        } else {
            // In every light palette, surface is a step lighter than background and surfaceVariant
            // a step darker. primaryContainer is a pale tint close to background, and
            // onPrimaryContainer is a lighter shade of primary; here 0x8CC7FF sits above 0x3B6FD9
            // in every channel. In each theme, the dark success, warning and error are lighter
            // than their light counterparts, so the two halves of a pair are edited together.
            ThemePalette(
                background = parseHexColor("#F5F8FF"),
                surface = parseHexColor("#FAFBFF"),
                surfaceVariant = parseHexColor("#EAF0FC"),
                primary = parseHexColor("#3B6FD9"),
                success = parseHexColor("#2D9F6F"),
                warning = parseHexColor("#D89A2B"),
                error = parseHexColor("#D64545"),
                onSurface = parseHexColor("#152033"),
                onSurfaceMuted = parseHexColor("#6B7C96"),
                primaryContainer = parseHexColor("#E6F0FC"),
                onPrimaryContainer = parseHexColor("#8CC7FF"),
            )
        }
    }
    AppThemeId.meadow -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#253622"),
                surface = parseHexColor("#2F422B"),
                surfaceVariant = parseHexColor("#1C2A1A"),
                primary = parseHexColor("#8AEB5C"),
                success = parseHexColor("#6BD16B"),
                warning = parseHexColor("#F2BD47"),
                error = parseHexColor("#F06E66"),
                onSurface = parseHexColor("#ECFAE8"),
                onSurfaceMuted = parseHexColor("#99BA8F"),
                primaryContainer = parseHexColor("#0E1B0D"),
                onPrimaryContainer = parseHexColor("#479E33"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#F5FBF0"),
                surface = parseHexColor("#F9FDF5"),
                surfaceVariant = parseHexColor("#E8F5DE"),
                primary = parseHexColor("#61B840"),
                success = parseHexColor("#4CA34C"),
                warning = parseHexColor("#DBA32E"),
                error = parseHexColor("#D14C47"),
                onSurface = parseHexColor("#1C2B17"),
                onSurfaceMuted = parseHexColor("#6B8561"),
                primaryContainer = parseHexColor("#EBF7DE"),
                onPrimaryContainer = parseHexColor("#9EE65C"),
            )
        }
    }
    AppThemeId.ocean -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#1F2F38"),
                surface = parseHexColor("#283B45"),
                surfaceVariant = parseHexColor("#17252D"),
                primary = parseHexColor("#47C7EB"),
                success = parseHexColor("#4CC7AD"),
                warning = parseHexColor("#F2BD4C"),
                error = parseHexColor("#F06E73"),
                onSurface = parseHexColor("#E6F6FB"),
                onSurfaceMuted = parseHexColor("#8CADBD"),
                primaryContainer = parseHexColor("#0B161C"),
                onPrimaryContainer = parseHexColor("#297A9E"),
            )
        } else {
            // primaryContainer repeats the surfaceVariant literal. Each is parsed separately, so
            // editing one value leaves the other unchanged.
            ThemePalette(
                background = parseHexColor("#F0F9FB"),
                surface = parseHexColor("#F6FCFE"),
                surfaceVariant = parseHexColor("#E0F1F7"),
                primary = parseHexColor("#1A85AD"),
                success = parseHexColor("#269985"),
                warning = parseHexColor("#DBA338"),
                error = parseHexColor("#D44A52"),
                onSurface = parseHexColor("#0F2430"),
                onSurfaceMuted = parseHexColor("#61808F"),
                primaryContainer = parseHexColor("#E0F1F7"),
                onPrimaryContainer = parseHexColor("#59BFE0"),
            )
        }
    }
    AppThemeId.sunset -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#38251F"),
                surface = parseHexColor("#462F28"),
                surfaceVariant = parseHexColor("#2B1C17"),
                primary = parseHexColor("#FF9466"),
                success = parseHexColor("#61C285"),
                warning = parseHexColor("#FAB847"),
                error = parseHexColor("#F56666"),
                onSurface = parseHexColor("#FCF0E8"),
                onSurfaceMuted = parseHexColor("#C2A394"),
                primaryContainer = parseHexColor("#1C110D"),
                onPrimaryContainer = parseHexColor("#B85C33"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#FEF6F1"),
                surface = parseHexColor("#FFFAF6"),
                surfaceVariant = parseHexColor("#FAEBE0"),
                primary = parseHexColor("#E66B47"),
                success = parseHexColor("#479966"),
                warning = parseHexColor("#E69E2E"),
                error = parseHexColor("#D94040"),
                onSurface = parseHexColor("#2E1A14"),
                onSurfaceMuted = parseHexColor("#8F7366"),
                primaryContainer = parseHexColor("#FBEEE6"),
                onPrimaryContainer = parseHexColor("#FFB273"),
            )
        }
    }
    AppThemeId.lavender -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#2D263E"),
                surface = parseHexColor("#38304C"),
                surfaceVariant = parseHexColor("#221D32"),
                primary = parseHexColor("#B899FA"),
                success = parseHexColor("#66C29E"),
                warning = parseHexColor("#F2B84C"),
                error = parseHexColor("#F07080"),
                onSurface = parseHexColor("#F2EDFC"),
                onSurfaceMuted = parseHexColor("#B2A8CC"),
                primaryContainer = parseHexColor("#161221"),
                onPrimaryContainer = parseHexColor("#6B52B8"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#F7F5FC"),
                surface = parseHexColor("#FBFAFE"),
                surfaceVariant = parseHexColor("#EEE9F9"),
                primary = parseHexColor("#8566C7"),
                success = parseHexColor("#4C997A"),
                warning = parseHexColor("#DB9938"),
                error = parseHexColor("#D14C5C"),
                onSurface = parseHexColor("#241A38"),
                onSurfaceMuted = parseHexColor("#807594"),
                primaryContainer = parseHexColor("#F1EDFA"),
                onPrimaryContainer = parseHexColor("#B89EF2"),
            )
        }
    }
    AppThemeId.blossom -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#3B222B"),
                surface = parseHexColor("#492D37"),
                surfaceVariant = parseHexColor("#2E1A21"),
                primary = parseHexColor("#FF85AD"),
                success = parseHexColor("#61C794"),
                warning = parseHexColor("#F5B84C"),
                error = parseHexColor("#F56B73"),
                onSurface = parseHexColor("#FCEBF1"),
                onSurfaceMuted = parseHexColor("#C799AD"),
                primaryContainer = parseHexColor("#1D0E14"),
                onPrimaryContainer = parseHexColor("#AD476B"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#FEF5F7"),
                surface = parseHexColor("#FFFAFB"),
                surfaceVariant = parseHexColor("#FAE8EE"),
                primary = parseHexColor("#DB5C85"),
                success = parseHexColor("#429E75"),
                warning = parseHexColor("#E09938"),
                error = parseHexColor("#D6424C"),
                onSurface = parseHexColor("#2E141F"),
                onSurfaceMuted = parseHexColor("#8F6B7A"),
                primaryContainer = parseHexColor("#FBEDF2"),
                onPrimaryContainer = parseHexColor("#F59EBD"),
            )
        }
    }
    AppThemeId.sand -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#362D22"),
                surface = parseHexColor("#44382B"),
                surfaceVariant = parseHexColor("#29211A"),
                primary = parseHexColor("#EBB875"),
                success = parseHexColor("#7AC280"),
                warning = parseHexColor("#F2B847"),
                error = parseHexColor("#F06E61"),
                onSurface = parseHexColor("#FAF2E6"),
                onSurfaceMuted = parseHexColor("#BDAD94"),
                primaryContainer = parseHexColor("#1A140E"),
                onPrimaryContainer = parseHexColor("#9E703D"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#FCF9F4"),
                surface = parseHexColor("#FEFCF9"),
                surfaceVariant = parseHexColor("#F6EEE3"),
                primary = parseHexColor("#B88552"),
                success = parseHexColor("#5C9461"),
                warning = parseHexColor("#DB9E33"),
                error = parseHexColor("#D14C42"),
                onSurface = parseHexColor("#2E241A"),
                onSurfaceMuted = parseHexColor("#8A7A66"),
                primaryContainer = parseHexColor("#F9F2E8"),
                onPrimaryContainer = parseHexColor("#E6C28A"),
            )
        }
    }
    AppThemeId.forest -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#1A2824"),
                surface = parseHexColor("#22322D"),
                surfaceVariant = parseHexColor("#131F1B"),
                primary = parseHexColor("#47AD85"),
                success = parseHexColor("#4CB27A"),
                warning = parseHexColor("#EBB242"),
                error = parseHexColor("#E6665C"),
                onSurface = parseHexColor("#E0F2EB"),
                onSurfaceMuted = parseHexColor("#85A699"),
                primaryContainer = parseHexColor("#0A130F"),
                onPrimaryContainer = parseHexColor("#1F5C47"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#EDF2F0"),
                surface = parseHexColor("#F3F7F4"),
                surfaceVariant = parseHexColor("#DBE7E0"),
                primary = parseHexColor("#1C5C4A"),
                success = parseHexColor("#267559"),
                warning = parseHexColor("#D1942E"),
                error = parseHexColor("#C74540"),
                onSurface = parseHexColor("#0F211A"),
                onSurfaceMuted = parseHexColor("#5C736B"),
                primaryContainer = parseHexColor("#DFEBE4"),
                onPrimaryContainer = parseHexColor("#478A6E"),
            )
        }
    }
    AppThemeId.dusk -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#28283B"),
                surface = parseHexColor("#323249"),
                surfaceVariant = parseHexColor("#1F1F2F"),
                primary = parseHexColor("#8F94FA"),
                success = parseHexColor("#5CC2A8"),
                warning = parseHexColor("#F2B84C"),
                error = parseHexColor("#F06E7A"),
                onSurface = parseHexColor("#EDEDFB"),
                onSurfaceMuted = parseHexColor("#A8ABCC"),
                primaryContainer = parseHexColor("#12121F"),
                onPrimaryContainer = parseHexColor("#4C4CAD"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#F4F4FA"),
                surface = parseHexColor("#F9F9FC"),
                surfaceVariant = parseHexColor("#E6E7F4"),
                primary = parseHexColor("#575CB8"),
                success = parseHexColor("#409480"),
                warning = parseHexColor("#DE9938"),
                error = parseHexColor("#D44757"),
                onSurface = parseHexColor("#1A1A33"),
                onSurfaceMuted = parseHexColor("#737594"),
                primaryContainer = parseHexColor("#E9EBF6"),
                onPrimaryContainer = parseHexColor("#8C8FE6"),
            )
        }
    }
    AppThemeId.aurora -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#203234"),
                surface = parseHexColor("#293E41"),
                surfaceVariant = parseHexColor("#182629"),
                primary = parseHexColor("#52E0DB"),
                success = parseHexColor("#61D19E"),
                warning = parseHexColor("#F2B847"),
                error = parseHexColor("#F06E6E"),
                onSurface = parseHexColor("#E6F9F7"),
                onSurfaceMuted = parseHexColor("#8FB8B8"),
                primaryContainer = parseHexColor("#0B171A"),
                onPrimaryContainer = parseHexColor("#298580"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#F2F9FA"),
                surface = parseHexColor("#F7FCFC"),
                surfaceVariant = parseHexColor("#E3F1F5"),
                primary = parseHexColor("#2E9EA3"),
                success = parseHexColor("#38A37A"),
                warning = parseHexColor("#DB9E33"),
                error = parseHexColor("#D14A4C"),
                onSurface = parseHexColor("#122629"),
                onSurfaceMuted = parseHexColor("#638085"),
                primaryContainer = parseHexColor("#E3F2F5"),
                onPrimaryContainer = parseHexColor("#66D9D1"),
            )
        }
    }
    AppThemeId.coral -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#3C2121"),
                surface = parseHexColor("#4B2B2A"),
                surfaceVariant = parseHexColor("#2F1A1A"),
                primary = parseHexColor("#FF8F85"),
                success = parseHexColor("#61C28A"),
                warning = parseHexColor("#F7B84C"),
                error = parseHexColor("#F7666B"),
                onSurface = parseHexColor("#FEEDEB"),
                onSurfaceMuted = parseHexColor("#CC9E99"),
                primaryContainer = parseHexColor("#1F0E0E"),
                onPrimaryContainer = parseHexColor("#B84747"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#FEF4F2"),
                surface = parseHexColor("#FFF9F7"),
                surfaceVariant = parseHexColor("#FAE6E3"),
                primary = parseHexColor("#EB6161"),
                success = parseHexColor("#47996B"),
                warning = parseHexColor("#E69E33"),
                error = parseHexColor("#DB3D42"),
                onSurface = parseHexColor("#331717"),
                onSurfaceMuted = parseHexColor("#946E6B"),
                primaryContainer = parseHexColor("#FBEBE8"),
                onPrimaryContainer = parseHexColor("#FF9E8F"),
            )
        }
    }
    AppThemeId.plum -> {
        if (dark) {
            ThemePalette(
                background = parseHexColor("#332033"),
                surface = parseHexColor("#402940"),
                surfaceVariant = parseHexColor("#281829"),
                primary = parseHexColor("#DB7AC7"),
                success = parseHexColor("#66C299"),
                warning = parseHexColor("#F2B84C"),
                error = parseHexColor("#F06B80"),
                onSurface = parseHexColor("#FAEBF9"),
                onSurfaceMuted = parseHexColor("#BD99BD"),
                primaryContainer = parseHexColor("#180D1A"),
                onPrimaryContainer = parseHexColor("#853D80"),
            )
        } else {
            ThemePalette(
                background = parseHexColor("#FAF2F9"),
                surface = parseHexColor("#FCF7FC"),
                surfaceVariant = parseHexColor("#F2E6F1"),
                primary = parseHexColor("#8F4280"),
                success = parseHexColor("#479475"),
                warning = parseHexColor("#DB9938"),
                error = parseHexColor("#D14757"),
                onSurface = parseHexColor("#291429"),
                onSurfaceMuted = parseHexColor("#856B85"),
                primaryContainer = parseHexColor("#F5E9F4"),
                onPrimaryContainer = parseHexColor("#D17AC7"),
            )
        }
    }
}
