/*
 * Drives the app's sign-in flow end to end under Robolectric: each test launches the activity,
 * types into the real fragments, taps their buttons and checks which screen, dialog, toast or
 * field error follows. The replies come from the shared `backend` field, whose client records the
 * tests read back through `client` to confirm what the server stored. The preferences are read
 * through a fresh `AppPreferences` each time. Every step depends on the one before it: a dialog
 * must be answered, and the UI settled, before the next tap. Otherwise the next check would see
 * the old dialog or a screen still in transition.
 */
package app.recovery;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.cdcaccess.R;

import app.AppTest;
import app.dashboard.DashboardFragment;
import app.tutorial.TutorialPagerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in, the new-user steps (secret key, change password, terms) and the tutorial. */
public class SignInTest extends AppTest {

    // ---- the jobs --------------------------------------------------------------------------

    @Test
    public void returningUserSignsInToTheDashboard() {
        signInToDashboard(IAS_CLIENT);
    }

    @Test
    public void firstSignInShowsTheTutorialWhichPagesThroughToTheDashboard() {
        launch();
        enterCredentials(IAS_CLIENT[0], IAS_CLIENT[1]);
        // Nothing here marks the tutorial as shown, unlike the terms test that calls
        // setTutorialShown(true), so a successful sign-in lands on the pager instead of the
        // dashboard.
        waitForScreen(TutorialPagerFragment.class);
        // Back does nothing until the tutorial is through.
        activity.onBackPressed();
        // A null dialog text means Back opened no dialog at all.
        assertNull(dialogText());
        List<String> titles = new ArrayList<>();
        // Five pages: the button reads "Next" on pages 0 to 3 and "Go to Dashboard" on page 4.
        // Settling after each tap lets the scroll finish, so visibleText reads the page that has
        // just come into view.
        for (int page = 0; page < 5; page++) {
            titles.add(visibleText(R.id.tv_tutorial_title));
            assertEquals(page == 4 ? "Go to Dashboard" : "Next", text(R.id.btn_tutorial_next));
            click(R.id.btn_tutorial_next);
            settle();
        }
        assertEquals("[Dashboard, Positions, History, Corporate Actions, Portfolio Transfer]", titles.toString());
        waitForScreen(DashboardFragment.class);
        waitFor("the dashboard details", () -> text(R.id.tv_name_dashboard).length() > 0); // Back waits for them
        activity.onBackPressed();
        // Once the tutorial is through, the same Back that did nothing on the pager now asks
        // before exiting.
        assertEquals("Exit: Are you sure you want to exit?", dialogText());
    }

    @Test
    public void newUserVerifiesTheSecretKey() {
        signInTo(NEW_CLIENT, VerifySecretKeyFragment.class);
        // The wrong maiden name is rejected. DatePicker months are zero-based, so 5 here means
        // June, matching the "21/06/1990" typed on the forgot-password screen.
        answerSecretKey("Pereira", 1990, 5, 21);
        assertEquals("Failure: The answers do not match our records.", waitForDialog());
        answer(true);

        answerSecretKey("Fernandes", 1990, 5, 21);
        assertEquals("Success: Key verified.", waitForDialog());
        answer(true);
        // A verified key leads on to the change-password screen.
        waitForScreen(AmcParticipantFragment.class);
        // Back on the change-password screen now asks before dropping the input.
        activity.onBackPressed();
        assertEquals("Confirm: All the data entered will be lost. Do you want to continue?", dialogText());
        answer(false);
        // Answering "No" keeps the screen and its input.
        assertTrue(screen() instanceof AmcParticipantFragment);
    }

    @Test
    public void amcParticipantChangesPasswordThenSignsInWithIt() {
        signInTo(AMC_CLIENT, AmcParticipantFragment.class);
        changePassword(AMC_CLIENT[1], "Desk2Broker9");
        assertEquals("Success: Password changed successfully. Please sign in with your new password.", waitForDialog());
        answer(true);
        // A changed password sends the user back to sign in, and the new password is then
        // accepted.
        waitForScreen(SignInFragment.class);

        enterCredentials(AMC_CLIENT[0], "Desk2Broker9");
        waitForScreen(TutorialPagerFragment.class);
    }

