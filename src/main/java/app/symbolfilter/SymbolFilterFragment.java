/*
 * Loads a list of securities for the current screen section and lets the user pick one, storing
 * the pick in a static field of another screen before navigating back. onCreateView creates the
 * shared securities list and calls loadAllSecurities. That method fetches the server time, stores
 * a signed key for the section's lookup in preferences, then calls one of three loaders. Each
 * loader turns its response into SecurityBalance entries in securities, copies them into
 * originalSecurities, and installs a RecyclerView adapter and an autocomplete adapter over that
 * list. The restore methods make originalSecurities the working list again and rebuild both
 * adapters, while the static searchFocused flag is shared with the nested text view to decide
 * whether a back key is consumed.
 */
package app.symbolfilter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.util.UiUtils;
import app.listeners.ItemClickListener;
import app.search.model.request.LogoutRequest;
import app.search.model.response.SecurityInfo;
import app.banking.model.Security;
import app.banking.model.SecuritiesResponse;
import app.portfolio.model.PortfolioSecurityLookupRequest;
import app.position.detail.DividerItemDecoration;
import app.position.detail.SecurityAdapter;
import app.search.ui.AccountSearchAdapter;
import app.account.model.SecurityBalance;
import app.account.model.request.AllSecuritySymbolsRequest;
import app.account.model.response.SecurityListResponse;
import app.account.model.response.PositionsResponse;
import app.position.PositionMainFragment;
import app.portfolio.transfer.PortfolioTransferFragment;
import app.response.TimeResponse;
import app.lor.fragment.LorRequestFragment;
import app.norvonex.ui.NorvonexTransactionFragment;
import app.corporate.diary.LookupSelection;
import history.HistoryFragment;

import com.cdcaccess.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Screen for picking one security as a filter. The list it loads and the place the pick is stored
 * both depend on getBaseActivity().currentSection: positions, history, corporate, portfolio
 * transfer, LOR request or Norvonex. Any other screen loads nothing.
 */
public class SymbolFilterFragment extends BaseFragment {

	@InjectView(R.id.root_view_symbol) LinearLayout rootSymbolLayout;
	@InjectView(R.id.et_keyword) public CustomAutoCompleteTextView keywordInput;
	@InjectView(R.id.rv_securities_lookup) public RecyclerView securitiesRecycler;
	@InjectView(R.id.tv_no_data_found) TextView noDataText;
	@InjectView(R.id.ll_parent_autocomplete) public LinearLayout parentLayout;
	

	/**
	 * Backs securitiesRecycler. It is rebuilt by every loader and restore method around the
	 * current securities list, and its click listener reads the picked entry from that same list
	 * by position.
	 */
	public SecurityAdapter securitiesAdapter;
	/**
	 * Autocomplete adapter for keywordInput, built in setupAdapter over filteredSecurities rather
	 * than over securities.
	 */
	public AccountSearchAdapter adapter;
	/**
	 * Working list shown in the recycler. It is created in onCreateView and cleared and refilled
	 * by the addFrom methods. The restore methods point it at originalSecurities itself, so after
	 * a restore both fields refer to one list object.
	 */
	public ArrayList<SecurityBalance> securities;
	/**
	 * Snapshot taken after each successful load. It is a new list holding the same SecurityBalance
	 * objects as securities, and it stays null until a load succeeds.
	 */
	public ArrayList<SecurityBalance> originalSecurities;
	/**
	 * Per-item copies of securities made with the SecurityBalance copy constructor, so the
	 * autocomplete adapter works on its own objects.
	 */
	public ArrayList<SecurityBalance> filteredSecurities;
	/**
	 * Read from the SELECTED_TAB argument on the corporate screen. True sends a pick to
	 * LookupSelection.entitlementSymbol, false to LookupSelection.corporateSymbol.
	 */
	public boolean selectedTabFlag;
	/**
	 * Static so the nested CustomAutoCompleteTextView can read it. It is set when the keyword
	 * field gains focus or when the layout listener sees a keyboard-sized gap. It is cleared when
	 * the field loses focus or when a back key is consumed.
	 */
	public static boolean searchFocused;
	View rootView;
	/**
	 * Kept in a field so onDestroyView can remove the same listener instance that onViewCreated
	 * added.
	 */
	ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	/**
	 * Converts density-independent pixels to pixels using the screen's display metrics. For
	 * example, 200 dp on a display with density 2.0 gives 400 px.
	 */
	public static float dpToPx(final Context context, final float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

	}

