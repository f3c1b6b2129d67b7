/*
 * Holds shared layout dimensions as static fields that calculateSizes fills from
 * DeviceInfo.getScreenWidth() and DeviceInfo.ppc(). Until it runs, every field keeps its default
 * of zero, so it must be called before any field is read. Most sizes take the larger of a
 * screen-width fraction and a ppc multiple, and several are derived from values set earlier in the
 * same method, so the order of assignments matters. clampValue is a separate helper that uses none
 * of these fields.
 */
package com.selverel.photoeditor.common;

import com.selverel.utils.DeviceInfo;

public class LayoutSizes {
    
    public static int optnHeight;
    public static int naviButtonSize;
    public static int optnButtonHeight;
    public static int optnButtonWidth;
    public static int optnPadL;
    public static int optnPadS;
    public static int singleSliderWidthL;
    public static int singleSliderWidthS;
    public static int sliderPadL;
    public static int sliderPadS;
    public static int dialogWidth;
    public static int naviPad;
    public static int loadingPad;
    public static int mainButtonSize;
    public static int mainButtonLabelWidth;
    public static double cornerRadius;
    public static int thinStroke;
    public static int thickStroke;
    public static double textHeight;
    public static float defaultTextSize;
    public static float addonTextSize;
    public static float dialogTextSize;
    public static double defaultBmpPercentMem;
    public static double smallBmpPercentMem;
    public static float maxZoom;
    public static float minZoom;

    /**
     * Calculate all relevant sizes based on the preferred sizes of the screen.
     * The main objective is to calculate a proportionate option pane size
     * (where buttons, addon view etc. are place).
     */
    public static void calculateSizes() {
        double screenWidth = DeviceInfo.getScreenWidth();
        double ppc = DeviceInfo.ppc();

        // With a width of 1080 and a ppc of 100, this gives max(216, 100) = 216.
        optnHeight = (int) Math.max(0.2 * screenWidth, 1 * ppc);
        mainButtonSize = (int) Math.max(0.1 * screenWidth, 0.75 * ppc);
        // With the same inputs, mainButtonSize is max(108, 75) = 108, so the label width is 162.
        mainButtonLabelWidth = (int) (1.5 * mainButtonSize);
        naviButtonSize = (int) Math.max(0.2 * screenWidth, 1 * ppc);
        optnButtonHeight = optnHeight;
        // Depends on optnHeight being assigned first; 216 gives 162.
        optnButtonWidth = (int) (0.75 * optnButtonHeight);
        singleSliderWidthL = (int) (0.5 * screenWidth);
        singleSliderWidthS = singleSliderWidthL / 2;
        dialogWidth = (int) (0.8 * screenWidth);

        naviPad = (int) (0.2 * naviButtonSize);

        optnPadL = (int) (0.1 * optnButtonHeight);
        // Integer halving rounds down, so 21 becomes 10.
        optnPadS = optnPadL / 2;

        sliderPadL = (int) (0.2 * optnHeight);
        sliderPadS = sliderPadL / 2;

        loadingPad = (int) (0.1 * ppc);

        cornerRadius = 0.2;

        // 1dp, 4dp
        thinStroke = DeviceInfo.dpToPixels(1);

        thickStroke = DeviceInfo.dpToPixels(4);

        textHeight = 0.25;

        // 216 × 0.15 gives 32.4.
        defaultTextSize = optnButtonHeight * 0.15f;
        
        // The int cast truncates before the value is stored in a float, so this size is always a
        // whole number.
        addonTextSize = (int) Math.max(0.05 * screenWidth, 0.5 * ppc);
        // Divides by 20.0 so the division is done in floating point; a dialog width of 864 gives
        // 43.2.
        dialogTextSize = (float) Math.max(dialogWidth / 20.0, 0.25 * ppc);

        maxZoom = 20f;
        minZoom = 0.2f;

        defaultBmpPercentMem = 1.0 / 8.0;
        smallBmpPercentMem = 1.0 / 16;

    }

    /**
     * Equal bounds return min, and reversed bounds are swapped first, so clampValue(5, 3, 1)
     * clamps to the range 1..3 and returns 3.
     */
    public static double clampValue(double value, double min, double max) {

        double val = value;
        if (min == max) {
            val = min;
        } else {
            if (min > max) {
                double temp = min;
                min = max;
                max = temp;
            }
            if (val > max) {
                val = max;
            }
            if (val < min) {
                val = min;
            }
        }
        return val;

    }
}
