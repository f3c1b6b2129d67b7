/*
 * Builds an alert dialog that holds one text box, filled with the given content, plus Cancel and
 * Done buttons. Both buttons route to this dialog's onClick. When a listener has been set, onClick
 * reports Cancel, or passes the box's current text on Done.
 */
package com.selverel.photoeditor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selverel.utils.DeviceInfo;

public class EditTextPopup extends AlertDialog implements DialogInterface.OnClickListener {
	
	public interface OnButtonClickListener {
		void onDoneClick(String text);
		void onCancelClick();
	}
	OnButtonClickListener mButtonClickListener;
	EditText mTextBox;
	
	public EditTextPopup(Context context, String title, String content) {
		super(context);
        init(context, title, content);
	}

	private void init(Context context, String title, String content) {
		setTitle(title);		
		setIcon(0);		
		mTextBox = new EditText(context);
	    // The box is 200 dp tall, converted to pixels, and spans the dialog's width.
	    int textboxHeight = DeviceInfo.dpToPixels(200);
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textboxHeight);
	    mTextBox.setLayoutParams(params);
	    mTextBox.setHint("<Type Text>");
	    mTextBox.setText(content);
	    setView(mTextBox);
		
		setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);
		setButton(DialogInterface.BUTTON_POSITIVE, "Done", this);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mButtonClickListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener set, neither button does anything here.
		if (mButtonClickListener != null) {
			if (which == DialogInterface.BUTTON_NEGATIVE)
				mButtonClickListener.onCancelClick();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The text is read at the moment Done is pressed, so the user's edits are
				// included.
				String text = mTextBox.getText().toString();
				mButtonClickListener.onDoneClick(text);
			}
		}
	}

}
