/*
 * Two callbacks, one for each outcome; the PIN arrives as text, so leading zeros survive.
 */
package app.core.otp;

/**
 * Receives the one-time PIN read from the SMS Retriever's message, or the retriever's timeout.
 */
public interface OtpListener {

    void onOtpReceived(String otp);

    void onOtpTimeout();
}
