/*
 * Drives the LOR request form end to end through the inherited screen helpers. Each test signs in,
 * opens the form from the dashboard, picks a security through the symbol picker, and types a
 * volume and a description. It then submits, clears or cancels the form. Outcomes are checked on
 * screen, through dialog texts, field errors and visibility, and in the backend's recorded JSON
 * under "lorRequests" for client CDC1001.
 */
package app.lor;

import android.view.View;
import android.widget.EditText;

import com.cdcaccess.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import app.dashboard.DashboardFragment;
import app.lor.fragment.LorRequestFragment;
import app.recovery.SignInFragment;
import app.symbolfilter.SymbolFilterFragment;
import app.ui.activity.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LorRequestTest extends LorAreaTest {

    /**
     * Cancel and back both show this confirmation when the form holds data, and the cancel test
     * compares against it twice.
     */
    static final String LOSE_DATA = "Confirm: All the data entered will be lost. Do you want to continue?";

    /**
     * Runs before every test. LorRequestFragment keeps the picked security and three fill flags in
     * static fields, which outlive the fragment. Without this reset, an earlier test's pick or
     * typing would make a new form look filled and would change which dialog appears.
     */
    @Before
    public void resetLor() {
        LorRequestFragment.mSelectedSecurity = null;
        LorRequestFragment.mFilledFlags = new boolean[]{false, false, false};
    }

    /**
     * Assumes the dashboard is on screen and returns only once the form has replaced it.
     */
    private void openForm() {
        click(R.id.ib_lor_request_dashboard);
        waitForScreen(LorRequestFragment.class);
    }

    /**
     * The row is matched by its visible name. The method returns only after the form is back on
     * screen, so the filled symbol and name fields can be read right away.
     */
    private void pickSecurity(String name) {
        click(R.id.ib_symbol_lor);
        waitForScreen(SymbolFilterFragment.class);
        tapRow(R.id.rv_securities_lookup, name);
        waitForScreen(LorRequestFragment.class);
    }

    /**
     * Read from the backend's live data on every call, so each call sees the requests stored up to
     * that moment.
     */
    private JsonArray sentRequests() {
        return backend.data.getAsJsonObject("lorRequests").getAsJsonArray("CDC1001");
    }

    @Test
    public void lorRequestIsSentAndLeadsBackToTheDashboard() {
        signInToDashboard(IAS_CLIENT);
        openForm();
        pickSecurity("Dubai Islamic Bank");
        assertEquals("DIB", text(R.id.et_security_symbol_lor));
        assertEquals("Dubai Islamic Bank", text(R.id.tv_security_name));
        type(R.id.et_volume_lor, "2500");
        type(R.id.et_description_lor, "Letter for the embassy");
        click(R.id.ib_submit_lor);

        assertEquals("Success: Your LOR request has been sent.", waitForDialog());
        // The newest request is taken as the last element. The picked security is sent by its id,
        // not its symbol, and the volume arrives as the typed string.
        JsonObject sent = sentRequests().get(sentRequests().size() - 1).getAsJsonObject();
        assertEquals("100457", sent.get("securityId").getAsString());
        assertEquals("2500", sent.get("volume").getAsString());
        assertEquals("Letter for the embassy", sent.get("description").getAsString());
        // The dashboard is reached only by answering the success dialog, and the activity's static
        // section name follows it.
        answerDialog(true);
        waitForScreen(DashboardFragment.class);
        assertEquals("Dashboard", BaseActivity.currentSection);
    }

    @Test
    public void aReplyWithoutATokenStillShowsTheOutcome() throws Exception {
        // Set before sign-in so that the submit endpoint's reply comes back without a token. The
        // outcome dialog must still appear.
        repliesWithoutToken("/lor/lorRequest/submitLORRequest");
        signInToDashboard(IAS_CLIENT);
        openForm();
        pickSecurity("Aramex");
        type(R.id.et_volume_lor, "10");
        type(R.id.et_description_lor, "Letter");
        click(R.id.ib_submit_lor);
        assertEquals("Success: Your LOR request has been sent.", waitForDialog());
    }

    @Test
    public void formChecksShowTheirMessagesAndClearRemovesTheSecurity() {
        signInToDashboard(IAS_CLIENT);
        openForm();
        // No security is picked here, so filled volume and description are still refused, with the
        // message for the whole form.
        type(R.id.et_volume_lor, "10");
        type(R.id.et_description_lor, "Letter");
        click(R.id.ib_submit_lor);
        assertEquals("Error: Please enter all fields.", dialogText());
        answerDialog(true);

        pickSecurity("Aramex");
        // With a security picked, emptying both fields gives a different message, and each empty
        // field gets its own error text.
        type(R.id.et_volume_lor, "");
        type(R.id.et_description_lor, "");
        click(R.id.ib_submit_lor);
        assertEquals("Error: Please input required fields.", dialogText());
        answerDialog(true);
        assertEquals("This field is required", ((EditText) view(R.id.et_volume_lor)).getError().toString());
        assertEquals("This field is required", ((EditText) view(R.id.et_description_lor)).getError().toString());

        // 16 digits is one over the 15-digit volume limit, and 61 characters is one over the
        // 60-character description limit. The char array starts filled with '\0', and replace
        // turns every one of them into 'x'.
        type(R.id.et_volume_lor, "1234567890123456");
        type(R.id.et_description_lor, new String(new char[61]).replace('\0', 'x'));
        click(R.id.ib_submit_lor);
        assertEquals("Error: Please input required fields.", dialogText());
        answerDialog(true);
        assertEquals("Please enter number of 15 digits or less.", ((EditText) view(R.id.et_volume_lor)).getError().toString());
        assertEquals("Description cannot be more than 60 characters.", ((EditText) view(R.id.et_description_lor)).getError().toString());
        // The count is still one after three refused submits, so none of them stored a request.
        assertEquals(1, sentRequests().size());

        // Clear empties both security fields, drops the static selection and hides its own button.
        click(R.id.ib_clear_lor);
        assertEquals("", text(R.id.et_security_symbol_lor));
        assertEquals("", text(R.id.tv_security_name));
        assertNull(LorRequestFragment.mSelectedSecurity);
        assertEquals(View.INVISIBLE, view(R.id.ib_clear_lor).getVisibility());
    }

    @Test
    public void cancelAndBackAskOnlyWhenDataWasEntered() {
        signInToDashboard(IAS_CLIENT);
        openForm();
        // The volume stays filled while the description is typed and then emptied again, so the
        // form still counts as holding data.
        type(R.id.et_volume_lor, "40");
        type(R.id.et_description_lor, "Letter");
        type(R.id.et_description_lor, "");
        click(R.id.ib_cancel_lor);
        assertEquals(LOSE_DATA, dialogText());
        // Answering no keeps the form open.
        answerDialog(false);
        assertTrue(screen() instanceof LorRequestFragment);
        // Back goes through the same check as cancel. idle lets the dialog appear before its text
        // is read.
        activity.onBackPressed();
        idle();
        assertEquals(LOSE_DATA, dialogText());
        answerDialog(true);
        waitForScreen(DashboardFragment.class);

        // A new, empty form closes at once.
        openForm();
        activity.onBackPressed();
        waitForScreen(DashboardFragment.class);
        // A fresh form also closes at once through cancel, and no dialog is left behind.
        openForm();
        click(R.id.ib_cancel_lor);
        waitForScreen(DashboardFragment.class);
        assertNull(dialogText());
    }

    @Test
    public void anEndedSessionOnSubmitLeadsToSignIn() throws Exception {
        signInToDashboard(IAS_CLIENT);
        openForm();
        pickSecurity("Emaar Properties");
        type(R.id.et_volume_lor, "100");
        type(R.id.et_description_lor, "Letter");
        // Resetting the backend drops the signed-in session, so the submit is answered as expired
        // and confirming it leads to sign-in.
        backend.reset();
        click(R.id.ib_submit_lor);
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }
}
