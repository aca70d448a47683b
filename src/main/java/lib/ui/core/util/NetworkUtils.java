/*
 * Checks connectivity without showing the connection dialog, by delegating to UiUtils.
 */
package lib.ui.core.util;

import android.content.Context;

import app.util.UiUtils;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return UiUtils.isNetworkAvailable(context, false);
    }
}
