/*
 * Turns a theme id and a light/dark flag into a set of eleven named colors. palette() is one when
 * over AppThemeId with an if on dark inside each branch, so each of the twelve themes supplies
 * exactly two ThemePalette literals. Nothing is cached: each call builds a new ThemePalette and
 * parses all eleven hex strings of that half again. PillboxTheme calls it once per composition,
 * maps six fields into the Material color scheme and provides the whole object through
 * LocalPillboxPalette, whose fallback is the light care palette.
 */
package com.brarovo.pillbox.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Per-theme color palette.
 */
data class ThemePalette(
    val canvas: Color,
    val mist: Color,
    val depth: Color,
    val accent: Color,
    val success: Color,
    val warn: Color,
    val danger: Color,
    val foreground: Color,
    val muted: Color,
    val canvasBase: Color,
    val glow: Color,
)

/**
 * Converts "#RRGGBB" text into a Compose Color through the platform parser, which returns a packed
 * ARGB int; with six digits the alpha byte is FF, so "#3B6FD9" becomes 0xFF3B6FD9, fully opaque.
 * The platform parser throws IllegalArgumentException for text it cannot read, so a mistyped
 * literal here fails at run time, the first time that theme and mode are selected, and not at
 * build time.
 */
private fun parseHexColor(hex: String): Color =
    Color(android.graphics.Color.parseColor(hex))

/**
 * Returns the light or dark color palette of this app theme.
 */
