/*
 * Scales sizes between a 340-unit-wide design and the real screen width, in proportion to width
 * only.
 */
package com.dorrorex.pilipili.ui.util;

import com.dorrorex.pilipili.PiliApplication;

public class DimenUtil {

    public static final float DESIGN_WIDTH = 340;
    public static final float DESIGN_BASE = 340;

    /**
     * Screen to design divides by the screen width: on a 1080-pixel-wide screen, 540 becomes 540 *
     * 340 / 1080 = 170. Design to screen reverses it, so 170 gives 540.
     */
    public static float screenToDesign(float originSize) {
        return screenToDesignWithBase(originSize, DESIGN_BASE);
    }

    public static float designToScreen(float originSize) {
        return designToScreenWithBase(originSize, DESIGN_BASE);
    }

    public static float screenToDesignWithBase(float originSize, float baseWidth) {
        return originSize * baseWidth / PiliApplication.getScreenWidth();
    }

    public static float designToScreenX(float originSize) {
        return designToScreenWithBase(originSize, DESIGN_BASE);
    }

    /**
     * Vertical sizes scale by screen width too, so the X and Y versions give the same result.
     */
    public static float designToScreenY(float originSize) {
        return designToScreenWithBase(originSize, DESIGN_BASE);
    }

    public static float designToScreenWithBase(float originSize, float baseWidth) {
        return PiliApplication.getScreenWidth() * originSize / baseWidth;
    }
}
