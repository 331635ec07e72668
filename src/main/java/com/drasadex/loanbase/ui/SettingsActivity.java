/*
 * Settings screen: after the base class's preference and billing setup, it shows a fragment from
 * ComponentFactory as the whole content view, replacing android.R.id.content under a fixed tag.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import app.ui.SettingsFragment;

import android.os.Bundle;

public class SettingsActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();
        initBilling();

        SettingsFragment dataFragment = ComponentFactory.instance.createSettingsFragment();
        // Show the settings fragment as the activity content
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, dataFragment, "settings_fragment_tag")
                .commit();
    }
}
