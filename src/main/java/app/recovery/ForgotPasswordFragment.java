/*
 * Shows a password-recovery form with fields for relationship number, date of birth and mother's
 * maiden name, plus process, cancel and calendar buttons. All three buttons report to the
 * fragment's own onClick, which picks the action by view id. Cancel pops the fragment. Process
 * runs validateInput first, and only when every field has text does it show a confirmation toast
 * and pop the fragment.
 */
package app.recovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import app.ui.base.BaseFragment;
import app.util.UiUtils;

import com.cdcaccess.R;

import roboguice.inject.InjectView;

public class ForgotPasswordFragment extends BaseFragment {
    /**
     * Holds the inflated layout returned from onCreateView.
     */
    View rootView;

    @InjectView(R.id.ib_process)
    ImageButton processButton;

    @InjectView(R.id.ib_cancel)
    ImageButton cancelButton;

    @InjectView((R.id.ib_calendar_forgot_pass))
    ImageButton btnShowCalendar;

    @InjectView(R.id.et_relationship_number_forgot_pass)
    EditText etRelationshipNumber;

    @InjectView(R.id.et_dob_forgot_pass)
    EditText etDob;

    @InjectView(R.id.et_mother_name_forgot_pass)
    EditText etMotherName;

    /**
     * Checks every field without stopping at the first failure, so all empty fields get their
     * error markers in one pass. Example: with the number filled and the other two empty, two
     * markers are set and false is returned. Only emptiness is tested, without trimming, so a
     * field holding just spaces counts as filled.
     */
    private boolean validateInput() {
        boolean isValid = true;
        if (etRelationshipNumber.getText().toString().isEmpty()) {
            etRelationshipNumber.setError("Please enter relationship number.");
            isValid = false;
        }

        if (etDob.getText().toString().isEmpty()) {
            etDob.setError("Please enter date of birth.");
            isValid = false;
        }

        if (etMotherName.getText().toString().isEmpty()) {
            etMotherName.setError("Please enter mother's maiden name.");
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void initViews() {
        // The fragment itself is the listener for all three buttons, so any new button needs a
        // case in onClick.
        btnShowCalendar.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        processButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cancel:
                getBaseActivity().popFragment();
                break;
            case R.id.ib_process:
                // The toast and the getBaseActivity().popFragment() call happen only when all three fields
                // are filled. Otherwise the error markers set by validateInput stay visible.
                if(validateInput()) {
                    UiUtils.showShortToast(getBaseActivity(), "Input valid. Request processed");
                    getBaseActivity().popFragment();
                }
                break;
            case R.id.ib_calendar_forgot_pass:
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        return rootView;
    }
}
