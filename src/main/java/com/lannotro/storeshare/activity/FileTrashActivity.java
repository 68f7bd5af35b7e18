/*
 * Trash screen that switches between a grid layout and a list layout. The chosen style is saved as
 * "isListStyle" in the "config" preferences and read back in init, so it lasts across restarts.
 * onChangeStyle is the click handler: it flips the visible layout and the toggle icon, then saves
 * the new style.
 */
package com.lannotro.storeshare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import sg.com.velnelio.mystorage.android.R;

public class FileTrashActivity extends BaseActivity{
	/**
	 * Static, so it is shared by all instances; init reloads it from preferences on each onCreate.
	 */
	private static boolean isListStyle;
	boolean canSelect;
	String[] today;
	String[] yesterday;
	GridView gridView;
	ListView listView;
	ImageView imageView;
	LinearLayout footerView;
	LinearLayout gridViewLayout;
	LinearLayout listViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trash);
		imageView = (ImageView)findViewById(R.id.img_photos_showAsGridView);
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_view, null);
		gridViewLayout = (LinearLayout) findViewById(R.id.layout_gridView);
		listViewLayout = (LinearLayout) findViewById(R.id.layout_listView);
		init();
	}
	
	public void setAdapter(){
		
			if(isListStyle){
			}else{
				
			}
	}
	private void init() {
		// The default of false shows the grid the first time the screen is opened.
		isListStyle = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isListStyle", false);
		Log.e("is", "" + isListStyle);
		// Each branch hides only one layout, so the other one keeps the visibility set in its XML.
		if(isListStyle){
			imageView.setImageResource(R.drawable.list_view);
			gridViewLayout.setVisibility(View.GONE);
		}else{
			listViewLayout.setVisibility(View.GONE);
		}
	}

	private class ListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count is the sum of both arrays; for example, 3 for today and 2 for
			// yesterday gives 5 rows.
			return today.length + yesterday.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
	
	/**
	 * Example: with the grid showing (false), a click shows the list, sets the list_view icon and
	 * stores true.
	 */
	public void onChangeStyle(View v){
		
		ImageView showStyle = (ImageView)v;
		if(!isListStyle){
			
			showStyle.setImageResource(R.drawable.list_view);
			gridViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
		}else{
			showStyle.setImageResource(R.drawable.grid_view_show);
			listViewLayout.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.VISIBLE);
		}
		// The flag is flipped after the views are updated, so the branch above tests the old
		// style.
		isListStyle = !isListStyle;
		SharedPreferences settings = getSharedPreferences("config",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isListStyle", isListStyle);
		// commit writes the preference synchronously, before this handler returns.
		editor.commit();
		
	}
	
	public void onSelect(View view){
		// Each call inverts the selection mode, so two taps bring it back to its starting state.
		canSelect = !canSelect;
	}
}
