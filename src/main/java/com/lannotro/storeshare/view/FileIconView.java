/*
 * Builds a file icon as a RelativeLayout with a main image filling the view and up to four small
 * badge images pinned to its corners. Each child is created lazily on its first setter call and
 * reused afterwards, so the first setter to run fixes that child's scale type or layout rules.
 * Badges become visible again whenever they are set and are collapsed with the matching hide
 * method.
 */
package com.lannotro.storeshare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sg.com.velnelio.mystorage.android.R;

public class FileIconView extends RelativeLayout {

	private ImageView leftTopTip;
	private ImageView rightTopTip;
	private ImageView leftBottomTip;
	private ImageView rightBottomTip;
	private NetImageView icon;
	/**
	 * The main icon fills the whole layout.
	 */
	private RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	private ViewGroup.LayoutParams wParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Fixed width for the bitmap badge, given in raw pixels and not scaled by density.
	 */
	private ViewGroup.LayoutParams wParams2 = new ViewGroup.LayoutParams(32,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private Context mContext;
	private float density;

	public FileIconView(Context context) {
		super(context);
		init(context);
	}

	public FileIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FileIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		density = getResources().getDisplayMetrics().density;
	}

	public void setResIcon(int resource) {
		// The main image is created once; later calls only swap its content.
		if (icon == null) {
			icon = new NetImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			icon.setAdjustViewBounds(true);
			addView(icon, mParams);
		}
		icon.setImageResource(resource);
	}
	
	public void setIcon(int fid) {
		if (icon == null) {
			icon = new NetImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			icon.setAdjustViewBounds(true);
			addView(icon, mParams);
		}
		// Hands the id as a decimal string to NetImageView.startLoadImg.
		icon.startLoadImg(String.valueOf(fid));
	}
	
	public void setIcon(Bitmap bitmap){
		this.setIcon(bitmap,true);
	}
	
	/**
	 * The icon tag records whether the background drawable is applied. With isBackground true, the
	 * drawable is set only when the tag is null or false, so repeated calls skip the reset; with
	 * false, the background becomes transparent and false is recorded.
	 */
	public void setIcon(Bitmap bitmap, boolean isBackground) {
		if (icon == null) {
			icon = new NetImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(icon, mParams);
		}
		if(isBackground){
			Object bol = icon.getTag();
			if(bol == null || (boolean)bol == false){
				icon.setBackgroundResource(R.drawable.icon_background);
				icon.setTag(true);
			}
		}else{
			icon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			icon.setTag(false);
		}
		// Drops any cached drawing before the new bitmap is set.
		icon.destroyDrawingCache();
		icon.setImageBitmap(bitmap);
	}

	public void setLeftTopTip(int resource) {
		if (leftTopTip == null) {
			// Copies the shared wrap-content params so each badge gets its own rule set.
			LayoutParams params = new LayoutParams(wParams);
			params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			leftTopTip = new ImageView(mContext);
			addView(leftTopTip, params);
		}
		leftTopTip.setVisibility(View.VISIBLE);
		leftTopTip.setImageResource(resource);
	}
	
	/**
	 * Bottom-left badge from a bitmap: 32 px wide, bottom-aligned, with 5 px left and 2 px bottom
	 * margins. It shares leftBottomTip with the resource overload, so whichever runs first decides
	 * the layout.
	 */
	public void setLeftBottomTip(Bitmap bitmap) {
		if (leftBottomTip == null) {
			LayoutParams params = new LayoutParams(wParams2);
			params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.leftMargin = 5;
			params.bottomMargin = 2;
			leftBottomTip = new ImageView(mContext);
			addView(leftBottomTip, params);
		}
		leftBottomTip.setVisibility(View.VISIBLE);
		leftBottomTip.setImageBitmap(bitmap);
	}

	public void setLeftBottomTip(int resource) {
		if (leftBottomTip == null) {
			LayoutParams params = new LayoutParams(wParams);
			params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			leftBottomTip = new ImageView(mContext);
			addView(leftBottomTip, params);
		}
		leftBottomTip.setVisibility(View.VISIBLE);
		leftBottomTip.setImageResource(resource);
	}

	public void setRightTopTip(int resource) {
		if (rightTopTip == null) {
			LayoutParams params = new LayoutParams(wParams);
			params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			rightTopTip = new ImageView(mContext);
			addView(rightTopTip, params);
		}
		rightTopTip.setVisibility(View.VISIBLE);
		rightTopTip.setImageResource(resource);
	}

	public void setRightBottomTip(int resource) {
		if (rightBottomTip == null) {
			LayoutParams params = new LayoutParams(wParams);
			params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			rightBottomTip = new ImageView(mContext);
			addView(rightBottomTip, params);
		}
		rightBottomTip.setVisibility(View.VISIBLE);
		rightBottomTip.setImageResource(resource);
	}
	
	/**
	 * Hide methods collapse a badge with GONE and do nothing if it was never created.
	 */
	public void hideLeftTopTip() {
		if (leftTopTip != null) {
			leftTopTip.setVisibility(View.GONE);
		}
	}
	public void hideLeftBottomTip() {
		if (leftBottomTip != null) {
			leftBottomTip.setVisibility(View.GONE);
		}
	}
	public void hideRightTopTip() {
		if (rightTopTip != null) {
			rightTopTip.setVisibility(View.GONE);
		}
	}
	public void hideRightBottomTip() {
		if (rightBottomTip != null) {
			rightBottomTip.setVisibility(View.GONE);
		}
	}
}
