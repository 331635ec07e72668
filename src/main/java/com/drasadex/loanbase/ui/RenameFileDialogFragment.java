/*
 * Dialog that asks for a name, prefilled from the arguments. On OK it copies the record at the
 * original Uri under the typed name through the loan store, then passes that name to a listener.
 * onAttach chooses the listener: the target fragment if it implements RenameListener, otherwise
 * the activity if it does, otherwise a shared no-op. Because of that, the OK handler calls the
 * listener without a null check. The instance is retained, so its fields survive configuration
 * changes.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import com.drasadex.mortgage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class RenameFileDialogFragment extends DialogFragment {
  public interface RenameListener {
    void onRename(String newName);
  }

  private Uri originalUri;
  private String newName;
  private EditText nameInput;
  private RenameFileDialogFragment.RenameListener listener;
  /**
   * A shared receiver that does nothing; it stands in whenever neither the activity nor the target
   * is a listener.
   */
  private static RenameFileDialogFragment.RenameListener NO_OP_LISTENER = new RenameFileDialogFragment.RenameListener() {
    @Override
    public void onRename(String newName) {

    }
  };

  /**
   * With a null target, the result goes to the activity if it is a listener, and to the no-op
   * otherwise.
   */
  static RenameFileDialogFragment newInstance(Fragment target, Uri originalUri, String newName) {
    RenameFileDialogFragment frag = new RenameFileDialogFragment();
    if (target != null) {
      frag.setTargetFragment(target, 0);
    }

    Bundle args = new Bundle();
    args.putParcelable("original_uri", originalUri);
    args.putString("new_name", newName);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // A listening target fragment overrides the activity. A retained instance is attached again
    // after rotation, to the target's new instance.
    if (activity instanceof RenameFileDialogFragment.RenameListener) {
      listener = (RenameFileDialogFragment.RenameListener) activity;
    } else {
      listener = NO_OP_LISTENER;
    }
    Fragment target = getTargetFragment();
    if (target instanceof RenameFileDialogFragment.RenameListener) {
      listener = (RenameFileDialogFragment.RenameListener) target;
    }
  }

  @Override
  public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    // The retained instance keeps the arguments across configuration changes. onCreate is not
    // repeated, so a reattach sets the listener only through onAttach.
    setRetainInstance(true);

    Bundle args = getArguments();
    originalUri = (Uri) args.getParcelable("original_uri");
    newName = args.getString("new_name");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.duplicate_title);

    LayoutInflater inflater = LayoutInflater.from(activity);
    View content = inflater.inflate(R.layout.dialog_rename, null);
    nameInput = content.findViewById(R.id.renameInput);
    // This is only the starting text; the OK handler reads whatever the field holds when pressed.
    nameInput.setText(newName);
    builder.setView(content);

    builder.setPositiveButton(R.string.dialog_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String newName = nameInput.getText().toString();
            // The copy runs before the listener hears about it, so the listener's handler runs
            // after the copy call has returned.
            ComponentFactory.instance.createLoanStore().copyRecord(getActivity(), originalUri, newName);

            listener.onRename(newName);
          }
        }).setNegativeButton(R.string.cancel, null);

    return builder.create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Resets to the no-op unless the activity is itself a listener; onDetach covers the opposite
    // case.
    if (!(getActivity() instanceof RenameListener)) {
      listener = NO_OP_LISTENER;
    }
  }

  @Override
  public void onDestroyView() {
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    if (getActivity() instanceof RenameListener) {
      listener = NO_OP_LISTENER;
    }
  }
}
