/*
 * Compound view holding an image view and a single-line, centred text view, both filled from
 * custom styled attributes. Its measure pass gives the image exactly the height left after the
 * text has been measured.
 */
package sg.com.velnelio.mystorage.android.cloud.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;

public class ImageTextView extends LinearLayout {
	
	private ImageView mImageView;
	private TextView mTextView;

	public ImageTextView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Both children are added before the attributes are read, so the image and text setters work
	 * on existing views.
	 */
	protected void init(Context context, AttributeSet attrs,int defStyle) {
		
		mImageView = new ImageView(context);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(mImageView);
		
		mTextView = new TextView(context);
		mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setSingleLine();
		addView(mTextView);
		
		// attribute indexes: 0 image, 1 text, 2 text color, 3 text size
		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyle, 0);
		Drawable drawable = array.getDrawable(0);
		if (drawable != null) {
			mImageView.setImageDrawable(drawable);
		}
		
		String text = array.getString(1);
		if (!TextUtils.isEmpty(text)) {
			mTextView.setText(text);
		}
		
		// A missing color falls back to 0, which is fully transparent, so the text is invisible
		// unless a color is supplied here or through setTextColor.
		int textColor = array.getColor(2, 0);
		mTextView.setTextColor(textColor);
		
		// Defaults to 12, which TextView.setTextSize treats as scaled pixels.
		float textSize = array.getFloat(3, 12);
		mTextView.setTextSize(textSize);
		array.recycle();
	}

	/**
	 * After the normal pass, the text is remeasured with at most the available height. The image
	 * is then forced to its own measured height minus the text's. For example, an image measured
	 * at 200 and text at 40 gives the image exactly 160. This view's own measured size stays as
	 * the super pass set it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int h = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		mTextView.measure(widthMeasureSpec, h);
		
		h = mImageView.getMeasuredHeight() - mTextView.getMeasuredHeight();
		h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mImageView.measure(widthMeasureSpec, h);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
}