	/**
	 * Builds the fragment with the given arguments. On the corporate screen the bundle is read for
	 * SELECTED_TAB.
	 */
	public static SymbolFilterFragment newInstance(Bundle bundle) {
		SymbolFilterFragment fragment = new SymbolFilterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Copies each entry into filteredSecurities and attaches a new AccountSearchAdapter to
	 * keywordInput. A null or empty list changes nothing, so any earlier autocomplete adapter
	 * stays in place.
	 */
	private void setupAdapter(ArrayList<SecurityBalance> securities) {
		if (securities != null && !securities.isEmpty()) {
			if (securities != null && securities.size() > 0) {
				filteredSecurities = new ArrayList<SecurityBalance>(securities.size());
				for (SecurityBalance p : securities) {
					filteredSecurities.add(new SecurityBalance(p));
				}
			}
			if (filteredSecurities != null && getBaseActivity() != null) {
				adapter = new AccountSearchAdapter(getBaseActivity(), R.layout.list_item_search, filteredSecurities, this);
				keywordInput.setAdapter(adapter);
				keywordInput.setDropDownHeight(0);
				// A threshold of 1 starts filtering after the first typed character.
				keywordInput.setThreshold(1);
			}
			adapter.setItemClickListener(new AccountSearchAdapter.AccountItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					// A drop-down click writes that row's short name into the field. The text is
					// cleared first and then set, and then the list selection is cleared and the
					// drop-down closed.
					TextView accountName = (TextView) v.findViewById(R.id.searchNameShort);
					String shortName = accountName.getText().toString();
					keywordInput.setText("");
					keywordInput.setText(shortName);
					keywordInput.clearListSelection();
					keywordInput.dismissDropDown();
				}
			});
		}
	}

	@Override
	protected void initViews() {
		// Keeps searchFocused in step with the keyword field's focus, and hides the keyboard when
		// the field loses focus.
		keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchFocused = true;
				} else {
					hideKeyboard(v);
					searchFocused = false;
				}
			}
		});

	}

	public void hideKeyboard(View v) {
		// Hides the soft keyboard for the window that holds v.
		InputMethodManager imm = (InputMethodManager) getBaseActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Requests the lookup list used by the history, corporate, LOR request and Norvonex screens.
	 * loadAllSecurities stores the signed session key before calling this. With no network, only
	 * the internet dialog is shown.
	 */
	public void loadHistorySecurities() {
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
			try {
				showProgress();
				// Only the stored auth token is set on this request object.
				LogoutRequest request = new LogoutRequest();
				request.setAuthToken(preferences.getAuthToken());

				apiClient.fetchHistorySecurityLookup(request, new Callback<Object>() {
					@Override
					public void failure(RetrofitError error) {
						hideProgress();
						// Status 406 is handled as an expired session. Any other failure,
						// including one with no response, shows the no-services dialog, and an
						// error while showing it is ignored.
						if ((error != null) && (error.getResponse() != null) && error.getResponse().getStatus() == 406) {
							getMainActivity().showSessionExpired();
						} else {
							try {
								UiUtils.showNoServicesDialog(getBaseActivity());
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void success(Object result, Response response) {
						if (result != null) {
							// The response arrives as a generic Object, so it is written back to
							// JSON and parsed again into the typed response class.
							Gson gson = new Gson();
							String jsonStr = gson.toJson(result);
							try {
								SecurityListResponse resp = gson.fromJson(jsonStr, SecurityListResponse.class);
								if (resp != null) {
									// A non-empty token in the response replaces the stored one,
									// so the next request sends the newest token.
									if (!resp.getAuthToken().isEmpty())
										preferences.setAuthToken(resp.getAuthToken());
									if (resp.isSuccess()) {
										
										ArrayList<SecurityInfo> info = new ArrayList<SecurityInfo>();
										info.addAll(Arrays.asList(resp.getSecurities()));
										addFromHistory(info);
										
										// Snapshot for the restore methods, taken only after
										// securities holds this response.
										originalSecurities = new ArrayList<SecurityBalance>();
										originalSecurities.addAll(securities);
										
										securitiesAdapter = new SecurityAdapter(securities);
										setupAdapter(securities);
										// Only the history, corporate, LOR request and Norvonex
										// sections store a pick here. In every case the header is
										// reset and the tab navigates back.
										securitiesAdapter.setItemClickListener(new ItemClickListener() {

											@Override
											public void onItemClick(View view, int position) {
												
												if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.history))) {
													HistoryFragment.securityAccountFilter = securities.get(position);
												}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.corporate))){
													// selectedTabFlag was read from the arguments in
													// loadAllSecurities before this loader ran for the
													// corporate screen.
													if (selectedTabFlag)
														LookupSelection.entitlementSymbol = securities.get(position);
													else
														LookupSelection.corporateSymbol = securities.get(position);
												}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.lor_request))) {
													LorRequestFragment.mSelectedSecurity = securities.get(position);
												}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
													NorvonexTransactionFragment.selectedSymbol = securities.get(position);
												}
												
												getToolbarController().resetHeader();
												
												 getBaseActivity().navigateBackInTab();
											}
										});
										securitiesRecycler.setAdapter(securitiesAdapter);
									} else {
										hideProgress();
									}
								}
							} catch (Exception e) {
								hideProgress();
								// A parse failure or other exception in this block ends in the
								// no-services dialog, and the list adapters are not replaced.
								try {
									UiUtils.showNoServicesDialog(getBaseActivity());
								} catch (Exception e1) {
								}
							}
							hideProgress();
						}
						hideProgress();
					}
				});
			} catch (Exception e) {
				hideProgress();
			}
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
		}
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_symbol_filter, container, false);
		// Must exist before loadAllSecurities, because every loader fills this list.
		securities = new ArrayList<SecurityBalance>();
		// Starts the network chain before the view is returned. The results arrive later in
		// callbacks that set adapters on the injected views.
		loadAllSecurities();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets up the toolbar on every resume. It shows a Filter subheading and a cancel button
		// that resets the header and goes back. It also hides the right button and the navigator
		// and shows a clear-text button.
		getToolbarController().setSubHeading(getString(R.string.filter));
		getToolbarController().showCancelButton();
		getToolbarController().setOnCancelLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getToolbarController().resetHeader();
				getBaseActivity().navigateBackInTab();
			}
		});
		getToolbarController().hideRightButton();
		getNavigator().hide();
		getToolbarController().showClearText();
		getToolbarController().setOnClearButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear empties the field only when it has text, then asks parentLayout for focus.
				// If parentLayout takes focus, the keyword field's focus listener hides the
				// keyboard and clears searchFocused.
				if(keywordInput.getText().length()>0)
					keywordInput.setText("");
				parentLayout.requestFocus();
			}
		});
		// The vertical layout manager is set again on each resume, after the load has already been
		// started in onCreateView.
		securitiesRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adds a divider between recycler rows before the layout listener is registered.
		Drawable divider = ContextCompat.getDrawable(getBaseActivity(), R.drawable.divider_bg);
		DividerItemDecoration decoration = new DividerItemDecoration(divider, false, false, 1);
		securitiesRecycler.addItemDecoration(decoration);
		rootSymbolLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				try {
					// A large gap between the root view and this layout means the soft keyboard is showing
					int heightDiff = rootSymbolLayout.getRootView().getHeight() - rootSymbolLayout.getHeight();
					// With a root height of 1920 px and a layout height of 1200 px the gap is 720
					// px. On a density 3.0 screen the 200 dp limit is 600 px, so searchFocused
					// becomes true. This listener only ever sets the flag and never clears it. The
					// activity check guards layout passes while the fragment has no activity.
					if ((getBaseActivity() != null) && (heightDiff > dpToPx(getBaseActivity(), 200))) {
						searchFocused = true;
					}
				} catch (Exception e) {

				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The listener sits in the window's observer, so it goes with this view.
		rootSymbolLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		super.onDestroyView();
	}
	
	public void setSearchActive(boolean active) {

	}

	/**
	 * Appends 30 entries with the same name and id and the symbols "0" through "29" to securities,
	 * without clearing the list first.
	 */
	public void addPlaceholderSecurities() {
		for (int i = 0; i < 30; i++) {
			SecurityBalance balance = new SecurityBalance();
			balance.setSecurityName("Allied Bank Limited");
			balance.setSecurityId("ABL");
			balance.setSymbol("" + i);
			securities.add(balance);
		}
	}

	/**
	 * Entry point for loading, where currentSection picks the lookup name and the loader. Any
	 * section outside the six handled ones makes only the time request and loads nothing. No
	 * progress indicator is shown during the time request; the loaders show it.
	 */
	public void loadAllSecurities() {
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
			
			// Server time is fetched first because each lookup needs a request key built from it.
			// The key is stored in preferences before the matching loader is called, so the
			// loader must not run before this step.
			apiClient.fetchUtcTime(new Callback<TimeResponse>() {
				
				@Override
				public void success(TimeResponse t, Response response) {
					// A null time response ends the chain with no loader and no dialog.
					if(t!=null)
					{
						
						try {
							
							GsonBuilder builder = new GsonBuilder();
							// Long values are written as strings during this round trip. The time
							// then reaches signRequest as the same digits the server sent.
							builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
							Gson gson = builder.create();
							TimeResponse resp = gson.fromJson(gson.toJson(t), TimeResponse.class);
							String sessionKey;
							if(resp != null)
							{
								if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.positions))) {
									// signRequest gets the lookup name and the time as a decimal
									// string. The result replaces the encrypted session key in
									// preferences.
									sessionKey = getMainActivity().signRequest("getAllSecuritySymbols",""+resp.getTime());
									preferences.setEncryptedSessionKey(sessionKey);
									loadPositionSecurities();
								}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.history))) {
									sessionKey = getMainActivity().signRequest("getHistorySecurityLookup",""+resp.getTime());
									preferences.setEncryptedSessionKey(sessionKey);
									loadHistorySecurities();
								}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.corporate))) {
									// SELECTED_TAB must be present in the arguments for the
									// corporate screen. It decides whether a pick goes to
									// entitlementSymbol or corporateSymbol.
									selectedTabFlag = getArguments().getBoolean("SELECTED_TAB");
									// The corporate screen signs and loads the same lookup as
									// history; only the target of the pick differs.
									sessionKey = getMainActivity().signRequest("getHistorySecurityLookup",""+resp.getTime());
									preferences.setEncryptedSessionKey(sessionKey);
									loadHistorySecurities();
								}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))) {
									sessionKey = getMainActivity().signRequest("getPortfolioSecurityLookup",""+resp.getTime());
									preferences.setEncryptedSessionKey(sessionKey);
									loadPortfolioSecurities();
								}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.lor_request)) || getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
									// LOR request and Norvonex also sign the history lookup name
									// and share its loader. The stored pick target is chosen
									// later, when a row is clicked.
									sessionKey = getMainActivity().signRequest("getHistorySecurityLookup",""+resp.getTime());
									preferences.setEncryptedSessionKey(sessionKey);
									loadHistorySecurities();
								}
							}
							
						} catch (Exception e) {
							// An exception anywhere in this step, including one from signRequest
							// or a loader call, only hides progress and shows no dialog.
							hideProgress();
						}
					}
				}
				
				@Override
				public void failure(RetrofitError retrofitError) {
					// A failed time request shows the no-services dialog. Unlike the loaders, this
					// path does not check for status 406.
					hideProgress();

					try {
						UiUtils.showNoServicesDialog(getBaseActivity());
					} catch (Exception e) {
					}
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
		}
	}

	/**
	 * Requests every security symbol for the positions screen. It uses the same request, parse,
	 * token and error handling as loadHistorySecurities, but the pick always goes to
	 * PositionMainFragment.selectedBalance.
	 */
	public void loadPositionSecurities() {
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
			try {
				showProgress();
				AllSecuritySymbolsRequest request = new AllSecuritySymbolsRequest();
				request.setAuthToken(preferences.getAuthToken());
				apiClient.fetchAllSecuritySymbols(request, new Callback<Object>() {
					@Override
					public void failure(RetrofitError error) {
						hideProgress();

						if ((error != null) && (error.getResponse() != null) && error.getResponse().getStatus() == 406) {
							getMainActivity().showSessionExpired();
						} else {
							try {
								UiUtils.showNoServicesDialog(getBaseActivity());
							} catch (Exception e) {
							}
						}

					}

					@Override
					public void success(Object result, Response response) {
						if (result != null) {
							Gson gson = new Gson();
							String jsonStr = gson.toJson(result);
							try {
								PositionsResponse resp = gson.fromJson(jsonStr, PositionsResponse.class);
								if (resp != null) {
									if (!resp.getAuthToken().isEmpty())
										preferences.setAuthToken(resp.getAuthToken());
									if (resp.isSuccess()) {
										ArrayList<SecurityBalance> info = new ArrayList<SecurityBalance>();
										info.addAll(Arrays.asList(resp.getSecurities()));
										// addFromList rebuilds each entry, so only the id, symbol
										// and name come from this response.
										addFromList(info);
										
										originalSecurities = new ArrayList<SecurityBalance>();
										originalSecurities.addAll(securities);
										securitiesAdapter = new SecurityAdapter(securities);
										securitiesAdapter.setItemClickListener(new ItemClickListener() {
											@Override
											public void onItemClick(View view, int position) {
												
												PositionMainFragment.selectedBalance = securities.get(position);
												 getToolbarController().resetHeader();
												 getBaseActivity().navigateBackInTab();
											}
										});
										securitiesRecycler.setAdapter(securitiesAdapter);
										setupAdapter(securities);
									} else {
										hideProgress();
									}
								}
							} catch (Exception e) {
								// Unlike the other loaders, a parse error here shows the dialog
								// without hiding progress first; the calls after the catch hide
								// it.
								try {
									UiUtils.showNoServicesDialog(getBaseActivity());
								} catch (Exception e1) {
								}
							}
							hideProgress();
						}
						hideProgress();
					}
				});
			} catch (Exception e) {
				hideProgress();
			}
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
		}
	}
	
	/**
	 * Requests the securities held in the portfolio for the transfer screen. Unlike the other
	 * loaders, it keeps each entry's available and net balance.
	 */
	public void loadPortfolioSecurities() {
		// The request is built before the network check. With no network, the internet dialog is
		// shown and hideProgress is still called.
		PortfolioSecurityLookupRequest request = new PortfolioSecurityLookupRequest();
		request.setAuthToken(preferences.getAuthToken());
		if (UiUtils.isNetworkAvailable(getBaseActivity(), false)) {
			showProgress();
			apiClient.fetchPortfolioSecurityLookup(request, new Callback<Object>() {

				@Override
				public void failure(RetrofitError error) {

					hideProgress();
					// Same failure rule as the other loaders: 406 means the session expired, and
					// anything else shows the no-services dialog.
					if ((error != null) && (error.getResponse() != null) && error.getResponse().getStatus() == 406) {
						getMainActivity().showSessionExpired();
					} else {
						try {
							UiUtils.showNoServicesDialog(getBaseActivity());
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void success(Object result, Response response) {
					if (result != null) {

						try {
							Gson gson = new Gson();
							SecuritiesResponse response2 = gson.fromJson(gson.toJson(result), SecuritiesResponse.class);
							if (response2 != null) {
								if (!response2.getAuthToken().isEmpty())
									preferences.setAuthToken(response2.getAuthToken());
								// hideProgress is called on each branch inside the try, because no
								// call follows the try in this callback.
								if (response2.isSuccess()) {
									ArrayList<Security> portfolioSecurities = new ArrayList<Security>();
									portfolioSecurities.addAll(Arrays.asList(response2.getSecurities()));
									addFromPortfolio(portfolioSecurities);
									
									originalSecurities = new ArrayList<SecurityBalance>();
									originalSecurities.addAll(securities);
									
									securitiesAdapter = new SecurityAdapter(securities);
									securitiesAdapter.setItemClickListener(new ItemClickListener() {

										@Override
										public void onItemClick(View view, int position) {
											
											PortfolioTransferFragment.selectedItem = securities.get(position);
											
											getToolbarController().resetHeader();
											
											getBaseActivity().navigateBackInTab();
										}
									});
									securitiesRecycler.setAdapter(securitiesAdapter);
									
									setupAdapter(securities);
									hideProgress();
								}
								else {
									hideProgress();
								}
							}
						} catch (Exception e) {
							hideProgress();
							try {
								UiUtils.showNoServicesDialog(getBaseActivity());
							} catch (Exception e1) {
							}
						}
					}
					
				}
			});
		} else {
			UiUtils.showInternetErrorDialog(getBaseActivity());
			hideProgress();
		}
	}
	
	/**
	 * Clears securities first, so loading again holds only this response. Balances are set to "0"
	 * because this response is used only for symbols.
	 */
	public void addFromList(ArrayList<SecurityBalance> balances) {
		securities.clear();
		// Each entry is a new object, so later changes to securities do not reach the objects from
		// the response.
		for (int i = 0; i < balances.size(); i++) {
			SecurityBalance balance = new SecurityBalance();
			balance.setAvailableBalance("0");
			balance.setNetBalance("0");
			balance.setSecurityId(balances.get(i).getSecurityId());
			balance.setSymbol(balances.get(i).getSymbol());
			balance.setSecurityName(balances.get(i).getSecurityName());
			securities.add(balance);
		}
	}
	
	/**
	 * Maps each portfolio Security to a new SecurityBalance after clearing securities. The
	 * balances come from the response and the symbol from getSecuritySymbol.
	 */
	public void addFromPortfolio(ArrayList<Security> portfolioSecurities)
	{
		securities.clear();
		for (int i = 0; i < portfolioSecurities.size(); i++) {
			SecurityBalance balance = new SecurityBalance();
			balance.setAvailableBalance(portfolioSecurities.get(i).getAvailableBalance());
			balance.setNetBalance(portfolioSecurities.get(i).getNetBalance());
			balance.setSecurityId(portfolioSecurities.get(i).getSecurityId());
			balance.setSymbol(portfolioSecurities.get(i).getSecuritySymbol());
			balance.setSecurityName(portfolioSecurities.get(i).getSecurityName());
			securities.add(balance);
		}
	}
	
	/**
	 * Works like addFromList for lookup results: both balances are set to "0", the name comes from
	 * getName and the symbol from getSecuritySymbol.
	 */
	public void addFromHistory(ArrayList<SecurityInfo> lookupSecurities)
	{
		securities.clear();
		for (int i = 0; i < lookupSecurities.size(); i++) {
			SecurityBalance balance = new SecurityBalance();
			balance.setAvailableBalance("0");
			balance.setNetBalance("0");
			balance.setSecurityId(lookupSecurities.get(i).getSecurityId());
			balance.setSecurityName(lookupSecurities.get(i).getName());
			balance.setSymbol(lookupSecurities.get(i).getSecuritySymbol());
			securities.add(balance);
		}
	}

	/**
	 * Keyword field that closes the soft keyboard on back. While searchFocused is set, it consumes
	 * that back key so the key does not go on to the rest of the screen.
	 */
	public static class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

		Context context;

		public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Kept so onKeyPreIme can look up the input method service.
			this.context = context;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The keyboard is hidden on every back key event, whether or not the event is then
				// consumed.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}

			// Swallow the back key once while the search field is active
			if (searchFocused && keyCode == KeyEvent.KEYCODE_BACK) {
				// The key action is not checked, so the flag is cleared by whichever back event
				// arrives first, down or up. The next back event passes through.
				searchFocused = false;
				return true;
			} else
				return false;
		}
	}

	/**
	 * Puts the loaded list back for the current section without a network call, and the section
	 * decides which pick target the rebuilt adapter writes to. originalSecurities is set only by a
	 * successful load, so before one it is null.
	 */
	public void restoreListForTab() {
		if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.positions))) {
			restorePositionList();
		}else if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.history))) {
			restoreOriginalList();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.corporate))){
			// Re-reads SELECTED_TAB so a pick on the corporate screen goes to the right field.
			selectedTabFlag = getArguments().getBoolean("SELECTED_TAB");
			restoreOriginalList();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))) {
			restorePortfolioList();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.lor_request)) || getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
			restoreOriginalList();
		}
		
	}

	/**
	 * Re-runs the matching loader without fetching the time first. The session key already in
	 * preferences, from the last loadAllSecurities, stays in place.
	 */
	public void loadSecuritiesForTab() {
		if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.positions))) {
			loadPositionSecurities();
		}
		else if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.history))) {
			loadHistorySecurities();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.corporate))){
			selectedTabFlag = getArguments().getBoolean("SELECTED_TAB");
			loadHistorySecurities();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.portfolio_transfer))) {
			loadPortfolioSecurities();
		}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.lor_request)) || getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
			loadHistorySecurities();
		}
		
	}

	public void restoreOriginalList() {
		// After this assignment securities and originalSecurities are the same list, so a later
		// addFrom call clears that object before a new snapshot is made. The click targets match
		// those of the history loader.
		securities = originalSecurities;
		securitiesAdapter = new SecurityAdapter(securities);
		
		setupAdapter(securities);
		securitiesAdapter.setItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.history))) {
					HistoryFragment.securityAccountFilter = securities.get(position);
				}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.corporate))){
					if (selectedTabFlag)
						LookupSelection.entitlementSymbol = securities.get(position);
					else
						LookupSelection.corporateSymbol = securities.get(position);
				}
				else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.lor_request))) {
					LorRequestFragment.mSelectedSecurity = securities.get(position);
				}else if(getBaseActivity().currentSection.equalsIgnoreCase(getString(R.string.norvonex))) {
					NorvonexTransactionFragment.selectedSymbol = securities.get(position);
				}
				
					getToolbarController().resetHeader();
					
					 getBaseActivity().navigateBackInTab();
				
			}
		});
		securitiesRecycler.setAdapter(securitiesAdapter);
	}

	public void restorePortfolioList() {
		// Portfolio transfer version of the restore: the pick goes to
		// PortfolioTransferFragment.selectedItem, and setupAdapter runs after the recycler adapter
		// is set.
		securities = originalSecurities;
		securitiesAdapter = new SecurityAdapter(securities);
		securitiesAdapter.setItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				PortfolioTransferFragment.selectedItem = securities.get(position);
				getToolbarController().resetHeader();
				 getBaseActivity().navigateBackInTab();
			}
		});
		securitiesRecycler.setAdapter(securitiesAdapter);
		setupAdapter(securities);
	}

	/**
	 * The same restore as restoreOriginalList, except the pick is stored in
	 * PositionMainFragment.selectedBalance.
	 */
	public void restorePositionList() {
		securities = originalSecurities;
		securitiesAdapter = new SecurityAdapter(securities);
		securitiesAdapter.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				PositionMainFragment.selectedBalance = securities.get(position);
				getToolbarController().resetHeader();
				 getBaseActivity().navigateBackInTab();
			}
		});
		securitiesRecycler.setAdapter(securitiesAdapter);
		setupAdapter(securities);
	}

}
