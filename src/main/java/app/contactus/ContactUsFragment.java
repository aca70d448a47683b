/*
 * Shows the contact details and map position of an office chosen from a spinner. onViewCreated
 * starts the asynchronous map load and reads parallel resource arrays for names, addresses, fax,
 * IVR, numbers, emails, latitudes and longitudes, which are all read by the same position. It then
 * wires the spinner: each selection fills the texts and calls showLocation with that position.
 * onMapReady stores the map and shows position 0, and because showLocation does nothing until the
 * map is stored, a handler calls it again for selectedIndex three seconds after the view is
 * created. onCreate checks Google Play Services first and shows an error dialog when they are not
 * available.
 */
package app.contactus;

import app.main.MainActivity;
import app.ui.base.BaseFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cdcaccess.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

/**
 * Implementing OnMapReadyCallback lets initMap pass this fragment to getMapAsync, which later
 * hands the map to onMapReady.
 */
public class ContactUsFragment extends BaseFragment implements OnMapReadyCallback {

    View rootView;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Result code of the Play Services check in onCreate; any value other than
     * ConnectionResult.SUCCESS leads to the error dialog.
     */
    private int playServicesStatus;
    /**
     * Position last reported by the spinner, or 0 after onNothingSelected; the delayed runnable in
     * onViewCreated reads it to show that office on the map.
     */
    public int selectedIndex;
    public ContactUsFragment() {
    }

    private MainActivity mainActivity;

    @InjectView(R.id.sp_office_location_contact_us)
    Spinner locationSpinner;

    @InjectView(R.id.tv_map_view_heading)
    TextView mapHeading;

    @InjectView(R.id.tv_postal_address_contact_us)
    TextView postalAddressText;
    @InjectView(R.id.tv_fax_contact_us)
    TextView faxText;

    @InjectView(R.id.tv_ivr_contact_us)
    TextView ivrText;

    @InjectView(R.id.tv_contact_numbers_contact_us)
    TextView contactNumbersText;

    @InjectView(R.id.tv_email_contact_us)
    TextView emailText;

