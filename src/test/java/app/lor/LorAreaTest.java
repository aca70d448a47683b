/*
 * Shared helpers for the LOR and Norvonex UI tests. They find a RecyclerView row by its text,
 * searching each laid-out row's whole view tree, tap that row once it has appeared, and read a
 * TextView's text.
 */
package app.lor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.AppTest;

/** Helpers of the LOR and Norvonex tests: lists and labels. */
abstract class LorAreaTest extends AppTest {

    /** The row of a list showing the given text, or null while it isn't there. */
    static View rowWith(RecyclerView list, String text) {
        // Only rows currently laid out as children are searched; getChildCount does not cover rows
        // scrolled off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (holds(row, text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree, so text nested at any depth inside the row counts as a
     * match, and the first match stops the search.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void tapRow(int listId, String text) {
        // Waits until the row exists, since rows can arrive after a load, then finds it again to
        // click it. idle lets the click's work run.
        waitFor("the row " + text, () -> rowWith((RecyclerView) view(listId), text) != null);
        rowWith((RecyclerView) view(listId), text).performClick();
        idle();
    }

    protected String text(int id) {
        // The cast is unchecked, so id must name a TextView.
        return ((TextView) view(id)).getText().toString();
    }
}
