/*
 * Launches the app and checks that the first screen is sign-in, with the relationship number field
 * and the process button visible, then saves a screenshot.
 */
package app;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.cdcaccess.R;

import app.recovery.SignInFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: MainActivity under Robolectric shows the sign-in screen, saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void startsOnTheSignInScreen() throws Exception {
        launch();
        assertTrue(screen() instanceof SignInFragment);
        assertEquals(View.VISIBLE, view(R.id.et_relationship_number_signin).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ib_process).getVisibility());
        // Written to target/start.png by the base class helper.
        screenshot("start");
    }
}
