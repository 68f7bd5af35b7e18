package com.lannotro.storeshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The file list with an index: its adapter is a SectionIndexer (the first letters of the names),
 * and with fast scrolling enabled the scroll thumb shows and jumps to those sections.
 */
public class IndexableListView extends ListView {
    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