    @Test
    public void newUserAcceptsTermsAfterTheOtherSteps() {
        signInTo(NEW_CLIENT, VerifySecretKeyFragment.class);
        // The lowercase "fernandes" is still accepted, so the maiden-name comparison ignores case.
        answerSecretKey("fernandes", 1990, 5, 21);
        waitForDialog();
        answer(true);
        waitForScreen(AmcParticipantFragment.class);
        changePassword(NEW_CLIENT[1], "Fresh2026Start");
        waitForDialog();
        answer(true);
        // Signing in again with the new password, after both steps, now stops at the terms screen.
        signInTo(new String[]{NEW_CLIENT[0], "Fresh2026Start"}, DisclaimerFragment.class);

        // Back asks before logging out; "No" stays on the terms.
        activity.onBackPressed();
        assertEquals("Confirm: You will be logged out. Do you want to continue?", dialogText());
        answer(false);
        assertTrue(screen() instanceof DisclaimerFragment);

        click(R.id.ib_agree_terms);
        // The tutorial has not been shown yet in this run, so agreeing to the terms leads to it.
        waitForScreen(TutorialPagerFragment.class);
    }

    @Test
    public void acceptingTermsLeadsARegularUserToTheDashboard() {
        // Marking the tutorial as shown lets agreeing go straight to the dashboard.
        prefs().setTutorialShown(true);
        signInTo(TERMS_CLIENT, DisclaimerFragment.class);
        click(R.id.ib_agree_terms);
        waitForScreen(DashboardFragment.class);
        // The backend's record for the client confirms that agreeing reached the server, not just
        // the screen.
        assertTrue(client(TERMS_CLIENT).get("termsAccepted").getAsBoolean());
    }

    @Test
    public void disagreeingWithTheTermsLogsOut() {
        signInTo(TERMS_CLIENT, DisclaimerFragment.class);
        click(R.id.ib_disagree_terms);
        assertEquals("Confirm: You will be logged out. Do you want to continue?", dialogText());
        answer(true);
        waitForScreen(SignInFragment.class);
        // Logging out leaves an empty auth token, not a missing one.
        assertEquals("", prefs().getAuthToken());
    }

    @Test
    public void stepsWhoseReplyCarriesNoTokenStillShowTheirOutcome() throws Exception {
        // Both new-user endpoints are made to reply without a token. The checks below show that
        // success dialogs and screen changes still follow.
        repliesWithoutToken("/newUser/verifySecretKey");
        repliesWithoutToken("/newUser/changePassword");
        signInTo(NEW_CLIENT, VerifySecretKeyFragment.class);
        answerSecretKey("Fernandes", 1990, 5, 21);
        assertEquals("Success: Key verified.", waitForDialog());
        answer(true);
        waitForScreen(AmcParticipantFragment.class);
        changePassword(NEW_CLIENT[1], "Fresh2026Start");
        assertEquals("Success: Password changed successfully. Please sign in with your new password.", waitForDialog());
        answer(true);
        waitForScreen(SignInFragment.class);

        repliesWithoutToken("/login/signInScreen/signInUser");
        enterCredentials(NEW_CLIENT[0], "xxxxxxxxxxxxxx");
        // Without a token, the sign-in reply still surfaces as the server's error dialog.
        assertEquals("Error: Invalid relationship number or password.", waitForDialog());
    }

    @Test
    public void forgotPasswordLinkOpensItsScreenAndCancelReturnsToSignIn() {
        launch();
        click(R.id.tv_click_here_signin);
        waitForScreen(ForgotPasswordFragment.class);
        click(R.id.ib_cancel);
        waitForScreen(SignInFragment.class);
    }

    // ---- the rules they rest on ------------------------------------------------------------

