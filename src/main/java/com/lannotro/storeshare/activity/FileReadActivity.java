package com.lannotro.storeshare.activity;

import android.os.Bundle;

/**
 * The browser of the user's own files: all files, photos and videos, documents, trash or a search
 * (LoadDataType 0/1, 2, 3, 4, 5 of the LoadDataParamsTableStyle bundle). It is the shared-folder
 * browser with every action allowed (permission 2).
 */
public class FileReadActivity extends PrivateShareInViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("permission", 2);
        super.onCreate(savedInstanceState);
    }

    public int getLoadDataType() {
        Bundle params = getIntent().getBundleExtra("LoadDataParamsTableStyle");
        return params == null ? 0 : params.getInt("LoadDataType");
    }
}
