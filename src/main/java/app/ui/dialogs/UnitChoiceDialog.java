/*
 * Shows a single-choice list of unit labels and, when OK is pressed, reports the chosen index to
 * its target fragment along with a caller-supplied request id. newInstance packs the request id,
 * choices and initial selection into arguments. onCreate copies them into fields and retains the
 * instance, and onAttach binds the target as callback. Taps on the list only update selectedIndex;
 * the OK handler reports it through notifyCallback.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drasadex.mortgage.R;

public class UnitChoiceDialog extends DialogFragment {
    private UnitChoiceCallback callback;
    private String[] choices;
    /**
     * Returned with every result, so one target can tell apart several dialogs it opened.
     */
    private int requestId;
    /**
     * Changes on every tap but is reported only from the OK button; closing the dialog any other
     * way reports nothing.
     */
    private int selectedIndex;

    public static UnitChoiceDialog newInstance(Fragment target, int requestId, String[] choices, int selectedIndex) {
        UnitChoiceDialog ret = new UnitChoiceDialog();
        ret.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putInt("request_id", requestId);
        args.putStringArray("choices", choices);
        args.putInt("selected_index", selectedIndex);
        ret.setArguments(args);
        return ret;
    }

    private void notifyCallback() {
        if (this.callback != null) {
            this.callback.onUnitChosen(this.requestId, this.selectedIndex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance is attached again after rotation, to the target's new instance.
        Fragment target = getTargetFragment();
        if (target instanceof UnitChoiceCallback) {
            this.callback = (UnitChoiceCallback) target;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so a selection made
        // before rotation is still shown afterwards.
        setRetainInstance(true);

        if (getArguments() != null) {
            this.requestId = getArguments().getInt("request_id");
            this.choices = getArguments().getStringArray("choices");
            this.selectedIndex = getArguments().getInt("selected_index");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
            notifyCallback();
        });
        // A selectedIndex of -1 shows no item checked, and pressing OK then reports -1.
        builder.setSingleChoiceItems(this.choices, this.selectedIndex, (dialogInterface, selIndex) -> {
            this.selectedIndex = selIndex;
        });
        builder.setTitle("Select unit");

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog's view teardown on a
        // configuration change from sending a dismiss that would remove the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public interface UnitChoiceCallback {
        void onUnitChosen(int requestId, int selectedIndex);
    }
}
