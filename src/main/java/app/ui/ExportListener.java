/*
 * Callback contract between AmortizationExportTask and the screen that supplies the loan and
 * receives progress.
 */
package app.ui;

import android.content.Context;

import com.drasadex.loanbase.ui.BaseLoanRawData;

public interface ExportListener {
    Context getContext();

    BaseLoanRawData getLoanData();

    void onExportFinished();

    void onExportProgress(Integer num);
}
