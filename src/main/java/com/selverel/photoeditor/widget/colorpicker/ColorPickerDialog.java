/*
 * Builds a color picker dialog entirely in code: a title, a palette image with a vertical
 * saturation slider beside it, a preview strip and Cancel/Done buttons. The palette view reports
 * each new pick through its Delegate callback, which this dialog stores in mSelectedColor and
 * shows in the preview. The slider turns its 0–100 progress into a 0–1 saturation for the palette,
 * which then reports the recolored pick the same way. Done hands mSelectedColor to the dialog's
 * own delegate and Cancel only notifies it. Either button then dismisses or just hides the dialog,
 * depending on mIsOneTimeUse.
 */
package com.selverel.photoeditor.widget.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class ColorPickerDialog extends Dialog implements PickColorImageView.Delegate
{
	/**
	 * When true, the default, both buttons dismiss the dialog; when false they only hide it, so
	 * the same instance keeps its views and picked color and can be shown again.
	 */
	boolean mIsOneTimeUse = true;
	/**
	 * Holds any object a caller wants to attach through setTempObject and read back through
	 * getTempObject; the dialog itself never reads it.
	 */
	Object temp;
	
	public ColorPickerDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before content is set, so this has to come before
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View rootView = createContentView();
		setContentView(rootView);
	}
	
	private View createContentView()
	{
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Half-transparent black behind the centered content.
		rootView.setBackgroundColor(0x7F000000);
		rootView.setGravity(Gravity.CENTER);
		
		int dialogWidth = LayoutSizes.dialogWidth;
		float textSize = LayoutSizes.dialogTextSize;
		
		int textPad = (int) (textSize / 2.0f);
		int buttonWidth = dialogWidth / 2;
		
		// Button height is the larger of a quarter of the button width and twice the text size;
		// e.g. buttonWidth 300 and textSize 40 give max(75, 80) = 80.
		int heightOfButton = (int) Math.max((buttonWidth / 4.0f), (2.0f*textSize));
		
		TextView text = new TextView(getContext());
		LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT );
		txtLayout.gravity = Gravity.CENTER;
		text.setLayoutParams(txtLayout);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text.setText("Please pick a color");
		text.setTextColor(Color.WHITE);
		text.setTypeface(ViewUtility.getCodeBoldTypeFace());
		ViewUtility.setPaddings(text, textPad);
		
		LinearLayout colorContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsColorContainer = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		colorContainer.setLayoutParams(paramsColorContainer);
	    colorContainer.setOrientation(LinearLayout.HORIZONTAL);

		Bitmap colorSpec = null;
		
		String strURI = "asset://Others/colors.png";
		try
		{
			// A failed decode is rethrown unchecked, so the dialog cannot be built without the
			// palette image.
			colorSpec = BitmapUtils.decodeAssetWPC(getContext().getAssets(), strURI, Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount());
		} catch (IOException e) 
		{
			e.printStackTrace();
			throw new RuntimeException("Could not load " + strURI);
		}		
		
		colorPalette = new PickColorImageView(getContext(), colorSpec);
		colorPalette.setDelegate(this); 
		int color_palette_width = (int)(dialogWidth*0.9);
		int margin = (int) (dialogWidth*0.01);
		// Height follows the bitmap's aspect ratio over the width left after both side paddings;
		// e.g. dialogWidth 1000 gives width 900 and margin 10, and a ratio of 2.0 gives (900 - 20)
		// / 2 = 440.
		int color_palette_height = (int) (((color_palette_width-2*margin) / colorPalette.getBitmapAspectRatio()));
		LinearLayout.LayoutParams layoutParamsPalette = new LinearLayout.LayoutParams(color_palette_width, color_palette_height); 
		colorPalette.setLayoutParams(layoutParamsPalette);
		colorPalette.setPadding( margin, 0, margin, 0);
		
		// The slider takes the leftover width, e.g. 1000 - 900 - 10 = 90, at the palette's height.
		int seek_bar_width = dialogWidth - color_palette_width - margin;
		mVSeekBar = new VerticalSeekBar(getContext());
		LinearLayout.LayoutParams layoutParamsSeekBar = new LinearLayout.LayoutParams(seek_bar_width, color_palette_height); 
		mVSeekBar.setLayoutParams(layoutParamsSeekBar);
		ViewUtility.applyPhotoEditorThemeToSeekBar(mVSeekBar, seek_bar_width, color_palette_height);
		mVSeekBar.setMaximum(100);
		// Starting at the maximum means full saturation, matching the 1.0 the palette sets for
		// itself when it is created.
		mVSeekBar.setProgressAndThumb(100);
		mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Maps progress 0..100 to 0.0..1.0, e.g. 50 gives 0.5; the palette then reports
				// its recolored pick back through onSelectedNewColor.
				float sat = progress / 100.0f;
				colorPalette.setSaturationLevel(sat);
			}
		});
		
		ivSelectedColor = new ImageView(getContext());
		int color_preview_height = (int) (color_palette_height*0.25);
		LinearLayout.LayoutParams layoutParamsColorPreview = new LinearLayout.LayoutParams(dialogWidth, color_preview_height); 
		ivSelectedColor.setLayoutParams(layoutParamsColorPreview);
		
		// Seeds the preview and the result with the palette's starting pick, so pressing Done
		// without touching still returns a color.
		mSelectedColor = colorPalette.getSelectedColor();
		ivSelectedColor.setImageDrawable(new ColorDrawable(mSelectedColor));
		ivSelectedColor.setPadding(margin, margin, margin, 0);
		
		LinearLayout buttonContainer = new LinearLayout(getContext());
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		Button button_cancel = new Button(getContext());
		button_cancel.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightOfButton));
		button_cancel.setText("Cancel");
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button_cancel.setTypeface(ViewUtility.getCodeBoldTypeFace());
		button_cancel.setTextColor(Color.WHITE);
		button_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The delegate may be unset; the dialog still closes.
				if (delegate != null)
					delegate.onCancelClicked(ColorPickerDialog.this);

				if(mIsOneTimeUse)
				dismiss();
				else
					hide();
			}
		});
		
		Button button_done = new Button(getContext());
		button_done.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightOfButton));
		button_done.setText("Done");
		button_done.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button_done.setTypeface(ViewUtility.getCodeBoldTypeFace());
		button_done.setTextColor(Color.WHITE);
		button_done.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// mSelectedColor is the last color the palette reported, already adjusted for the
				// slider's saturation.
				if (delegate != null)
					delegate.onColorSelected(ColorPickerDialog.this, mSelectedColor);

				if(mIsOneTimeUse)
					dismiss();
					else
						hide();
			}
		});

		
		colorContainer.addView(colorPalette);
		colorContainer.addView(mVSeekBar);
		
		buttonContainer.addView(button_cancel);
		buttonContainer.addView(button_done);
		
		// The order of these calls sets the top-to-bottom order of title, palette row, preview and
		// buttons.
		rootView.addView(text);
		rootView.addView(colorContainer);
		rootView.addView(ivSelectedColor);
		rootView.addView(buttonContainer);
		
		return rootView;
	}
	
	/**
	 * Callbacks run from the button handlers, before the dialog is dismissed or hidden.
	 */
	public static interface Delegate
	{
		public void onColorSelected(ColorPickerDialog colorPickerDialog, int color);
		public void onCancelClicked(ColorPickerDialog colorPickerDialog);
	}

	public void setDelegate(Delegate delegate)
	{
		this.delegate = delegate;
	}
	
	public void setIsOneTimeUse(boolean isOneTime)
	{
		this.mIsOneTimeUse = isOneTime;
	}
	
	public void setTempObject(Object tempObject)
	{
		temp = tempObject;
	}
	
	public Object getTempObject()
	{
		return temp;
	}

	Delegate delegate;
	
	PickColorImageView colorPalette;
	ImageView ivSelectedColor;
	VerticalSeekBar mVSeekBar;
	
	/**
	 * Updated only by onSelectedNewColor and the initial seed in createContentView.
	 */
	int mSelectedColor;

	/**
	 * Called by the palette on each touch and each saturation change; keeps the stored result and
	 * the preview in step.
	 */
	@Override
	public void onSelectedNewColor(PickColorImageView pickColorImageView, int selectedColor) 
	{
		mSelectedColor = selectedColor;
		ivSelectedColor.setImageDrawable(new ColorDrawable(mSelectedColor));
	}

}
