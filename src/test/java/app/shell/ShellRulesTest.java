package app.shell;

import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

import com.cdcaccess.R;

import app.corporate.diary.LookupSelection;
import app.dashboard.DashboardFragment;
import app.help.HelpFragment;
import app.lor.fragment.LorRequestFragment;
import app.recovery.SignInFragment;
import app.settings.SettingsFragment;
import app.position.PositionMainFragment;
import app.tutorial.TutorialPagerFragment;
import app.ui.activity.BaseActivity;
import history.HistoryFragment;
import roboguice.fragment.RoboFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shell's jobs rest on. */
public class ShellRulesTest extends ShellBase {

    Stack<RoboFragment> stack(int section) {
        return BaseActivity.fragmentStacks.get(activity.getString(section));
    }

    void signOut() {
        drawerItem(6);
        waitForDialog();
        answerDialog(true);
        waitForScreen(SignInFragment.class);
    }

    @Test
    public void iasOnlySectionsAndListsFollowTheClientType() {
        signInToDashboard(NON_IAS_CLIENT);
        assertTrue(prefs().isUserType());
        for (int button : new int[]{R.id.ib_portfolio_dashboard, R.id.ib_norvonex_dashboard, R.id.ib_lor_request_dashboard}) {
            click(button);
            assertEquals("Error: " + activity.getString(R.string.not_ias_account), waitForDialog());
            answerDialog(true);
            assertTrue(screen() instanceof DashboardFragment);
        }
        click(R.id.ib_position_dashboard); // the other sections are open to every client
        waitForScreen(PositionMainFragment.class);
        waitForReplies();
        back();
        waitForScreen(DashboardFragment.class);

        drawerItem(2);
        assertEquals(3, ((ExpandableListView) waitForScreen(HelpFragment.class).getView().findViewById(R.id.elv_faq))
                .getExpandableListAdapter().getGroupCount());
        drawerItem(3);
        Spinner choices = waitForScreen(SettingsFragment.class).getView().findViewById(R.id.sp_settings);
        assertEquals(4, choices.getCount());
        assertEquals("Dashboard", choices.getSelectedItem()); // none saved: the dashboard (3)
    }

