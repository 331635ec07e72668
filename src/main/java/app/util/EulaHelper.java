/*
 * Shows an accept/decline dialog until the EULA has been accepted once, with an HTML header and a
 * link that opens the full EULA. Acceptance is stored in the "eula" shared preferences. Declining
 * or cancelling notifies the activity and finishes it. readRawText is also used by AboutDialogs to
 * load the EULA text.
 */
package app.util;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.drasadex.mortgage.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class EulaHelper {
    private static void acceptEula(SharedPreferences settings) {
        // apply writes in the background. The key must match the one read in showEulaIfNeeded.
        settings.edit().putBoolean("eula.accepted", true).apply();
    }

    /**
     * Errors from close are swallowed.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    private static View buildEulaView(FragmentActivity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String applicationName = activity.getString(R.string.app_name);

        // eula_header is formatted with the app name.
        builder.append(Html.fromHtml(activity.getString(R.string.eula_header, applicationName)));

        SpannableString eulaText = new SpannableString(activity.getString(R.string.menu_eula));
        ClickableSpan eulaLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AboutDialogs.showEula(activity);
            }
        };
        // Tapping the label opens the full EULA dialog on top of the prompt.
        eulaText.setSpan(eulaLink, 0, eulaText.length(), 0);
        builder.append(eulaText);

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_default);
        TextView textView = new TextView(activity);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Reads the resource line by line and adds '\n' after each line, so the result ends with a
     * newline and "\r\n" endings become "\n". An IOException returns an empty string, and any
     * other throwable closes the reader before being rethrown.
     */
    static CharSequence readRawText(FragmentActivity activity, int resId) {
        BufferedReader inputStream = null;
        try {
            try {
                inputStream = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(resId)));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = inputStream.readLine();
                    if (line != null) {
                        builder.append(line);
                        builder.append('\n');
                    } else {
                        closeQuietly(inputStream);
                        return builder;
                    }
                }
            } catch (IOException ioe) {
                closeQuietly(inputStream);
                return "";
            }
        } catch (Throwable th) {
            closeQuietly(inputStream);
            throw th;
        }
    }

    private static void finishEula(AppCompatActivity activity) {
        // The callback runs before finish, so the activity can react while it is still running.
        if (activity instanceof EulaDeclineCallback) {
            ((EulaDeclineCallback) activity).onDeclined();
        }
        activity.finish();
    }

    /**
     * Does nothing once acceptance is stored; until then every call shows a new dialog. Because it
     * is cancelable, a cancel such as pressing back counts as a decline. A decline is not stored.
     */
    public static void showEulaIfNeeded(AppCompatActivity activity) {
        SharedPreferences settings = activity.getSharedPreferences("eula", 0);
        if (!settings.getBoolean("eula.accepted", false)) {
            View layout = buildEulaView(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, (dialog, id) -> acceptEula(settings));
            builder.setNegativeButton(R.string.eula_decline, (dialog, id) -> finishEula(activity));
            builder.setOnCancelListener(dialog -> finishEula(activity));
            builder.create().show();
        }
    }

    public interface EulaDeclineCallback {
        void onDeclined();
    }
}
