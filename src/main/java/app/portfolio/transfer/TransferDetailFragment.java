/*
 * Displays one portfolio transfer read from the fragment's argument bundle and adds it to the
 * stored transaction list. newInstance attaches the bundle. onCreateView inflates the layout and
 * starts the progress indicator. onViewCreated fills the injected text views from the
 * TransactionDetails stored under "portfolio_transfer_detail_bean_object", passing amounts,
 * numbers and the date through the three format helpers. It then appends a SessionItem built from
 * the shown symbol and volume to preferences and hides the progress. The yes and no buttons both
 * lead to navigateBackInTab.
 */
package app.portfolio.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.banking.model.Beneficiary;
import app.banking.model.TransactionDetails;
import app.session.model.SessionItem;

import com.cdcaccess.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Shows the details of a single portfolio transfer.
 */
public class TransferDetailFragment extends BaseFragment {
    View rootView;
    @InjectView(R.id.tv_ias_account_number_portfolio_transaction)
    TextView accountNumberText;
    @InjectView(R.id.tv_ias_account_number_account_name)
    TextView accountNameText;

    @InjectView(R.id.tv_available_cash_portfolio_transaction)
    TextView availableCashText;

    @InjectView(R.id.tv_current_available_cash_portfolio_transaction)
    TextView currentAvailableCashText;

    @InjectView(R.id.tv_remarks_portfolio_transaction)
    TextView remarksText;

    @InjectView(R.id.tv_reason_code_portfolio_transaction)
    TextView reasonCodeText;

    @InjectView(R.id.tv_reason_code_detail_portfolio_transaction)
    TextView reasonCodeDetailText;

    @InjectView(R.id.tv_security_symbol_portfolio_transaction)
    TextView securitySymbolText;


    @InjectView(R.id.tv_transaction_date_portfolio_transaction)
    TextView transactionDateText;

    @InjectView(R.id.tv_transaction_volume_portfolio_transaction)
    TextView transactionVolumeText;

    @InjectView(R.id.tv_transaction_id_portfolio_transaction)
    TextView transactionIdText;
    @InjectView(R.id.tv_tariff_deducted_portfolio_transaction)
    TextView tariffDeductedText;
    @InjectView(R.id.tv_beneficiary_participant_id_portfolio_transaction)
    TextView beneficiaryParticipantIdText;

    @InjectView(R.id.tv_beneficiary_participant_id_detail_portfolio_transaction)
    TextView beneficiaryParticipantIdDetailText;

    @InjectView(R.id.tv_beneficiary_account_number_portfolio_transaction)
    TextView beneficiaryAccountNumberText;

    @InjectView(R.id.tv_beneficiary_account_number_detail_portfolio_transaction)
    TextView beneficiaryAccountNumberDetailText;
    @InjectView(R.id.ib_yes)
    ImageButton yesButton;
    @InjectView(R.id.ib_no)
    ImageButton noButton;

    /**
     * Read from the arguments in onViewCreated. It stays null when the bundle has nothing under
     * that key, and then the text views keep whatever the layout gave them.
     */
    TransactionDetails transferDetail;
    Beneficiary transferItem;

    public TransferDetailFragment() {
    }

