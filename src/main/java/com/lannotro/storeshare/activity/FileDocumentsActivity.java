/*
 * Screen that only shows the docs_view layout, on top of BaseActivity's tracking and network
 * listener.
 */
package com.lannotro.storeshare.activity;

import android.os.Bundle;

import sg.com.velnelio.mystorage.android.R;

public class FileDocumentsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docs_view);
    }
}
