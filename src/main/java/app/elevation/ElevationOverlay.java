/*
 * Blends an elevation-dependent tint into surface colors, driven by the Material elevation overlay
 * theme attributes. The Context constructor reads the enabled flag, the overlay, accent and
 * surface colors and the screen density from the theme; the other constructor takes them directly.
 * compositeOverlayIfNeeded is the guarded entry: it changes a color only when enabled and only
 * when the color's opaque form equals the surface color, and then compositeOverlay blends by a
 * fraction that calculateOverlayAlpha derives from the elevation.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
    /**
     * Rounds to 5; used as the alpha, out of 255, of the accent layer.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);

    private final boolean enabled;
    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        // Each missing theme attribute falls back to false or Color.TRANSPARENT.
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, Color.TRANSPARENT),
                MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlay(
            boolean enabled,
            int overlayColor,
            int accentColor,
            int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private boolean isSurfaceColor(int color) {
        // Only the candidate's alpha is replaced with 255 before comparing, so a translucent
        // surface-colored background still matches.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        // Guards the division below, and gives no overlay for zero or negative elevation.
        if (this.displayDensity <= 0 || elevation <= 0.0F) {
            return 0.0F;
        }
        // Elevation arrives in pixels and is turned into dp: 8px at density 2.0 is 4dp, giving
        // 4.5*ln(5)+2 ≈ 9.24 percent, returned as about 0.092.
        float elevationDp = elevation / this.displayDensity;
        float alphaPercent =
                4.5f * (float) Math.log1p(elevationDp) + 2.0f;
        return Math.min(alphaPercent / 100.0F, 1.0F);
    }

    public int compositeOverlay(int color, float elevation) {
        float alphaFraction = calculateOverlayAlpha(elevation);
        // The input's alpha is set aside and restored at the end, so blending works on an opaque
        // color and the result keeps the caller's transparency.
        int surfaceAlpha = Color.alpha(color);
        color = ColorUtils.setAlphaComponent(color, 255);
        color = MaterialColors.layer(color, this.overlayColor, alphaFraction);
        // The accent layer is added only when some overlay was applied and an accent color is set.
        if (alphaFraction > 0.0F && this.accentColor != Color.TRANSPARENT) {
            color = MaterialColors.layer(color,
                    ColorUtils.setAlphaComponent(this.accentColor, OVERLAY_ACCENT_COLOR_ALPHA));
        }
        return ColorUtils.setAlphaComponent(color, surfaceAlpha);
    }

    public int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
        if (!this.enabled || !this.isSurfaceColor(backgroundColor)) {
            return backgroundColor;
        } else {
            return this.compositeOverlay(backgroundColor, elevation);
        }
    }
}
