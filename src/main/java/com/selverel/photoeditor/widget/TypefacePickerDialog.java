/*
 * Builds a font-picker dialog entirely in code, with a title, a list of four typefaces each shown
 * in its own face, and a Cancel button. Clicking a row stores that typeface, reports it to the
 * delegate if one is set, and then closes the dialog. mIsOneTimeUse decides whether closing, from
 * the list or from Cancel, dismisses or only hides the dialog. The layout is created in onCreate
 * and sized from LayoutSizes and the screen height.
 */
package com.selverel.photoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

public class TypefacePickerDialog extends Dialog {
 
	/**
	 * Pairs a typeface with the label shown for it in the list.
	 */
	public class TypefaceData {
		Typeface typeface;
		String name;
		TypefaceData(Typeface tf, String nm) {
			typeface = tf;
			name = nm;
		}
	}
	
	
	public class TypefaceAdapter extends ArrayAdapter<TypefaceData> {

		/**
		 * Holds the same list passed to the constructor; getView and getItem both read from it by
		 * position.
		 */
		ArrayList<TypefaceData> typefaceList = new ArrayList<TypefaceData>();		
		
		public TypefaceAdapter(Context context,
				ArrayList<TypefaceData> objects) {
			super(context, android.R.layout.simple_list_item_1 , objects);
			
			typefaceList = objects;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			// A new TextView is built for every row and convertView is not reused; padding is half
			// the text size, e.g. 30 px text gives 15 px padding.
			TypefaceData tfData = typefaceList.get(position);
			float textSize = LayoutSizes.dialogTextSize;
			int defPad = (int)(textSize / 2f);
			
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setTypeface(tfData.typeface);
			textView.setTextColor(0xffffffff);
			textView.setText(tfData.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			ViewUtility.setPaddings(textView, defPad); 
			return textView;
		} 
		
		@Override
		public TypefaceData getItem(int position) {
			return typefaceList.get(position);
		}
	}
	
	
	public interface Delegate {
		/**
		 * Called with the picked typeface before the dialog is dismissed or hidden.
		 */
		void onTypefaceSelected(TypefacePickerDialog sender, Typeface tf);
	}
	
	Delegate delegate;
	
	/**
	 * Set only when a list row is clicked; Cancel leaves it unchanged.
	 */
	Typeface mSelectedTypeface;
	/**
	 * True dismisses the dialog on close; false only hides it.
	 */
	boolean mIsOneTimeUse = true;
	
	public TypefacePickerDialog(Context context) {
		super(context); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, so it comes before the
		// content is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View rootView = createContentView();
		setContentView(rootView); 
	}

	private View createContentView() {
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Half-transparent black backdrop behind the title, list and button.
		rootView.setBackgroundColor(0x7f000000);
		rootView.setGravity(Gravity.CENTER);		

		float textSize = LayoutSizes.dialogTextSize;
		int dialogWidth = LayoutSizes.dialogWidth;		
		// The list takes 40% of the screen height, e.g. 768 px on a 1920 px screen.
		int listHeight =(int)(DeviceInfo.getScreenHeight() * 0.4);		
		int textPad = (int)(textSize / 2f);
		int buttonWidth = dialogWidth/2;
		// Worked example: dialogWidth 600 and text 30 give a 300 px button whose height is max(75,
		// 60) = 75.
		int buttonHeight = (int)Math.max(buttonWidth / 4f, textSize * 2f);
		
		
		TextView text = new TextView(getContext());
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLP.gravity = Gravity.CENTER;
		text.setLayoutParams(textLP); 
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		text.setText("Please choose a font");
		text.setTextColor(0xffffffff);
		text.setTypeface(ViewUtility.getCodeBoldTypeFace());
		ViewUtility.setPaddings(text, textPad);
		
		
		ListView lv = new ListView(getContext());
		lv.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, listHeight));
		lv.setBackgroundColor(0xff303030);
		ArrayList<TypefaceData> data = generateTypefaceList();
		TypefaceAdapter adapter = new TypefaceAdapter(getContext(), data);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View textView,
					int position, long id) {
				
				// The row's TypefaceData is read through the adapter, so it matches the adapter's
				// list.
				TypefaceData tf = (TypefaceData) adapter.getItemAtPosition(position);
				mSelectedTypeface = tf.typeface;
				
				// The delegate is optional; without one the choice is only stored in
				// mSelectedTypeface.
				if (delegate != null)
					delegate.onTypefaceSelected(TypefacePickerDialog.this, mSelectedTypeface);
				
				if (mIsOneTimeUse)
					dismiss();
				else
					hide();
			}
		});
		

		
		Button cancel = new Button(getContext());
		LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);		
		cancelLP.gravity = Gravity.CENTER;
		cancel.setLayoutParams(cancelLP);
		cancel.setText("Cancel");
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		cancel.setTypeface(ViewUtility.getCodeBoldTypeFace());
		cancel.setTextColor(Color.WHITE);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Cancel closes the dialog the same way as a pick but tells the delegate nothing.
				if (mIsOneTimeUse)
					dismiss();
				else
					hide();					  
			}
		});
		
		
		
		// The order of these calls sets the vertical order: title, list, then button.
		rootView.addView(text);		
		rootView.addView(lv);		
		rootView.addView(cancel);
				
		return rootView;
	}
	
	/**
	 * List order is fixed: the app's bold face first, then Android's built-in sans-serif, serif
	 * and monospace families.
	 */
	private ArrayList<TypefaceData> generateTypefaceList() {
		ArrayList<TypefaceData> data = new ArrayList<TypefaceData>();
		Typeface tf = ViewUtility.getCodeBoldTypeFace();
		data.add(new TypefaceData(tf, "Code Bold"));
		
		tf = Typeface.SANS_SERIF;
		data.add(new TypefaceData(tf, "Droid Sans Serif"));
		
		tf = Typeface.SERIF;
		data.add(new TypefaceData(tf, "Droid Serif"));

		tf = Typeface.MONOSPACE;
		data.add(new TypefaceData(tf, "Droid Monospace"));
		
		return data;
	}

	
	public void setDelegate(Delegate host) {
		// The delegate is read when a row is clicked, so it can be set any time before that.
		delegate = host;
	}

	
	public void setIsOneTimeUse(boolean a_isOneTime) {
		// Read each time the dialog closes, so a change applies to the next close.
		mIsOneTimeUse = a_isOneTime;
	}


}
