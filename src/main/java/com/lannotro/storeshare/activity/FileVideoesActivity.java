/*
 * Shows either a list layout or a grid layout, with a toggle image to switch between them. The
 * choice is remembered under the "isListStyle" key in the private "config" preferences. init reads
 * the stored flag on each create and hides the unused layout. onChangeStyle flips the flag, swaps
 * layout visibility and the toggle icon, and writes the flag back.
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

public class FileVideoesActivity extends BaseActivity {
    /**
     * Static, so all instances share it, but init overwrites it from preferences on every
     * onCreate.
     */
    private static boolean isListStyle;
    LinearLayout listViewLayout;
    LinearLayout gridViewLayout;
    ListView listView;
    boolean canSelect;
    LinearLayout footerView;
    ImageView imageView;
    String[] today ;
    String[] yesterday;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_view);
        imageView = (ImageView)findViewById(R.id.img_photos_showAsGridView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeStyle(view);
            }
        });
        gridViewLayout = (LinearLayout)findViewById(R.id.layout_gridView);
        listViewLayout = (LinearLayout)findViewById(R.id.layout_listView);
        // init relies on imageView and both layouts having been looked up first.
        init();
    }


    public void setAdapter(){
        if(isListStyle){
        }
    }
    private void init(){
        // Defaults to false, so on first run the grid stays visible and the list is hidden; only
        // the list case changes the toggle icon here.
        isListStyle = this.getSharedPreferences("config", MODE_PRIVATE)
                .getBoolean("isListStyle",false);
        Log.e("is",isListStyle+"");
        if(isListStyle){
            imageView.setImageResource(R.drawable.list_view);
            gridViewLayout.setVisibility(View.GONE);
        }else{
            listViewLayout.setVisibility(View.GONE);
        }
    }


    public void onChangeStyle(View view){
        // Assumes the clicked view is the toggle ImageView wired up in onCreate.
        ImageView imageView = (ImageView)view;
        if(!isListStyle){
            imageView.setImageResource(R.drawable.list_view);
            gridViewLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.list_view);
        }else{
            imageView.setImageResource(R.drawable.grid_view_show);
            listViewLayout.setVisibility(View.GONE);
            gridViewLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.grid_view_show);
        }
        // The flag is flipped after the views are updated, so the branch above tests the style
        // being left.
        isListStyle = !isListStyle;
        SharedPreferences settings = this.getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isListStyle",isListStyle);
        // commit writes synchronously, so the new choice is stored before this method returns.
        editor.commit();

    }

    private class ListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count is the combined length of both arrays, so both must be non-null whenever
            // the list asks.
            return today.length+yesterday.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }

    public void onSelect(View view){
        canSelect=!canSelect;
    }
}
