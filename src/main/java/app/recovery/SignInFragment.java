/*
 * Runs a two-step sign-in screen. Leaving a 12-character relationship number field sends it for
 * verification. The reply carries a password length and 1-based character positions, and the grid
 * of 25 single-character fields is built so that only those positions are editable. Pressing the
 * process button fetches server time, has the activity sign it into a session key stored in
 * preferences, then sends the concatenated characters with the auth token. Shared fields connect
 * the steps: passwordEnabled picks the onClick branch, passwordDigitFields and selectedCount link
 * the prompt to submission, and alertDialog is reused so only one error dialog shows at a time.
 */
package app.recovery;

import app.main.MainActivity;
import app.recovery.model.LoginRequest;
import app.recovery.model.RelationshipRequest;
import app.auth.model.SignInResponse;
import app.auth.model.UserIdResponse;
import app.response.TimeResponse;
import app.session.model.SessionItem;
import app.tutorial.TutorialPagerFragment;
import app.dashboard.DashboardFragment;
import app.ui.base.BaseFragment;
import app.util.AppPreferences;
import app.util.AppSignatureHelper;
import app.util.UiUtils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.SSLContext;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Gets preferences, apiClient, the progress helpers and the navigation calls from BaseFragment.
 * The fragment itself is the click listener registered in initViews.
 */
public class SignInFragment extends BaseFragment {

    /**
     * Kept after inflation so showPasswordPrompt can look up the 25 digit views by id.
     */
    View rootView;
    /**
     * Reassigned in both input listeners, which overwrite the clipboard with empty text each time
     * they fire.
     */
    private ClipboardManager myClipboard;

    /**
     * Injected by id. It stays GONE until the server returns password positions, and
     * passwordAreaDummy holds its place while it is hidden.
     */
    @InjectView(R.id.ll_passwordArea)
    LinearLayout passwordArea;

    /**
     * Padding rows. showPasswordPrompt sets them by digitCount and resetInputs hides them.
     */
    @InjectView(R.id.ll_dummy_line3)
    LinearLayout dummyLine3;

    @InjectView(R.id.ll_password_line_2)
    LinearLayout passwordLine2;

    @InjectView(R.id.ll_password_line_3)
    LinearLayout passwordLine3;

    @InjectView(R.id.ll_dummy_line4)
    LinearLayout dummyLine4;


    @InjectView(R.id.ib_process)
    ImageButton processButton;

    @InjectView(R.id.tv_click_here_signin)
    TextView signInLink;

    @InjectView(R.id.et_relationship_number_signin)
    EditText relationshipNumberInput;

    @InjectView(R.id.tv_enter_password_digits)
    TextView passwordDigitsHint;

    @InjectView(R.id.ll_passwordAreaDummy)
    LinearLayout passwordAreaDummy;

    /**
     * Boxed flag. It is false until verifyRelationshipNumber succeeds, and onClick uses it to
     * choose between input validation only and the full sign-in. It is set in onCreate so unboxing
     * never sees null.
     */
    Boolean passwordEnabled;
    /**
     * Shared error dialog. Each error path checks isShowing before replacing it, so a second error
     * raised while one is visible is dropped.
     */
    SweetAlertDialog alertDialog;
    /**
     * Filled by showPasswordPrompt with all 25 fields in view-id order, enabled or not.
     * getPassword, clearPasswordDigits and DigitWatcher read it.
     */
    ArrayList<EditText> passwordDigitFields;

