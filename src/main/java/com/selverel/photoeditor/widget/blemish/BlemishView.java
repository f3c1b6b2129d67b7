/*
 * Hosts a BlemishBitmapView between a top bar (cancel, title, save) and a bottom bar (smooth,
 * erase, reset, description), and controls when the face view may be rebuilt, shown or applied.
 * Two flags form a reset protocol: a pending complete reset is served by doCompleteReset, which
 * calls setBitmap on the face view, and a pending partial reset by doPartialReset, which swaps the
 * lifted face while keeping the marks. show and drawBlemishCorrection need both flags clear. show
 * backs up the mask so cancel can restore it, while save keeps the marks, sets the applied flag
 * and notifies the delegate.
 */
package com.selverel.photoeditor.widget.blemish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.photoeditor.R;
import com.selverel.photoeditor.common.Constants;
import com.selverel.photoeditor.common.LayoutSizes;
import com.selverel.photoeditor.common.ViewUtility;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class BlemishView extends RelativeLayout
{	
	// The delegate:
	public interface Delegate
	{
		/**
		 * Called after the view has hidden itself and set the applied flag, and only when a
		 * delegate has been set.
		 */
		void onSaveClicked( BlemishView bv );
	}
	
	private final static String TAG = "BlemishView";
	
	/**
	 * Copy of the face view's mask, taken by show(); cancel writes it back. It stays null until
	 * the first show, and copyMaskToBlemishMask ignores a null mask.
	 */
	Bitmap mMaskBackup;
	
	Delegate delegate;
	
	// UI sizes computed in calculateSizes()
	int mTopContainerHeight;
	int mTopTitleWidth;
	int mTopButtonWidth; 
	int mBtmDescriptionWidth;
	
	float mTextSizeTopBtn;
	float mTextSizeTitle;
	
	/**
	 * Set by save and cleared only by requestCompleteReset, so cancel and partial resets leave it
	 * as it was.
	 */
	boolean mRemovalApplied;
	
	ImageButton mSmoothButton;
	ImageButton mEraseButton;
	
	Canvas mMaskBackupCanvas;
	
	BlemishBitmapView mFaceView;
	
	/**
	 * Starts true, so a fresh view needs doCompleteReset before show or drawBlemishCorrection will
	 * work.
	 */
	boolean mRequireCompleteReset;
	boolean mRequirePartialReset;
	
	public BlemishView( Context context)
	{
		super( context );
		init();
	}
	
	private void init()
	{
		LayoutInflater.from( getContext() ).inflate( R.layout.layout_blemish, this, true );	
		
		// Must run before both setup calls, which read the widths, heights and text sizes computed
		// here.
		calculateSizes();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
		);
		// Fills the parent but sits above the sibling with id pe_container_admob.
		lp.addRule( RelativeLayout.ABOVE, R.id.pe_container_admob );
		setLayoutParams( lp );
		setBackgroundColor( Color.WHITE );
		
		mFaceView = (BlemishBitmapView)findViewById( R.id.blemish_bv_face );
		
		setupTopContainer();
		setupBottomContainer();
		  
		// Must follow setupBottomContainer, which assigns mSmoothButton and mEraseButton that this
		// call dereferences.
		setIsEraseMode( false );
		mRequireCompleteReset = true;
		mRequirePartialReset = false;
		
		// Removal flag
		mRemovalApplied = false;
		
		// Stays hidden until show() succeeds.
		setVisibility( View.INVISIBLE );
	}
	
	private void calculateSizes()
	{
		double w = DeviceInfo.getScreenWidth();		
		
		// Example: optnHeight 100 gives a bar 75 px high, button text 18.75 px and title text 30
		// px.
		mTopContainerHeight = (int)( LayoutSizes.optnHeight * 0.75 );

		mTextSizeTopBtn = mTopContainerHeight * 0.25f;		
		mTextSizeTitle = mTopContainerHeight * 0.4f;
		
		mTopButtonWidth = (int)( w * 0.15 );
		// The title takes what is left after the two buttons and 40 px on each side; a 1080 px
		// screen gives buttons of 162 and a title of 1080 - 324 - 80 = 676.
		mTopTitleWidth = (int)( w - (mTopButtonWidth * 2) - 40.0 * 2 );
		
		// The description gets the width left after the three option buttons.
		mBtmDescriptionWidth = (int)w - LayoutSizes.optnButtonWidth * 3;
	}
	
	public boolean checkRequireCompleteReset()
	{
		return mRequireCompleteReset;
	}
	
	public boolean checkRequirePartialReset()
	{
		return mRequirePartialReset;
	}
	
	public void doCompleteReset( Bitmap destinationBmp, Rect destBmpCrop, Bitmap sourceBmpLifted, RectF sourceBmpLifted_faceBox_f )
	{
		// Does nothing unless a complete reset is pending. setBitmap throws if the crop size
		// differs from the lifted bitmap's size, and in that case the flags stay set.
		if( mRequireCompleteReset )
		{
			mFaceView.setBitmap( destinationBmp, destBmpCrop, sourceBmpLifted, sourceBmpLifted_faceBox_f );
			mRequireCompleteReset = false;
			mRequirePartialReset = false;
		}
	}
	
	public void doPartialReset( Bitmap sourceBmpLifted, RectF sourceBmpLifted_faceBox_f )
	{
		// Ignored while a complete reset is still pending, because the face view has no mask or
		// face box to update yet. The new face box must keep the old size, or the face view
		// throws.
		if( !mRequireCompleteReset && mRequirePartialReset )
		{
			mFaceView.updateLiftedFaceAndFaceBox( sourceBmpLifted, sourceBmpLifted_faceBox_f );
			mRequirePartialReset = false;
		}
	}	
	
	public void drawBlemishCorrection( Bitmap destBmp )
	{
		// While any reset is pending the call is skipped silently and destBmp is left unchanged.
		if( !mRequireCompleteReset && !mRequirePartialReset )
		{
			mFaceView.drawBlemishCorrection( destBmp );
		}
	}	
	
	private LinearLayout getOptionButton( String fullAssetPath, String optionText, boolean isOptionOn, float textSize, int width, int height, OnClickListener clicklistener )
	{
		LinearLayout out = new LinearLayout( getContext() );
		out.setLayoutParams( new LinearLayout.LayoutParams( width, height ) );
		out.setOrientation( LinearLayout.VERTICAL );
		
		// The label gets 30% of the height and the button the rest as a square; a height of 100
		// gives a 30 px label and a 70 x 70 button.
		int textViewHeight = (int)( height * 0.3 );
		int buttonDim = height - textViewHeight;
		
		// A text size of zero or less falls back to half the label height.
		if( textSize <= 0.0f )
		{
			textSize = textViewHeight * 0.5f;
		}

		// Text view on top
		TextView optionTextLabel = new TextView( getContext() );
		optionTextLabel.setLayoutParams( new ViewGroup.LayoutParams( width, textViewHeight ) );
		optionTextLabel.setTextColor( Color.WHITE );
		optionTextLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
		optionTextLabel.setTypeface( ViewUtility.getCodeBoldTypeFace() );
		optionTextLabel.setText( optionText );
		optionTextLabel.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
		out.addView( optionTextLabel );
		
		ImageButton optionButton = new ImageButton( getContext() );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( buttonDim, buttonDim );
		lp.gravity = Gravity.CENTER;
		optionButton.setLayoutParams( lp );
		optionButton.setBackgroundColor( Color.TRANSPARENT );
		
		int alphaVal = 144;
		int colour = Color.WHITE;
		// Keeps the white RGB and puts 144 in the alpha byte. Under MULTIPLY this scales the
		// icon's colour and alpha by about 144/255, so the filtered copy looks faded.
		colour = ( colour & 0x00FFFFFF ) | ( alphaVal << 24 );
		ColorFilter dimFilter = new PorterDuffColorFilter( colour, PorterDuff.Mode.MULTIPLY );
		
		StateListDrawable states = getOnOffButtonDrawable( fullAssetPath, dimFilter, isOptionOn );
		
		optionButton.setImageDrawable( states );
		optionButton.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		ViewUtility.setPaddings( optionButton, LayoutSizes.optnPadS );
		
		//Button clicked
		optionButton.setOnClickListener( clicklistener );
		out.addView( optionButton );
		
		return out; 
	}
	
	private StateListDrawable getOnOffButtonDrawable( String fullAssetPathOn, ColorFilter cf, boolean dimWhenPressed )
	{
		StateListDrawable out = new StateListDrawable();
		
		Bitmap bitMapOn = null;
		try 
		{
			bitMapOn = BitmapUtils.decodeAssetWPC(
					AppKeys.getContext().getAssets(),
					fullAssetPathOn, Bitmap.Config.ARGB_8888, BitmapUtils.getDefaultMaxPixelCount()
			);
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
		}
		
		BitmapDrawable buttonDrawableOn = new BitmapDrawable( AppKeys.getContext().getResources(), bitMapOn );

		// "Off" image is the "on" image drawn through the color filter
		Bitmap bitMapOff = Bitmap.createBitmap( bitMapOn.getWidth(), bitMapOn.getHeight(), bitMapOn.getConfig() );
		Canvas offCanvas = new Canvas( bitMapOff );
		Paint paint = new Paint();
		paint.setAntiAlias( true );
		paint.setColorFilter( cf );
		offCanvas.drawBitmap( bitMapOn, 0,0, paint );		
		BitmapDrawable buttonDrawableOff = new BitmapDrawable( AppKeys.getContext().getResources(), bitMapOff );
        
		// A StateListDrawable uses the first state that matches, so the wildcard must come last.
		// Smooth and erase pass false, so they look faded until selected; reset passes true, so it
		// fades while pressed.
		if( dimWhenPressed )
		{
			out.addState( new int[] {android.R.attr.state_pressed}, buttonDrawableOff );
			out.addState( new int[] {android.R.attr.state_selected}, buttonDrawableOff );
			out.addState( StateSet.WILD_CARD, buttonDrawableOn );
		}
		else
		{
			out.addState( new int[] {android.R.attr.state_pressed}, buttonDrawableOn );
			out.addState( new int[] {android.R.attr.state_selected}, buttonDrawableOn );
			out.addState( StateSet.WILD_CARD,  buttonDrawableOff );
		}
		return out;
	}
	
	private void hide()
	{
		setVisibility( View.GONE );
	}
	
	public boolean isBlemishRemovalApplied()
	{
		return mRemovalApplied;
	}
	
	// Call this to make a a copy of Blemish Mask
	private void makeMaskBackup()
	{
		// The mask only exists once a complete reset has run setBitmap, and a pending partial
		// reset would leave it tied to an old face box.
		if( mRequireCompleteReset || mRequirePartialReset )
		{
			throw new RuntimeException( "Must reset this view first" );
		}
		
		Bitmap orig = mFaceView.getBlemishMask();
		if( orig == null )
			throw new RuntimeException( "Blemish mask is null.  Did you call prepareBlemishView()?" );
		
		int maskWidth = orig.getWidth();
		int maskHeight = orig.getHeight();
		// The backup bitmap is reused across shows and only reallocated when the mask size
		// changes.
		if( mMaskBackup == null ||
			mMaskBackup.getWidth() != maskWidth ||
			mMaskBackup.getHeight() != maskHeight )
		{
			mMaskBackup = Bitmap.createBitmap( maskWidth, maskHeight, Bitmap.Config.ALPHA_8 );
			mMaskBackupCanvas = new Canvas( mMaskBackup ); 
		}
		
		// Copy from orig to mMaskBackup
		mMaskBackupCanvas.drawColor( 0, PorterDuff.Mode.CLEAR );
		mMaskBackupCanvas.drawBitmap( orig, 0, 0, null );
	}
	
	public void requestCompleteReset()
	{
		// The next doCompleteReset runs setBitmap, which clears every mark, so the applied state
		// is dropped here as well.
		mRequireCompleteReset = true;
		mRemovalApplied = false;
	}
	
	public void requestPartialReset()
	{
		mRequirePartialReset = true;
	}
	
	public void resetForNewPhoto()
	{
		requestCompleteReset();
		// Detaches the old photo so it is no longer drawn before the next complete reset.
		mFaceView.setDrawable( null );
	}
	
	public void setDelegate( Delegate d )
	{
		delegate = d;
	}

	public void setMaxZoom( float maxScale )
	{
		mFaceView.setMaxZoom( maxScale );
	}
	public void setMinZoom( float minScale )
	{
		mFaceView.setMinZoom( minScale );
	}
	
	/**
	 * Keeps exactly one of the two buttons selected, matching the face view's mode; through the
	 * state list the selected one shows its unfaded icon.
	 */
	private void setIsEraseMode( boolean isEraseMode )
	{
		if( isEraseMode )
		{
			mSmoothButton.setSelected( false );
			mEraseButton.setSelected( true );
			mFaceView.setIsEraseMode( true );
		}
		else
		{
			mSmoothButton.setSelected( true );
			mEraseButton.setSelected( false );
			mFaceView.setIsEraseMode( false );
		}
	}
	
	private void setupBottomContainer()
	{
		LinearLayout optionSmooth = getOptionButton(
				"asset://Icons/pe_btn_hand.png", "smooth", false,
				LayoutSizes.defaultTextSize, LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight,
				new OnClickListener()
				{
					@Override
					public void onClick( View v ) 
					{
						setIsEraseMode( false );
					}
				}
		);
		// Child 1 is the ImageButton, because getOptionButton adds the label first.
		mSmoothButton = (ImageButton)optionSmooth.getChildAt( 1 );
		
		LinearLayout optionErase = getOptionButton(
				"asset://Icons/pe_btn_erase.png", "erase", false,
				LayoutSizes.defaultTextSize, LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight,
				new OnClickListener()
				{
					@Override
					public void onClick( View v ) 
					{
						setIsEraseMode( true );
					}
				}
		);
		mEraseButton = (ImageButton)optionErase.getChildAt( 1 );
		
		LinearLayout optionReset = getOptionButton(
				"asset://Icons/pe_btn_x.png", "reset", true,
				LayoutSizes.defaultTextSize, LayoutSizes.optnButtonWidth, LayoutSizes.optnButtonHeight, 
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v ) 
					{
						// Clears the live mask only; the backup is untouched, so cancel can still
						// bring the marks back.
						mFaceView.clearBlemishMask();
					}
				}
		);
				
		TextView textDescription = new TextView( getContext() );
		textDescription.setLayoutParams( new LinearLayout.LayoutParams( mBtmDescriptionWidth, LayoutSizes.optnButtonHeight ) );
		textDescription.setTextSize( TypedValue.COMPLEX_UNIT_PX, LayoutSizes.defaultTextSize );
		textDescription.setTypeface( ViewUtility.getCodeBoldTypeFace() );
		textDescription.setTextColor( Color.WHITE );
		textDescription.setGravity( Gravity.CENTER );
		textDescription.setText( R.string.blemish_description );
		
		// Bottom container:
		LinearLayout bottomContainer = (LinearLayout)findViewById( R.id.blemish_container_bottom );
		bottomContainer.setBackgroundColor( 0x70242424 );
		
		// Add buttons and text:
		bottomContainer.addView( optionSmooth );
		bottomContainer.addView( optionErase );
		bottomContainer.addView( optionReset );
		bottomContainer.addView( textDescription );
	}
	
	private void setupTopContainer()
	{
		Button cancelBtn = ViewUtility.getTextButton(
				getContext(),
				getContext().getString( R.string.blemish_cancel ),
				mTextSizeTopBtn, 
				mTopButtonWidth, 
				mTopContainerHeight, 
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v ) 
					{
						// Restores the mask saved by show(), discarding strokes made since then,
						// but keeps the applied flag as it was.
						mFaceView.copyMaskToBlemishMask( mMaskBackup );
						hide();
					}
				}
		);
		cancelBtn.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );		
		
		Button saveBtn = ViewUtility.getTextButton(
				getContext(),
				getContext().getString( R.string.blemish_save ),
				mTextSizeTopBtn, 
				mTopButtonWidth, 
				mTopContainerHeight, 
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The current mask is kept as it is; drawBlemishCorrection applies it
						// later when asked.
						hide();						

						// Set blemish applied flag to TRUE
						mRemovalApplied = true;
						
						// Notify delegate
						if( delegate != null )
							delegate.onSaveClicked( BlemishView.this );
					}
				}
		);
		saveBtn.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
		
		// Text for top container:
		TextView label = new TextView( getContext() );
		label.setLayoutParams( new LinearLayout.LayoutParams( mTopTitleWidth, mTopContainerHeight ) );
		label.setTypeface( ViewUtility.getCodeBoldTypeFace() );
		label.setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSizeTitle );
		label.setTextColor( 0xFF0F0F0F );
		label.setGravity( Gravity.CENTER );
		label.setText( R.string.blemish_title );
		
		// Create background for top container:
		ShapeDrawable rectShapeDark = new ShapeDrawable(new RectShape());
		rectShapeDark.getPaint().setColor(0xA0242424);
		
		ShapeDrawable rectShapeLight = new ShapeDrawable(new RectShape());
		rectShapeLight.getPaint().setColor(Constants.BLEMISH_TOP_COLOR);
		
		final Drawable[] layers = new Drawable[2];
		layers[0] = rectShapeDark;
		layers[1] = rectShapeLight;
		
		LayerDrawable background = new LayerDrawable(layers);
		// The light layer stops 1 px short of the bottom, so the dark layer shows as a 1 px line
		// under the bar.
		background.setLayerInset( 1, 0, 0, 0, 1 );
		
		// Top container:
		LinearLayout topContainer = (LinearLayout)findViewById( R.id.blemish_container_top );
		topContainer.setBackgroundDrawable( background );
		
		// Add buttons and text:
		topContainer.addView( cancelBtn );
		topContainer.addView( label );
		topContainer.addView( saveBtn );
	}
	
	public void show()
	{
		// Both resets must be done first. The mask is backed up as the view appears, so cancel
		// returns to this moment, and the face view is then fitted to its contents.
		if( mRequireCompleteReset || mRequirePartialReset )
		{
			throw new RuntimeException( "Must reset this view first" );
		}
		
		setVisibility( View.VISIBLE );
		makeMaskBackup();
		mFaceView.fitContents();
	}
}
