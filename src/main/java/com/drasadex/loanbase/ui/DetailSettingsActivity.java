/*
 * Shows the preferences screen for one loan. The loan id comes from the intent extras on first
 * launch and from saved state after recreation; onSaveInstanceState stores it back under the same
 * "loan_id" key. The preferences fragment is created only on first launch and receives the id as
 * an argument.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class DetailSettingsActivity extends BaseAdActivity
{
    private String loanId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initPreferences();

        if (savedInstanceState != null)
        {
            loanId = savedInstanceState.getString("loan_id");
        }
        else
        {
            final Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                loanId = extras.getString("loan_id");
            }
        }

        // On recreation the fragment manager restores the existing fragment and its arguments, so
        // a new one is built only when there is no saved state.
        if (savedInstanceState == null)
        {
            final Fragment fragment = ComponentFactory.instance.createLoanPreferences();
            Bundle args = new Bundle();
            args.putString("loan_id", loanId);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment, "detail_settings_fragment_tag")
                    .commit();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("loan_id", loanId);
    }
}
