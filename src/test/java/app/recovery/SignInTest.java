package app.recovery;

import org.junit.Test;

import app.AppTest;
import app.dashboard.DashboardFragment;
import app.tutorial.TutorialPagerFragment;

public class SignInTest extends AppTest {

    @Test
    public void firstSignInShowsTheTutorial() {
        launch();
        enterCredentials("100000000001", "Harbour2024K");
        waitForScreen(TutorialPagerFragment.class);
    }

    @Test
    public void returningUserLandsOnTheDashboard() {
        signInToDashboard(IAS_CLIENT);
    }
}
