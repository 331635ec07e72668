/*
 * Groups three dialog fragments, about, licenses and EULA, with static helpers that show them. The
 * about dialog fills an HTML string resource with the app name and version, then appends two
 * clickable lines that open the licenses and EULA dialogs. The licenses dialog loads a bundled
 * HTML asset into a WebView. The EULA dialog reads a raw text resource through
 * EulaHelper.readRawText and puts in the app name.
 */
package app.util;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasadex.mortgage.R;

public abstract class AboutDialogs {

    public static class AboutDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = requireActivity();
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            // Stays "N/A" when the package lookup throws.
            String packageVersion = "N/A";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                packageVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                // ignore
            }
            String appName = getString(R.string.app_name);
            SpannableStringBuilder content = new SpannableStringBuilder();
            // about_content is formatted with two arguments, the app name first and then the
            // version.
            content.append(Html.fromHtml(getString(R.string.about_content, appName, packageVersion)));

            SpannableString licensesText = new SpannableString(getString(R.string.about_licenses));
            // The span covers the whole licenses label, so a tap anywhere on it opens the licenses
            // dialog.
            licensesText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    AboutDialogs.showLicenses(activity);
                }
            }, 0, licensesText.length(), 0);
            // A blank line separates each clickable entry from the text above it.
            content.append("\n\n");
            content.append(licensesText);

            SpannableString eulaText = new SpannableString(getString(R.string.menu_eula));
            eulaText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    AboutDialogs.showEula(activity);
                }
            }, 0, eulaText.length(), 0);
            content.append("\n\n");
            content.append(eulaText);

            // Inflated with no parent; the layout's root must be a TextView or the cast fails.
            TextView contentView = (TextView) LayoutInflater.from(activity).inflate(R.layout.about_text, null);
            contentView.setText(content);
            // Without a movement method the ClickableSpans and any HTML links would not respond to
            // taps.
            contentView.setMovementMethod(new LinkMovementMethod());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(contentView);
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }

    public static class LicensesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            // Points into the APK's assets folder.
            webView.loadUrl("file:///android_asset/licenses.html");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setView(webView);
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                dialog.dismiss();
            });
            return builder.create();
        }
    }

    public static class EulaDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
            FragmentActivity activity = requireActivity();
            TextView eulaTextView = new TextView(activity);
            // Every literal APPLICATIONNAME in the text becomes the app name. If readRawText
            // fails, it returns an empty string and the dialog shows no text.
            eulaTextView.setText(EulaHelper.readRawText(activity, R.raw.eula).toString().replaceAll("APPLICATIONNAME", getString(R.string.app_name)));
            eulaTextView.setMovementMethod(LinkMovementMethod.getInstance());
            eulaTextView.setPadding(padding, padding, padding, padding);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.menu_eula);
            builder.setView(eulaTextView);
            builder.setPositiveButton(R.string.dialog_ok, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            return builder.create();
        }
    }

    /**
     * Removing an earlier dialog tagged dialog_about in the same transaction keeps at most one
     * about dialog. Adding to the back stack lets back pop it.
     */
    public static void showAbout(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment previous = manager.findFragmentByTag("dialog_about");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        new AboutDialogFragment().show(transaction, "dialog_about");
    }

    /**
     * Unlike showAbout, this does not look for an existing EULA dialog before showing a new one.
     */
    public static void showEula(FragmentActivity activity) {
        new EulaDialogFragment().show(activity.getSupportFragmentManager(), "dialog_eula");
    }

    /**
     * Private, and called from the shown code only by the about dialog's licenses link.
     */
    private static void showLicenses(FragmentActivity activity) {
        new LicensesDialogFragment().show(activity.getSupportFragmentManager(), "dialog_licenses");
    }
}
