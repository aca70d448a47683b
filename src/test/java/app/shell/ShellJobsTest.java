package app.shell;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import com.cdcaccess.R;

import app.contactus.ContactUsFragment;
import app.corporate.diary.LookupSelection;
import app.dashboard.DashboardFragment;
import app.help.HelpFragment;
import app.lor.fragment.LorRequestFragment;
import app.norvonex.ui.NorvonexListFragment;
import app.portfolio.transfer.PortfolioTransferListFragment;
import app.recovery.SignInFragment;
import app.settings.SettingsFragment;
import app.settlement.SettlementFragment;
import app.position.PositionMainFragment;
import app.tutorial.TutorialPagerFragment;
import app.ui.activity.BaseActivity;
import history.HistoryFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's jobs, each from the start through MainActivity against the stand-in. */
@SuppressWarnings("unchecked")
public class ShellJobsTest extends ShellBase {

    @Test
    public void dashboardShowsTheClientAndOpensEachSection() {
        DashboardFragment dashboard = signInToDashboard(IAS_CLIENT);
        assertEquals("Amina Rahman", text(R.id.tv_name_dashboard));
        assertEquals("amina.rahman@example.com", text(R.id.tv_email_dashboard));
        assertEquals("+971 50 123 4567", text(R.id.tv_number_dashboard));
        assertEquals("10-Dec-2026 / 09:15:00", text(R.id.tv_last_login_dashboard));
        Object[][] sections = {
                {R.id.ib_position_dashboard, PositionMainFragment.class},
                {R.id.ib_corporate_diary_dashboard, LookupSelection.class},
                {R.id.ib_history_dashboard, HistoryFragment.class},
                {R.id.ib_portfolio_dashboard, PortfolioTransferListFragment.class},
                {R.id.ib_lor_request_dashboard, LorRequestFragment.class},
                {R.id.ib_settlement_dashboard, SettlementFragment.class},
                {R.id.ib_norvonex_dashboard, NorvonexListFragment.class}};
        for (Object[] section : sections) {
            click((Integer) section[0]);
            waitForScreen((Class<? extends Fragment>) section[1]);
            waitForReplies();
            back();
            assertSame(dashboard, waitForScreen(DashboardFragment.class));
        }
        waitForScreen(DashboardFragment.class);
        waitFor("the details", () -> text(R.id.tv_name_dashboard).equals("Amina Rahman"));
    }

