/*
 * Adds no behaviour to ArrayAdapter. ArrayAdapter fills each row from the item's toString, so
 * ValueHolder decides the row text.
 */
package app.helper.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.response.ValueHolder;

import java.util.List;

/**
 * Suggestion adapter over ValueHolder items; each row shows the held value.
 */
public class AutoCompleteAdapter extends ArrayAdapter<ValueHolder> {

    /**
     * With only a layout id, ArrayAdapter expects the layout's root to be a TextView. The list is
     * handed to the superclass as is.
     */
    public AutoCompleteAdapter(Context context, int layout, List<ValueHolder> items) {
        super(context, layout, items);
    }
}
