/*
 * Sets up a two-level naming scheme for one progress indicator. Each subclass implements the
 * abstract pair, and the other pair only forwards to it.
 */
package app.base;

import roboguice.activity.RoboFragmentActivity;

/**
 * RoboGuice support activity at the root of the app's activities. Subclasses show and hide their
 * own progress indicator; fragments reach it through the *ProgressDialog names.
 */
public abstract class ProgressActivity extends RoboFragmentActivity {

    public abstract void showProgress();

    public abstract void hideProgress();

    /**
     * Forwards with no extra step, so both names behave the same unless a subclass also overrides
     * this one.
     */
    public void showProgressDialog() {
        showProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }
}
