/*
 * Title bar that inflates its own layout and exposes show and hide calls for its left button,
 * right button, cancel text, clear text, logo and subheading. The back and home listeners are only
 * stored by their setters. They reach the buttons only when showBackButton, showMenuButton or
 * showHomeButton runs afterwards, so the order of calls matters. Some hide calls use INVISIBLE,
 * which keeps the space, while others use GONE, which frees it. resetHeader brings these pieces
 * back to the default state of back button, menu button and subheading.
 */
package app.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helper.adapter.AutoCompleteAdapter;
import app.response.ValueHolder;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper control for the title bar throughout the app. It holds left and
 * right image buttons, a cancel button, a clear text button and a sub heading.
 */
public class HeaderBar extends RelativeLayout {

    private ImageButton rightButton, leftButton;
    private View logo;
    public TextView subHeading;
    private TextView cancelButton, unusedText, clearText;
    private RelativeLayout headerLayout;
    private View stub;
    /**
     * Read only when showBackButton, showMenuButton or showHomeButton attaches them, so changing a
     * listener later does not change a button that is already shown.
     */
    private View.OnClickListener backClickListener, homeClickListener, sideMenuClickListener;
    private AutoCompleteAdapter searchAdapter;
    private List<String> searchItems;
    /**
     * Stored after inflateLayout, and used by setSubHeading on API levels below 23.
     */
    Context context;

    public HeaderBar(Context context) {
        super(context);
        inflateLayout(context);
        this.context = context;
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        this.context = context;
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
        this.context = context;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_main, this);
        bindViews();
        // This runs during construction, while homeClickListener is still null, so the menu button
        // starts with no click listener.
        showMenuButton();
    }

    @SuppressWarnings("unused")
    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    private void bindViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        subHeading = (TextView) findViewById(R.id.txt_subHead);
        rightButton = (ImageButton) findViewById(R.id.header_btn_right);
        leftButton = (ImageButton) findViewById(R.id.header_btn_left);
        stub = findViewById(R.id.stubView);
        logo = findViewById(R.id.header_logo);
        cancelButton = (TextView) findViewById(R.id.header_btn_left_cancel);
        clearText = (TextView) findViewById(R.id.tv_header_clear_text);
        // Each string in the search array resource is wrapped in a ValueHolder to build the
        // auto-complete adapter, which uses the same row layout as the lookup suggestions.
        searchItems = Arrays.asList(getResources().getStringArray(R.array.search));
        ArrayList<ValueHolder> holders = new ArrayList<ValueHolder>(searchItems.size());
        for (String item : searchItems) {
            holders.add(new ValueHolder(item));
        }
        searchAdapter = new AutoCompleteAdapter(getContext(), R.layout.list_item_search, holders);
    }

    /**
     * Attaches homeClickListener as it stands now, so call setHomeClickListener first.
     */
    public void showMenuButton() {
        rightButton.setImageResource(R.drawable.img_titlebar_menu);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(homeClickListener);
    }

    /**
     * INVISIBLE keeps the button's space, so the subheading does not move.
     */
    public void hideBackButton() {
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void showSubHeading() {
        subHeading.setVisibility(View.VISIBLE);
    }

    public void showLogo() {
        logo.setVisibility(View.VISIBLE);
    }

    public void hideLogo() {
        logo.setVisibility(View.GONE);
    }

    /**
     * Back to the plain header: back and menu buttons, the sub heading, no cancel or clear.
     */
    public void resetHeader() {
        // show() comes first, so a hidden header is made visible before its pieces are reset.
        show();
        hideCancelAndClear();
        showBackButton();
        showMenuButton();
        showSubHeading();
    }

    public void setLeftButton(OnClickListener l) {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.ic_launcher);
        leftButton.setOnClickListener(l);

    }

    public void hideButtons() {
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the right button's icon and listener. It does not change any stored listener field.
     */
    public void setRightSettingsButton(OnClickListener l) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.img_settings);
        rightButton.setOnClickListener(l);
    }

    public void show() {
        if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setRightSearchButton(OnClickListener l) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.img_titlebar_search);
        rightButton.setOnClickListener(l);
    }

    /**
     * Both controls are set to GONE.
     */
    public void hideCancelAndClear() {
        cancelButton.setVisibility(View.GONE);
        clearText.setVisibility(View.GONE);
        hideClearText();
    }

    public void hideClearText() {
        clearText.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the space of all three controls. The left button is not changed.
     */
    public void hideAllButtons() {
        rightButton.setVisibility(View.INVISIBLE);
        clearText.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Attaches backClickListener as it stands now, so call setBackClickListener first.
     */
    public void showBackButton() {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.backbtn);
        leftButton.setOnClickListener(backClickListener);
    }

    /**
     * The cancel text takes the place of the left button, which is set to GONE. Clear text becomes
     * INVISIBLE and keeps its space until showClearText makes it visible.
     */
    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        clearText.setVisibility(View.INVISIBLE);
    }

    public void showClearText() {
        clearText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same right button and homeClickListener as showMenuButton, but with a different
     * icon.
     */
    public void showHomeButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.navbarbtn);
        rightButton.setOnClickListener(homeClickListener);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.INVISIBLE);
    }


    public void showContainer() {
        if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public View getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public View getStubView() {
        return stub;
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    public void setBackClickListener(OnClickListener l) {
        backClickListener = l;
    }

    public void setHomeClickListener(OnClickListener l) {
        homeClickListener = l;
    }

    public void setOnCancelLeftClickListener(OnClickListener l) {
        cancelButton.setOnClickListener(l);
    }

    public void setOnClearButtonListener(OnClickListener l) {
        clearText.setOnClickListener(l);
    }

    public void setOnLeftClickListener(OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public void setOnRightClickListener(OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    public void setOnTitleClickListener(OnClickListener l) {
    }

    public void setSideMenuClickListener(OnClickListener l) {
        sideMenuClickListener = l;
    }

    /**
     * The style is applied again after each text change, so any text appearance set elsewhere is
     * overwritten. Below API 23 the form that takes a Context is used, and from API 23 on the form
     * without one.
     */
    public void setSubHeading(String val) {
        subHeading.setText(val);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            subHeading.setTextAppearance(context, R.style.CDCCustomTitleTextViewBlue);
        } else {
            subHeading.setTextAppearance(R.style.CDCCustomTitleTextViewBlue);
        }
    }

    /**
     * As in FooterBar, the argument is a resource id passed to setBackgroundResource.
     */
    public void setTitleBarBackground(int color) {
        headerLayout.setBackgroundResource(color);
    }
}
