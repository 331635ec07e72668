/*
 * A dialog that lets the user choose to share a loan's data, its amortization schedule, or both,
 * and whether to attach the schedule; it offers the last choices as defaults. Without
 * amortization, OK reports the choices to the ShareListener at once. With it, OK runs
 * AmortizationExportTask with this fragment as its ExportListener and shows progress.
 * onExportFinished then stores the choices, dismisses the dialog and reports them. The instance is
 * retained, so a running export and the current choices survive rotation, and onCreateDialog
 * rebuilds the views from the fields.
 */
package com.drasadex.loanbase.ui;

import app.ui.AmortizationExportTask;
import app.ui.ExportListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import com.drasadex.mortgage.R;

public class ShareDialogFragment extends DialogFragment implements ExportListener {
    /**
     * Takes the listener's place when no activity or target implements ShareListener, and after
     * the lifecycle drops the real one.
     */
    private static ShareListener NO_OP_LISTENER = new ShareListener() {
        @Override
        public void onShareRequested(BaseLoanRawData rawData, boolean shareLoanData, boolean shareAmortization, boolean attachAmortization) {
        }
    };

    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private BaseLoanRawData loanData;
    /**
     * Non-null while an export runs; it decides whether the progress bar shows and OK is enabled,
     * also after a rebuild.
     */
    private AsyncTask exportTask;
    private ShareListener listener;
    private ProgressBar progressBar;
    /**
     * Working copies of the checkbox states: read from preferences, updated by the click
     * listeners, and used to set up the new checkboxes after rotation.
     */
    private boolean shareLoanData;
    private boolean shareAmortization;
    private boolean attachAmortization;
    private CheckBox loanDataCheckBox;
    private CheckBox amortizationCheckBox;
    private CheckBox attachCheckBox;

    public interface ShareListener {
        void onShareRequested(BaseLoanRawData rawData, boolean shareLoanData, boolean shareAmortization, boolean attachAmortization);
    }

    /**
     * The target is optional; the loan travels as a parcelable argument that onCreate reads back
     * under the same key.
     */
    static ShareDialogFragment newInstance(Fragment target, BaseLoanRawData rawData) {
        ShareDialogFragment frag = new ShareDialogFragment();
        if (target != null) {
            frag.setTargetFragment(target, 0);
        }
        Bundle args = new Bundle();
        args.putParcelable("raw_loan_data", rawData);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public BaseLoanRawData getLoanData() {
        return loanData;
    }

    /**
     * When the activity is gone or finishing it only clears the task, so nothing is saved or
     * reported. Otherwise it stores the checkbox states as the next defaults. Attach is sent as
     * true only when its box is both enabled and checked, so a checked attach box with
     * amortization unchecked sends false.
     */
    @Override
    public void onExportFinished() {
        this.exportTask = null;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("share_loan_data_last", loanDataCheckBox.isChecked());
        editor.putBoolean("share_amortization_last", amortizationCheckBox.isChecked());
        editor.putBoolean("attach_amortization_last", attachCheckBox.isChecked());
        editor.apply();
        listener.onShareRequested(loanData, loanDataCheckBox.isChecked(), amortizationCheckBox.isChecked(), attachCheckBox.isEnabled() && attachCheckBox.isChecked());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without a listener target the activity is used, or else the no-op.
        if (context instanceof ShareListener) {
            this.listener = (ShareListener) context;
        } else {
            this.listener = NO_OP_LISTENER;
        }
        // A target fragment that implements ShareListener replaces the activity. A retained
        // instance is attached again after rotation, to the target's new instance.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ShareListener) {
            this.listener = (ShareListener) targetFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps exportTask and the choices across rotation. onCreateDialog
        // then rebuilds the views from them.
        setRetainInstance(true);
        // The arguments must have been set by newInstance.
        this.loanData = getArguments().getParcelable("raw_loan_data");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each choice defaults to true when it has not been stored yet.
        shareLoanData = preferences.getBoolean("share_loan_data_last", true);
        shareAmortization =  preferences.getBoolean("share_amortization_last", true);
        attachAmortization = preferences.getBoolean("attach_amortization_last", true);

        // At least one kind of data is always offered: stored false and false become loan data
        // true and amortization false.
        if (!shareLoanData && !shareAmortization) {
            shareLoanData = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK gets no listener here because the builder's buttons dismiss the dialog; onShow
        // replaces its click handling so the dialog stays open during an export.
        builder.setTitle(R.string.share_title)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also stops a running export, allowing it to be interrupted.
                        if (exportTask != null) {
                            exportTask.cancel(true);
                        }
                        dialog.cancel();
                    }
                });

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);
        progressBar = dialogView.findViewById(R.id.progressBar);
        // The progress bar stays visible after rotation if the export is still running.
        progressBar.setVisibility(exportTask == null ? View.INVISIBLE : View.VISIBLE);

        loanDataCheckBox = dialogView.findViewById(R.id.shareLoanDataCheckBox);
        loanDataCheckBox.setChecked(shareLoanData);

        amortizationCheckBox = dialogView.findViewById(R.id.shareAmortizationCheckBox);
        amortizationCheckBox.setChecked(shareAmortization);

        attachCheckBox = dialogView.findViewById(R.id.attachAmortizationCheckBox);
        attachCheckBox.setChecked(attachAmortization);
        // Attach makes sense only with the schedule, so its box is enabled only while amortization
        // is checked.
        attachCheckBox.setEnabled(amortizationCheckBox.isChecked());

        amortizationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                boolean checked = checkBox.isChecked();
                shareAmortization = checked;
                attachCheckBox.setEnabled(checked);
            }
        });

        attachCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                attachAmortization = checkBox.isChecked();
            }
        });

        loanDataCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                shareLoanData = checkBox.isChecked();
            }
        });

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                View view = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // OK stays disabled while an export runs, including in a dialog rebuilt during
                // one.
                view.setEnabled(exportTask == null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check and the disabled button together keep a second export
                        // from starting; the task reports back through this fragment.
                        if (amortizationCheckBox.isChecked()) {
                            if (exportTask == null) {
                                progressBar.setVisibility(View.VISIBLE);
                                v.setEnabled(false);
                                exportTask = new AmortizationExportTask();
                                exportTask.execute(new ExportListener[]{ShareDialogFragment.this});
                            }
                        } else {
                            // Same rule for attach as in onExportFinished, but the choices are
                            // reported without being stored.
                            listener.onShareRequested(loanData, loanDataCheckBox.isChecked(), amortizationCheckBox.isChecked(), !attachCheckBox.isEnabled() || !attachCheckBox.isChecked() ? false : true);
                            dismiss();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }


    /**
     * Unless the activity is the listener, the no-op replaces it, so the destroyed fragment drops
     * its reference to the target fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!(getActivity() instanceof ShareListener)) {
            this.listener = NO_OP_LISTENER;
        }
    }

    /**
     * Clearing the dismiss message lets a retained dialog be torn down on rotation without
     * dismissing the fragment itself.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * A retained instance outlives its activity, so an activity listener is replaced with the
     * no-op when detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof ShareListener) {
            this.listener = NO_OP_LISTENER;
        }
    }

    @Override
    public void onExportProgress(Integer amount) {
        // Unboxes the reported amount into the bar's progress.
        progressBar.setProgress(Integer.valueOf(amount).intValue());
    }

}
