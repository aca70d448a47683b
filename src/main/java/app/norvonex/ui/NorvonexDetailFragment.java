/*
 * Shows a submitted buy or sell instruction and keeps the way forward to the process screen closed
 * until the terms box is ticked. The entry form passes a Bundle with TRADE_DIRECTION and
 * TRANSACTION_OBJECT through newInstance, and onViewCreated picks the matching model type and
 * shows only its field group. The static termsAccepted flag is shared with TermsFragment:
 * newInstance clears it, agree on the terms screen sets it, and onResume copies it into the
 * checkbox when this screen is shown again. Confirm passes the same arguments on, unchanged, to
 * NorvonexProcessFragment.
 */
package app.norvonex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.norvonex.model.BuyTransaction;
import app.norvonex.model.SellTransaction;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import roboguice.inject.InjectView;

/**
 * Read-only summary of one norvonex instruction. Confirm moves on only after the terms box is
 * ticked.
 */
public class NorvonexDetailFragment extends BaseFragment {

    View rootView;

    /**
     * Static, so one flag serves every instance and outlives this fragment while the terms screen
     * sits on top of it; it is read only in onResume.
     */
    public static boolean termsAccepted = false;

    BuyTransaction buyTransaction;
    SellTransaction sellTransaction;

    @InjectView(R.id.ib_confirm_instruction)
    ImageButton confirmButton;

    @InjectView(R.id.ib_discard_instruction)
    ImageButton discardButton;

    @InjectView(R.id.tv_trade_date_norvonex_transaction)
    TextView tradeDateView;

    @InjectView(R.id.tv_account_title_norvonex_transaction)
    TextView accountTitleView;

    @InjectView(R.id.tv_beneficial_trec_holder_norvonex_transaction)
    TextView beneficialHolderView;

    @InjectView(R.id.tv_trade_direction_norvonex_transaction)
    TextView tradeDirectionView;

    @InjectView(R.id.tv_security_symbol_norvonex_transaction)
    TextView symbolView;

    @InjectView(R.id.tv_quantity_norvonex_transaction)
    TextView quantityView;

    @InjectView(R.id.tv_security_balance_norvonex_transaction)
    TextView balanceView;

    @InjectView(R.id.tv_amount_norvonex_transaction)
    TextView amountView;

    @InjectView(R.id.tv_available_cash_norvonex_transaction)
    TextView availableCashView;

    @InjectView(R.id.ll_buy_fields_norvonex)
    LinearLayout buyFieldsLayout;

    @InjectView(R.id.ll_sell_fields_norvonex)
    LinearLayout sellFieldsLayout;

    @InjectView(R.id.cb_terms_norvonex_transaction)
    CheckBox termsCheckBox;

    @InjectView(R.id.tv_terms_conditions_norvonex)
    TextView termsTextView;


    public static NorvonexDetailFragment newInstance(Bundle bundle) {
        NorvonexDetailFragment fragment = new NorvonexDetailFragment();
        fragment.setArguments(bundle);
        // Cleared here so that a fresh instruction never starts with terms already accepted from
        // an earlier one.
        termsAccepted = false;
        return fragment;
    }

    public static void markTermsAccepted() {
        termsAccepted = true;
    }


    @Override
    protected void initViews() {
        confirmButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_confirm_instruction:
                // This checks the box itself rather than termsAccepted, so a box ticked by hand
                // also lets confirm through; if the box is unticked the tap does nothing.
                if (termsCheckBox.isChecked()) {
                    NorvonexProcessFragment fragment = NorvonexProcessFragment.newInstance(getArguments());
                    getBaseActivity().openTab(getString(R.string.norvonex), fragment);
                }
                break;

            case R.id.ib_discard_instruction:
                // Two calls take two steps back in the tab, so discard leaves this screen and one
                // more beneath it.
                getBaseActivity().navigateBackInTab();
                getBaseActivity().navigateBackInTab();
                break;

            case R.id.tv_terms_conditions_norvonex:
                getBaseActivity().openTab(getString(R.string.norvonex), new TermsFragment());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_norvonex_detail, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().setSubHeading(getString(R.string.norvonex));
        getToolbarController().showBackButton();
        getToolbarController().hideRightButton();
        // termsCheckBox is an injected view, and the check avoids a NullPointerException if it is
        // not bound when onResume runs.
        if (termsCheckBox != null) {
            termsCheckBox.setChecked(termsAccepted);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // TRADE_DIRECTION must be present, because a null value throws on equalsIgnoreCase.
            // Any value other than sell or buy, in any letter case, fills nothing and leaves both
            // field groups as the layout sets them.
            String tradeDirection = bundle.getString("TRADE_DIRECTION");

            if (tradeDirection.equalsIgnoreCase("sell")) {
                // The stored object must be a SellTransaction when the direction is sell, or the
                // cast throws ClassCastException; the buy branch has the same rule for
                // BuyTransaction.
                sellTransaction = (SellTransaction) bundle.getSerializable("TRANSACTION_OBJECT");
                tradeDirectionView.setText("Sell");
                buyFieldsLayout.setVisibility(View.GONE);
                sellFieldsLayout.setVisibility(View.VISIBLE);

                // Sell fills symbol, balance and quantity, and leaves the amount and available
                // cash views untouched.
                tradeDateView.setText(sellTransaction.getTradeDate());
                accountTitleView.setText(sellTransaction.getAccountTitle());
                beneficialHolderView.setText(sellTransaction.getBeneficialHolder());
                symbolView.setText(sellTransaction.getSymbol());
                balanceView.setText(sellTransaction.getSecurityBalance());
                quantityView.setText(sellTransaction.getQuantity());
            } else if (tradeDirection.equalsIgnoreCase("buy")) {
                buyTransaction = (BuyTransaction) bundle.getSerializable("TRANSACTION_OBJECT");
                tradeDirectionView.setText("Buy");
                buyFieldsLayout.setVisibility(View.VISIBLE);
                sellFieldsLayout.setVisibility(View.GONE);


                tradeDateView.setText(buyTransaction.getTradeDate());
                accountTitleView.setText(buyTransaction.getAccountTitle());
                beneficialHolderView.setText(buyTransaction.getBeneficialHolder());
                amountView.setText(buyTransaction.getAmount());
                availableCashView.setText(buyTransaction.getAvailableCash());
            }
        }
    }
}
