/*
 * Reuses the photos_view layout under its own title and attaches a six-item context menu of file
 * actions. Choosing an item shows a toast with the row position and the item's condensed title,
 * then passes the item to the base class.
 */
package com.lannotro.storeshare.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.R;

public class FilesAllActivity extends BaseActivity {
	private static String TAG = "FilesAllActivity";

	/**
	 * Consecutive ids starting at Menu.FIRST; because they are final fields set from constant
	 * expressions, they can serve as case labels in the switch below.
	 */
	private final int privateShareId = Menu.FIRST;
	private final int publicShareId = Menu.FIRST + 1;
	private final int copyId = Menu.FIRST + 2;
	private final int moveId = Menu.FIRST + 3;
	private final int reNameId = Menu.FIRST + 4;
	private final int DeleteId = Menu.FIRST + 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_view);

		TextView txt_title = (TextView)findViewById(R.id.txt_Title);
		txt_title.setText(getString(R.string.FilesAllActivity_1));


	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, privateShareId, 1, getString(R.string.FilesAllActivity_2));
		menu.add(0, publicShareId, 1, getString(R.string.FilesAllActivity_3));
		menu.add(0, copyId, 1, getString(R.string.FilesAllActivity_4));
		menu.add(0, moveId, 1, getString(R.string.FilesAllActivity_5));
		menu.add(0, reNameId, 1, getString(R.string.FilesAllActivity_6));
		menu.add(0, DeleteId, 1, getString(R.string.FilesAllActivity_7));
		menu.setHeaderTitle(getString(R.string.FilesAllActivity_8));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast requires the menu to have been opened from an AdapterView row, since any other
		// source supplies menu info of a different type.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Toast.makeText(FilesAllActivity.this,
				info.position + getString(R.string.FilesAllActivity_9) + item.getTitleCondensed(), Toast.LENGTH_LONG).show();

		switch (item.getItemId()) {

		case privateShareId:
			break;
		case publicShareId:
			break;
		case copyId:
			break;
		case moveId:
			break;
		case reNameId:
			break;
		case DeleteId:
			break;
		}
		// Every item ends here, so the base class sees each selection after the toast.
		return super.onContextItemSelected(item);
	}

}