    @Test
    public void dashboardDatesAndTheLastLoginDurationInAnyDeviceLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            signInToDashboard(IAS_CLIENT);
            assertEquals("10-Dec-2026 / 09:15:00", text(R.id.tv_last_login_dashboard));
            String duration = text(R.id.tv_last_login_duration_dashboard);
            assertTrue(duration, duration.matches("\\d{2,}:\\d{2}:\\d{2} Hour\\(s\\)"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theSavedSectionOpensOnTheFirstDashboardOfASignInOnly() {
        prefs().setTutorialShown(true);
        prefs().setSelectedDefaultMenuIndex(3);
        launch();
        enterCredentials(IAS_CLIENT[0], IAS_CLIENT[1]);
        waitForScreen(LorRequestFragment.class); // 3 is LOR for an IAS client
        waitForReplies();
        drawerItem(0); // a new dashboard in the same sign-in stays
        waitForScreen(DashboardFragment.class);
        waitForReplies();
        assertTrue(screen() instanceof DashboardFragment);

        // a sub-account chose the dashboard (its 3): an IAS client then lands on the dashboard too
        prefs().setDashboardSelected(true);
        signOut();
        enterCredentials(IAS_CLIENT[0], IAS_CLIENT[1]);
        waitForScreen(DashboardFragment.class);
        waitForReplies();
        assertTrue(screen() instanceof DashboardFragment);
        assertEquals(5, prefs().getSelectedDefaultMenuIndex());
        assertFalse(prefs().isDashboardSelected());

        prefs().setSelectedDefaultMenuIndex(2);
        signOut();
        enterCredentials(NON_IAS_CLIENT[0], NON_IAS_CLIENT[1]);
        waitForScreen(LookupSelection.class); // 2 is the corporate actions for every client
        waitForReplies();
    }

    @Test
    public void afterHomeTheDrawerItemsStillOpenAndBackReturnsToThatDashboard() {
        signInToDashboard(IAS_CLIENT);
        drawerItem(3);
        waitForScreen(SettingsFragment.class);
        drawerItem(0);
        DashboardFragment home = waitForScreen(DashboardFragment.class);
        waitForReplies();
        drawerItem(3);
        waitForScreen(SettingsFragment.class);
        back();
        assertSame(home, waitForScreen(DashboardFragment.class));
    }

    @Test
    public void theDrawersTutorialEndsOnTheDashboardWithNothingBehindIt() {
        signInToDashboard(IAS_CLIENT);
        drawerItem(4);
        waitForScreen(TutorialPagerFragment.class);
        for (int page = 0; page < 5; page++) {
            click(R.id.btn_tutorial_next);
            frames(1000);
        }
        waitForScreen(DashboardFragment.class);
        waitForReplies();
        back();
        assertEquals("Exit: Are you sure you want to exit?", waitForDialog());
    }

    @Test
    public void backWalksTheTabStacksAndAsksBeforeExiting() {
        DashboardFragment dashboard = signInToDashboard(IAS_CLIENT);
        drawerItem(3); // a menu screen above the dashboard
        waitForScreen(SettingsFragment.class);
        back();
        assertSame(dashboard, waitForScreen(DashboardFragment.class));

        click(R.id.ib_history_dashboard);
        waitForScreen(HistoryFragment.class);
        waitForReplies();
        drawerItem(2); // an inner screen of the section
        waitForScreen(HelpFragment.class);
        assertEquals(2, stack(R.string.history).size());
        back();
        waitForScreen(HistoryFragment.class);
        back(); // from the section's root to the dashboard
        assertSame(dashboard, waitForScreen(DashboardFragment.class));
        assertTrue(stack(R.string.history).isEmpty());
        assertEquals(activity.getString(R.string.dashboard), BaseActivity.currentSection);

        click(R.id.ib_history_dashboard);
        waitForScreen(HistoryFragment.class);
        waitForReplies();
        drawerItem(0); // Home leaves the section
        dashboard = waitForScreen(DashboardFragment.class);
        waitForReplies();
        assertTrue(stack(R.string.history).isEmpty());
        assertEquals(1, stack(R.string.dashboard).size());
        click(R.id.ib_history_dashboard);
        waitForScreen(HistoryFragment.class);
        waitForReplies();
        back();
        assertSame(dashboard, waitForScreen(DashboardFragment.class));

        back();
        assertEquals("Exit: Are you sure you want to exit?", waitForDialog());
        answerDialog(false);
        assertFalse(activity.isFinishing());
        assertSame(dashboard, screen());
    }

    @Test
    public void a406AnswerEndsTheSignedInState() throws Exception {
        signInToDashboard(IAS_CLIENT);
        Set<String> sections = new HashSet<>(BaseActivity.fragmentStacks.keySet());
        backend.reset(); // the server no longer knows the session
        drawerItem(6);
        waitForDialog();
        answerDialog(true); // the logout call is answered with 406
        String expired = "Error: " + activity.getString(R.string.session_has_expired_please_login_again);
        waitFor("the session-expired dialog", () -> expired.equals(dialogText()));
        assertFalse(shadowOf(dialog()).isCancelable());
        assertFalse(prefs().isLoggedIn());
        assertEquals("", prefs().getAuthToken());
        answerDialog(true);
        waitForScreen(SignInFragment.class);
        assertNull(BaseActivity.currentSection);
        assertEquals(sections, BaseActivity.fragmentStacks.keySet()); // every section again
        for (Stack<RoboFragment> stack : BaseActivity.fragmentStacks.values()) {
            assertTrue(stack.isEmpty());
        }
    }
}
