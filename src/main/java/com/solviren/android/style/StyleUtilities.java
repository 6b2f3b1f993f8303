/*
 * Expands short forms to eight hex digits and then reads four two-digit channels. A null string
 * throws, a non-hex digit throws NumberFormatException, and lengths 5 or 7 run past the end of the
 * string.
 */
package com.solviren.android.style;

import com.solviren.android.scene.Color4;

/**
 * Style colours: hex strings, with or without '#', in the forms RRGGBBAA, RRGGBB (opaque) and the
 * short RGBA and RGB (each digit doubled), into Color4 with channels 0..1.
 */
public class StyleUtilities {

    public static Color4 getColor4FromHex(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        // Any string of up to four digits has each digit doubled: "#abc" becomes "aabbcc" and then
        // "aabbccff".
        if (h.length() <= 4) {
            StringBuilder full = new StringBuilder();
            for (char c : h.toCharArray()) {
                full.append(c).append(c);
            }
            h = full.toString();
        }
        if (h.length() == 6) {
            h = h + "ff";
        }
        return new Color4(channel(h, 0), channel(h, 2), channel(h, 4), channel(h, 6));
    }

    private static float channel(String hex, int start) {
        // For example, "80" gives 128 / 255 ≈ 0.502.
        return Integer.parseInt(hex.substring(start, start + 2), 16) / 255.0f;
    }
}
