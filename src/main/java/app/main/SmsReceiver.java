/*
 * The OtpListener must be set through setCallback before a broadcast arrives, because both success
 * and timeout call it. Broadcasts with any other action are ignored.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.otp.OtpListener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's SMS_RETRIEVED broadcast. On success it takes the first run of six
 * digits out of the message text and hands it to the listener as the one-time PIN; a message
 * without one is ignored. On timeout it tells the listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Nothing anchors the match to word boundaries, so in "1234567" the PIN becomes "123456".
     */
    private static final Pattern PIN_PATTERN = Pattern.compile("(\\d{6})");

    private OtpListener otpListener;

    public void setCallback(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The Status under EXTRA_STATUS decides the branch below.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status codes other than SUCCESS and TIMEOUT fall through with no callback.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Matcher matcher = PIN_PATTERN.matcher(message);
                    if (matcher.find()) {
                        otpListener.onOtpReceived(matcher.group(1));
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpListener.onOtpTimeout();
                    break;
            }
        }
    }
}
