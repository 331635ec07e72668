/*
 * Builds the intents used to share a loan and to ask for feedback. createShareIntent joins a
 * summary from the subclass's appendSummary with the amortization as CSV. The CSV goes either
 * inline in the text or as a cached file, exposed through FileProvider with read permission.
 * formatRateLabel turns a stored unit index and value into a labelled currency or percent string.
 */
package app.ui;

import com.drasadex.mortgage.R;

import app.util.CsvUtils;
import app.util.FormatUtil;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drasadex.loanbase.provider.FileProvider;
import com.drasadex.loanbase.ui.BaseLoanRawData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class ShareIntentBuilder {
    protected abstract int appendSummary(Context context, BaseLoanRawData baseLoanRawData, StringBuilder sb);

    // Writes the amortization as CSV into the cache's export folder; null when writing fails
    private File exportCsvFile(Context context, BaseLoanRawData rawData) {
        String csv = CsvUtils.toCsv(context.getString(R.string.amortization_csv_header), rawData.loanAmortization);
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, "export");
        // The return value is not checked, so a folder that already exists is fine.
        file.mkdir();
        File result = null;
        FileWriter writer = null;
        try {
            try {
                // One file per loan id, so repeated exports of the same loan reuse the same name;
                // any old file is deleted first.
                result = new File(file, "amortization-" + rawData.loanId + ".csv");
                if (result.exists()) {
                    result.delete();
                }
                writer = new FileWriter(result);
                writer.write(csv);
            } catch (Throwable th) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception exc) {
                    }
                }
                throw th;
            }
        } catch (IOException exc2) {
            exc2.printStackTrace();
            // A failed write returns null, so createShareIntent adds no stream.
            result = null;
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception exc3) {
                }
            }
        }
        // On success this is the only close, which flushes the CSV to the file. On failure the
        // writer was closed already, and errors from a second close are dropped.
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception exc4) {
            }
        }
        return result;
    }

    public Intent createFeedbackIntent(Context context) {
        // SENDTO targets the address in feedback_uri; the subject is feedback_subject_FORMAT
        // filled with the app name.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse(context.getString(R.string.feedback_uri)));
        String title = context.getString(R.string.app_name);
        String subject = context.getString(R.string.feedback_subject_FORMAT, title);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        return intent;
    }

    public Intent createShareIntent(Context context, BaseLoanRawData rawData, boolean includeSummary, boolean includeAmortization, boolean asFile) {
        String csv;
        StringBuilder shareBuilder = new StringBuilder("");
        int n = 0;
        if (includeSummary) {
            // appendSummary returns a count; only a positive count adds the newline after the
            // summary and the extra newline before an inline CSV.
            n = appendSummary(context, rawData, shareBuilder);
            if (n > 0) {
                shareBuilder.append("\n");
            }
        }
        File csvFile = null;
        // The amortization is included only when the stored text is non-empty. With asFile, a
        // failed write leaves csvFile null and the text carries only the summary.
        if (includeAmortization && !TextUtils.isEmpty(rawData.loanAmortization)) {
            if (asFile) {
                csvFile = exportCsvFile(context, rawData);
            } else {
                csv = CsvUtils.toCsv(context.getString(R.string.amortization_csv_header), rawData.loanAmortization);
                if (n > 0) {
                    shareBuilder.append("\n");
                }
                shareBuilder.append(csv);
            }
        }
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        // An empty loan name falls back to the app name as the subject.
        String subject = TextUtils.isEmpty(rawData.loanName) ? context.getString(R.string.app_name) : rawData.loanName;
        share.putExtra("android.intent.extra.SUBJECT", subject);
        csv = shareBuilder.toString();
        share.putExtra("android.intent.extra.TEXT", csv);
        if (csvFile != null) {
            // The uri names the file by its export folder and file name.
            Uri self = FileProvider.buildFileUri(context, new String[]{"export", csvFile.getName()});
            share.putExtra("android.intent.extra.STREAM", self);
            // ClipData carries the uri so that FLAG_GRANT_READ_URI_PERMISSION applies to
            // it.
            share.setClipData(ClipData.newUri(context.getContentResolver(), "Amortization", self));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return share;
    }

    /**
     * value holds the value for the unit in unitIndex. Units 0 and 2 format it as currency,
     * 1 and 3 as a percent. Units 0 and 1 use monthlyLabelId, 2 and 3 use yearlyLabelId. Returns
     * null for other indices or when formatting gives null.
     */
    public String formatRateLabel(Context context, String unitIndex, String value, int monthlyLabelId, int yearlyLabelId) {
        // Example: unitIndex "2" with a value formatCurrency can format gives yearlyLabelId filled
        // with that currency text.
        int index = FormatUtil.parseIntOrDefault(unitIndex, -1);
        if (index != 0 && index != 2) {
            if (index != 1 && index != 3) {
                return null;
            }
            String rateText = FormatUtil.formatPercent(value);
            if (rateText != null) {
                if (index == 1) {
                    return context.getString(monthlyLabelId, rateText);
                }
                return context.getString(yearlyLabelId, rateText);
            }
            return null;
        }
        String amountText = FormatUtil.formatCurrency(value);
        if (amountText != null) {
            if (index == 0) {
                return context.getString(monthlyLabelId, amountText);
            }
            return context.getString(yearlyLabelId, amountText);
        }
        return null;
    }
}