    ArrayList<String> addressList;
    ArrayList<String> faxList;
    ArrayList<String> ivrList;
    ArrayList<String> locationList;
    /**
     * Built in onViewCreated from the latitude and longitude arrays; entry i belongs to
     * locationList entry i, and the list can be shorter when a value fails to parse.
     */
    ArrayList<LatLng> latLngList;
    ArrayList<String> contactNumberList;
    ArrayList<String> emailList;
    /**
     * Assigned at the end of onViewCreated and read only inside the map overlay's touch listener,
     * which runs on later touches, after that assignment.
     */
    ScrollView scrollView;

    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }


    /**
     * Looks up the map fragment nested in this fragment's layout, requests its map asynchronously
     * with this fragment as the callback, and installs a touch listener on the overlay image so
     * gestures over the map are not taken by the enclosing ScrollView.
     */
    private void initMap(int location) {
        googleMap = null;
        if (googleMap == null) {
            mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.event_map_screen));

            mapFragment.getMapAsync(this);
            if (mapFragment != null) {

                ImageView view = (ImageView) getActivity().findViewById(R.id.imagetrans);
                // On press and drag the ScrollView is told not to intercept, so the gesture stays
                // with the map and pans it instead of scrolling the page; on release interception
                // is allowed again. Returning false for press and drag leaves those events
                // unconsumed by this listener.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                return false;

                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                return true;

                            case MotionEvent.ACTION_MOVE:
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                return false;

                            default:

                                return true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Centres the map on the coordinates at index location, then zooms to 18 for the first office
     * and 16 for any other. For example, position 2 moves to latLngList.get(2) and animates to
     * zoom 16. Nothing happens until onMapReady has stored the map.
     */
    public void showLocation(final int location) {
        try {
            if (mapFragment != null) {
                if (googleMap != null) {
                    int zoom = 18;
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLng(latLngList.get(location)));
                    if (location == 0) {
                        zoom = 18;
                    } else {
                        zoom = 16;
                    }
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                    // Each call adds one more marker, titled with the office name; markers from
                    // earlier selections stay on the map.
                    googleMap.addMarker(new MarkerOptions().position(latLngList.get(location)).title(locationList.get(location)));
                }
            }
        } catch (Exception e) {
            // An index beyond latLngList or locationList, for example after a coordinate failed to
            // parse, throws above and is only logged here.
            Log.e("Map Exception", e.getMessage());
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        mainActivity = new MainActivity();
        // If Google Play Services is not available
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // Google Play Services is not available. This shows a dialog to
            // install  it.
            Dialog errorDialog =
                    GooglePlayServicesUtil.getErrorDialog(playServicesStatus,
                            getActivity(), 10);
            // setCancelable(false) keeps the dialog from being dismissed with back or by touching
            // outside it.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

    }


    /**
     * If contactUsView is still null, a fresh layout is inflated and returned. Otherwise the old view
     * is detached from any parent and a new one is inflated. If that inflation fails, the previous
     * view is returned instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getMainActivity() != null && getMainActivity().getApplicationContext() != null) {
            if (mainActivity.contactUsView == null) {
                if (mainActivity.contactUsView == null)
                    mainActivity.contactUsView = inflater.inflate(R.layout.fragment_contact_us, container, false);
                return mainActivity.contactUsView;
            }
        }
        // The previous view is removed from its parent before re-inflating, so if inflation fails
        // and the old view is returned, it is not still attached to another ViewGroup.
        ViewGroup parent = (ViewGroup) mainActivity.contactUsView.getParent();
        if (getMainActivity() != null && parent != null && getBaseActivity().getApplicationContext() != null) {
            parent.removeView(mainActivity.contactUsView);
        }
        try {
            mainActivity.contactUsView = inflater.inflate(R.layout.fragment_contact_us, container, false);
            return mainActivity.contactUsView;
        } catch (InflateException e) {
            return mainActivity.contactUsView;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map so showLocation can use it, turns on the map toolbar, rotate, zoom and
        // scroll gestures plus indoor and building layers, and shows the first office.
        Log.e("Map Ready", "Map Ready");
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        this.googleMap.getUiSettings()

                .setMapToolbarEnabled(true);

        this.googleMap.getUiSettings().setRotateGesturesEnabled(true);

        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);

        this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
        this.googleMap.setIndoorEnabled(true);
        this.googleMap.setBuildingsEnabled(true);
        showLocation(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the contact-us subheading and shows the back button on every resume.
        getToolbarController().showSubHeading();
        getToolbarController()
                .setSubHeading(getString(R.string.contact_us));
        getToolbarController().showBackButton();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideProgress();

        // Starts the map request; the map itself arrives later through onMapReady.
        initMap(1);

        // The spinner labels and every detail list below are read with the same position, so these
        // resource arrays must share length and order; a shorter array makes get(position) throw
        // in the listener.
        locationList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.contact_us_locations)));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, locationList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        emailList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.email_list)));

        addressList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.adrress_list)));
        ivrList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.ivr_list)));

        faxList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.fax_numbers_list)));
        contactNumberList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.contact_numbers_list)));
        latLngList = new ArrayList<>();
        ArrayList<String> lats = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.locations_latitude_list)));
        ArrayList<String> longs = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.locations_longitude_list)));
        // Pairs latitude i with longitude i. A value that does not parse, or a longitude array
        // shorter than the latitude array, stops the loop and the exception is swallowed, keeping
        // only the entries built so far: if entry 2 fails, latLngList holds entries 0 and 1.
        try {
            for (int i = 0; i < lats.size(); i++) {
                double la = Double.parseDouble(lats.get(i));
                double lo = Double.parseDouble(longs.get(i));
                latLngList.add(new LatLng(la, lo));
            }
        } catch (Exception e) {
        }

        // Shows the map_view_of text with the first office name before the spinner reports any
        // selection.
        if (mapHeading != null
                && locationList != null && locationList.size() > 0) {
            mapHeading.setText(getString(R.string.map_view_of) + " " + locationList.get(0));
        }
        locationSpinner.setAdapter(dataAdapter);
        // Each selection fills every detail text from the lists at that position, records it in
        // selectedIndex, updates the heading and moves the map to it.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                postalAddressText.setText(addressList.get(position));
                faxText.setText(faxList.get(position));
                ivrText.setText(ivrList.get(position));
                emailText.setText(emailList.get(position));
                contactNumbersText.setText(contactNumberList.get(position));
                selectedIndex = position;
                mapHeading.setText(getString(R.string.map_view_of) + " " + locationList.get(position));
                showLocation(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                postalAddressText.setText(addressList.get(0));
                faxText.setText(faxList.get(0));
                ivrText.setText(ivrList.get(0));
                emailText.setText(emailList.get(0));
                contactNumbersText.setText(contactNumberList.get(0));
                selectedIndex = 0;
                showLocation(0);
                mapHeading.setText(getString(R.string.map_view_of) + " " + locationList.get(0));
            }
        });


        // Three seconds after the view is created, showLocation runs again with the current
        // selection; if the map was not yet stored when the spinner reported its selection, this
        // call shows it, provided the map is ready by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showLocation(selectedIndex);
            }
        }, 3000);
        // Found through the activity rather than the view argument; the touch listener installed
        // by initMap reads this field.
        scrollView = (ScrollView) getActivity().findViewById(R.id.sv_contact_us);
    }

}
