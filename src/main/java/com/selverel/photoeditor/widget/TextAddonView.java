/*
 * Hosts a TextItemDisplay as both the drawable and the touch listener of a BitmapView, so text
 * items are drawn over the picture and can be moved. A short tap that stays within a small radius
 * adds a placeholder text item where the finger went down, and clicking an existing item opens an
 * EditTextPopup to change its text. selectedItem follows the display's target item through the
 * change and removal listeners, and it is the index that color, typeface and text edits apply to.
 * Matrix and content-size changes are passed on so the display draws in the view's coordinates.
 */
package com.selverel.photoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.widget.BitmapView;
import com.selverel.math.Vector2D;
import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.GeneralUtility;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.photoeditor.drawable.TextItemDisplay;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

public class TextAddonView extends BitmapView implements ItemDisplay.OnItemRemovedListener
{
	private final static String TAG = "TextAddonView";
	 
	TextItemDisplay textItemDisplay; 
	/**
	 * Squared tap radius in pixels; tapTest compares it with squared distances, so no square root
	 * is needed.
	 */
	float jitterTolerance;
    /**
     * Where the current gesture went down; null means no tap is pending, either because the finger
     * moved too far or because the gesture ended.
     */
    Vector2D downPoint; 
    /**
     * Index of the item that edits, color and typeface changes target; -1 means none.
     */
    int selectedItem = -1;
    /**
     * Style used for newly added items and pushed onto the selected item when changed.
     */
    int selectedColor = Color.WHITE;
    String defaultString;
    Typeface selectedTypeface = ViewUtility.getCodeBoldTypeFace();

	public TextAddonView(Context a_context) 
	{
		this(a_context, null);
	}

	public TextAddonView(Context a_context, AttributeSet a_attrs) 
	{
		super(a_context, a_attrs);
		
		textItemDisplay = new TextItemDisplay(getResources());		
		
		setDrawable(textItemDisplay);
		
		setOnTouchListener(textItemDisplay);
		
	    textItemDisplay.setOnChangedListener(
	    	new ItemDisplay.OnChangedListener()
			{
				@Override
				public void OnChanged(ItemDisplay itemDisplay)
				{
					// Keeps selectedItem equal to whichever item the display reports as its target
					// after each change.
					selectedItem = textItemDisplay.getTargetItemIndex();
				}
			});
	    
	    textItemDisplay.setOnItemClickedListener(new ItemDisplay.OnItemClickedListener() {
			@Override
			public void onItemClicked(ItemDisplay itemDisplay, int id) {
				final String text = textItemDisplay.getText(id);
				
				
				// The placeholder text is not offered for editing
				String passingText = text;
				if (text == defaultString)
				{
					passingText = "";
				}

				
				EditTextPopup editTextPopup = new EditTextPopup(getContext(), "Edit text", passingText);
				
				editTextPopup.setOnButtonClickListener(new EditTextPopup.OnButtonClickListener() {
					
					@Override
					public void onDoneClick(String string) {
						try {
							// The edit writes to selectedItem, not the clicked id, so an index
							// past the last item is logged and the update is skipped.
							if (selectedItem >= textItemDisplay.getItemCount()) {
								Log.e(TAG, "EditTextPopup DONE button was clicked but selectedItem was out of bound... selectedItem = " + selectedItem);
							} else {
								textItemDisplay.updateText(selectedItem, string);	
							}
						} catch (OutOfMemoryError e) {
							DialogUtils.makeToast("Not enough memory to perform this. Try again later.");
							System.gc();
						}	
					}
					
					@Override
					public void onCancelClick() {
					}
				});
				
				editTextPopup.show();
			}
		});
	    
	    textItemDisplay.setOnItemRemovedListener(this); 
	    
	    
	    defaultString = GeneralUtility.getStringFromResources(R.string.text_feature_default);
	    // The display receives the same string object that is stored here and later used for new
	    // placeholder items.
	    textItemDisplay.mDefaultText = defaultString;
	    // Worked example: if 7 dp is 14 px, the tolerance is 196, so a tap may drift up to 14 px
	    // from its down point.
	    jitterTolerance = DeviceInfo.dpToPixels(7) * DeviceInfo.dpToPixels(7) ;
	}
	
