/*
 * Shows the terms text and records the user's answer for whichever flow opened it, chosen by
 * comparing the main activity's currentSection with the section name strings. Agree sets the
 * static terms flag of the detail or the portfolio transfer screen and steps back once, while
 * disagree steps back a different number of times for each section. onViewCreated formats the text
 * with real line breaks, left alignment, fixed spacing and padding, a font from assets and a
 * capped size.
 */
package app.norvonex.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.portfolio.transfer.PortfolioTransferFragment;
import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import ir.ellarix.JustifiedTextView;

import roboguice.inject.InjectView;

public class TermsFragment extends BaseFragment {

    View rootView;

    @InjectView(R.id.tv_detail_expandable_list)
    JustifiedTextView termsText;

    @InjectView(R.id.ib_agree_terms)
    ImageButton agreeButton;

    @InjectView(R.id.ib_disagree_terms)
    ImageButton disagreeButton;


    @Override
    protected void initViews() {
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_agree_terms:
                // currentSection picks whose flag to set. With no match, agree only closes this
                // screen.
                if (getMainActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
                    NorvonexDetailFragment.markTermsAccepted();
                } else if (getMainActivity().currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))) {
                    PortfolioTransferFragment.markTermsAccepted();
                }
                getBaseActivity().navigateBackInTab();
                break;

            case R.id.ib_disagree_terms:
                // Norvonex disagree makes three navigateBackInTab calls, while portfolio transfer
                // makes one and clears its flag.
                if (getMainActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
                    getBaseActivity().navigateBackInTab();
                    getBaseActivity().navigateBackInTab();
                    getBaseActivity().navigateBackInTab();
                } else if (getMainActivity().currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))) {
                    getBaseActivity().navigateBackInTab();
                    // The flag is cleared after stepping back. For norvonex nothing is cleared
                    // here, since the detail screen's newInstance resets its own flag.
                    PortfolioTransferFragment.termsAccepted = false;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set justified text view screen
        termsText.setAlignment(Paint.Align.LEFT);


        String rawStringText = getString(R.string.terms_conditions_text);
        // The string resource holds a literal backslash followed by n; this turns each such pair
        // into a real newline before the text is set.
        rawStringText = rawStringText.replace("\\n", "\n");

        termsText.setText(rawStringText);
        termsText.setLineSpacing(7);

        //paddingLeft, paddingTop, paddingRight, paddingBottom
        termsText.setPadding(25, 15, 25, 15);

        // The font is loaded from the assets folder on every view creation, and a missing file
        // makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        termsText.setTypeFace(typeface);

        //set text size
        float textSize;
        // Dividing by scaledDensity removes the user's font scale as well as screen density, e.g.
        // 36 px at a scaledDensity of 3 gives 12; setTextSize in SP then applies the scale once
        // again.
        textSize = getResources().getDimension(R.dimen.s12) / getResources().getDisplayMetrics().scaledDensity;

        // getDimension returns pixels, turned back into scaled pixels above. Any value above 15
        // becomes 18, e.g. 24 gives 18, while 12 stays 12.
        if (textSize > 15)
            textSize = 18;

        termsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