    @Test
    public void forgotPasswordMarksEachEmptyFieldAndProcessesAFilledForm() {
        launch();
        click(R.id.tv_click_here_signin);
        waitForScreen(ForgotPasswordFragment.class);
        // Only the relationship number is filled in. Each empty field then gets its own error, the
        // filled one gets none, and the screen stays put.
        type(R.id.et_relationship_number_forgot_pass, IAS_CLIENT[0]);
        click(R.id.ib_process);
        assertNull(((EditText) view(R.id.et_relationship_number_forgot_pass)).getError());
        assertEquals("Please enter date of birth.", ((EditText) view(R.id.et_dob_forgot_pass)).getError().toString());
        assertEquals("Please enter mother's maiden name.", ((EditText) view(R.id.et_mother_name_forgot_pass)).getError().toString());
        assertTrue(screen() instanceof ForgotPasswordFragment);

        type(R.id.et_dob_forgot_pass, "21/06/1990");
        type(R.id.et_mother_name_forgot_pass, "Fernandes");
        click(R.id.ib_process);
        // A filled form is acknowledged with a toast and returns to sign-in.
        assertEquals("Input valid. Request processed", ShadowToast.getTextOfLatestToast());
        waitForScreen(SignInFragment.class);
    }

    @Test
    public void relationshipNumberMustHaveTwelveCharacters() {
        launch();
        // Submitting with nothing typed raises the required-field alert.
        click(R.id.ib_process);
        assertEquals("Alert: This field is required", dialogText());
        answer(true);

        // An 11-character number and a 4-character number are both refused. The focus, text,
        // unfocus sequence mimics leaving the field, which is when the check runs. idle lets the
        // posted work finish before the dialog is read.
        for (String number : new String[]{"10000000001", "1234"}) {
            EditText field = view(R.id.et_relationship_number_signin);
            field.requestFocus();
            field.setText(number);
            field.clearFocus();
            idle();
            assertEquals("Error: Invalid login credentials", dialogText());
            answer(true);
            assertEquals("", field.getText().toString());
            // A refused number also keeps the password boxes hidden.
            assertEquals(View.GONE, view(R.id.ll_passwordArea).getVisibility());
        }
    }

    @Test
    public void passwordBoxesFollowTheServersPositions() {
        launch();
        EditText field = view(R.id.et_relationship_number_signin);
        field.requestFocus();
        field.setText(NON_IAS_CLIENT[0]);
        field.clearFocus();
        waitFor("the password boxes", () -> view(R.id.ll_passwordArea).getVisibility() == View.VISIBLE);
        // The hint names the positions asked; exactly those boxes take input, of 12 shown.
        List<Integer> asked = new ArrayList<>();
        // Pulls the numbers out of ordinal words in the hint. For example, "1st, 2nd and 13th"
        // gives [1, 2, 13].
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(st|nd|rd|th)").matcher(text(R.id.tv_enter_password_digits));
        while (m.find()) {
            asked.add(Integer.valueOf(m.group(1)));
        }
        assertEquals(3, asked.size());
        // Exactly the positions named in the hint are enabled, and 12 boxes are shown for this
        // client.
        assertEquals(asked, enabledBoxes());
        assertEquals(12, visibleBoxes());

        SignInFragment signIn = (SignInFragment) screen();
        // The first argument lists the asked positions, separated by colons; the second is how
        // many boxes to show. ("7", 8) enables only box 7 of 8, and ("1:2:13", 15) enables 1, 2
        // and 13 of 15.
        signIn.showPasswordPrompt("7", 8);
        assertEquals("Please enter 7th character of your password using the keyboard below.", text(R.id.tv_enter_password_digits));
        assertEquals("[7]", enabledBoxes().toString());
        assertEquals(8, visibleBoxes());
        signIn.showPasswordPrompt("1:2:13", 15);
        assertEquals("Please enter 1st, 2nd and 13th character of your password using the keyboard below.", text(R.id.tv_enter_password_digits));
        assertEquals("[1, 2, 13]", enabledBoxes().toString());
        assertEquals(15, visibleBoxes());
        // Typing one character moves on to the next box asked.
        box(1).requestFocus();
        box(1).setText("a");
        // Box 2 is the next asked position after 1, so focus lands there.
        assertTrue(box(2).hasFocus());
    }

