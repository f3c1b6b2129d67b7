/*
 * Adds colour and typeface pickers and matrix-change forwarding to a movable text overlay.
 * setupDialogs creates the pickers lazily, and the delegate callbacks apply their selections to
 * the text. An onStop signal dismisses and drops both pickers, so the next show builds fresh
 * dialogs. Matrix changes go to the parent view first and then to an optional delegate, with this
 * view as the sender.
 */
package com.selverel.photoeditor.feature;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.signal.SignalManager;
import com.selverel.photoeditor.widget.TextAddonView;
import com.selverel.photoeditor.widget.TypefacePickerDialog;
import com.selverel.photoeditor.widget.colorpicker.ColorPickerDialog;

public class FloatingText extends TextAddonView implements ColorPickerDialog.Delegate, TypefacePickerDialog.Delegate, SignalManager.SignalListener {
	private static final String TAG = "FloatingText";
	
	ColorPickerDialog mColorPicker;
	TypefacePickerDialog mTypefacePicker;
	
	public static interface Delegate {
		public void onMatrixChanged(FloatingText ft,Matrix m);		
	}
	
	Delegate delegate;

	public FloatingText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void enableFeature(boolean b) {
		setAllowMovement(b);
	}
	
	public void setDelegate(Delegate del){
		delegate=del;
	}
	
	
	/**
	 * Each dialog is created only when its field is null, so repeated calls reuse the existing
	 * pair. This view registers as the delegate of both dialogs.
	 */
	private void setupDialogs() {
		if (mColorPicker == null) {
			mColorPicker = new ColorPickerDialog(getContext());
			mColorPicker.setIsOneTimeUse(false);
			mColorPicker.setDelegate(this);
		}
		
		if (mTypefacePicker == null) {
			mTypefacePicker = new TypefacePickerDialog(getContext());
			mTypefacePicker.setIsOneTimeUse(false);
			mTypefacePicker.setDelegate(this);
		}
	}
	
	public void setupTextAddon(SynchMatrixListener listener){		
		setupDialogs();
		listener.add(this);
	}
	

	@Override
	public void onMatrixChanged(Matrix m) {
		super.onMatrixChanged(m);
		if(delegate!=null)
			delegate.onMatrixChanged(this, m);
	}
	
	public void showColorPicker() {
		setupDialogs();
		mColorPicker.show();
	}
	
	public void showTypefacePicker() {
		setupDialogs();
		mTypefacePicker.show();
	}
	
	/**
	 * The fields are cleared after dismissing, so later show calls rebuild the dialogs instead of
	 * reusing dismissed ones.
	 */
	private void dismissDialogs() {
		if (mColorPicker != null) {
			mColorPicker.dismiss();
			mColorPicker = null;
		}
		if (mTypefacePicker != null) {
			mTypefacePicker.dismiss();
			mTypefacePicker = null;
		}
	}
	
	//--------------------------------------------------------------------------------
	// typeface picker delegates
	//--------------------------------------------------------------------------------
	@Override
	public void onTypefaceSelected(TypefacePickerDialog tpd, Typeface tf) {
		setTextTypeFace(tf);		
	}
	
	//--------------------------------------------------------------------------------
	// color picker delegates
	//--------------------------------------------------------------------------------	
	@Override
	public void onColorSelected(ColorPickerDialog cpd, int color) {
		setTextColor(color);
	}
	
	/**
	 * Cancelling the colour picker leaves the text colour as it was.
	 */
	@Override
	public void onCancelClicked(ColorPickerDialog cpd) {}

	/**
	 * Only the onStop signal is acted on, and every other signal is ignored.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] args) {
		if(signalName.equals("onStop"))
		{
			dismissDialogs();
		}
		
	}
	

}