	@Override
	public void onMatrixChanged(Matrix m) {
		super.onMatrixChanged(m);
		
		// The display gets the view's size before the new matrix is applied.
		textItemDisplay.setSuperDimensions(getWidth(), getHeight());
		textItemDisplay.setMatrix(m);
	}
	
	@Override 
	public void setContentSize(int width, int height) {
		super.setContentSize(width, height);
		
		textItemDisplay.setContentSize(width, height);
	} 

	public void drawFinal(Canvas canvas) {
		textItemDisplay.drawFinal(canvas);
	}
	
	
	public void clearAll()
	{
		textItemDisplay.clear();
	}

	/**
	 * Add a line of text to the scene.
	 * @param str - text
	 * @param touchPoint - Position to add the text
	 */
	public void addItem(String str, Vector2D touchPoint)
	{
		TextPaint paint = new TextPaint();
		paint.setTextSize(LayoutSizes.addonTextSize);			
		paint.setAntiAlias(true);					
		paint.setTypeface(selectedTypeface); 
		paint.setColor(selectedColor); 		
		
		textItemDisplay.addTextItem(str, paint, touchPoint);
		// Selects the newest item by taking the last index, so a following color or typeface call
		// restyles it.
		selectedItem = textItemDisplay.getItemCount() - 1;
	} 
	
	public void setAllowMovement(boolean allow)
	{
		this.enableTouchEvent(allow);
		textItemDisplay.setAllowMovement(allow);
	}
	
	public ItemDisplay getItemDisplay() { return textItemDisplay; }


	public void setTextColor(int color) {
		selectedColor = color;		
		// With nothing selected, only the style for future items changes.
		if (selectedItem>=0)
			textItemDisplay.setTextColor(selectedItem, selectedColor);
	}
	

	public void setTextTypeFace(Typeface tf)
	{
		selectedTypeface = tf;
		if (selectedItem>=0)
			textItemDisplay.setTextTypeFace(selectedItem, selectedTypeface);
	}
	
	/**
	 * Whether the point is still within the jitter tolerance of the down point.
	 */
	private boolean tapTest(float x, float y) {
		boolean isTap= false;
		if(downPoint != null) {
			float dx = x-  downPoint.x;
			float dy = y - downPoint.y;
			float dist2 = dx * dx + dy * dy;
			if(dist2 <= jitterTolerance) {
				isTap = true;
			}
		}
		return isTap;
	}
	
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();
        
    	Log.d(TAG, "touch down");
        
        if(action == MotionEvent.ACTION_DOWN) {
        	
        	downPoint = new Vector2D(curX, curY);
        	    
        } else if(action == MotionEvent.ACTION_MOVE) {   	        	
        	
        	// Once the finger leaves the radius, the gesture can no longer count as a tap, even if
        	// it returns.
        	if(downPoint != null && !tapTest(curX, curY)) {
        		downPoint = null;
        	}
        } else if(action == MotionEvent.ACTION_UP) { 
        	
        	if(downPoint != null) {  
        		if(tapTest(curX, curY)) {
            		// The item goes where the finger went down, not where it lifted.
            		addItem(defaultString, downPoint.newCopy());            		
        		} 
        		
        		downPoint = null;
        	}
        }  
    	
        // Every event, whatever its action, still reaches BitmapView's own handling, and that
        // result is returned.
        return super.onTouchEvent(event);

    }

	
	public void onItemRemoved(ItemDisplay itemDisplay, int idx) {
		// The selection moves only when it now points past the end; e.g. with three items and
		// selectedItem 2, removing index 2 leaves lastIndex 1, so selectedItem becomes 1.
		int lastIndex = textItemDisplay.getItemCount()-1;
		if(selectedItem > lastIndex) {
			selectedItem = idx - 1;
		}
	}

}
