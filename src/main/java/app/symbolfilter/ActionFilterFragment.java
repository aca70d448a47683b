/*
 * Shows a fixed list of filter choices in a RecyclerView and, on a tap, stores the chosen item in
 * a static field of LookupSelection before going back in the tab. The choices come from paired
 * string-array resources, picked by the "SELECTED_TAB" argument. onCreateView creates the list,
 * and onViewCreated fills it, wires the list adapter and gives copies of the same items to the
 * autocomplete field as suggestions. The static keyboardVisible flag is shared by the focus
 * listener, a layout listener that infers the soft keyboard from a height gap, and the nested text
 * view, which uses it to swallow one back press.
 */
package app.symbolfilter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.lookup.LookupActionAdapter;
import app.lookup.LookupSearchAdapter;
import app.position.detail.DividerItemDecoration;
import app.search.model.SymbolName;
import app.corporate.diary.LookupSelection;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

public class ActionFilterFragment extends BaseFragment {

    /**
     * Decides which resource arrays loadFilterItems reads and which LookupSelection field a tap
     * writes; it is set from the "SELECTED_TAB" argument in onViewCreated.
     */
    public boolean entitlementsSelected = false;
    View fragmentView;
    /**
     * Created empty in onCreateView and refilled by loadFilterItems; the list adapter is given
     * this same list, so tap positions index straight into it.
     */
    public ArrayList<SymbolName> filterItems;
    @InjectView(R.id.et_keyword)
    CustomAutoCompleteTextView keywordInput;
    /**
     * Holds copies of filterItems made in setupSuggestions, so the suggestion adapter works on
     * objects separate from the list rows.
     */
    public ArrayList<SymbolName> searchResults;
    public LookupSearchAdapter suggestionAdapter;
    public LookupActionAdapter filterAdapter;
    @InjectView(R.id.rv_securities_lookup)
    public RecyclerView securitiesList;
    /**
     * Static, so one value is shared by every instance of this fragment and by
     * CustomAutoCompleteTextView; it becomes true on focus or a large layout gap, and false on
     * focus loss or after a consumed back press.
     */
    public static boolean keyboardVisible;
    @InjectView(R.id.root_view_action)
    LinearLayout rootLayout;
    @InjectView(R.id.ll_parent_autocomplete)
    public LinearLayout autocompleteParent;
    /**
     * Kept so onDestroyView can remove this exact listener instance.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * The caller's bundle should carry the boolean "SELECTED_TAB", because onViewCreated reads it
     * from getArguments().
     */
    public static ActionFilterFragment newInstance(Bundle arguments) {
        ActionFilterFragment fragment = new ActionFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Null or empty input returns early and leaves the field without an adapter. A threshold of 1
     * starts filtering from the first typed character, while the drop-down is given a height of
     * zero. Picking a suggestion copies the short-name text from that row's view into the field
     * and closes the list.
     */
    private void setupSuggestions(ArrayList<SymbolName> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (items != null && items.size() > 0) {
            searchResults = new ArrayList<>(items.size());
            for (SymbolName item : items) {
                searchResults.add(new SymbolName(item));
            }

            if (searchResults != null && getBaseActivity() != null) {
                suggestionAdapter = new LookupSearchAdapter(this.getBaseActivity(), R.layout.list_item_search, searchResults, this);
                keywordInput.setAdapter(suggestionAdapter);
                keywordInput.setDropDownHeight(0);
                keywordInput.setThreshold(1);
            }
        }
        suggestionAdapter.setItemClickListener(new LookupSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String shortName = ((TextView) view.findViewById(R.id.searchNameShort)).getText().toString();
                keywordInput.setText("");
                keywordInput.setText(shortName);
                keywordInput.clearListSelection();
                keywordInput.dismissDropDown();
            }
        });
    }

    /**
     * Passing 0 as flags asks for the keyboard to hide with no extra conditions.
     */
    public void hideKeyboard(View view) {
        // The base activity must still be attached here.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void initViews() {
        // Gaining focus marks the keyboard visible without checking it; losing focus hides the
        // keyboard for that view and clears the flag.
        keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean visible;
                if (hasFocus) {
                    visible = true;
                } else {
                    hideKeyboard(view);
                    visible = false;
                }

                keyboardVisible = visible;
            }
        });
    }

    /**
     * Pairs the two arrays by index: id i becomes the symbol id and description i the full name.
     * The loop runs over the id array, so the description array needs at least as many entries, or
     * get throws IndexOutOfBoundsException. Clearing first keeps repeated calls from duplicating
     * rows; three ids give exactly three items.
     */
    public void loadFilterItems() {
        ArrayList<String> keys;
        ArrayList<String> values;
        if (entitlementsSelected) {
            keys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.action_filter_ids_entitlements)));
            values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.action_filter_description_entitlements)));
        } else {
            keys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.action_filter_ids_issuer_announcement)));
            values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.action_filter_description)));
        }
        filterItems.clear();
        for (int i = 0; i < keys.size(); i++) {
            SymbolName symbolName = new SymbolName();
            symbolName.setFullName(values.get(i));
            symbolName.setSymbolId(keys.get(i));
            filterItems.add(symbolName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_action_filter, container, false);
        filterItems = new ArrayList<>();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getToolbarController().setSubHeading(getString(R.string.filter));
        this.getToolbarController().showCancelButton();
        // Cancel resets the header before going back, so the next screen does not keep this
        // subheading.
        this.getToolbarController().setOnCancelLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolbarController().resetHeader();
                getBaseActivity().onBackPressed();
            }
        });
        getNavigator().hide();
        getToolbarController().showClearText();

        // Clear empties the field and moves focus to the parent layout; if the field loses focus
        // this way, its focus listener hides the keyboard and clears the flag.
        getToolbarController().setOnClearButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordInput.setText("");
                autocompleteParent.requestFocus();
            }
        });
        // A vertical, non-reversed layout; onViewCreated has already attached the adapter by the
        // time onResume runs.
        securitiesList.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must not be null here, or this line throws.
        entitlementsSelected = getArguments().getBoolean("SELECTED_TAB");
        loadFilterItems();
        filterAdapter = new LookupActionAdapter(filterItems);
        filterAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The position indexes filterItems, the same list the adapter displays.
                SymbolName searchItem = filterItems.get(position);

                if (entitlementsSelected) {
                    // Only the field that matches the current tab is overwritten; the other
                    // selection is left as it was.
                    LookupSelection.entitlementIssuer = searchItem;
                } else {
                    LookupSelection.corporateIssuer = searchItem;
                }
                getToolbarController().resetHeader();
                getBaseActivity().navigateBackInTab();
            }
        });
        securitiesList.setAdapter(filterAdapter);
        Drawable drawable = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
        // Adds the divider_bg drawable between list rows.
        DividerItemDecoration divider = new DividerItemDecoration(drawable, false, false, 1);
        securitiesList.addItemDecoration(divider);
        // Uses the items just loaded; if the resource arrays are empty, setupSuggestions returns
        // early.
        setupSuggestions(filterItems);

        // The fragment itself receives clicks on its root view through its onClick.
        view.setOnClickListener(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // A large gap between the window and the layout means the soft keyboard is shown
                            int rootHeight = rootLayout.getRootView()
                                    .getHeight();
                            int layoutHeight = rootLayout.getHeight();
                            // Example: a root view 1920 px tall and a layout 1100 px tall give a
                            // gap of 820; at density 2.0 the 200 dp limit is 400 px, so the
                            // keyboard counts as shown. This path only ever sets the flag to true.
                            int heightDiff = rootHeight
                                    - layoutHeight;
                            if (getBaseActivity() != null && heightDiff > dpToPx(getBaseActivity(), 200)) {
                                keyboardVisible = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The listener sits in the window's observer, so it goes with this view.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    /**
     * The result is dp multiplied by the display density, as a float.
     */
    public static float dpToPx(Context context, float dp) {
        // Example: 200 dp at density 3.0 gives 600.0 px; the caller compares an int gap against
        // this float.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * An autocomplete field built from layout XML through the (Context, AttributeSet) constructor;
     * it keeps the context to reach the input method service.
     */
    public static class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
        Context context;

        public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // The keyboard is hidden on any back event that reaches the field before the IME.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }

            // This consumes the back event only once per shown keyboard. Clearing the flag lets
            // the next back press pass through to the activity.
            if (ActionFilterFragment.keyboardVisible && keyCode == KeyEvent.KEYCODE_BACK) {
                ActionFilterFragment.keyboardVisible = false;
                // Returning true stops this back event from going on to the activity.
                return true;
            } else {
                return false;
            }
        }
    }
}
