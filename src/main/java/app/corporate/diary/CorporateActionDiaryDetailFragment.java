/*
 * Displays one corporate action diary entry, passed in as a serialized item in the fragment
 * arguments. onViewCreated reads that item and starts loadDetail. loadDetail asks the server for
 * UTC time, signs the operation name with it and stores the key in preferences. Only after that
 * does fetchCorporateActionDetail build the request from the item's fields and fill the text
 * views. Each network call shows the progress indicator first and hides it on every exit path, and
 * the auth token in preferences is refreshed from each parsed detail response.
 */
package app.corporate.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.corporate.model.CorporateActionDetailRequest;
import app.corporate.model.CorporateDiaryDetail;
import app.corporate.model.CorporateDiaryItem;
import app.corporate.model.CorporateDiaryResult;
import app.response.TimeResponse;
import app.ui.base.BaseFragment;
import app.util.UiUtils;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Shows the details of one corporate action diary entry. It fetches the server time first to sign
 * the request and then loads the details.
 */
public class CorporateActionDiaryDetailFragment extends BaseFragment {

	View mRootView;

	@InjectView(R.id.tv_security_symbol_corporate_detail)
	TextView tv_security_symbol;
	@InjectView(R.id.tv_security_name_corporate_detail)
	TextView tv_security_name;

	@InjectView(R.id.tv_bc_start_date_corporate_detail)
	TextView tv_bc_start_date;
	@InjectView(R.id.tv_bc_end_date_corporate_detail)
	TextView tv_bc_end_date;
	@InjectView(R.id.tv_book_closure_corporate_detail)
	TextView tv_book_closure;
	@InjectView(R.id.tv_cash_dividend_corporate_detail)
	TextView tv_cash_dividend;
	@InjectView(R.id.tv_bonus_corporate_detail)
	TextView tv_bonus;
	@InjectView(R.id.tv_lor_corporate_detail)
	TextView tv_lor;
	@InjectView(R.id.tv_new_issue_corporate_detail)
	TextView tv_new_issue;
	@InjectView(R.id.tv_merger_conversion_corporate_detail)
	TextView tv_merger_conversion;
	@InjectView(R.id.tv_de_merger_corporate_detail)
	TextView tv_de_merger;
	@InjectView(R.id.tv_split_consolidation_corporate_detail)
	TextView tv_split_consolidation;
	@InjectView(R.id.tv_right_allotment_corporate_detail)
	TextView tv_right_allotment;
	
	@InjectView(R.id.tv_details_corporate_detail)
	TextView tv_details;

	public CorporateActionDiaryDetailFragment() {
	}

	/**
	 * The bundle must hold a Serializable CorporateDiaryItem under the key "OBJECT", because
	 * onViewCreated reads it there and fetchCorporateActionDetail reads its fields without a null
	 * check.
	 */
	public static CorporateActionDiaryDetailFragment newInstance(Bundle bundle) {
		CorporateActionDiaryDetailFragment corporateActionDiaryDetailFragment = new CorporateActionDiaryDetailFragment();
		corporateActionDiaryDetailFragment.setArguments(bundle);
		return corporateActionDiaryDetailFragment;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mRootView = inflater.inflate(
				R.layout.fragment_corporate_action_diary_detail, container,
				false);

		hideProgress();

		return mRootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		getToolbarController().resetHeader();
		getToolbarController().hide();
		getToolbarController().show();

		getToolbarController().setSubHeading(getString(R.string.corporate));

		getNavigator().show();

	}

	/**
	 * Set once per view creation in onViewCreated and read only when the detail request is built.
	 */
	CorporateDiaryItem diaryItem;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		diaryItem = (CorporateDiaryItem) getArguments()
				.getSerializable("OBJECT");

