package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends BaseFragment {
    View rootView;

    @InjectView(R.id.sp_settings)
    Spinner settingsSpinner;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    /**
     * Runs on every return to the foreground: resets the heading, the navigator and both toolbar
     * actions, so whatever a previous screen set there is replaced.
     */
    @Override
    public void onResume() {
        super.onResume();
        getToolbarController().resetHeader();
        getToolbarController().setSubHeading(getString(R.string.settings));
        getNavigator().show();
        getToolbarController().showBackButton();
        getToolbarController().showMenuButton();

    }

    @Override
    protected void initViews() {

    }

    /**
     * Guards onItemSelected. It turns true only after the adapter, the initial selection and the
     * listener are all in place.
     */
    boolean spinnerReady = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            hideProgress();
            // When preferences.isUserType() is true, the sub-account header array fills the
            // spinner. Otherwise the full settings_headers array is used.
            ArrayList<String> settingHeaders = preferences.isUserType() ? new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.settings_headers_sub_account))) : new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.settings_headers)));
            ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(getBaseActivity(), R.layout.row_item_spinner, settingHeaders);
            typesAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
            settingsSpinner.setAdapter(typesAdapter);
            // For user-type accounts the stored index is capped at 3 and written back, so a higher
            // index saved under the other list never reaches setSelection. For example, a saved 5
            // becomes 3.
            if (preferences.isUserType() && preferences.getSelectedDefaultMenuIndex() > 3) {
                preferences.setSelectedDefaultMenuIndex(3);
            }
            settingsSpinner.setSelection(preferences.getSelectedDefaultMenuIndex());
            settingsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignore the initial selection made while the spinner is being set up
                    if (spinnerReady) {
                        // Only user-type accounts track the dashboard flag. Position 3 sets it and
                        // any other position clears it.
                        if (preferences != null && preferences.isUserType()) {
                            if (position == 3) {
                                preferences.setDashboardSelected(true);
                            } else {
                                preferences.setDashboardSelected(false);
                            }
                        }
                        // Stores the chosen position, which setSelection reads back the next time
                        // this view is created.
                        preferences.setSelectedDefaultMenuIndex(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Set only after the listener is attached, so the setup steps above never write a
            // selection back.
            spinnerReady = true;
        }
    }
}
