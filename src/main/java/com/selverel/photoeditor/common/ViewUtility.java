/*
 * Static helpers that style plain Android views. Some set padding on chosen sides and keep the
 * others, one replaces a SeekBar's track and thumb with drawables sized from the given width and
 * height, and one builds transparent text buttons in a bundled bold font. The seek bar styler
 * reads the bar's current max and progress, so those should be set before it is called.
 * getTextButton loads the font through getCodeBoldTypeFace on every call, and that reads the
 * assets of AppKeys.getContext().
 */
package com.selverel.photoeditor.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.selverel.utils.AppKeys;

public class ViewUtility {

    public static void setPaddings(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * Only the left and right padding change; the current top and bottom values are read back and
     * kept.
     */
    public static void setPaddingsLeftRight(View view, int paddings) {
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        view.setPadding(paddings, paddingTop, paddings, paddingBottom);
    }
    
    /**
     * Only the top and bottom padding change; the current left and right values are kept.
     */
    public static void setPaddingsTopBottom(View view, int paddings) {
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        view.setPadding(paddingLeft, paddings, paddingRight, paddings);
    }
    
    public static void applyPhotoEditorThemeToSeekBar(SeekBar seekbar, int width, int height) {

        // For a width of 500 and a height of 60: minScale is 60, backPadding is 12, and
        // thumbOffset is -(int)1.2 = -1.
        int minScale = Math.min(height, width);
        int backPadding = (int) (0.2 * minScale);
        int thumbOffset = -(int) (0.1 * backPadding);
        // The integer division happens before the result becomes a float, so a minScale of 50
        // gives 16, not 16.67.
        float rounding = minScale / 3;

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF303030);
        background.setCornerRadius(rounding);
        background.setSize(width, height);

        // Only the gray track is inset; the white progress layer is not, so it draws larger than
        // the track.
        InsetDrawable backInset = new InsetDrawable(background, backPadding);

        GradientDrawable progress = new GradientDrawable();
        progress.setColor(0xFFFFFFFF);
        progress.setCornerRadius(rounding);
        progress.setSize(width, height);

        // Shows the left part of the white layer in proportion to the drawable level, out of
        // 10000.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = { backInset, progressClip };

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        int max = seekbar.getMax();
        int progressValue = seekbar.getProgress();

        // Maps progress onto the 0..10000 level range; 25 of 100 gives 2500. If both max and
        // progress are 0, the result is NaN, which the int cast turns into 0.
        int level = (int) ((double) progressValue / max * 10000);

        seekbar.setProgressDrawable(layerDrawable);
        // The new drawable starts at level 0, so without this the fill would look empty until
        // progress next changes.
        seekbar.getProgressDrawable().setLevel(level);
        seekbar.setMinimumHeight(height);

        int circlePadding = (int) (0.1 * minScale);
        seekbar.setPadding(0, circlePadding, 0, circlePadding);

        // With a minScale of 60: circlePadding is 6, and the thumb diameter is 57 − 12 = 45.
        int circleSize = (int) (.95 * minScale) - circlePadding * 2;
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        Paint circlePaint = circleDrawable.getPaint();
        circlePaint.setColor(0xFF4ECCB7);
        circleDrawable.setIntrinsicHeight(circleSize);
        circleDrawable.setIntrinsicWidth(circleSize);
        seekbar.setThumb(circleDrawable);

        seekbar.setThumbOffset(thumbOffset);
    }

    public static Typeface getCodeBoldTypeFace() {
        Typeface typeface = Typeface.createFromAsset(AppKeys.getContext().getAssets(),
                "Fonts/code_bold.otf");
        // If the font cannot be obtained, this fails with an exception instead of returning null.
        if (typeface == null) {
            throw new RuntimeException("Could not load TypeFace '" + "asset://Fonts/code_bold.otf" + "'");
        }
        return typeface;

    }

    public static Button getTextButton(Context context, String text, float textSize, int width, int height,
            View.OnClickListener listener) {

        // The state list uses the first entry that matches, so pressed must come before the
        // wildcard default; colors pairs with it by index.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                StateSet.WILD_CARD // default
        };

        int[] colors = new int[] {
                0xFFCCCCCC,
                0xFF0F0F0F
        };

        ColorStateList csl = new ColorStateList(states, colors);

        Button button = new Button(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, height);
        button.setLayoutParams(textParams);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(text);
        button.setTextColor(csl);
        button.setTypeface(getCodeBoldTypeFace());
        // The size is given in raw pixels, so no sp scaling is applied.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;

    }

}