fun palette(id: AppThemeId, dark: Boolean): ThemePalette = when (id) {
    /**
     * care is the default appTheme of PillboxTheme, and its light half is also what
     * LocalPillboxPalette yields to a composable with no provider above it.
     */
    AppThemeId.care -> {
        // dark arrives already resolved by PillboxTheme from ColorAppearance, so the system
        // setting is never read here; only the final boolean picks the half.
        if (dark) {
            // In every dark palette, mist is a step lighter than canvas, depth a step darker, and
            // canvasBase the darkest entry, below depth.
            // glow is a darker shade of accent; here 0x477AEB sits under 0x6B9EFF
            // in every channel. Keeping these relations lets a new dark palette match the others.
            ThemePalette(
                canvas = parseHexColor("#252D3E"),
                mist = parseHexColor("#2F384C"),
                depth = parseHexColor("#1C2232"),
                accent = parseHexColor("#6B9EFF"),
                success = parseHexColor("#52C78F"),
                warn = parseHexColor("#F2B847"),
                danger = parseHexColor("#F26B6B"),
                foreground = parseHexColor("#EDF2FA"),
                muted = parseHexColor("#9EADC7"),
                canvasBase = parseHexColor("#121724"),
                glow = parseHexColor("#477AEB"),
            )
        } else {
            // In every light palette, mist is a step lighter than canvas and depth
            // a step darker. canvasBase is a pale tint close to canvas, and
            // glow is a lighter shade of accent; here 0x8CC7FF sits above 0x3B6FD9
            // in every channel. In each theme, the dark success, warn and danger are lighter
            // than their light counterparts, so the two halves of a pair are edited together.
            ThemePalette(
                canvas = parseHexColor("#F5F8FF"),
                mist = parseHexColor("#FAFBFF"),
                depth = parseHexColor("#EAF0FC"),
                accent = parseHexColor("#3B6FD9"),
                success = parseHexColor("#2D9F6F"),
                warn = parseHexColor("#D89A2B"),
                danger = parseHexColor("#D64545"),
                foreground = parseHexColor("#152033"),
                muted = parseHexColor("#6B7C96"),
                canvasBase = parseHexColor("#E6F0FC"),
                glow = parseHexColor("#8CC7FF"),
            )
        }
    }
    AppThemeId.meadow -> {
        if (dark) {
            // PillboxTheme passes foreground as onPrimary in dark mode, so text in 0xECFAE8 is
            // drawn on accent 0x8AEB5C; the dark accents are the light colors, the reverse of the
            // light half.
            ThemePalette(
                canvas = parseHexColor("#253622"),
                mist = parseHexColor("#2F422B"),
                depth = parseHexColor("#1C2A1A"),
                accent = parseHexColor("#8AEB5C"),
                success = parseHexColor("#6BD16B"),
                warn = parseHexColor("#F2BD47"),
                danger = parseHexColor("#F06E66"),
                foreground = parseHexColor("#ECFAE8"),
                muted = parseHexColor("#99BA8F"),
                canvasBase = parseHexColor("#0E1B0D"),
                glow = parseHexColor("#479E33"),
            )
        } else {
            // In light mode PillboxTheme uses mist as onPrimary, so mist 0xF9FDF5 is the color
            // drawn on accent 0x61B840; changing either value changes that pairing.
            ThemePalette(
                canvas = parseHexColor("#F5FBF0"),
                mist = parseHexColor("#F9FDF5"),
                depth = parseHexColor("#E8F5DE"),
                accent = parseHexColor("#61B840"),
                success = parseHexColor("#4CA34C"),
                warn = parseHexColor("#DBA32E"),
                danger = parseHexColor("#D14C47"),
                foreground = parseHexColor("#1C2B17"),
                muted = parseHexColor("#6B8561"),
                canvasBase = parseHexColor("#EBF7DE"),
                glow = parseHexColor("#9EE65C"),
            )
        }
    }
    AppThemeId.ocean -> {
        if (dark) {
            // canvasBase becomes the Material background and mist the surface, so in dark mode the
            // base 0x0B161C sits under surfaces of 0x283B45, which are lighter in every channel.
            ThemePalette(
                canvas = parseHexColor("#1F2F38"),
                mist = parseHexColor("#283B45"),
                depth = parseHexColor("#17252D"),
                accent = parseHexColor("#47C7EB"),
                success = parseHexColor("#4CC7AD"),
                warn = parseHexColor("#F2BD4C"),
                danger = parseHexColor("#F06E73"),
                foreground = parseHexColor("#E6F6FB"),
                muted = parseHexColor("#8CADBD"),
                canvasBase = parseHexColor("#0B161C"),
                glow = parseHexColor("#297A9E"),
            )
        } else {
            // canvasBase repeats the depth literal. Each is parsed separately, so
            // editing one value leaves the other unchanged.
            ThemePalette(
                canvas = parseHexColor("#F0F9FB"),
                mist = parseHexColor("#F6FCFE"),
                depth = parseHexColor("#E0F1F7"),
                accent = parseHexColor("#1A85AD"),
                success = parseHexColor("#269985"),
                warn = parseHexColor("#DBA338"),
                danger = parseHexColor("#D44A52"),
                foreground = parseHexColor("#0F2430"),
                muted = parseHexColor("#61808F"),
                canvasBase = parseHexColor("#E0F1F7"),
                glow = parseHexColor("#59BFE0"),
            )
        }
    }
    AppThemeId.sunset -> {
        if (dark) {
            // glow feeds the Material secondary slot, so components that use secondary draw with
            // 0xB85C33 in dark mode and with the light half's 0xFFB273 otherwise.
            ThemePalette(
                canvas = parseHexColor("#38251F"),
                mist = parseHexColor("#462F28"),
                depth = parseHexColor("#2B1C17"),
                accent = parseHexColor("#FF9466"),
                success = parseHexColor("#61C285"),
                warn = parseHexColor("#FAB847"),
                danger = parseHexColor("#F56666"),
                foreground = parseHexColor("#FCF0E8"),
                muted = parseHexColor("#C2A394"),
                canvasBase = parseHexColor("#1C110D"),
                glow = parseHexColor("#B85C33"),
            )
        } else {
            // danger is passed as the Material error color in both modes, so 0xD94040 is what
            // error-styled components show in light sunset.
            ThemePalette(
                canvas = parseHexColor("#FEF6F1"),
                mist = parseHexColor("#FFFAF6"),
                depth = parseHexColor("#FAEBE0"),
                accent = parseHexColor("#E66B47"),
                success = parseHexColor("#479966"),
                warn = parseHexColor("#E69E2E"),
                danger = parseHexColor("#D94040"),
                foreground = parseHexColor("#2E1A14"),
                muted = parseHexColor("#8F7366"),
                canvasBase = parseHexColor("#FBEEE6"),
                glow = parseHexColor("#FFB273"),
            )
        }
    }
    AppThemeId.lavender -> {
        if (dark) {
            // The dark warn literal repeats across themes: 0xF2B84C here and in dusk and plum,
            // 0xF2B847 in care, sand and aurora. Each is parsed on its own, so editing one theme's
            // warn leaves the others as they are.
            ThemePalette(
                canvas = parseHexColor("#2D263E"),
                mist = parseHexColor("#38304C"),
                depth = parseHexColor("#221D32"),
                accent = parseHexColor("#B899FA"),
                success = parseHexColor("#66C29E"),
                warn = parseHexColor("#F2B84C"),
                danger = parseHexColor("#F07080"),
                foreground = parseHexColor("#F2EDFC"),
                muted = parseHexColor("#B2A8CC"),
                canvasBase = parseHexColor("#161221"),
                glow = parseHexColor("#6B52B8"),
            )
        } else {
            // Follows the light glow rule: glow 0xB89EF2 sits above accent 0x8566C7 in every
            // channel.
            ThemePalette(
                canvas = parseHexColor("#F7F5FC"),
                mist = parseHexColor("#FBFAFE"),
                depth = parseHexColor("#EEE9F9"),
                accent = parseHexColor("#8566C7"),
                success = parseHexColor("#4C997A"),
                warn = parseHexColor("#DB9938"),
                danger = parseHexColor("#D14C5C"),
                foreground = parseHexColor("#241A38"),
                muted = parseHexColor("#807594"),
                canvasBase = parseHexColor("#F1EDFA"),
                glow = parseHexColor("#B89EF2"),
            )
        }
    }
    AppThemeId.blossom -> {
        if (dark) {
            // canvas, depth, success, warn and muted are not mapped into the Material scheme by
            // PillboxTheme; composables that need them read LocalPillboxPalette.current.
            ThemePalette(
                canvas = parseHexColor("#3B222B"),
                mist = parseHexColor("#492D37"),
                depth = parseHexColor("#2E1A21"),
                accent = parseHexColor("#FF85AD"),
                success = parseHexColor("#61C794"),
                warn = parseHexColor("#F5B84C"),
                danger = parseHexColor("#F56B73"),
                foreground = parseHexColor("#FCEBF1"),
                muted = parseHexColor("#C799AD"),
                canvasBase = parseHexColor("#1D0E14"),
                glow = parseHexColor("#AD476B"),
            )
        } else {
            // canvasBase 0xFBEDF2 falls between canvas 0xFEF5F7 and depth 0xFAE8EE in every
            // channel, so the base backdrop here is a tone between the two step colors.
            ThemePalette(
                canvas = parseHexColor("#FEF5F7"),
                mist = parseHexColor("#FFFAFB"),
                depth = parseHexColor("#FAE8EE"),
                accent = parseHexColor("#DB5C85"),
                success = parseHexColor("#429E75"),
                warn = parseHexColor("#E09938"),
                danger = parseHexColor("#D6424C"),
                foreground = parseHexColor("#2E141F"),
                muted = parseHexColor("#8F6B7A"),
                canvasBase = parseHexColor("#FBEDF2"),
                glow = parseHexColor("#F59EBD"),
            )
        }
    }
    AppThemeId.sand -> {
        if (dark) {
            // muted 0xBDAD94 lies between foreground 0xFAF2E6 and canvas 0x362D22 in each channel,
            // which keeps secondary text a step quieter than foreground on this canvas.
            ThemePalette(
                canvas = parseHexColor("#362D22"),
                mist = parseHexColor("#44382B"),
                depth = parseHexColor("#29211A"),
                accent = parseHexColor("#EBB875"),
                success = parseHexColor("#7AC280"),
                warn = parseHexColor("#F2B847"),
                danger = parseHexColor("#F06E61"),
                foreground = parseHexColor("#FAF2E6"),
                muted = parseHexColor("#BDAD94"),
                canvasBase = parseHexColor("#1A140E"),
                glow = parseHexColor("#9E703D"),
            )
        } else {
            // glow 0xE6C28A sits above accent 0xB88552 in every channel, matching the light glow
            // rule.
            ThemePalette(
                canvas = parseHexColor("#FCF9F4"),
                mist = parseHexColor("#FEFCF9"),
                depth = parseHexColor("#F6EEE3"),
                accent = parseHexColor("#B88552"),
                success = parseHexColor("#5C9461"),
                warn = parseHexColor("#DB9E33"),
                danger = parseHexColor("#D14C42"),
                foreground = parseHexColor("#2E241A"),
                muted = parseHexColor("#8A7A66"),
                canvasBase = parseHexColor("#F9F2E8"),
                glow = parseHexColor("#E6C28A"),
            )
        }
    }
    AppThemeId.forest -> {
        if (dark) {
            // canvasBase 0x0A130F is below depth 0x131F1B in every channel, the darkest entry as
            // in the other dark palettes.
            ThemePalette(
                canvas = parseHexColor("#1A2824"),
                mist = parseHexColor("#22322D"),
                depth = parseHexColor("#131F1B"),
                accent = parseHexColor("#47AD85"),
                success = parseHexColor("#4CB27A"),
                warn = parseHexColor("#EBB242"),
                danger = parseHexColor("#E6665C"),
                foreground = parseHexColor("#E0F2EB"),
                muted = parseHexColor("#85A699"),
                canvasBase = parseHexColor("#0A130F"),
                glow = parseHexColor("#1F5C47"),
            )
        } else {
            // accent 0x1C5C4A is darker than success 0x267559 in every channel, and glow 0x478A6E
            // still sits above accent as the light rule requires.
            ThemePalette(
                canvas = parseHexColor("#EDF2F0"),
                mist = parseHexColor("#F3F7F4"),
                depth = parseHexColor("#DBE7E0"),
                accent = parseHexColor("#1C5C4A"),
                success = parseHexColor("#267559"),
                warn = parseHexColor("#D1942E"),
                danger = parseHexColor("#C74540"),
                foreground = parseHexColor("#0F211A"),
                muted = parseHexColor("#5C736B"),
                canvasBase = parseHexColor("#DFEBE4"),
                glow = parseHexColor("#478A6E"),
            )
        }
    }
    AppThemeId.dusk -> {
        if (dark) {
            // The red and green channels are equal in canvas, mist, depth, canvasBase and
            // foreground, so the neutrals of this half differ only by their blue tint, for example
            // 0x28283B against 0x1F1F2F.
            ThemePalette(
                canvas = parseHexColor("#28283B"),
                mist = parseHexColor("#323249"),
                depth = parseHexColor("#1F1F2F"),
                accent = parseHexColor("#8F94FA"),
                success = parseHexColor("#5CC2A8"),
                warn = parseHexColor("#F2B84C"),
                danger = parseHexColor("#F06E7A"),
                foreground = parseHexColor("#EDEDFB"),
                muted = parseHexColor("#A8ABCC"),
                canvasBase = parseHexColor("#12121F"),
                glow = parseHexColor("#4C4CAD"),
            )
        } else {
            // glow 0x8C8FE6 sits above accent 0x575CB8 in every channel, and mist 0xF9F9FC is the
            // onPrimary color drawn on that accent.
            ThemePalette(
                canvas = parseHexColor("#F4F4FA"),
                mist = parseHexColor("#F9F9FC"),
                depth = parseHexColor("#E6E7F4"),
                accent = parseHexColor("#575CB8"),
                success = parseHexColor("#409480"),
                warn = parseHexColor("#DE9938"),
                danger = parseHexColor("#D44757"),
                foreground = parseHexColor("#1A1A33"),
                muted = parseHexColor("#737594"),
                canvasBase = parseHexColor("#E9EBF6"),
                glow = parseHexColor("#8C8FE6"),
            )
        }
    }
    AppThemeId.aurora -> {
        if (dark) {
            // glow 0x298580 sits under accent 0x52E0DB in every channel, per the dark glow rule.
            ThemePalette(
                canvas = parseHexColor("#203234"),
                mist = parseHexColor("#293E41"),
                depth = parseHexColor("#182629"),
                accent = parseHexColor("#52E0DB"),
                success = parseHexColor("#61D19E"),
                warn = parseHexColor("#F2B847"),
                danger = parseHexColor("#F06E6E"),
                foreground = parseHexColor("#E6F9F7"),
                muted = parseHexColor("#8FB8B8"),
                canvasBase = parseHexColor("#0B171A"),
                glow = parseHexColor("#298580"),
            )
        } else {
            // canvasBase 0xE3F2F5 differs from depth 0xE3F1F5 only by one step of green; unlike
            // light ocean these are two different literals, each parsed on its own.
            ThemePalette(
                canvas = parseHexColor("#F2F9FA"),
                mist = parseHexColor("#F7FCFC"),
                depth = parseHexColor("#E3F1F5"),
                accent = parseHexColor("#2E9EA3"),
                success = parseHexColor("#38A37A"),
                warn = parseHexColor("#DB9E33"),
                danger = parseHexColor("#D14A4C"),
                foreground = parseHexColor("#122629"),
                muted = parseHexColor("#638085"),
                canvasBase = parseHexColor("#E3F2F5"),
                glow = parseHexColor("#66D9D1"),
            )
        }
    }
    AppThemeId.coral -> {
        if (dark) {
            // mist 0x4B2B2A is above canvas 0x3C2121 in every channel and depth 0x2F1A1A below it,
            // the same three steps the other dark palettes use.
            ThemePalette(
                canvas = parseHexColor("#3C2121"),
                mist = parseHexColor("#4B2B2A"),
                depth = parseHexColor("#2F1A1A"),
                accent = parseHexColor("#FF8F85"),
                success = parseHexColor("#61C28A"),
                warn = parseHexColor("#F7B84C"),
                danger = parseHexColor("#F7666B"),
                foreground = parseHexColor("#FEEDEB"),
                muted = parseHexColor("#CC9E99"),
                canvasBase = parseHexColor("#1F0E0E"),
                glow = parseHexColor("#B84747"),
            )
        } else {
            // mist 0xFFF9F7 doubles as onPrimary, so it is the color drawn on accent 0xEB6161 in
            // light coral.
            ThemePalette(
                canvas = parseHexColor("#FEF4F2"),
                mist = parseHexColor("#FFF9F7"),
                depth = parseHexColor("#FAE6E3"),
                accent = parseHexColor("#EB6161"),
                success = parseHexColor("#47996B"),
                warn = parseHexColor("#E69E33"),
                danger = parseHexColor("#DB3D42"),
                foreground = parseHexColor("#331717"),
                muted = parseHexColor("#946E6B"),
                canvasBase = parseHexColor("#FBEBE8"),
                glow = parseHexColor("#FF9E8F"),
            )
        }
    }
    /**
     * This is the last of twelve branches. The when has no else, so a new AppThemeId value stops
     * this expression from compiling until it gets a branch here with both a dark and a light
     * palette.
     */
    AppThemeId.plum -> {
        if (dark) {
            // glow 0x853D80 sits under accent 0xDB7AC7 in every channel; PillboxTheme hands it to
            // the Material secondary slot.
            ThemePalette(
                canvas = parseHexColor("#332033"),
                mist = parseHexColor("#402940"),
                depth = parseHexColor("#281829"),
                accent = parseHexColor("#DB7AC7"),
                success = parseHexColor("#66C299"),
                warn = parseHexColor("#F2B84C"),
                danger = parseHexColor("#F06B80"),
                foreground = parseHexColor("#FAEBF9"),
                muted = parseHexColor("#BD99BD"),
                canvasBase = parseHexColor("#180D1A"),
                glow = parseHexColor("#853D80"),
            )
        } else {
            // glow 0xD17AC7 sits above accent 0x8F4280 in every channel; whichever half is built
            // is returned as the value of the whole when.
            ThemePalette(
                canvas = parseHexColor("#FAF2F9"),
                mist = parseHexColor("#FCF7FC"),
                depth = parseHexColor("#F2E6F1"),
                accent = parseHexColor("#8F4280"),
                success = parseHexColor("#479475"),
                warn = parseHexColor("#DB9938"),
                danger = parseHexColor("#D14757"),
                foreground = parseHexColor("#291429"),
                muted = parseHexColor("#856B85"),
                canvasBase = parseHexColor("#F5E9F4"),
                glow = parseHexColor("#D17AC7"),
            )
        }
    }
}