    @Test
    public void serversMessagesDecideWhatFollowsSignIn() {
        launch();
        // A number the server doesn't know: its message, then a cleared field.
        EditText field = view(R.id.et_relationship_number_signin);
        field.requestFocus();
        field.setText("999999999999");
        field.clearFocus();
        // A 12-character number passes the length check, so the refusal here is the server's own
        // message.
        assertEquals("Error: The relationship number is not registered.", waitForDialog());
        answer(true);
        assertEquals("", field.getText().toString());

        // A wrong password: the server's message; the inputs are cleared.
        enterCredentials(IAS_CLIENT[0], "xxxxxxxxxxxx");
        assertEquals("Error: Invalid relationship number or password.", waitForDialog());
        answer(true);
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, view(R.id.ll_passwordArea).getVisibility());
        // A failed sign-in stores no token.
        assertEquals("", prefs().getAuthToken());

        // The new-user steps each open their screen (the others are shown by the job tests).
        enterCredentials(TERMS_CLIENT[0], TERMS_CLIENT[1]);
        waitForScreen(DisclaimerFragment.class);
        // The terms step is also recorded in preferences.
        assertTrue(prefs().isDisclaimer());
    }

    @Test
    public void changePasswordRulesAreCheckedOnTheScreen() {
        signInTo(AMC_CLIENT, AmcParticipantFragment.class);
        // Each case holds the current password, the new password, the confirmation and the
        // expected message. An empty field is reported first, then a 7-character current password,
        // then a confirmation that differs.
        String[][] cases = {
                {"", "Desk2Broker9", "Desk2Broker9", "Please enter all fields."},
                {"Broker5", "Desk2Broker9", "Desk2Broker9", "Password must be at least 8 characters."},
                {AMC_CLIENT[1], "Desk2Broker9", "Desk2Broker8", "New and Confirm password are not matched"},
                {AMC_CLIENT[1], "Desk2Broker9", "", "Please enter all fields."},
        };
        String policy = "New password does not satisfy policy requirements. Kindly read 'Password Policy' given below and try again.";
        // Each of these new passwords is refused with the policy message. They have no uppercase
        // letter, no digit, a space, 7 characters, or 26 characters. "Short1A" gets the policy
        // text, not the 8-character message that the current password triggered above.
        for (String bad : new String[]{"desk2broker9", "DeskBroker", "Desk 2Broker9", "Short1A", "Desk2Broker9Desk2Broker9Xy"}) {
            // The array grows by one per bad password, so 4 cases become 9.
            cases = java.util.Arrays.copyOf(cases, cases.length + 1);
            cases[cases.length - 1] = new String[]{AMC_CLIENT[1], bad, bad, policy};
        }
        for (String[] c : cases) {
            changePassword(c[0], c[1], c[2]);
            // The new password is used as the assertion message, to name the case that failed.
            assertEquals(c[1], "Error: " + c[3], dialogText());
            answer(true);
        }
        // Passing the screen's rules, the server still checks the current password.
        changePassword("Wrong5Desk", "Desk2Broker9");
        assertEquals("Failure: The current password is incorrect.", waitForDialog());
        answer(true);
        // A refused change leaves the stored password as it was.
        assertEquals(AMC_CLIENT[1], client(AMC_CLIENT).get("password").getAsString());
    }

    @Test
    public void rejectedSessionResetsSignInOrAsksToSignInAgain() throws Exception {
        launch();
        // The sign-in session is gone (406): the inputs are cleared, with no message.
        EditText field = view(R.id.et_relationship_number_signin);
        field.requestFocus();
        field.setText(IAS_CLIENT[0]);
        field.clearFocus();
        waitFor("the password boxes", () -> view(R.id.ll_passwordArea).getVisibility() == View.VISIBLE);
        // The reset happens after the password boxes appear, so the submit below reaches a backend
        // that no longer holds the sign-in session.
        backend.reset();
        // Fills only the enabled boxes, each with the password's character at that position. Box 3
        // takes charAt(2).
        for (int i = 1; i <= 25; i++) {
            if (box(i).isEnabled()) {
                box(i).setText(String.valueOf(IAS_CLIENT[1].charAt(i - 1)));
            }
        }
        click(R.id.ib_process);
        waitFor("the inputs cleared", () -> view(R.id.ll_passwordArea).getVisibility() == View.GONE);
        assertEquals("", field.getText().toString());
        // A null dialog text confirms the reset happens silently.
        assertNull(dialogText());

        // A new-user step whose session has ended: "session expired", then sign-in.
        signInTo(NEW_CLIENT, VerifySecretKeyFragment.class);
        // The session is dropped after reaching the secret-key screen, so the step's reply is the
        // expiry message.
        backend.reset();
        answerSecretKey("Fernandes", 1990, 5, 21);
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answer(true);
        waitForScreen(SignInFragment.class);
        // An expired session leaves the backend's secretKeyVerified flag false.
        assertFalse(client(NEW_CLIENT).get("secretKeyVerified").getAsBoolean());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void signInTo(String[] client, Class<? extends android.support.v4.app.Fragment> next) {
        // Launching only when no activity exists lets a test sign in again later, from the sign-in
        // screen it returned to.
        if (activity == null) {
            launch();
        }
        enterCredentials(client[0], client[1]);
        waitForScreen(next);
    }

    private void answerSecretKey(String mothersName, int year, int month, int day) {
        type(R.id.et_mothers_name, mothersName);
        // The date is set through the picker dialog rather than typed. `month` is zero-based as
        // DatePicker expects.
        click(R.id.ll_dob_verify_key);
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(year, month, day);
        dialog().findViewById(R.id.dialogButtonOK).performClick();
        click(R.id.iv_process);
    }

    private void changePassword(String current, String newPassword) {
        changePassword(current, newPassword, newPassword);
    }

    private void changePassword(String current, String newPassword, String confirm) {
        type(R.id.et_current_password, current);
        type(R.id.et_new_password, newPassword);
        type(R.id.et_confirm_new_password, confirm);
        click(R.id.iv_process);
    }

    private EditText box(int position) {
        // Boxes are looked up by the resource name tv_password_digit_N. Callers use positions 1 to
        // 25.
        return view(activity.getResources().getIdentifier("tv_password_digit_" + position, "id", activity.getPackageName()));
    }

    /**
     * Scans all 25 boxes, in order, so the result is sorted by position.
     */
    private List<Integer> enabledBoxes() {
        List<Integer> enabled = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            if (box(i).isEnabled()) {
                enabled.add(i);
            }
        }
        return enabled;
    }

    private int visibleBoxes() {
        int visible = 0;
        for (int i = 1; i <= 25; i++) {
            // Counts only VISIBLE boxes, leaving out both INVISIBLE and GONE.
            visible += box(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The text of the view with this id on the pager's page in view. */
    private String visibleText(int id) {
        android.support.v4.view.ViewPager pager = view(R.id.vp_tutorial);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the child whose left edge sits at the current index times the
            // pager's width. For item 2 of a 1080-pixel pager, that edge is at 2160. When no child
            // matches, null is returned.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ((TextView) page.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    /** Lets animations (a dialog's dismissal, a page's scroll) and layout run their course. */
    private static void settle() {
        // Runs the main looper through one second of simulated time, enough for the dismissals and
        // scrolls these tests trigger.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Taps the dialog's button and lets it go. */
    private static void answer(boolean confirm) {
        answerDialog(confirm);
        // Settling after the tap keeps the dismissed dialog from being read by the next check.
        settle();
    }

    private static app.util.AppPreferences prefs() {
        // A new instance each call, so the values are read as currently stored.
        return new app.util.AppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    private static com.google.gson.JsonObject client(String[] client) {
        // Finds the backend's record whose relationshipNo matches the client's first entry.
        return backend.clientBy("relationshipNo", client[0]);
    }
}
