/*
 * Forwards the view's own clicks to a listener of its nested interface, with the view and an index
 * set by the caller.
 */
package com.selverel.photoeditor.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ClickableImageView extends ImageView implements View.OnClickListener {

	public interface OnClickListener {
		public void onClick(ClickableImageView view, int clickedIndex);
	}
	
	OnClickListener listener;
	/**
	 * Stays -1 until setIndex is called.
	 */
	int index = -1;
	
	public ClickableImageView(Context context) {
		super(context);
		setClickable(true);
		// The super call is needed because this class's setOnClickListener overload takes the
		// nested listener type instead.
		super.setOnClickListener(this);
	}
	
	public void setIndex(int ind) {
		index = ind;
	}
	
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onClick(this, index);		
	}

}
