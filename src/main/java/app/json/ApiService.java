/*
 * Declares the app's HTTP calls as a Retrofit 1 interface, which ApiClientFactory turns into a
 * proxy whose paths resolve against the configured base URL. Most calls post a request object
 * serialised to JSON. All but one return nothing and deliver the reply to a Callback instead.
 * Callbacks typed Object receive the generic structures Gson builds from untyped JSON. The few
 * that name a response class get their fields mapped directly, including the date wrapper types
 * that have adapters in GsonProvider.
 */
package app.json;

import app.account.model.request.AllSecuritySymbolsRequest;
import app.account.model.request.CashDetailRequest;
import app.account.model.request.FilteredSecuritiesRequest;
import app.account.model.request.PositionInfoRequest;
import app.account.model.request.PositionSecurityRequest;
import app.account.model.response.CashDetailResponse;
import app.account.model.response.PositionDateResponse;
import app.account.model.response.PositionSecurityResponse;
import app.corporate.model.CorporateActionDetailRequest;
import app.corporate.model.CorporateActionDiaryRequest;
import app.corporate.model.EntitlementRequest;
import app.auth.token.DashboardRequest;
import app.logout.model.LogoutRequest;
import app.lor.model.LorRequest;
import app.portfolio.model.PortfolioDetailRequest;
import app.portfolio.model.PortfolioOtpRegenerateRequest;
import app.portfolio.model.PortfolioOtpRequest;
import app.portfolio.model.PortfolioSecurityLookupRequest;
import app.portfolio.model.PortfolioTransferInstructions;
import app.portfolio.model.PortfolioTransferListRequest;
import app.portfolio.model.TariffDeductionRequest;
import app.recovery.model.ChangePasswordRequest;
import app.recovery.model.LoginRequest;
import app.recovery.model.RelationshipRequest;
import app.recovery.model.SecurityAnswerRequest;
import app.recovery.model.TermsRequest;
import app.response.SystemInfo;
import app.response.TimeResponse;
import app.search.model.request.AuthTokenRequest;
import app.search.model.request.RecordsRequest;
import app.search.model.request.SessionTokenRequest;
import app.search.model.request.TransactionActionRequest;
import app.search.model.request.TransactionDescRequest;
import app.search.model.request.TransactionQueryRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * A void method ending in a Callback returns at once; Retrofit runs the request on its own
 * executor and later calls either success or failure.
 */
public interface ApiService {

    //Supporting Code
    @GET("/getTime/getUtcTime")
    void fetchUtcTime(Callback<TimeResponse> callback);

    /**
     * Has no Callback, so the request runs on the calling thread and blocks it until the reply
     * arrives, which rules out the Android main thread; failures are thrown as RetrofitError, and
     * the raw Response body is left unconverted.
     */
    @GET("/getTime/getUtcTime")
    retrofit.client.Response fetchUtcTimeSync();

    /**
     * The raw Response reaches the callback unconverted, so the PDF bytes are read from its body.
     */
    @GET("/Guide_to_mobile_app.pdf")
    void downloadUserGuide(Callback<retrofit.client.Response> callback);

    /**
     * The typed callback lets Gson map the reply straight into PositionDateResponse, applying any
     * adapters registered in GsonProvider.
     */
    @GET("/getTime/getSystemDate")
    void getSystemDate(Callback<PositionDateResponse> callback);

    /**
     * With Callback<Object>, Gson turns JSON objects into maps, arrays into lists and every number
     * into a Double, so callers read fields by key and cast.
     */
    @Headers("Content-Type: application/json")
    @POST("/getCurrentMajorApplicationVersion")
    void fetchMajorApplicationVersion(@Body SystemInfo request, Callback<Object> callback);

    //Login
    @Headers("Content-Type: application/json")
    @POST("/login/signInScreen/signInUser")
    void signInUser(@Body LoginRequest request, Callback<Object> callback);

    /**
     * Like the other sign-in and recovery calls, this differs from its neighbours only in path and
     * request type, and its reply arrives as untyped JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("/login/signInScreen/verifyRelationshipNumber")
    void verifyRelationshipNumber(@Body RelationshipRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/newUser/verifySecretKey")
    void verifySecretKey(@Body SecurityAnswerRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/newUser/changePassword")
    void changePassword(@Body ChangePasswordRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/newUser/termsAndConditions")
    void acceptTerms(@Body TermsRequest request, Callback<Object> callback);

    /**
     * The body here is app.logout.model.LogoutRequest, which is not the same class as the
     * LogoutRequest used by fetchHistorySecurityLookup.
     */
    @Headers("Content-Type: application/json")
    @POST("/login/signInScreen/logout")
    void logout(@Body LogoutRequest request, Callback<Object> callback);

    //Dashboard
    @Headers("Content-Type: application/json")
    @POST("/dashboard/getDashboardDetails")
    void fetchDashboardDetails(@Body DashboardRequest request, Callback<Object> callback);

