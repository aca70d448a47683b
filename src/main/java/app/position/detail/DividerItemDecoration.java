/*
 * Draws a drawable divider between the children of a RecyclerView that uses a LinearLayoutManager,
 * in either orientation. getItemOffsets leaves room before every item after the first. onDrawOver
 * paints the divider over the children, and drawBeforeFirst and drawAfterLast add one at each end.
 * With a PositionDetailAdapter, dividers go only before rows whose view types meet the rule inside
 * onDrawOver; any other adapter gets one before every drawn child. Both callbacks call
 * getOrientation, which throws for any other layout manager.
 */
package app.position.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    private Drawable divider;
    private boolean drawBeforeFirst = false;
    private boolean drawAfterLast = false;
    /**
     * Thickness of dividers in vertical lists, in pixels. Only the four-argument drawable
     * constructor sets it; with the other constructors it stays 0, so vertical lists get no room
     * and zero-height bounds. Horizontal lists use the drawable's intrinsic width instead.
     */
    private int dividerSize;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Reads the theme's listDivider attribute. The drawable is null when the theme defines
        // none, and then both callbacks add nothing of their own.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = styledAttributes.getDrawable(0);
        // recycle returns the TypedArray for reuse, so it must come after the drawable has been
        // read, and the array must not be used afterwards.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, AttributeSet attrs, boolean drawBeforeFirst, boolean drawAfterLast) {
        this(context, attrs);
        this.drawBeforeFirst = drawBeforeFirst;
        this.drawAfterLast = drawAfterLast;
    }

    /**
     * Custom divider will be used
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerItemDecoration(Drawable divider, boolean drawBeforeFirst, boolean drawAfterLast, int dividerSize) {
        this(divider);
        this.drawBeforeFirst = drawBeforeFirst;
        this.drawAfterLast = drawAfterLast;
        this.dividerSize = dividerSize;
    }

    /**
     * @return current orientation of RecyclerView; throws {@link IllegalStateException} in case current layout manager
     * has other type
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    /**
     * Leaves room before every item but the first: dividerSize above it in a vertical list,
     * the divider's intrinsic width to its left in a horizontal one.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }

        int position = parent.getChildPosition(view);

        // The check position < 1 covers both the first item and RecyclerView.NO_POSITION (-1), so
        // a view without an adapter position also gets no offset.
        if (position < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = dividerSize;
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // Vertical dividers span the parent's width inside its padding and take their top and
        // bottom from each child. Horizontal ones span the height inside the padding and take
        // their left and right from each child, so the pair they don't use is left at 0.
        final int orientation = getOrientation(parent);
        final int size;
        final int left;
        final int right;
        final int top;
        final int bottom;
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = dividerSize;
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {
            size = divider.getIntrinsicWidth();
            left = 0;
            right = 0;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        final int childCount = parent.getChildCount();
        PositionDetailAdapter mAdapter = null;
        try {
            // If the cast fails, the adapter belongs to another class and mAdapter stays null, so
            // the plain loop below runs. A null adapter also ends up there.
            mAdapter = (PositionDetailAdapter) parent.getAdapter();

        } catch (Exception e) {

        }
        // the first child only gets a divider when drawBeforeFirst is set
        if (mAdapter != null) {
            // Child index 0 is the first attached child, not adapter position 0. After scrolling,
            // the topmost visible row therefore gets no divider from this loop.
            for (int i = drawBeforeFirst ? 0 : 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // only rows of view type 1 that don't follow a row of view type 0; the child's
                // adapter position, not its index among the attached children, gives its row
                final int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && mAdapter.getItemViewType(position) == 1) {
                    if (position == 0 || mAdapter.getItemViewType(position - 1) != 0) {
                        if (orientation == LinearLayoutManager.VERTICAL) {
                            // The divider starts where the child's top margin begins and runs size
                            // pixels downward. For example, a child at top 200 with topMargin 8
                            // and size 2 gets bounds from 192 to 194.
                            final int divTop = child.getTop() - layoutParams.topMargin;
                            final int divBottom = divTop + size;
                            divider.setBounds(left, divTop, right, divBottom);

                        } else {
                            final int divLeft = child.getLeft() - layoutParams.leftMargin;
                            final int divRight = divLeft + size;
                            divider.setBounds(divLeft, top, divRight, bottom);
                        }
                        divider.draw(c);
                    }
                }
            }
        } else {
            for (int i = drawBeforeFirst ? 0 : 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    final int divTop = child.getTop() - layoutParams.topMargin;
                    final int divBottom = divTop + size;
                    divider.setBounds(left, divTop, right, divBottom);

                } else {
                    final int divLeft = child.getLeft() - layoutParams.leftMargin;
                    final int divRight = divLeft + size;
                    divider.setBounds(divLeft, top, divRight, bottom);
                }
                divider.draw(c);
            }
        }

        // draw after the last item
        if (drawAfterLast && childCount > 0) {
            // Uses the last attached child, so the trailing divider appears below the last row on
            // screen, whether or not that row is the adapter's last item. It is placed past the
            // bottom margin, outside the room getItemOffsets leaves.
            final View child = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                final int divTop = child.getBottom() + layoutParams.bottomMargin;
                final int divBottom = divTop + size;
                divider.setBounds(left, divTop, right, divBottom);
            } else {
                final int divLeft = child.getRight() + layoutParams.rightMargin;
                final int divRight = divLeft + size;
                divider.setBounds(divLeft, top, divRight, bottom);
            }
            divider.draw(c);
        }
    }
}