    /**
     * The bundle must hold the Serializable objects that onViewCreated reads under
     * "portfolio_transfer_detail_bean_object" and "OBJECT". A fragment built without this factory
     * has no arguments bundle for onViewCreated to read.
     */
    public static TransferDetailFragment newInstance(Bundle bundle) {
        TransferDetailFragment fragment = new TransferDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Formats with the US currency format, whatever the device locale, and removes the "$":
     * "1234.5" gives "1,234.50", "-1234.5" gives "-1,234.50", and "1500" gives "1,500" once ".00"
     * is stripped. Null, unparseable or out-of-int-range whole numbers come back unchanged.
     */
    @Override
    public String formatCurrency(String modifyMe) {
        try {
            NumberFormat doubleF = NumberFormat.getCurrencyInstance(Locale.US);

            if (modifyMe.contains(".")) {
                double conv1 = Double.valueOf(modifyMe);
                String backToString = doubleF.format(conv1);
                modifyMe = backToString.replace("$", "");
            } else {
                int conv1 = Integer.valueOf(modifyMe);
                String backToString = doubleF.format(conv1);
                modifyMe = backToString.replace("$", "");
                // The US currency format always renders two fraction digits, so a whole number
                // first comes back as "1,500.00". This strip leaves "1,500" and keeps the grouping
                // commas.
                modifyMe = modifyMe.replace(".00", "");
                modifyMe = modifyMe.replace(".0", "");
            }

        } catch (Exception e) {
        }

        return modifyMe;
    }


    /**
     * Turns dd/MM/yyyy text into dd-MMM-yyyy with a three-letter month. Parsing uses English, but
     * the output pattern uses the device's default locale, so the month abbreviation follows that
     * locale. SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
     * month. A null or unparseable date gives an empty string, whereas the other helpers return
     * their input.
     */
    public String formatDate(String date) {
        Date dateModel;
        String workingDate = "";
        try {
            DateFormat readFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            dateModel = readFormat.parse(date);
            DateFormat writeFormat = new SimpleDateFormat("dd-MMM-yyyy");
            workingDate = writeFormat.format(dateModel);
        } catch (Exception e) {

        }

        return workingDate;
    }
    /**
     * Parses the text as a double and truncates toward zero: "1500.75" gives "1500", "-2.9" gives
     * "-2" and "1.5E3" gives "1500". The int cast clamps values beyond the int range to
     * Integer.MAX_VALUE or MIN_VALUE, and "NaN" becomes "0". Null or non-numeric text is returned
     * unchanged.
     */
    public String formatWholeNumber(String modifyMe) {

        try {
            double conv1 = Double.parseDouble(modifyMe);
            int conv2 = (int) conv1;
            String backToString = "" + conv2;

            modifyMe = backToString;
        } catch (Exception e) {
        }

        return modifyMe;
    }


    /**
     * Routes both buttons to this fragment's onClick. The injected button views must already be
     * set when this runs.
     */
    @Override
    protected void initViews() {
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_no:
                {getBaseActivity().navigateBackInTab();}
                // falls through
            case R.id.ib_yes:
                {
                getBaseActivity().navigateBackInTab();
                break;
                }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress indicator started here stays up until onViewCreated has filled the views
        // and called hideProgress.
        rootView = inflater.inflate(R.layout.fragment_portfolio_transfer_transaction, container, false);
        showProgress();
        return rootView;
    }

    @Override
    public void onResume() {
        // The toolbar and navigator are set up on every resume, so returning to this fragment from
        // another screen restores its subheading, back button and hidden right button.
        super.onResume();
        getToolbarController().showSubHeading();
        getToolbarController().setSubHeading(getString(R.string.portfolio_transfer));
        getToolbarController().showBackButton();
        getToolbarController().hideRightButton();
        getNavigator().show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Both reads cast the Serializable back to its model type. A value of another type under
        // either key throws ClassCastException here.
        transferDetail = (TransactionDetails) (getArguments().getSerializable("portfolio_transfer_detail_bean_object"));
        transferItem = (Beneficiary) (getArguments().getSerializable("OBJECT"));
        if (transferDetail != null) {
            availableCashText.setText(formatCurrency(transferDetail.getAvailableCash()));
            currentAvailableCashText.setText(formatCurrency(transferDetail.getCurrentAvailableCash()));
            beneficiaryAccountNumberText.setText(formatWholeNumber(transferDetail.getBeneficiaryAccountNumber()));
            beneficiaryParticipantIdText.setText(transferDetail.getBeneficiaryParticipantId());
            beneficiaryParticipantIdDetailText.setText(transferDetail.getBeneficiaryParticipantIdDetail());
            beneficiaryAccountNumberDetailText.setText(transferDetail.getBeneficiaryAccountNumberDetail());
            accountNameText.setText(transferDetail.getAccountName());
            accountNumberText.setText(formatWholeNumber(transferDetail.getAccountNumber()));
            reasonCodeText.setText(transferDetail.getReasonCode());
            reasonCodeDetailText.setText(transferDetail.getReasonCodeDetail());

            remarksText.setText(transferDetail.getRemarks());

            tariffDeductedText.setText(formatCurrency(transferDetail.getTariffDeducted()));

            transactionDateText.setText(formatDate(transferDetail.getTransactionDate()));
            securitySymbolText.setText(transferDetail.getSecuritySymbol());

            NumberFormat doubleF = NumberFormat.getCurrencyInstance();

            // The volume is truncated before formatting, so the whole-number branch of
            // formatCurrency runs: "1500.75" becomes "1500", then "1,500". A null or non-numeric
            // volume is shown as it came, like the other fields.
            transactionVolumeText.setText(formatCurrency(formatWholeNumber(transferDetail.getTransactionVolume())));

            transactionIdText.setText(formatWholeNumber(transferDetail.getTransactionId()));

        }
        // This runs even when transferDetail is null, in which case it records the layout's own
        // text. A new list is created when none is stored yet. Each view creation appends one more
        // entry without looking for an earlier one.
        ArrayList<SessionItem> transactionList = preferences.getTransactionList();
        if (transactionList == null) {
            transactionList = new ArrayList<SessionItem>();
        }
        SessionItem transactionItem = new SessionItem();
        // Symbol and volume are taken from the views, so the stored volume is the formatted text,
        // such as "1,500", not the raw value.
        transactionItem.setSymbol(securitySymbolText.getText().toString());
        transactionItem.setTransactionType("Portfolio");
        transactionItem.setVolume(transactionVolumeText.getText().toString());
        transactionList.add(transactionItem);

        // The whole list is written back, including the entry just added.
        preferences.setTransactionList(transactionList);
        hideProgress();

    }
}
