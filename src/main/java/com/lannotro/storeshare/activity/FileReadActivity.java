package com.lannotro.storeshare.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.lannotro.storeshare.datamodel.FileBean;

import sg.com.velnelio.mystorage.android.R;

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

    /**
     * An own folder can also be shared with people: menu item 0, which the shared-folder browser
     * answers by opening PrivateShareOutAddActivity.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Object bean = ((AdapterView<?>) v).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (getLoadDataType() != 4 && "Directory".equals(((FileBean) bean).getType())) {
            menu.add(0, 0, 0, getString(R.string.FileReadActivity_14));
        }
    }
}
