/*
 * Shows the confirmed buy or sell instruction one more time and appends a record of it to the
 * transaction list held in preferences. It receives the same Bundle as the detail screen and
 * decodes it the same way, then builds a SessionItem from the text now shown in the symbol and
 * quantity views. Yes and no only step back in the tab, by two and by three screens.
 */
package app.norvonex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.norvonex.model.BuyTransaction;
import app.norvonex.model.SellTransaction;
import app.session.model.SessionItem;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Final step of an norvonex. It shows the instruction again and records it in the app's
 * transaction list once the view is built.
 */
public class NorvonexProcessFragment extends BaseFragment {

    View rootView;

    BuyTransaction buyTransaction;
    SellTransaction sellTransaction;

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


    @InjectView(R.id.ib_yes)
    ImageButton yesButton;

    @InjectView(R.id.ib_no)
    ImageButton noButton;


    /**
     * The Bundle is passed on as it is; nothing here copies or checks it.
     */
    public static NorvonexProcessFragment newInstance(Bundle bundle) {
        NorvonexProcessFragment fragment = new NorvonexProcessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initViews() {
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No runs removeFragmentOnce and then the yes steps, which makes three
            // navigateBackInTab calls in all, against two for yes.
            case R.id.ib_no:
                removeFragmentOnce();
                // falls through: "no" pops one more screen than "yes"
            case R.id.ib_yes:
                getBaseActivity().navigateBackInTab();
                getBaseActivity().navigateBackInTab();
                break;
        }
    }

    /**
     * One step back in the tab; only the no case uses it.
     */
    private void removeFragmentOnce() {
        getBaseActivity().navigateBackInTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_norvonex_transaction_process, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().setSubHeading(getString(R.string.norvonex));
        getToolbarController().showBackButton();
        getToolbarController().hideRightButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing TRADE_DIRECTION throws on equalsIgnoreCase. An unknown value leaves every
            // field view unset, but the record below is still added.
            String tradeDirection = bundle.getString("TRADE_DIRECTION");

            if (tradeDirection.equalsIgnoreCase("sell")) {
                sellTransaction = (SellTransaction) bundle.getSerializable("TRANSACTION_OBJECT");
                tradeDirectionView.setText("Sell");
                buyFieldsLayout.setVisibility(View.GONE);
                sellFieldsLayout.setVisibility(View.VISIBLE);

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

        // A null list is treated as empty. The new item is appended and the whole list is written
        // back, so each call adds exactly one entry.
        ArrayList<SessionItem> sessionList = preferences.getTransactionList();
        if (sessionList == null) {
            sessionList = new ArrayList<>();
        }

        SessionItem sessionItem = new SessionItem();
        // Values are read back from the views, not from the model, so the record holds whatever
        // text they show: for a buy, quantityView is never set above and keeps its layout text.
        sessionItem.setSymbol(symbolView.getText().toString());
        // The type is the fixed label Norvonex for both directions.
        sessionItem.setTransactionType("Norvonex");
        sessionItem.setVolume(quantityView.getText().toString());
        sessionList.add(sessionItem);

        // This runs in onViewCreated, so each time the view is built one more entry is stored.
        preferences.setTransactionList(sessionList);
    }
}
