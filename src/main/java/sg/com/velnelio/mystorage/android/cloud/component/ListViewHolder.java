package sg.com.velnelio.mystorage.android.cloud.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of a file list row, kept as the row's tag.
 */
public class ListViewHolder {
    public ImageView imageView;
    public ImageView playIcon;
    public ImageView more;
    public TextView name;
    public TextView path;
    public TextView info;
    public View checkArea;
}
