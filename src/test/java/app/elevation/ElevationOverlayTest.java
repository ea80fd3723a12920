/*
 * Checks ElevationOverlay against Material's ElevationOverlayProvider under Robolectric. For a
 * dark and a light theme, both must agree on whether the overlay is on and on the surface colour
 * composed at elevations 0, 4 and 24. The colour may change only in the dark theme above zero, and
 * a colour other than the surface comes back unchanged. A last case builds both from explicit
 * values and compares them on half-transparent black.
 */
package app.elevation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.elevation.ElevationOverlayProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {

    /** Colours from a dark (overlay on) and a light (overlay off) theme, as the real provider composes them. */
    @Test
    public void composesOverlayFromThemeLikeMaterial() {
        for (int theme : new int[]{R.style.Theme_MaterialComponents, R.style.Theme_MaterialComponents_Light}) {
            Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            ElevationOverlay got = new ElevationOverlay(context);
            ElevationOverlayProvider want = new ElevationOverlayProvider(context);
            // Only the first theme is dark, so only it should turn the overlay on.
            boolean dark = theme == R.style.Theme_MaterialComponents;
            assertEquals(dark, got.isEnabled());
            int surface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
            for (float elevation : new float[]{0f, 4f, 24f}) {
                int color = got.compositeOverlayIfNeeded(surface, elevation);
                assertEquals(want.compositeOverlayIfNeeded(surface, elevation), color);
                // At elevation 0 even the dark theme leaves the surface colour as it is.
                assertEquals(dark && elevation > 0, color != surface);
                assertEquals(Color.RED, got.compositeOverlayIfNeeded(Color.RED, elevation));
            }
        }
        // an accent colour is layered on top as well
        ElevationOverlay got = new ElevationOverlay(true, Color.WHITE, Color.BLUE, Color.BLACK, 2f);
        ElevationOverlayProvider want = new ElevationOverlayProvider(true, Color.WHITE, Color.BLUE, Color.BLACK, 2f);
        assertEquals(want.compositeOverlayIfNeeded(0x80000000, 16f), got.compositeOverlayIfNeeded(0x80000000, 16f));
    }
}
