/*
 * Callback reporting a fragment's current horizontal and vertical scroll offsets.
 */
package app.listeners;

import android.support.v4.app.Fragment;

public interface FragmentScrollListener {
    void onFragmentScrolled(Fragment fragmentView, float currentScrollX, float currentScrollY);
}
