/*
 * Collects a buy or sell instruction and hands it to the detail screen. A spinner sets
 * isBuyDirection, updateDirectionFields turns that flag into which of the two input groups is
 * visible, and submit copies the inputs for that direction into the matching model object made in
 * onCreate. The static selectedSymbol links this form with the symbol picker opened from
 * symbolButton: the constructor and reset clear it, and onResume writes its symbol into the input
 * whenever it is set.
 */
package app.norvonex.ui;

import app.account.model.SecurityBalance;
import app.norvonex.model.BuyTransaction;
import app.norvonex.model.SellTransaction;
import app.symbolfilter.SymbolFilterFragment;
import app.ui.base.BaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

/**
 * Entry form for a buy or sell norvonex. Submit sends the current transaction object to the detail
 * screen, keyed by direction.
 */
public class NorvonexTransactionFragment extends BaseFragment {

    View rootView;
    /**
     * True means buy. Only the spinner listener and resetFields change it, and each of them calls
     * updateDirectionFields straight after, so the visible group always matches the flag.
     */
    boolean isBuyDirection = true;

    public static SecurityBalance selectedSymbol;

    BuyTransaction buyTransaction;
    SellTransaction sellTransaction;

    @InjectView(R.id.ib_submit_instruction)
    ImageButton submitButton;

    @InjectView(R.id.ib_cancel)
    ImageButton cancelButton;

    @InjectView(R.id.ib_reset)
    ImageButton resetButton;

    @InjectView(R.id.sp_trade_direction_norvonex_transaction)
    Spinner directionSpinner;

    @InjectView(R.id.tv_trade_date_norvonex_transaction)
    TextView tradeDateView;

    @InjectView(R.id.ll_buy_direction_norvonex)
    LinearLayout buyDirectionLayout;

    @InjectView(R.id.ll_sell_direction_norvonex)
    LinearLayout sellDirectionLayout;

    @InjectView(R.id.tv_account_title_norvonex_transaction)
    TextView accountTitleView;

    @InjectView(R.id.tv_beneficial_trec_holder_norvonex_transaction)
    TextView beneficialHolderView;

    @InjectView(R.id.et_quantity_norvonex_transaction)
    EditText quantityInput;

    @InjectView(R.id.et_amount_norvonex_transaction)
    EditText amountInput;

    @InjectView(R.id.tv_available_cash_norvonex_transaction)
    TextView availableCashView;

    @InjectView(R.id.et_security_symbol_norvonex_transaction)
    EditText symbolInput;

    @InjectView(R.id.ib_symbol_norvonex)
    ImageButton symbolButton;


    public NorvonexTransactionFragment() {
        // Every new form starts with no symbol picked, since the static one outlives the form.
        selectedSymbol = null;
    }

    //to hide keyboard when losing focus
    public void hideKeyboard(View v) {
        // Uses the window token of the view that lost focus, and flag 0 asks for no extra hiding
        // options.
        InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    protected void initViews() {
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        symbolButton.setOnClickListener(this);
        symbolInput.setOnClickListener(this);

        // Both focus listeners hide the soft keyboard only when their field loses focus, never
        // when it gains focus.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        symbolInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
    }

    /**
     * Returns the form to a blank buy. The flag is set and the groups updated before the spinner
     * moves to position 0, so the listener finds buy already set and does nothing. The trade date,
     * account title and holder views keep their text.
     */
    public void resetFields() {
        isBuyDirection = true;
        updateDirectionFields();
        selectedSymbol = null;
        directionSpinner.setSelection(0);
        quantityInput.setText("");
        symbolInput.setText("");
        amountInput.setText("");
        availableCashView.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cancel:
                getBaseActivity().navigateBackInTab();
                break;

            case R.id.ib_reset:
                resetFields();
                break;

            // Opens the picker in the same tab; onResume refills the symbol input once this screen
            // is back on top.
            case R.id.ib_symbol_norvonex:
                BaseFragment fragment = new SymbolFilterFragment();
                getBaseActivity().openTab(getString(R.string.norvonex), fragment);
                break;

            case R.id.ib_submit_instruction:
                //set the transaction to bundle
                Bundle bundle = new Bundle();
                String direction;
                // Buy copies only the amount input into buyTransaction, and sell copies only
                // symbol and quantity; every other field goes out as it already was, which is null
                // if nothing ever set it.
                if (isBuyDirection) {
                    buyTransaction.setAmount(amountInput.getText().toString());
                    // The key names and the lowercase direction must match what
                    // NorvonexDetailFragment reads; that screen compares the direction ignoring
                    // case.
                    bundle.putSerializable("TRANSACTION_OBJECT", buyTransaction);
                    direction = "buy";
                } else {
                    // The symbol comes from the input text, so a picked symbol counts only once
                    // onResume has copied it in, and a typed one counts exactly as typed.
                    sellTransaction.setSymbol(symbolInput.getText().toString());
                    sellTransaction.setQuantity(quantityInput.getText().toString());
                    bundle.putSerializable("TRANSACTION_OBJECT", sellTransaction);
                    direction = "sell";
                }
                bundle.putString("TRADE_DIRECTION", direction);

                // newInstance also clears the detail screen's terms flag, so each submit starts
                // with terms not accepted.
                NorvonexDetailFragment norvonexDetailFragment = NorvonexDetailFragment.newInstance(bundle);
                getBaseActivity().openTab(getString(R.string.norvonex), norvonexDetailFragment);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init transactions
        sellTransaction = new SellTransaction();
        // Made once per fragment instance, so they survive view recreation. Submit fills the one
        // for the current direction from the inputs.
        buyTransaction = new BuyTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_norvonex_transaction, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().showBackButton();
        getToolbarController().showMenuButton();
        getToolbarController().setSubHeading(getString(R.string.norvonex));
        getToolbarController().hideRightButton();
        // The symbol picker leaves its choice in selectedSymbol.
        if (selectedSymbol != null) {
            symbolInput.setText(selectedSymbol.getSymbol());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //add dropdown items to adapter
        ArrayList<String> strings = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dropdown)));
        // The order of the array matters: the listener reads position 0 as buy and 1 as sell, and
        // ignores any further entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), android.R.layout.simple_spinner_item, strings);

        // Shows the group for the current isBuyDirection as soon as the view exists, because the
        // listener below only reacts to a change.
        updateDirectionFields();

        //set drop down resource
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directionSpinner.setAdapter(adapter);

        //spinner on select listener
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each case acts only when the direction really changes, so the first callback a
                // spinner makes, at position 0 with buy already set, does nothing.
                switch (position) {
                    case 0:
                        if (!isBuyDirection) {
                            isBuyDirection = true;
                            updateDirectionFields();
                        }
                        break;

                    case 1:
                        if (isBuyDirection) {
                            isBuyDirection = false;
                            updateDirectionFields();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Afterwards exactly one of the two groups is visible; the hidden one is GONE, so it takes up
     * no space.
     */
    public void updateDirectionFields() {
        if (isBuyDirection) {
            buyDirectionLayout.setVisibility(View.VISIBLE);
            sellDirectionLayout.setVisibility(View.GONE);
        } else if (!isBuyDirection) {
            buyDirectionLayout.setVisibility(View.GONE);
            sellDirectionLayout.setVisibility(View.VISIBLE);
        }
    }
}
