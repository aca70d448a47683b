/*
 * Keeps the app's session and settings in one private SharedPreferences file, opened through the
 * application context so that every instance reads and writes the same values. Each getter reads
 * one key with a fixed default: empty text for most strings, false for flags, -1 for the menu
 * index, "en" for the language, and null for the login time and the transaction list. Every setter
 * opens its own editor and calls apply(), so a run of setters is several separate writes rather
 * than one atomic change. The transaction list is stored as Gson JSON text under a single key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.model.SessionItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.util.ArrayList;

/**
 * The app's stored session and settings, one SharedPreferences value per meaning, shared by every
 * instance.
 */
public class AppPreferences {

    /**
     * Name of the preferences file; renaming it would leave values already stored in the old file
     * unread.
     */
    private static final String FILE = "cdc_preferences";

    private final SharedPreferences prefs;

    @Inject
    public AppPreferences(Context context) {
        // The application context makes the file the same whichever activity or service builds
        // this object.
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as "" rather than null, so callers test for empty text.
     */
    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory copy at once, so a read right after sees the new value,
        // and it saves to disk in the background without reporting failure.
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The session token the server issues and renews with each reply. */
    public String getAuthToken() {
        return getString("authToken");
    }

    public void setAuthToken(String token) {
        putString("authToken", token);
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        putString("userId", userId);
    }

    public String getAccountId() {
        return getString("accountId");
    }

    public void setAccountId(String accountId) {
        putString("accountId", accountId);
    }

    /** The signed request text sent as the sessionKey header. */
    public String getEncryptedSessionKey() {
        return getString("sessionKey");
    }

    public void setEncryptedSessionKey(String key) {
        putString("sessionKey", key);
    }

    /** Epoch milliseconds of the current sign-in, as text. */
    public String getCurrentLoginTime() {
        // Unlike the other string getters this defaults to null, so "no sign-in recorded" stays
        // distinct from stored empty text.
        return prefs.getString("loginTime", null);
    }

    public void setCurrentLoginTime(String time) {
        putString("loginTime", time);
    }

    public void setCurrentDuration(String duration) {
        putString("currentDuration", duration);
    }

    public String getLastLoginDuration() {
        return getString("lastLoginDuration");
    }

    public void setLastLoginDuration(String duration) {
        putString("lastLoginDuration", duration);
    }

    public String getLanguage() {
        // Reads "en" until a language has been stored.
        return prefs.getString("language", "en");
    }

    public void setLanguage(String language) {
        putString("language", language);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("loggedIn", loggedIn);
    }

    public boolean isFirstLogin() {
        return prefs.getBoolean("firstLogin", false);
    }

    public void setFirstLogin(boolean firstLogin) {
        putBoolean("firstLogin", firstLogin);
    }

    /** True while the new-user secret key and password steps are open. */
    public boolean isVerification() {
        return prefs.getBoolean("verification", false);
    }

    public void setVerification(boolean verification) {
        putBoolean("verification", verification);
    }

    /** True while the terms screen waits for the user. */
    public boolean isDisclaimer() {
        return prefs.getBoolean("disclaimer", false);
    }

    public void setDisclaimer(boolean disclaimer) {
        putBoolean("disclaimer", disclaimer);
    }

    public boolean isTutorialShown() {
        return prefs.getBoolean("tutorialShown", false);
    }

    public void setTutorialShown(boolean shown) {
        putBoolean("tutorialShown", shown);
    }

    /** True once the user is past the tutorial, so Back navigates the sections. */
    public boolean isTutorialCleared() {
        return prefs.getBoolean("tutorialCleared", false);
    }

    public void setTutorialCleared(boolean cleared) {
        putBoolean("tutorialCleared", cleared);
    }

    /** True for a client without IAS access (subscriber). */
    public boolean isUserType() {
        return prefs.getBoolean("userType", false);
    }

    public void setUserType(boolean userType) {
        putBoolean("userType", userType);
    }

    /** The section that opens by itself after sign-in (settings); -1 until one is set. */
    public int getSelectedDefaultMenuIndex() {
        // -1 means no section has been chosen yet, since valid section positions start at 0.
        return prefs.getInt("defaultMenuIndex", -1);
    }

    public void setSelectedDefaultMenuIndex(int index) {
        prefs.edit().putInt("defaultMenuIndex", index).apply();
    }

    public boolean isDashboardSelected() {
        return prefs.getBoolean("dashboardSelected", false);
    }

    public void setDashboardSelected(boolean selected) {
        putBoolean("dashboardSelected", selected);
    }

    /**
     * The display flags below read false while their keys are absent.
     */
    public boolean isAlternateColumns() {
        return prefs.getBoolean("alternateColumns", false);
    }

    public boolean isCashSectionHidden() {
        return prefs.getBoolean("cashSectionHidden", false);
    }

    public boolean isEarmarkingHidden() {
        return prefs.getBoolean("earmarkingHidden", false);
    }

    public boolean isSecuritiesOnly() {
        return prefs.getBoolean("securitiesOnly", false);
    }

    public ArrayList<SessionItem> getTransactionList() {
        // Read raw rather than through getString, so a list that was never stored yields null, not
        // "".
        String json = prefs.getString("transactionList", null);
        // The TypeToken keeps the element type, so elements come back as SessionItem objects
        // rather than generic maps.
        return json == null ? null : new Gson().<ArrayList<SessionItem>>fromJson(json,
                new TypeToken<ArrayList<SessionItem>>() { }.getType());
    }

    public void setTransactionList(ArrayList<SessionItem> list) {
        // The whole list is serialized each time and replaces any earlier list; a null list is
        // stored as the text "null", which reads back as null.
        putString("transactionList", new Gson().toJson(list));
    }
}