    public SignInFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated sets this to false again whenever the view is rebuilt.
        passwordEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_signin, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the drawer locked on this screen. Navigation that follows a successful sign-in
        // locks it again.
        getToolbarController().show();
        this.getMainActivity().setDrawerLocked(true);
        getToolbarController().setSubHeading("Sign In");
        getNavigator().show();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Disabling long press and the cursor, and returning false from onCreateActionMode, stops
        // text selection, copy and paste in the relationship field.
        relationshipNumberInput.setLongClickable(false);
        relationshipNumberInput.setCursorVisible(false);
        relationshipNumberInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        // Creates preferences when BaseFragment has not. Either way, the transaction list is
        // replaced with an empty one.
        if(preferences == null)
        {
            preferences = new AppPreferences(getActivity());
            preferences.setTransactionList(new ArrayList<SessionItem>());
        }
        else
        {
            preferences.setTransactionList(new ArrayList<SessionItem>());
        }
        // Clears every session flag so that arriving here always means logged out with no
        // verification or disclaimer pending.
        preferences.setFirstLogin(false);
        preferences.setLoggedIn(false);
        preferences.setTutorialCleared(true);
        preferences.setVerification(false);
        preferences.setDisclaimer(false);
        passwordDigitFields = new ArrayList<>();
        passwordEnabled = false;
        // Built up front so the isShowing() checks in every handler have a non-null dialog to
        // query.
        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText(getString(R.string.invalid_login_credentials))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        // The real password grid stays hidden until requestUserId succeeds. The dummy area keeps
        // its space in the layout.
        passwordArea.setVisibility(View.GONE);
        passwordAreaDummy.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void initViews() {
        // onClick handles both the process button and the forgot-password link.
        processButton.setOnClickListener(this);
        signInLink.setOnClickListener(this);

        relationshipNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Empty the clipboard
                myClipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                String text = "";
                String label = "";

                myClip = ClipData.newPlainText(label, text);
                myClipboard.setPrimaryClip(myClip);

                // Validation happens only on focus loss. Exactly 12 characters calls
                // requestUserId. Any other non-empty length shows the invalid-credentials dialog
                // and resets. An empty field only hides the keyboard.
                if (!hasFocus) {

                    if (relationshipNumberInput.getText().toString().length() > 0) {
                        if (relationshipNumberInput.getText().toString().length() == 12) {
                            requestUserId();

                        } else {
                            if (!alertDialog.isShowing()) {
                                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.error))
                                        .setContentText(getString(R.string.invalid_login_credentials))
                                        .setConfirmText(getString(R.string.ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                            }
                            // Runs even when a dialog is already showing, so a wrong-length number
                            // is always cleared.
                            resetInputs();
                        }
                    }

                    hideKeyboard(relationshipNumberInput);
                }

            }
        });


        relationshipNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Empty the clipboard
                myClipboard = (ClipboardManager) textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                String text = "";
                String label = "";

                myClip = ClipData.newPlainText(label, text);
                myClipboard.setPrimaryClip(myClip);

                // Clearing focus fires the focus listener above, so pressing Done is how the
                // keyboard triggers requestUserId. Returning false lets default IME handling
                // continue.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    relationshipNumberInput.clearFocus();
                }
                return false;
            }
        });
    }



    /**
     * Uses the given view's window token, so the view must be attached for the keyboard to close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Display order of the 25 password fields. Index i is password position i+1.
     */
    int[] digitViewIds = {
            R.id.tv_password_digit_1,
            R.id.tv_password_digit_2,
            R.id.tv_password_digit_3,
            R.id.tv_password_digit_4,
            R.id.tv_password_digit_5,
            R.id.tv_password_digit_6,
            R.id.tv_password_digit_7,
            R.id.tv_password_digit_8,
            R.id.tv_password_digit_9,
            R.id.tv_password_digit_10,
            R.id.tv_password_digit_11,
            R.id.tv_password_digit_12,
            R.id.tv_password_digit_13,
            R.id.tv_password_digit_14,
            R.id.tv_password_digit_15,
            R.id.tv_password_digit_16,
            R.id.tv_password_digit_17,
            R.id.tv_password_digit_18,
            R.id.tv_password_digit_19,
            R.id.tv_password_digit_20,
            R.id.tv_password_digit_21,
            R.id.tv_password_digit_22,
            R.id.tv_password_digit_23,
            R.id.tv_password_digit_24,
            R.id.tv_password_digit_25
    };

    /**
     * Count of positions requested by the server. submitPassword compares it with the length of
     * the entered characters.
     */
    int selectedCount = 0;
    /**
     * One flag per field, where 1 means editable. showPasswordPrompt zeroes all 25 entries before
     * marking the requested ones.
     */
    int[] digitFlags = {0, 1, 1, 1, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * positions is a colon-separated list of 1-based indexes such as "2:5:9", and digitCount is
     * the full password length. Sets visibility from digitCount, then enables only the listed
     * positions and writes the matching hint text.
     */
    public void showPasswordPrompt(String positions, int digitCount)
    {
        passwordDigitFields.clear();

        // Clears any text left from an earlier prompt before the fields are rebuilt.
        for(int i=0; i<digitViewIds.length; i++)
        {
            TextView digit = new TextView(getBaseActivity());
            digit = (TextView)rootView.findViewById(digitViewIds[i]);
            digit.setText("");
        }
        // Every field is disabled here, and the positions loop below re-enables them. For
        // digitCount below 20, fields at index digitCount and beyond become GONE. For example, 8
        // shows fields 0–7 and hides 8–24. From 20 up, fields past digitCount keep their current
        // visibility.
        for(int i=0; i<25; i++)
        {
            TextView digit = new TextView(getBaseActivity());
            digit = (TextView)rootView.findViewById(digitViewIds[i]);
            digit.setEnabled(false);
            if(digitCount < 10)
            {
                if(i >= digitCount)
                {
                    digit.setVisibility(View.GONE);
                }
                else
                {digit.setVisibility(View.VISIBLE);}
            }
            else if(digitCount > 9 && digitCount < 20)
            {
                if(i >= digitCount )
                {
                    digit.setVisibility(View.GONE);
                }
                else
                {digit.setVisibility(View.VISIBLE);}
            }
            else
            {
                if(i >= digitCount)
                {
                    continue;
                }
                else
                {digit.setVisibility(View.VISIBLE);}
            }
        }
        passwordArea.setVisibility(View.VISIBLE);
        passwordAreaDummy.setVisibility(View.GONE);

        // Counts 1–10 keep both padding rows as invisible space. Counts 11–20 drop row four.
        // Counts above 20 drop both rows.
        if(digitCount < 11) {
            dummyLine3.setVisibility(View.INVISIBLE);
            dummyLine4.setVisibility(View.INVISIBLE);
        }
        else if(digitCount > 10 && digitCount < 21){
            dummyLine3.setVisibility(View.INVISIBLE);
            dummyLine4.setVisibility(View.GONE);
        }
        else if(digitCount > 20)
        {
            dummyLine3.setVisibility(View.GONE);
            dummyLine4.setVisibility(View.GONE);
        }

        // Positions arrive 1-based, separated by ':'
        String[] parts = positions.split(":");
        ArrayList<Integer> partsList = new ArrayList();
        for(int i=0; i<parts.length; i++)
        {
            partsList.add(Integer.valueOf(parts[i])-1);
        }
        selectedCount = partsList.size();
        for(int i=0; i<digitFlags.length; i++)
        {
            digitFlags[i] = 0;
        }
        // A repeated position enables one field but counts twice in selectedCount, so the length
        // check in submitPassword cannot match.
        for(int i=0; i<partsList.size(); i++)
        {
            digitFlags[partsList.get(i)] = 1;
        }

        // Each view is cast to EditText, so every id in digitViewIds must be an EditText in the
        // layout. Enabled fields get the pwbox2 background and focusability. The rest get pwbox1
        // and cannot be focused.
        for(int i=0; i<digitViewIds.length; i++)
        {
            EditText digit = new EditText(getBaseActivity());
            digit = (EditText)rootView.findViewById(digitViewIds[i]);
            if(digitFlags[i] == 1)
            {
                digit.setEnabled(true);
                digit.setBackgroundResource(R.drawable.pwbox2);
                digit.setFocusable(true);
                digit.setFocusableInTouchMode(true);
            }
            else if(digitFlags[i] == 0)
            {
                digit.setEnabled(false);
                digit.setBackgroundResource(R.drawable.pwbox1);
                digit.setFocusable(false);
                digit.setFocusableInTouchMode(false);
            }
            // All 25 fields go into the list in id order. getPassword therefore reads positions in
            // ascending order, whatever their order in the positions string.
            passwordDigitFields.add(digit);
            digit.addTextChangedListener(new DigitWatcher(digit));
        }

        // Indexed by the 1-based position. It covers 0–31, and grid positions only go up to 25.
        String[] ordinalSuffixes =
                        //    0     1     2     3     4     5     6     7     8     9
                        { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            //    10    11    12    13    14    15    16    17    18    19
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            //    20    21    22    23    24    25    26    27    28    29
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            //    30    31
            "th", "st" };

        Date myDate = new Date();
        // In each concatenation, the Integer plus 1 is added as a number before the suffix string
        // is joined. For [1, 4, 8]: index 0 adds "2nd, ", index 1 (size minus 2) adds "5th and ",
        // index 2 adds "9th character of your password…". A single position hits only the last
        // branch, giving "Please enter 5th character…".
        String line = "Please enter ";
        for(int i=0; i<partsList.size(); i++)
        {
            if(i == partsList.size() - 2)
            {
                line += partsList.get(i) + 1 + ordinalSuffixes[partsList.get(i) + 1] + " and ";
            }
            else if(i == partsList.size() - 1)
            {
                line += partsList.get(i) + 1 + ordinalSuffixes[partsList.get(i) + 1] + " character of your password using the keyboard below.";
            }
            else
            {
                line += partsList.get(i) + 1 + ordinalSuffixes[partsList.get(i) + 1] + ", ";
            }
        }
        passwordDigitsHint.setText(line);
    }

    /**
     * Moves focus forward after each typed character so the user can fill the enabled fields in
     * sequence.
     */
    public class DigitWatcher implements TextWatcher {

        private EditText digitField;

        private DigitWatcher(EditText digitField)
        {
            this.digitField = digitField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Move focus to the next enabled digit once one character is typed
            if(s.toString().length() == 1 && passwordDigitFields.contains(digitField))
            {
                digitField.clearFocus();
                int nextIndex;
                nextIndex = passwordDigitFields.indexOf(digitField);
                for(int i = nextIndex + 1; i < passwordDigitFields.size(); i++)
                {
                    if(passwordDigitFields.get(i).isEnabled())
                    {
                        passwordDigitFields.get(i).requestFocus();
                        break;
                    }
                }
            }
        }
    }

    private static void initTlsContext() {

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
        } catch (Exception e) {

        }

    }

    /**
     * Empties all 25 fields, enabled or not. Their watchers see length 0 and leave focus alone.
     */
    public void clearPasswordDigits()
    {
        for(int x =0; x<passwordDigitFields.size(); x++)
        {
            TextView digit = passwordDigitFields.get(x);
            digit.setText("");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_process:
                // True only after the server has returned password positions. Before that, the
                // button only validates the number.
                if (passwordEnabled) {
                    try {
                        // Disabled to stop double submission. The dialog confirm handlers, the
                        // catch below and the network callbacks enable it again.
                        processButton.setEnabled(false);
                        // && binds tighter than ||, so this reads (token non-empty AND password
                        // area shown) OR number non-empty. Any exception thrown here is caught
                        // below.
                        if (!preferences.getAuthToken().isEmpty() && passwordArea.getVisibility() != View.GONE
                                || relationshipNumberInput.getText().toString().length() != 0) {
                            // A number that is not 12 characters resets the inputs. Exactly 12
                            // starts requestSignIn.
                            if (relationshipNumberInput.getText().toString().length() != 12) {
                                if (!alertDialog.isShowing()) {
                                    alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.error))
                                            .setContentText(getString(R.string.invalid_login_credentials))
                                            .setConfirmText(getString(R.string.ok))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                    processButton.setEnabled(true);
                                                }
                                            });
                                    alertDialog.show();
                                    resetInputs();
                                }
                            }
                            else
                            {
                                if (relationshipNumberInput.getText().toString().length() == 12) {
                                    requestSignIn();
                                }
                            }
                        }
                        else if (!alertDialog.isShowing()) {
                            alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.error))
                                    .setContentText("Please enter all fields")
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            processButton.setEnabled(true);
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                    catch (Exception exception)
                    {
                        // Any exception in this branch ends the attempt: progress is hidden and
                        // the button is usable again.
                        hideProgress();
                        processButton.setEnabled(true);
                    }

                }
                else
                {
                    // With 12 characters this branch does nothing, because verification runs from
                    // focus loss. An empty field gets empty_field_error, and any other length gets
                    // invalid_login_credentials. resetInputs runs even when a dialog is already
                    // visible.
                    if (relationshipNumberInput.getText().length() != 12) {
                        String message;
                        if (relationshipNumberInput.getText().length() > 0) {
                            message = getString(R.string.invalid_login_credentials);
                        } else {
                            message = getString(R.string.empty_field_error);
                        }
                        if (!alertDialog.isShowing()) {
                            alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.alert))
                                    .setContentText(message)
                                    .setConfirmText(getString(R.string.ok))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    })
                                    ;
                            alertDialog.show();
                        }

                        resetInputs();
                    }
                }
                break;
            case R.id.tv_click_here_signin:
                // The link opens ForgotPasswordFragment through the activity.
                getBaseActivity().showFragment(new ForgotPasswordFragment());
                break;
        }
    }

    /**
     * Sets an error on the relationship field when it is empty or not 12 characters long. It
     * returns true in every case.
     */
    private boolean validateInput()
    {
        if (relationshipNumberInput.getText().toString().isEmpty())
        {
            relationshipNumberInput.setError(getString(R.string.empty_field_error));
        }
        else if (relationshipNumberInput.getText().toString().length() == 12)
        {
            UiUtils.isInteger(relationshipNumberInput.getText().toString());
        }
        else {
            relationshipNumberInput.setError("Kindly enter correct relationship number.");
        }

        for(int x =0; x< passwordDigitFields.size(); x++)
        {
            EditText digit = passwordDigitFields.get(x);
            if(digit.isEnabled())
            {
                digit.getText().toString().isEmpty();
            }
        }

        return true;
    }

    public void noop()
    {

    }
    /**
     * Reached from requestSignIn once the session key is stored. It sends the token, the entered
     * characters and device details to signInUser.
     */
    public void submitPassword()
    {
        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false))
        {
            // Offline: shows the internet dialog and re-enables the button without sending
            // anything.
            UiUtils.showInternetErrorDialog(getBaseActivity());
            hideProgress();
            processButton.setEnabled(true);
        }
        else
        {
            showProgress();
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setAuthToken(preferences.getAuthToken());
            // getPassword also empties every field, so the entered characters leave the screen
            // even when the length check below fails.
            String digits = getPassword();
            loginRequest.setPassword(digits);
            // The user agent is the OS release followed by a space and the device model.
            loginRequest.setUserAgent(Build.VERSION.RELEASE + " " + Build.MODEL);

            // The ANDROID_ID setting is what goes into the request's ip field.
            String ANDROID_ID = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            loginRequest.setIp(ANDROID_ID);
            try {
                // Any requested field left empty shortens the string. For example, with
                // selectedCount 3 and only "4" and "7" typed, "47" has length 2, so no request is
                // sent and invalid credentials is shown.
                if (selectedCount == digits.length()) {
                apiClient.signInUser(loginRequest, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        if (o != null) {
                            try {
                                hideProgress();
                                Gson gson = new Gson();
                                // Re-serialises the untyped Retrofit result so Gson can map it
                                // onto SignInResponse. A missing token is left as stored.
                                String jsonString = gson.toJson(o);
                                SignInResponse responseObject = gson.fromJson(jsonString, SignInResponse.class);
                                processButton.setEnabled(true);
                                if (responseObject != null) {
                                    // The stored token is replaced only by a non-empty one.
                                    if (responseObject.getAuthToken() != null && !responseObject.getAuthToken().isEmpty()) {
                                        preferences.setAuthToken(responseObject.getAuthToken());
                                    }
                                    preferences.setAccountId(responseObject.getAccountId());
                                    if (responseObject.isSuccess()) {
                                        // When the flag is the string "true", the handler stops
                                        // here. Progress is already hidden and the button already
                                        // enabled, and no navigation happens.
                                        if (responseObject.getFlag() != null && responseObject.getFlag().equals("true")) {
                                            return;
                                        }
                                        // Marks a first login and stores the current time in
                                        // milliseconds as a string. It resets MainActivity's
                                        // static selection and the tutorial page, then goes to the
                                        // dashboard if the tutorial was seen before, otherwise to
                                        // the tutorial.
                                        preferences.setFirstLogin(true);
                                        preferences.setCurrentLoginTime("" + new Date().getTime());
                                        MainActivity.selectedItem = 0;
                                        MainActivity.fragmentPending = false;
                                        hideProgress();

                                        TutorialPagerFragment.currentPage = 0;
                                        preferences.setLastLoginDuration("");
                                        if (preferences.isTutorialShown()) {
                                            preferences.setTutorialCleared(true);
                                            getBaseActivity().openTab(getString(R.string.dashboard), new DashboardFragment());
                                        } else {
                                            getBaseActivity().showFragmentIfNew(new TutorialPagerFragment());
                                            preferences.setTutorialShown(true);
                                            preferences.setTutorialCleared(false);
                                        }
                                        preferences.setLoggedIn(true);
                                        getMainActivity().setDrawerLocked(true);
                                    } else {
                                        // Failure replies are routed by exact message text,
                                        // ignoring case, to the secret-key, disclaimer or AMC
                                        // participant screen. A null message throws into the catch
                                        // below, which only hides progress.
                                        if (responseObject.getMessage().equalsIgnoreCase("Secret Key not verified")) {
                                            getBaseActivity().showFragmentIfNew(new VerifySecretKeyFragment());
                                            preferences.setVerification(false);
                                            hideProgress();
                                        }
                                        else if (responseObject.getMessage().equalsIgnoreCase("Disclaimer not accepted")) {

                                            getBaseActivity().showFragmentIfNew(new DisclaimerFragment());
                                            preferences.setDisclaimer(true);
                                            hideProgress();
                                        }
                                        else if (responseObject.getMessage().equalsIgnoreCase("This is AMC participant")) {
                                            getBaseActivity().showFragmentIfNew(new AmcParticipantFragment());
                                            preferences.setDisclaimer(true);
                                            hideProgress();
                                        } else {
                                            hideProgress();
                                            // Any other failure clears the stored auth token, so
                                            // the next attempt needs a new verification. The
                                            // server's message is shown.
                                            preferences.setAuthToken("");

                                            if (!alertDialog.isShowing()) {
                                                alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText(getString(R.string.error))
                                                        .setContentText(responseObject.getMessage())
                                                        .setConfirmText(getString(R.string.ok))
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.cancel();
                                                                clearPasswordDigits();
                                                                resetInputs();
                                                                hideProgress();
                                                            }
                                                        });
                                                alertDialog.show();
                                            }
                                            resetInputs();
                                        }
                                    }
                                }
                                // Skips the final setEnabled. That call runs only when the body is
                                // null or parsing threw.
                                return;
                            } catch (Exception e) {
                                hideProgress();
                            }
                        }
                        processButton.setEnabled(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        processButton.setEnabled(true);
                        hideProgress();

                        try {
                            // HTTP 406 resets the screen silently, without a dialog.
                            if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 406){
                                resetInputs();
                                clearPasswordDigits();
                                hideProgress();
                            }
                            else {
                                // Shows the error text when there is one, otherwise the generic
                                // no-services dialog.
                                if (error != null && error.getMessage() != null ) {
                                    if (!alertDialog.isShowing()) {
                                        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText(getString(R.string.error))
                                                .setContentText(error.getMessage())
                                                .setConfirmText(getString(R.string.ok))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                        clearPasswordDigits();
                                                        resetInputs();
                                                        hideProgress();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                } else {
                                    UiUtils.showNoServicesDialog(getBaseActivity());
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("ex", ex.getMessage());
                        }
                    }
                });
                }
                else
                {
                    // The length mismatch ends the attempt locally, without a network call.
                    hideProgress();
                    processButton.setEnabled(true);
                    if (!alertDialog.isShowing()) {
                        alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.error))
                                .setContentText(getString(R.string.invalid_login_credentials))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches server UTC time and has MainActivity sign "signInUser" with it. On a non-empty key,
     * it stores the key as the encrypted session key and then calls submitPassword.
     */
    public void requestSignIn()
    {
        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false))
        {
            UiUtils.showInternetErrorDialog(getBaseActivity());
            processButton.setEnabled(true);

        }
        else
        {
            showProgress();

            apiClient.fetchUtcTime(new Callback<TimeResponse>() {

                @Override
                public void success(TimeResponse timeResponse, Response response) {
                    if( timeResponse != null) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Long fields are written as JSON strings, and Gson reads them back
                            // into long fields, so the round trip gives a fresh TimeResponse.
                            gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
                            Gson gson = gsonBuilder.create();
                            String jsonString = gson.toJson(timeResponse);
                            TimeResponse responseObject = gson.fromJson(jsonString, TimeResponse.class);

                            if (responseObject != null)
                            {
                                // The time is passed as its decimal string form.
                                String key = getMainActivity().signRequest("signInUser", "" + responseObject.getTime());
                                if(key != null && !key.isEmpty()) {
                                    preferences.setEncryptedSessionKey(key);
                                    submitPassword();
                                    return;
                                }
                                else
                                {
                                    // A null or empty key falls out of the try and reaches the
                                    // no-services dialog below.
                                    processButton.setEnabled(true);
                                }
                            }
                            else
                            {
                                processButton.setEnabled(true);
                                return;
                            }
                        }
                        catch(Exception x)
                        {
                            processButton.setEnabled(true);
                            hideProgress();
                            return;
                        }
                        // Reached only when signing returned no usable key.
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {
                        }
                    }
                    else
                    {
                        processButton.setEnabled(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed time fetch ends the attempt: progress is hidden, the button is
                    // re-enabled and the no-services dialog is shown.
                    hideProgress();
                    processButton.setEnabled(true);
                    try {
                        UiUtils.showNoServicesDialog(getBaseActivity());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Returns the screen to the number-entry state. passwordEnabled and the digit fields' contents
     * are left as they are, so onClick keeps using the sign-in branch after a reset.
     */
    public void resetInputs()
    {
        relationshipNumberInput.setText("");
        relationshipNumberInput.setError(null);
        passwordArea.setVisibility(View.GONE);
        passwordAreaDummy.setVisibility(View.INVISIBLE);
        dummyLine3.setVisibility(View.GONE);
        dummyLine4.setVisibility(View.GONE);
    }

    /**
     * Concatenates the text of enabled fields in list order. For positions 2, 5 and 9 holding "a",
     * "b" and "c", it returns "abc". Every field is cleared as it is read, so a second call
     * returns "".
     */
    public String getPassword()
    {
        String password = "";
        for(int x =0; x< passwordDigitFields.size(); x++)
        {
            EditText digit = passwordDigitFields.get(x);
            if(digit.isEnabled())
            {
                password +=digit.getText().toString();
            }
            digit.setText("");
        }
        return password;
    }

    /**
     * Sends the 12-character number, "Android" and the first app signature to
     * verifyRelationshipNumber. An empty signature list throws at get(0), and that exception is
     * caught by the outer catch.
     */
    public void requestUserId()
    {
        if (!UiUtils.isNetworkAvailable(getBaseActivity(), false))
        {
            UiUtils.showInternetErrorDialog(getBaseActivity());
        }
        else
        {
            try {
                RelationshipRequest relationshipRequest = new RelationshipRequest();
                AppSignatureHelper appSignatureHelper = new AppSignatureHelper(getContext());
                relationshipRequest.setRelationshipNumber(relationshipNumberInput.getText().toString());
                relationshipRequest.setOs("Android");
                relationshipRequest.setSignature(appSignatureHelper.getAppSignatures().get(0));
                showProgress();
                apiClient.verifyRelationshipNumber(relationshipRequest, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        if (o != null) {

                            try {
                                Gson gson = new Gson();
                                String jsonString = gson.toJson(o);
                                UserIdResponse responseObject = gson.fromJson(jsonString, UserIdResponse.class);
                                if (responseObject != null) {
                                    // The token and user id are stored only when non-empty, so
                                    // earlier values survive a reply that leaves them out.
                                    if (responseObject.getAuthToken() != null && !responseObject.getAuthToken().isEmpty()) {
                                        preferences.setAuthToken(responseObject.getAuthToken());
                                    }
                                    if(responseObject.getUserId() != null && !responseObject.getUserId().isEmpty())
                                    {
                                        preferences.setUserId(responseObject.getUserId());
                                    }
                                    if (responseObject.isSuccess()) {
                                        // Set before the prompt is built, so the next button press
                                        // takes the sign-in branch.
                                        passwordEnabled = true;
                                        // The length passes through Double, so a numeric reply
                                        // such as 8.0 becomes 8.
                                        showPasswordPrompt(responseObject.getPassPos(), Double.valueOf(responseObject.getPassLength()).intValue());
                                        hideProgress();
                                    } else {
                                        // On failure the server message is shown, and its confirm
                                        // clears the number field.
                                        if (!alertDialog.isShowing()) {
                                            alertDialog = new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                                                    .setTitleText(getString(R.string.error))
                                                    .setContentText(responseObject.getMessage())
                                                    .setConfirmText(getString(R.string.ok))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.cancel();
                                                            relationshipNumberInput.setText("");
                                                            hideProgress();
                                                        }
                                                    });
                                            alertDialog.show();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                hideProgress();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network failure only hides progress and shows the no-services dialog.
                        // The number stays in the field.
                        hideProgress();
                        try {
                            UiUtils.showNoServicesDialog(getBaseActivity());
                        } catch (Exception e) {
                        }
                    }
                });
            }
            catch(Exception ex)
            {
            }
        }
    }


    /**
     * Sets the user type by substring, checked in order: "7890" sets true, then "123" sets false.
     * A number containing both gets true. "456" and any other number show the same
     * invalid-user-type dialog and return.
     */
    public void handleSignIn()
    {
        if(relationshipNumberInput.getText().length() > 0) {

            if (relationshipNumberInput.getText().toString().contains("7890")) {
                preferences.setUserType(true);
            }
            else if(relationshipNumberInput.getText().toString().contains("123")) {
                preferences.setUserType(false);
            }
            else if(relationshipNumberInput.getText().toString().contains("456"))
            {
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText(getString(R.string.error_message_invalid_user_type))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                relationshipNumberInput.setText("");
                                hideProgress();
                            }
                        })
                        .show();
                return;
            }
            else
            {
                new SweetAlertDialog(getBaseActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.error))
                        .setContentText(getString(R.string.error_message_invalid_user_type))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                relationshipNumberInput.setText("");
                                hideProgress();
                            }
                        })
                        .show();
                return;
            }
            // Same navigation as a successful server sign-in, except the drawer is unlocked
            // afterwards and the tutorial-cleared flag is not touched.
            preferences.setFirstLogin(true);
            preferences.setCurrentLoginTime("" + new Date().getTime());
            MainActivity.selectedItem = 0;
            hideProgress();

            TutorialPagerFragment.currentPage = 0;
            if (preferences.isTutorialShown()) {
                getBaseActivity().openTab(getString(R.string.dashboard), new DashboardFragment());
            } else {
                getBaseActivity().showFragmentIfNew(new TutorialPagerFragment());
                preferences.setTutorialShown(true);
            }

            getMainActivity().setDrawerLocked(false);
        }
        else
        {
            // An empty field gets an inline error and nothing is stored.
            relationshipNumberInput.setError(getString(R.string.empty_field_error));
            hideProgress();
        }
    }
}