		// Runs on every view creation, so a recreated view fetches the time and the detail again.
		loadDetail();

	}

	public void loadDetail() {

		// When offline, only the internet error dialog appears; progress is never shown and
		// nothing is fetched.
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {

			showProgress();

			apiClient.fetchUtcTime(new Callback<TimeResponse>() {
				@Override
				public void success(TimeResponse timeResponse, Response response) {
					if (timeResponse != null) {
						try {
							// Round-trips the response through JSON with long values written as
							// strings; any exception here or in signing falls to the catch below
							// and shows the no-services dialog.
							GsonBuilder builder = new GsonBuilder();
							builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
							Gson gson = builder.create();

							timeResponse = gson.fromJson(gson.toJson(timeResponse),
									TimeResponse.class);

							if (timeResponse != null) {
								// The signed key is stored before the detail request starts; that
								// request runs only after this step succeeds.
								String key = getMainActivity()
										.signRequest("getCorporateActionDiaryDetail", timeResponse.getTime() + "");

								preferences.setEncryptedSessionKey(key);
								fetchCorporateActionDetail();
							}

						} catch (Exception ex) {
							hideProgress();
							// The dialog call is wrapped so that an exception from it is ignored
							// rather than thrown out of the callback.
							try {
								UiUtils.showNoServicesDialog(getBaseActivity());
							} catch (Exception e) {
							}
						}
					} else {
						// A null body only clears the indicator, with no dialog, so the screen
						// stays empty.
						hideProgress();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					hideProgress();
					try {
						UiUtils.showNoServicesDialog(getBaseActivity());
					} catch (Exception ex) {
					}
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
		}
	}

	public void fetchCorporateActionDetail() {
		// Checked again because this method can also be called directly, not only after the time
		// request.
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {

			showProgress();

			CorporateActionDetailRequest corporateActionDetailRequest = new CorporateActionDetailRequest();
			corporateActionDetailRequest.setAuthToken(preferences.getAuthToken());
			// The id may arrive in decimal form: "42.0" parses to 42.0 and truncates to "42", and
			// "12.7" becomes "12". Text that is not numeric throws NumberFormatException here,
			// outside any try.
			corporateActionDetailRequest.setBookClosureId(""+Double.valueOf(Double.parseDouble(diaryItem.getBookClosureId())).intValue());
			corporateActionDetailRequest.setEndDate(normalizeDate(diaryItem.getEndDate()));
			corporateActionDetailRequest.setStartDate(normalizeDate(diaryItem.getStartDate()));
			corporateActionDetailRequest.setSecuritySymbol(diaryItem.getSymbol());

			apiClient.fetchCorporateActionDiaryDetail(corporateActionDetailRequest, new Callback<Object>() {
                @Override
				public void success(Object detailResponse, Response response) {
					if (detailResponse != null) {
						try {
							Gson gson = new Gson();

							// The body is typed as Object, so it is serialized back to JSON and
							// parsed into CorporateDiaryResult to get typed fields.
							CorporateDiaryResult corporateDiaryResult = gson.fromJson(gson.toJson(detailResponse), CorporateDiaryResult.class);

							if (corporateDiaryResult != null) {

								// The token is stored whenever it is present, even when isSuccess
								// is false.
								if (corporateDiaryResult.getAuthToken() != null) {
									preferences.setAuthToken(corporateDiaryResult
											.getAuthToken());
								}

								// On a failed or empty result the views keep their layout text and
								// only the indicator is cleared below.
								if (corporateDiaryResult.isSuccess()
										&& corporateDiaryResult.getData() != null) {
									CorporateDiaryDetail corporateDiaryDetail = corporateDiaryResult
											.getData();

									tv_bonus.setText(valueOrDash(corporateDiaryDetail.getBonus()));
									tv_book_closure.setText(valueOrDash(corporateDiaryDetail.getBookClosure()));
									tv_cash_dividend.setText(valueOrDash(corporateDiaryDetail.getCashDividend()));
									tv_de_merger.setText(valueOrDash(corporateDiaryDetail.getDeMerger()));
									// Both dates go through formatDisplayDate, so a day written 05
									// shows as 5 beside the weekday and the short month name, and
									// a bad value shows "-".
									tv_bc_end_date.setText(formatDisplayDate(corporateDiaryDetail.getBcEndDate()));
									tv_bc_start_date.setText(formatDisplayDate(corporateDiaryDetail.getBcStartDate()));
									tv_lor.setText(valueOrDash(corporateDiaryDetail.getLor()));
									tv_new_issue.setText(valueOrDash(corporateDiaryDetail.getNewIssue()));
									tv_security_symbol.setText(valueOrDash(corporateDiaryDetail.getSecuritySymbol()));
									tv_security_name.setText(valueOrDash(corporateDiaryDetail.getSecurityName()));
									tv_split_consolidation.setText(valueOrDash(corporateDiaryDetail.getSplitType()));
									tv_merger_conversion.setText(valueOrDash(corporateDiaryDetail.getMerger()));

									hideProgress();
								}
							}

							// Runs after every parsed response, filled or not, so the indicator
							// never stays up on a non-success result.
							hideProgress();
						} catch (Exception ex) {
							// A malformed body is ignored silently, with no dialog.
							hideProgress();
						}
					} else {
						hideProgress();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					hideProgress();
					// 406 means the session is no longer valid
					if (error != null && error.getResponse() != null && error.getResponse().getStatus()==406) {
						getMainActivity().showSessionExpired();
					} else {
						// Covers network errors too, where error.getResponse() is null and no
						// status exists.
						try {
							UiUtils.showNoServicesDialog(getBaseActivity());
						} catch (Exception ex) {
						}
					}
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
		}
	}

	/**
	 * Only null or zero-length text becomes "-"; a string of spaces is returned unchanged.
	 */
	public String valueOrDash(String value) {
		if (value == null || value.isEmpty()) {
			return "-";
		} else {
			return value;
		}
	}

	/**
	 * Parses dd/MM/yyyy and writes the same pattern back, so a one-digit day or month is
	 * zero-padded. Because the parser is lenient, an out-of-range day rolls into the next month.
	 * Any input that fails to parse, null included, yields an empty string.
	 */
	public String normalizeDate(String input) {
		String result = "";
		try {
			SimpleDateFormat sourceSdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.ENGLISH);
			Date date = sourceSdf.parse(input);

			// This formatter uses the device's default locale, unlike the parser.
			result = new SimpleDateFormat("dd/MM/yyyy").format(date);
		} catch (Exception ex) {
			return result;
		}

		return result;
	}

	/**
	 * Starts from "-" so any parse failure shows a dash instead of throwing.
	 */
	public String formatDisplayDate(String input) {
		String result = "-";
		try {

			SimpleDateFormat sourceSdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.ENGLISH);
			Date date = sourceSdf.parse(input);

			// EEEE gives the full weekday name and MMM the short month name, both in the default
			// locale, so they follow the device language.
			result = new SimpleDateFormat("EEEE, d-MMM-yyyy").format(date);
		} catch (Exception ex) {
			return result;
		}

		return result;
	}
	
	@Override
	protected void initViews() {
	}
}
