/*
 * Callback for a long click on a view at a given position.
 */
package app.listeners;

import android.view.View;

public interface ItemLongClickListener {

    void onItemLongClick(View view, int position);
}
