/*
 * Static helpers for the UI: a network check, long and short toasts, hiding the keyboard, and
 * SweetAlert error dialogs with a single confirm button. The fixed dialogs for no network, no
 * services and a non-IAS account all go through showAlertDialog with titles and messages from
 * string resources.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cdcaccess.R;

/**
 * Network check, toasts, keyboard and the app's alert dialogs.
 */
public class UiUtils {

    /**
     * True when a network connection is up; with showDialog the connection dialog shows otherwise.
     */
    public static boolean isNetworkAvailable(Context context, boolean showDialog) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        // The dialog appears only when the check fails and the caller asked for it.
        if (!available && showDialog) {
            showInternetErrorDialog(context);
        }
        return available;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the input manager or the view is missing, nothing happens.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // Always the error style, whatever the message is.
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(context.getString(R.string.ok))
                .show();
    }

    public static void showInternetErrorDialog(Context context) {
        showAlertDialog(context, context.getString(R.string.internet_connection_error),
                context.getString(R.string.no_network_access));
    }

    public static void showNoServicesDialog(Context context) {
        showAlertDialog(context, context.getString(R.string.error),
                context.getString(R.string.no_services_available));
    }

    public static void showNotIasAccountDialog(Context context) {
        showAlertDialog(context, context.getString(R.string.error),
                context.getString(R.string.not_ias_account));
    }

    public static boolean isInteger(String text) {
        // One or more ASCII digits of any length, so "" and "-5" are false and "007" is true; a
        // true result can still overflow int when parsed.
        return text != null && text.matches("\\d+");
    }
}