    @Test
    public void drawerOpensByMenuButtonOrSwipeAndEachItemDoesItsJob() {
        signInToDashboard(IAS_CLIENT);
        swipeFromRightEdge();
        assertTrue("a swipe opens the drawer", drawerOpen());
        back();
        frames(400);
        assertFalse("Back closes it", drawerOpen());

        Object[][] items = {{1, ContactUsFragment.class}, {2, HelpFragment.class}, {3, SettingsFragment.class}, {4, TutorialPagerFragment.class}};
        for (Object[] item : items) {
            drawerItem((Integer) item[0]);
            waitForScreen((Class<? extends Fragment>) item[1]);
            // each menu screen takes the place of the previous one above the dashboard
            assertEquals(2, BaseActivity.fragmentStacks.get(activity.getString(R.string.dashboard)).size());
        }
        drawerItem(0);
        waitForScreen(DashboardFragment.class);
        assertEquals(activity.getString(R.string.dashboard), BaseActivity.currentSection);
        waitForReplies();

        drawerItem(6);
        assertEquals("Confirm: You will be logged out of the application. Do you wish to continue?", waitForDialog());
        answerDialog(false);
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void settingsSaveTheDefaultSectionThatTheNextSignInOpens() {
        signInToDashboard(IAS_CLIENT);
        drawerItem(3);
        waitForScreen(SettingsFragment.class);
        Spinner choices = view(R.id.sp_settings);
        assertEquals(6, choices.getCount());
        assertEquals("Dashboard", choices.getSelectedItem()); // none saved: the dashboard
        choices.setSelection(1);
        idle();
        assertEquals(1, prefs().getSelectedDefaultMenuIndex());

        drawerItem(6);
        waitForDialog();
        answerDialog(true);
        waitForScreen(SignInFragment.class);
        enterCredentials(IAS_CLIENT[0], IAS_CLIENT[1]);
        waitForScreen(HistoryFragment.class);
        assertEquals(activity.getString(R.string.history), BaseActivity.currentSection);
        waitForReplies();
        back(); // to the new dashboard, no screen of the ended session
        waitForScreen(DashboardFragment.class);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void helpListsTheFaqOfTheClientTypeAndExpandsToTheAnswers() {
        signInToDashboard(IAS_CLIENT);
        drawerItem(2);
        waitForScreen(HelpFragment.class);
        ExpandableListView faq = view(R.id.elv_faq);
        assertEquals(5, faq.getExpandableListAdapter().getGroupCount());
        faq.performItemClick(faq.getChildAt(3), 3, faq.getItemIdAtPosition(3));
        idle();
        assertTrue(faq.isGroupExpanded(3));
        TextView answer = faq.getChildAt(4).findViewById(R.id.tv_detail_expandable_list);
        assertEquals(activity.getString(R.string.help_lor), answer.getText().toString());
        assertEquals(activity.getResources().getDimension(R.dimen.s12), answer.getTextSize(), 0.01f);
    }

    @Test
    public void contactUsShowsTheChosenOfficeAndThePlayServicesNotice() {
        signInToDashboard(IAS_CLIENT);
        drawerItem(1);
        waitForScreen(ContactUsFragment.class);
        assertTrue(dialog().isShowing());
        assertFalse(shadowOf(dialog()).isCancelable());
        String notice = shadowOf((AlertDialog) dialog()).getMessage().toString();
        assertTrue(notice, notice.contains("Google Play services"));
        ArrayList<View> mapTexts = new ArrayList<>();
        screen().getChildFragmentManager().findFragmentById(R.id.event_map_screen).getView()
                .findViewsWithText(mapTexts, notice, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the map shows the same notice", 1, mapTexts.size());

        Spinner offices = view(R.id.sp_office_location_contact_us);
        offices.setSelection(1);
        idle();
        String location = activity.getResources().getStringArray(R.array.contact_us_locations)[1];
        assertEquals(activity.getString(R.string.map_view_of) + " " + location, text(R.id.tv_map_view_heading));
        assertEquals(activity.getResources().getStringArray(R.array.adrress_list)[1], text(R.id.tv_postal_address_contact_us));
        assertEquals(activity.getResources().getStringArray(R.array.fax_numbers_list)[1], text(R.id.tv_fax_contact_us));
        assertEquals(activity.getResources().getStringArray(R.array.ivr_list)[1], text(R.id.tv_ivr_contact_us));
        assertEquals(activity.getResources().getStringArray(R.array.email_list)[1], text(R.id.tv_email_contact_us));
        assertEquals(activity.getResources().getStringArray(R.array.contact_numbers_list)[1], text(R.id.tv_contact_numbers_contact_us));
        assertTrue(screen().isResumed());
    }

    @Test
    public void userGuideDownloadsOnceThenOpensTheStoredPdf() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        signInToDashboard(IAS_CLIENT);
        setOnline(false);
        drawerItem(5);
        assertEquals("Internet Connection Error: " + activity.getString(R.string.no_network_access), waitForDialog());
        answerDialog(true);
        setOnline(true);

        drawerItem(5);
        waitFor("the viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.cdcaccess/attachments/Guide_To_Mobile_App_.pdf", viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File stored = new File(activity.getFilesDir(), "attachments/Guide_To_Mobile_App_.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/guide.pdf")), Files.readAllBytes(stored.toPath()));

        Files.write(stored.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        drawerItem(5);
        assertEquals(viewer.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("kept", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void logoutEndsTheSessionAndShowsSignIn() throws Exception {
        signInToDashboard(IAS_CLIENT);
        String token = prefs().getAuthToken();
        assertEquals(200, dashboardStatus(token));
        drawerItem(6);
        waitForDialog();
        answerDialog(true);
        waitForScreen(SignInFragment.class);
        assertEquals("", prefs().getAuthToken());
        assertEquals(406, dashboardStatus(token));
        back(); // no way back into the ended session
        assertEquals("Exit: Are you sure you want to exit?", waitForDialog());
        assertTrue(screen() instanceof SignInFragment);
    }

    @Test
    public void anExpiredSessionShowsTheDialogAndOkReturnsToSignIn() throws Exception {
        signInToDashboard(IAS_CLIENT);
        backend.reset(); // the server no longer knows the session
        drawerItem(3);
        waitForScreen(SettingsFragment.class);
        drawerItem(0); // a new dashboard asks for its details
        assertEquals("Error: Session has expired. Please login again.", waitForDialog());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }

    @Test
    public void backOnTheDashboardRootClosesTheSessionAndExits() throws Exception {
        signInToDashboard(IAS_CLIENT);
        String token = prefs().getAuthToken();
        assertEquals(200, dashboardStatus(token));
        back();
        assertEquals("Exit: Are you sure you want to exit?", waitForDialog());
        answerDialog(true);
        waitForReplies();
        assertEquals(406, dashboardStatus(token));
        assertTrue(activity.isFinishing());
    }
}