    //Corporate Action
    @Headers("Content-Type: application/json")
    @POST("/corporateActionDiary/corporateActionDiaryMain/getCorporateActionDiary")
    void fetchCorporateActionDiary(@Body CorporateActionDiaryRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/corporateActionDiary/corporateActionDiaryMain/getMyEntitlement")
    void fetchMyEntitlement(@Body EntitlementRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/corporateActionDiary/corporateActionDiaryDetail/getCorporateActionDiaryDetail")
    void fetchCorporateActionDiaryDetail(@Body CorporateActionDetailRequest request, Callback<Object> callback);

    //History
    @Headers("Content-Type: application/json")
    @POST("/history/cashHistoryDetail/getCashHistoryDetail")
    void fetchCashHistoryDetail(@Body TransactionQueryRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/history/historyMain/cashTransactionLookup")
    void fetchCashTransactionLookup(@Body AuthTokenRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/history/historyFilter/getCashHistoryFilter")
    void fetchCashHistoryFilter(@Body RecordsRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/history/historyFilter/getSecurityHistoryFilter")
    void fetchSecurityHistoryFilter(@Body TransactionDescRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/history/securityHistoryDetail/getSecurityHistoryDetail")
    void fetchSecurityHistoryDetail(@Body TransactionActionRequest request, Callback<Object> callback);

    /**
     * Posts to a path under /position even though it sits among the history calls; its body is
     * only a session token request.
     */
    @Headers("Content-Type: application/json")
    @POST("/position/positionCashDetails/GetAllTransactionDescription")
    void fetchTransactionDescriptions(@Body SessionTokenRequest request, Callback<Object> callback);

    /**
     * The class name is written in full because the simple name LogoutRequest is already imported
     * from app.logout.model, so this call sends a different class.
     */
    @Headers("Content-Type: application/json")
    @POST("/history/historyMain/getHistorySecurityLookup")
    void fetchHistorySecurityLookup(@Body app.search.model.request.LogoutRequest request, Callback<Object> callback);

    //Portfolio Transfer
    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferDetails/getTariffDeduction")
    void fetchTariffDeduction(@Body TariffDeductionRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferDetails/getPortfolioTransferDetails")
    void fetchPortfolioDetails(@Body PortfolioDetailRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferMain/getPortfolioTransferList")
    void fetchPortfolioTransferList(@Body PortfolioTransferListRequest request, Callback<Object> callback);

    /**
     * Requests the first one-time code for a transfer; a new code comes from
     * regeneratePortfolioTransferOtp, which takes its own request type.
     */
    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferVerification/generateOTPPortfolioTransfer")
    void generatePortfolioTransferOtp(@Body PortfolioOtpRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferDetails/getPortfolioSecurityLookup")
    void fetchPortfolioSecurityLookup(@Body PortfolioSecurityLookupRequest request, Callback<Object> callback);

    /**
     * Uses PortfolioOtpRegenerateRequest rather than the request type of the first generation
     * call.
     */
    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferVerification/reGenerateOTPPortfolioTransfer")
    void regeneratePortfolioTransferOtp(@Body PortfolioOtpRegenerateRequest request, Callback<Object> callback);

    /**
     * The instructions object itself is serialised as the JSON body, so any field it holds is
     * sent.
     */
    @Headers("Content-Type: application/json")
    @POST("/portfolioTransfer/portfolioTransferDetails/submitPortfolioTransferInstructions")
    void submitPortfolioTransferInstructions(@Body PortfolioTransferInstructions request, Callback<Object> callback);

    //LOR
    @Headers("Content-Type: application/json")
    @POST("/lor/lorRequest/submitLORRequest")
    void submitLorRequest(@Body LorRequest request, Callback<Object> callback);

    //Position
    @Headers("Content-Type: application/json")
    @POST("/position/positionCashDetails/getPositionCashDetails")
    void fetchCashDetail(@Body CashDetailRequest request, Callback<CashDetailResponse> callback);

    @Headers("Content-Type: application/json")
    @POST("/position/positionCashDetails/getFilteredPosSecurities")
    void fetchFilteredSecurities(@Body FilteredSecuritiesRequest request, Callback<Object> callback);

    @Headers("Content-Type: application/json")
    @POST("/position/positionDetails/getPositionInfo")
    void fetchPositionInfo(@Body PositionInfoRequest request, Callback<Object> callback);

    /**
     * Like fetchCashDetail, the callback names its response class, so Gson fills
     * PositionSecurityResponse directly with no map lookups.
     */
    @Headers("Content-Type: application/json")
    @POST("/position/positionSecurityDetails/getPositionSecurityDetails")
    void fetchPositionSecurityDetails(@Body PositionSecurityRequest request, Callback<PositionSecurityResponse> callback);

    @Headers("Content-Type: application/json")
    @POST("/position/positionCashDetails/getAllSecuritySymbols")
    void fetchAllSecuritySymbols(@Body AllSecuritySymbolsRequest request, Callback<Object> callback);

}
