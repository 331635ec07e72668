/*
 * Shows an amortization fragment full screen for one loan, identified by a "loan_id" string. The
 * id comes from saved instance state on re-creation and from the launching intent's extras
 * otherwise, and onSaveInstanceState writes it back under the same key. The layout is inflated by
 * hand so placeAdView gets the root and the fragment container before the root becomes the content
 * view.
 */
package com.drasadex.loanbase.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import com.drasadex.mortgage.R;

public class AmortizationActivity extends BaseAdActivity {
  String loanId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initBilling();

    final LayoutInflater inflater = (LayoutInflater) getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    ViewGroup root = (ViewGroup) inflater.inflate(
            R.layout.activity_amortization, null);

    placeAdView(root, root.findViewById(R.id.fragment_container));
    setContentView(root);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    if (savedInstanceState != null) {
      loanId = savedInstanceState.getString("loan_id");
    } else {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        loanId = extras.getString("loan_id");
      }
    }

    // Added only on first creation, because after re-creation the fragment manager restores the
    // existing fragment; with no loan id nothing is added.
    if (savedInstanceState == null && loanId != null) {
      Bundle arguments = new Bundle();
      final Fragment fragment = new AmortizationFragment();
      arguments.putString("loan_id",
              loanId);

      arguments.putBoolean("full_screen", true);

      fragment.setArguments(arguments);

      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              fragment).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Carries the current loan id under "loan_id" to the parent activity when navigating up.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("loan_id", loanId);

        NavUtils.navigateUpTo(this, upIntent);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("loan_id", loanId);
  }
}
