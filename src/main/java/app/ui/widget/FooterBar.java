/*
 * Footer strip whose four image buttons come from inflating a fixed layout into this view. Each
 * button setter makes its button visible, resets all four button backgrounds to transparent and
 * attaches the listener. hide and show switch the whole bar between gone and visible. The bar
 * background is set from a resource id.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cdcaccess.R;

/**
 * Footer bar control holding up to four image buttons whose visibility and
 * click listeners can be set individually.
 */
public class FooterBar extends RelativeLayout {

    /**
     * Public and assigned in bindViews, so they are null until inflation has finished.
     */
    public ImageButton leftSecondButton, rightButton, leftButton, thirdButton;
    private LinearLayout footerLayout, contentLayout;
    private View spacer;

    public FooterBar(Context context) {
        super(context);
        // Inflation runs in every constructor before any other work, because the button fields
        // depend on it.
        inflateLayout(context);
    }

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    public FooterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * The layout is inflated with this view as its parent, so its children attach directly to the
     * bar. bindViews must come after that, because findViewById only finds views that already
     * exist.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.footer_main, this);
        bindViews();
    }

    @SuppressWarnings("unused")
    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    private void bindViews() {
        footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
        rightButton = (ImageButton) findViewById(R.id.footer_btn_right);
        leftButton = (ImageButton) findViewById(R.id.footer_btn_left);
        leftSecondButton = (ImageButton) findViewById(R.id.footer_btn_left_second);
        thirdButton = (ImageButton) findViewById(R.id.footer_btn_third);
    }

    public void hide() {
        // Switches to GONE, so the bar gives up its layout space. A bar that is already gone is
        // left untouched.
        if (getVisibility() == View.VISIBLE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four button backgrounds to transparent. It does not change visibility or
     * listeners.
     */
    public void resetButtonBackgrounds(OnClickListener l) {
        thirdButton.setBackgroundResource(R.color.transparent);
        rightButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setBackgroundResource(R.color.transparent);
        leftButton.setBackgroundResource(R.color.transparent);
    }

    public void show() {
        // Makes a gone or invisible bar visible again.
        if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every button setter also resets all four backgrounds, so any highlight set earlier on a
     * different button is cleared as well.
     */
    public void setLeftButton(OnClickListener l) {
        leftButton.setVisibility(VISIBLE);
        thirdButton.setBackgroundResource(R.color.transparent);
        rightButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setBackgroundResource(R.color.transparent);
        leftButton.setBackgroundResource(R.color.transparent);
        leftButton.setOnClickListener(l);
    }

    public void setLeftSecondButton(OnClickListener l) {
        leftSecondButton.setVisibility(VISIBLE);
        thirdButton.setBackgroundResource(R.color.transparent);
        rightButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setBackgroundResource(R.color.transparent);
        leftButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setOnClickListener(l);
    }

    public void setRightButton(OnClickListener l) {
        rightButton.setVisibility(VISIBLE);
        thirdButton.setBackgroundResource(R.color.transparent);
        rightButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setBackgroundResource(R.color.transparent);
        leftButton.setBackgroundResource(R.color.transparent);
        rightButton.setOnClickListener(l);
    }

    public void setThirdButton(OnClickListener l) {
        thirdButton.setVisibility(VISIBLE);
        thirdButton.setBackgroundResource(R.color.transparent);
        rightButton.setBackgroundResource(R.color.transparent);
        leftSecondButton.setBackgroundResource(R.color.transparent);
        leftButton.setBackgroundResource(R.color.transparent);
        thirdButton.setOnClickListener(l);
    }

    /**
     * The argument is passed to setBackgroundResource, so it must be a resource id, such as a
     * color or drawable resource, not a packed ARGB value.
     */
    public void setTitleBarBackground(int color) {
        footerLayout.setBackgroundResource(color);
    }
}
