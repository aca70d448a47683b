package app.position.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * SimpleDividerDecoration
 * <p/>
 * A class that will let you handle the dividers between each item in a RecyclerView.
 * You can simply create a new instance of this class then add it to your RecyclerView.
 * You can also set the space below each item if you want.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {


    private Drawable divider;

    /**
     * Space left below each item
     */
    private int spacing;


    /**
     * Create a new instance of SimpleDividerDecoration with specified dividers size
     *
     * @param spacing spacing each position card
     */
    public SimpleDividerDecoration(int spacing) {
        // Leaves divider null, so only the spacing applies and onDraw draws nothing.
        this.spacing = spacing;
    }

    /**
     * Create a new instance of SimpleDividerDecoration with the divider Drawable
     *
     * @param context       needed for get Drawable resource, etc
     * @param dividerDrawableResourceId Drawable resource id for the dividers
     */
    public SimpleDividerDecoration(Context context, int dividerDrawableResourceId) {
        // The spacing is the divider's height, so room is reserved below each child for the
        // divider drawn there (none for a drawable without an intrinsic height).
        this.divider = ContextCompat.getDrawable(context, dividerDrawableResourceId);
        this.spacing = Math.max(divider.getIntrinsicHeight(), 0);
    }

    /**
     * Leaves the spacing below every item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }

    /**
     * Draws the divider below every child except the last one.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        final int dividerLeft = parent.getPaddingLeft();
        final int dividerRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops before the last attached child, which is the list's last item only while the end
        // of the list is on screen.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int dividerTop = child.getBottom() + params.bottomMargin;
            // For a drawable without an intrinsic height, getIntrinsicHeight returns -1. The
            // bottom then lies above the top and nothing is visible.
            final int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);


        }
    }
}
