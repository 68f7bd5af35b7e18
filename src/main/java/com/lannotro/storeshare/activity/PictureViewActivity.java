/*
 * Activity that only runs BaseActivity's onCreate and sets no content view.
 */
package com.lannotro.storeshare.activity;

import android.os.Bundle;

public class PictureViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
