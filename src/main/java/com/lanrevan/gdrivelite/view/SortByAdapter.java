package com.lanrevan.gdrivelite.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the Sort by dialog: one single-choice row per description.
 */
public class SortByAdapter extends ArrayAdapter<String> {

    public SortByAdapter(Context context, List<String> descriptions) {
        super(context, android.R.layout.simple_list_item_single_choice, descriptions);
    }
}
