/*
 * Exercises the portfolio transfer flow: beneficiary list, transfer form, security picker, tariff,
 * terms, a one-time PIN sent by SMS, and the result screen. The helpers chain together, and each
 * step waits until MainActivity's static loading flag drops so a pending reply cannot race the
 * next action. The PIN arrives by replaying the SMS Retriever broadcast with the text the backend
 * recorded. Results are checked both on screen and in the backend's JSON for client CDC1001:
 * holdings, cash balances and transfers. Three static fields on the form fragment outlive it and
 * are reset before each test.
 */
package app.portfolio;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cdcaccess.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AppTest;
import app.dashboard.DashboardFragment;
import app.main.MainActivity;
import app.norvonex.ui.TermsFragment;
import app.portfolio.transfer.PortfolioTransferFragment;
import app.portfolio.transfer.PortfolioTransferListFragment;
import app.portfolio.transfer.TransferDetailFragment;
import app.recovery.SignInFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.util.AppSignatureHelper;
import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortfolioTransferTest extends AppTest {

    @Before
    public void resetTransfer() {
        PortfolioTransferFragment.termsAccepted = false;
        PortfolioTransferFragment.selectedItem = null;
        PortfolioTransferFragment.confirmationShown = false;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private String text(int id) {
        // Every id passed here must belong to a TextView or a subclass such as EditText, or the
        // cast fails.
        return ((TextView) view(id)).getText().toString();
    }

    private void tapRow(int listId, int position) {
        // Rows are laid out asynchronously, so this waits until the row at this index exists. The
        // index counts laid-out child views, not adapter positions, so it reaches only rows that
        // are on screen.
        waitFor("rows", () -> ((RecyclerView) view(listId)).getChildCount() > position);
        ((RecyclerView) view(listId)).getChildAt(position).performClick();
        idle();
    }

    /** Dashboard, portfolio transfer button, the beneficiary at this row; the form with its details. */
    private void openForm(int beneficiary) {
        // The form fills its account details from a reply after it appears. A non-empty account
        // number marks the form as ready.
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_portfolio_dashboard);
        waitForScreen(PortfolioTransferListFragment.class);
        tapRow(R.id.rv_portfolio, beneficiary);
        waitForScreen(PortfolioTransferFragment.class);
        waitFor("the account details", () -> text(R.id.tv_ias_account_number_portfolio).length() > 0);
    }

    private void pickSecurity(String symbol) {
        click(R.id.ib_symbol_portfolio);
        // The row is located by its position in the picker's own securities list. It is then
        // scrolled into view so that findViewHolderForAdapterPosition has a holder to click. The
        // last wait covers the tariff reply that follows the pick.
        SymbolFilterFragment picker = waitForScreen(SymbolFilterFragment.class);
        RecyclerView list = view(R.id.rv_securities_lookup);
        waitFor("the securities", () -> list.getChildCount() > 0);
        int row = 0;
        while (!picker.securities.get(row).getSymbol().equals(symbol)) {
            row++;
        }
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        waitForScreen(PortfolioTransferFragment.class);
        waitFor("the tariff reply", () -> !MainActivity.loading);
    }

    /** Types the volume and leaves the field, as a user moving on to the remarks. */
    private void enterVolume(String volume) {
        // Moving focus to the remarks ends the volume entry, and the wait covers the tariff reply
        // that follows.
        type(R.id.et_transaction_volume_portfolio, volume);
        view(R.id.et_remarks_portfolio).requestFocus();
        waitFor("the tariff reply", () -> !MainActivity.loading);
    }

    private void acceptTerms() {
        // Ends back on the form with the box ticked, after waiting out any reply that the return
        // starts.
        click(R.id.tv_terms_conditions_portfolio);
        waitForScreen(TermsFragment.class);
        click(R.id.ib_agree_terms);
        waitForScreen(PortfolioTransferFragment.class);
        waitFor("the tariff reply", () -> !MainActivity.loading);
    }

    private void requestPin() {
        click(R.id.ib_submit_instruction);
        // A successful request is marked by the PIN bar appearing at the bottom of the form, not
        // by a dialog.
        waitFor("the PIN bar", () -> view(R.id.ll_one_time_pin_bottom_view_portfolio).getVisibility() == View.VISIBLE);
    }

    /** The SMS Retriever's broadcast with the message the stand-in's SMS gateway sent. */
    private String deliverSms() {
        // Reads the last SMS the backend recorded for CDC1001 and broadcasts it with a SUCCESS
        // status, as SmsRetriever does. The app's registered receiver then fills the PIN field.
        // The returned PIN is the first run of six digits in the text, so a message containing
        // 482913 returns "482913".
        String message = backend.lastSms("CDC1001");
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        activity.sendBroadcast(intent);
        idle();
        Matcher pin = Pattern.compile("(\\d{6})").matcher(message);
        pin.find();
        return pin.group(1);
    }

    /** The form filled for a transfer of this volume of DEWA to the first beneficiary. */
    private void fillForm(String volume) {
        // Row 0 is the first beneficiary. The steps follow the order a user takes, and each one
        // waits for its reply before the next.
        openForm(0);
        pickSecurity("DEWA");
        enterVolume(volume);
        type(R.id.et_remarks_portfolio, "Move to broker");
        acceptTerms();
    }

    /** The last record of the client's list under this seed key (where the symbol's holding moves). */
    private JsonObject last(String key, String symbol) {
        // With a symbol, the loop finds that symbol's record and switches to its movements array,
        // so the result is the newest movement of that holding. The for loop keeps walking the
        // original list, because its iterator was taken before the variable was reassigned. With
        // null, nothing matches and the last element of the client's list itself is returned.
        JsonArray list = backend.data.getAsJsonObject(key).getAsJsonArray("CDC1001");
        for (JsonElement e : list) {
            if (symbol != null && e.getAsJsonObject().get("symbol").getAsString().equals(symbol)) {
                list = e.getAsJsonObject().getAsJsonArray("movements");
            }
        }
        return list.get(list.size() - 1).getAsJsonObject();
    }

    private int transfers() {
        // Stays at zero until a PIN is accepted, so refused attempts can be shown to store
        // nothing.
        return backend.data.getAsJsonObject("portfolio").getAsJsonObject("CDC1001").getAsJsonArray("transfers").size();
    }

    private int smsReceivers() {
        // Counts receivers registered on the application for the SMS Retriever action. The count
        // shows whether the form is still listening: zero after a finished transfer and one while
        // a PIN is awaited.
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.getIntentFilter().hasAction(SmsRetriever.SMS_RETRIEVED_ACTION) ? 1 : 0;
        }
        return n;
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void portfolioButtonListsTheBeneficiaries() {
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_portfolio_dashboard);
        waitForScreen(PortfolioTransferListFragment.class);
        RecyclerView list = view(R.id.rv_portfolio);
        // Two beneficiaries are listed. Child 1 is the second, checked for its holder number and
        // name.
        waitFor("the rows", () -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("70020931", ((TextView) row.findViewById(R.id.tv_beneficial_trc_holder_row_item)).getText().toString());
        assertEquals("Emirates Trust Custody", ((TextView) row.findViewById(R.id.tv_name_item_row)).getText().toString());
    }

    @Test
    public void beneficiaryListKeepsOneDividerAcrossResumes() {
        signInToDashboard(IAS_CLIENT);
        click(R.id.ib_portfolio_dashboard);
        waitForScreen(PortfolioTransferListFragment.class);
        RecyclerView list = view(R.id.rv_portfolio);
        waitFor("the rows", () -> list.getChildCount() == 2);
        // Pausing and resuming must not add a second divider to the list.
        controller.pause().resume();
        idle();
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void formShowsTheAccountTheSecurityTheTariffAndTheTerms() {
        openForm(1);
        assertEquals("Amina Rahman", text(R.id.tv_ias_account_number_account_name));
        assertEquals("201,749.50", text(R.id.tv_available_cash_portfolio));
        assertEquals("158,949.50", text(R.id.tv_current_available_cash_portfolio));
        // The expected date comes from the backend's own clock in dd/MM/yyyy, so the check holds
        // on any test machine.
        assertEquals(BackendStub.now("dd/MM/yyyy"), text(R.id.tv_transaction_date_portfolio));
        // Six beneficiary fields are joined by spaces and compared at once.
        assertEquals("P0207 Emirates Trust Custody 70020931 Rahman Family Trust 04 Gift to a family member",
                text(R.id.tv_beneficiary_participant_id_portfolio) + " " + text(R.id.tv_beneficiary_participant_id_detail_portfolio)
                        + " " + text(R.id.tv_beneficiary_account_number_portfolio) + " " + text(R.id.tv_account_name_portfolio)
                        + " " + text(R.id.tv_reason_code_portfolio) + " " + text(R.id.tv_reason_code_detail_portfolio));
        pickSecurity("EMAAR");
        // Shows the symbol, available balance and net balance of the picked holding. The available
        // cash figure is unchanged by the pick.
        assertEquals("EMAAR 9,000 12,000", text(R.id.et_security_symbol_portfolio) + " "
                + text(R.id.tv_available_balance_portfolio) + " " + text(R.id.tv_net_balance_portfolio));
        assertEquals("201,749.50", text(R.id.tv_available_cash_portfolio));
        enterVolume("300");
        // The tariff is five percent of the volume: 300 gives 15.00 here, and elsewhere 1000 gives
        // 50.00 and 12,000 gives 600.00.
        waitFor("the tariff", () -> text(R.id.tv_tariff_deducted_portfolio).equals("15.00"));
        type(R.id.et_remarks_portfolio, "Gift");
        // Submit stays disabled until the terms are accepted, even with the security, volume and
        // remarks filled.
        assertFalse(view(R.id.ib_submit_instruction).isEnabled());
        acceptTerms();
        assertTrue(((CheckBox) view(R.id.cb_terms_portfolio)).isChecked());
        assertTrue(view(R.id.ib_submit_instruction).isEnabled());
    }

    @Test
    public void submitAsksForAPinThatArrivesBySmsAndCancelResetsTheForm() {
        fillForm("1000");
        requestPin();
        // Once the PIN is requested, the typed values appear in read-only copies.
        assertEquals("DEWA 1000 Move to broker", text(R.id.tv_security_symbol_non_editable_portfolio) + " "
                + text(R.id.tv_transaction_volume_non_editable_portfolio) + " " + text(R.id.tv_remarks_non_editable_portfolio));
        // The message must end with the app's hash from AppSignatureHelper, because the SMS
        // Retriever hands a message to the app only when it carries that hash.
        assertTrue(backend.lastSms("CDC1001").endsWith(new AppSignatureHelper(activity).getAppSignatures().get(0)));
        String pin = deliverSms();
        assertEquals(pin, text(R.id.et_sms_email_pin_portfolio));
        click(R.id.ib_cancel_portfolio);
        assertEquals("Confirm: All the data entered will be lost. Do you want to continue?", waitForDialog());
        answerDialog(true);
        assertEquals(View.VISIBLE, view(R.id.ll_editable_fields).getVisibility());
        // After cancel the editable fields are back, with security, volume and PIN emptied. The
        // "||" is those three empty texts joined by bars.
        assertEquals("||", text(R.id.et_security_symbol_portfolio) + "|" + text(R.id.et_transaction_volume_portfolio) + "|" + text(R.id.et_sms_email_pin_portfolio));
        assertFalse(((CheckBox) view(R.id.cb_terms_portfolio)).isChecked());
    }

    @Test
    public void pinSubmitsTheTransferAndTheResultShowsIt() {
        fillForm("1000");
        requestPin();
        deliverSms();
        // OK submits the PIN that the broadcast placed in the field.
        click(R.id.ib_ok_portfolio);
        waitForScreen(TransferDetailFragment.class);
        assertEquals("880101", text(R.id.tv_transaction_id_portfolio_transaction));
        assertEquals("DEWA 1,000 50.00 P0142 70014522 Move to broker", text(R.id.tv_security_symbol_portfolio_transaction) + " "
                + text(R.id.tv_transaction_volume_portfolio_transaction) + " " + text(R.id.tv_tariff_deducted_portfolio_transaction) + " "
                + text(R.id.tv_beneficiary_participant_id_portfolio_transaction) + " "
                + text(R.id.tv_beneficiary_account_number_portfolio_transaction) + " " + text(R.id.tv_remarks_portfolio_transaction));
        // Cash drops only by the tariff: 201,749.50 - 50.00 = 201,699.50.
        assertEquals("201,699.50", text(R.id.tv_available_cash_portfolio_transaction));
        // The holding's newest movement records the 1000 units leaving, and the newest cash entry
        // records the tariff.
        assertEquals(-1000, last("holdings", "DEWA").get("owned").getAsLong());
        assertEquals("-50.00", last("cashBalances", null).get("amount").getAsString());
        assertEquals(1, transfers());
        // Once the transfer is done, no receiver is left listening for SMS.
        assertEquals(0, smsReceivers());
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void submitRequiresSecurityVolumeAndTerms() {
        openForm(0);
        ((CheckBox) view(R.id.cb_terms_portfolio)).setChecked(true);
        click(R.id.ib_submit_instruction);
        assertEquals("Error: Please input required fields.", waitForDialog());
        answerDialog(true);
        // A box ticked by hand stays ticked after the picker.
        pickSecurity("DIB");
        assertTrue(((CheckBox) view(R.id.cb_terms_portfolio)).isChecked());
        click(R.id.ib_submit_instruction);
        assertEquals("Error: Please input required fields.", waitForDialog());
        // The volume field carries the empty-field error from the app's resources.
        assertEquals(activity.getString(R.string.empty_field_error), ((EditText) view(R.id.et_transaction_volume_portfolio)).getError());
        answerDialog(true);
        enterVolume("10");
        ((CheckBox) view(R.id.cb_terms_portfolio)).setChecked(false);
        assertFalse(view(R.id.ib_submit_instruction).isEnabled());
        click(R.id.ib_submit_instruction);
        assertEquals("Error: You must agree to terms and conditions.", waitForDialog());
        assertNull(backend.lastSms("CDC1001"));
    }

    @Test
    public void volumeWithThousandsSeparatorsIsSentAsANumber() {
        // Typed with a thousands separator. A tariff of 600.00 and -12000 owned in the backend
        // show the volume was read as 12000.
        fillForm("12,000");
        waitFor("the tariff", () -> text(R.id.tv_tariff_deducted_portfolio).equals("600.00"));
        requestPin();
        deliverSms();
        click(R.id.ib_ok_portfolio);
        waitForScreen(TransferDetailFragment.class);
        assertEquals("12,000", text(R.id.tv_transaction_volume_portfolio_transaction));
        assertEquals(-12000, last("holdings", "DEWA").get("owned").getAsLong());
    }

    @Test
    public void pinMustBeSixDigitsAndAWrongPinIsRefused() {
        fillForm("1000");
        requestPin();
        String pin = deliverSms();
        // Five digits, and six characters that include a letter, both fail the six-digit check.
        // The typed text is kept for correction.
        for (String typed : new String[]{"12345", "12a456"}) {
            type(R.id.et_sms_email_pin_portfolio, typed);
            click(R.id.ib_ok_portfolio);
            assertEquals("Error: Please enter 6 digit One Time Password.", waitForDialog());
            answerDialog(true);
            assertEquals(typed, text(R.id.et_sms_email_pin_portfolio));
        }
        // Builds a six-digit PIN one above the real one, wrapping 999999 to 000000, so 482913
        // gives "482914". It passes the format check but is refused; the field is emptied and no
        // transfer is stored.
        type(R.id.et_sms_email_pin_portfolio, String.format("%06d", (Integer.parseInt(pin) + 1) % 1000000));
        click(R.id.ib_ok_portfolio);
        assertEquals("Error: Invalid PIN", waitForDialog());
        assertEquals("", text(R.id.et_sms_email_pin_portfolio));
        assertEquals(0, transfers());
        assertTrue(screen() instanceof PortfolioTransferFragment);
    }

    @Test
    public void resendSendsANewPinAndWaitsBeforeTheNextOne() {
        fillForm("1000");
        requestPin();
        String first = deliverSms();
        // Resend is disabled for 30 seconds after a PIN is sent. Idling the main looper for that
        // time advances Robolectric's clock past the wait.
        assertFalse(view(R.id.ib_resend_portfolio).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(view(R.id.ib_resend_portfolio).isEnabled());
        // A resend starts the wait again, sends a new SMS and leaves exactly one receiver
        // registered.
        click(R.id.ib_resend_portfolio);
        assertFalse(view(R.id.ib_resend_portfolio).isEnabled());
        assertEquals("Alert: A new one-time PIN has been sent to your registered mobile number.", waitForDialog());
        answerDialog(true);
        String second = deliverSms();
        assertEquals(second, text(R.id.et_sms_email_pin_portfolio));
        assertEquals(1, smsReceivers());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(view(R.id.ib_resend_portfolio).isEnabled());
        // The check applies only when the two PINs differ: after a resend, the older PIN is
        // refused.
        if (!first.equals(second)) {
            type(R.id.et_sms_email_pin_portfolio, first);
            click(R.id.ib_ok_portfolio);
            assertEquals("Error: Invalid PIN", waitForDialog());
        }
    }

    @Test
    public void nonIasClientGetsTheNotIasDialog() {
        // A client without an IAS account is stopped at the dashboard with a dialog, and the
        // beneficiary list never opens.
        signInToDashboard(NON_IAS_CLIENT);
        click(R.id.ib_portfolio_dashboard);
        assertEquals("Error: " + activity.getString(R.string.not_ias_account), waitForDialog());
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void endedSessionAnswers406AndLeadsToSignIn() throws Exception {
        fillForm("1000");
        requestPin();
        String pin = deliverSms();
        // The session is dropped between the PIN's arrival and its submit, so the reply is the
        // expired-session answer, which leads to sign-in.
        backend.reset();
        type(R.id.et_sms_email_pin_portfolio, pin);
        click(R.id.ib_ok_portfolio);
        assertEquals("Error: " + activity.getString(R.string.session_has_expired_please_login_again), waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }

    @Test
    public void backOnTheFormAsksBeforeLosingTheData() {
        fillForm("1000");
        // Back on a filled form asks first. No keeps the form, and yes goes back to the
        // beneficiary list.
        activity.onBackPressed();
        assertEquals("Confirm: All the data entered will be lost. Do you want to continue?", waitForDialog());
        answerDialog(false);
        assertTrue(screen() instanceof PortfolioTransferFragment);
        activity.onBackPressed();
        answerDialog(true);
        waitForScreen(PortfolioTransferListFragment.class);
    }
}
