/*
 * Shows one loan's calculator, results and amortization views and keeps them tied to a single
 * BaseLoanRawData held in loanData. onCreate takes that data from saved state, from a loan_id
 * extra, or from a loan it inserts itself, and sends the user to LoanCardsActivity when none
 * applies. With device type 0 the three fragments are ViewPager tabs whose generated tags
 * LoanPagerAdapter records in the tag fields; otherwise they sit in fixed containers under fixed
 * tags. Loader 1 reads the loan row into loanData and the title, menu actions open dialogs or
 * settings, and back and Up both remove a loan that is still entirely blank.
 */
package com.drasadex.loanbase.ui;

import app.ui.BaseLoanFragment;
import app.ui.ComponentFactory;

import com.drasadex.mortgage.R;
import app.util.EulaHelper;
import app.util.FormatUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class LoanDetailActivity extends BaseAdActivity implements LoaderManager.LoaderCallbacks,
        ShareDialogFragment.ShareListener,
        EulaHelper.EulaDeclineCallback,
        RenameFileDialogFragment.RenameListener {

    /**
     * Filled from the loader's cursor in bindLoanCursor and carried across recreation as the
     * raw_loan_data parcelable written in onSaveInstanceState.
     */
    private BaseLoanRawData loanData;

    /**
     * Tags the pager gave its pages, recorded by LoanPagerAdapter.instantiateItem; each stays null
     * until its page has been instantiated, which is why every lookup by these tags checks for
     * null first. They are not written to the saved instance state.
     */
    String calculatorFragmentTag;
    String resultsFragmentTag;
    String amortizationFragmentTag;

    int selectedTabIndex;

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity reaches STARTED as the result API requires. The callback ignores the result code
     * and refreshes whichever fragments exist: calculator labels, reloaded results and reloaded
     * amortization data.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Unknown what was updated. Refresh all.
                com.drasadex.loanbase.ui.BaseLoanFragment calculatorFragment = null;
                BaseLoanFragment resultsFragment = null;
                AmortizationFragment amortizationFragment = null;

                // The lookup follows the layout chosen in onCreate: recorded pager tags for device
                // type 0, fixed container tags otherwise; any fragment not found is skipped.
                if (FormatUtil.getDeviceType(getResources()) == 0) {
                    if (calculatorFragmentTag != null) {
                        calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(calculatorFragmentTag);
                    }

                    if (resultsFragmentTag != null) {
                        resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(resultsFragmentTag);
                    }

                    if (amortizationFragmentTag != null) {
                        amortizationFragment = (AmortizationFragment) getSupportFragmentManager().findFragmentByTag(amortizationFragmentTag);
                    }
                } else {
                    calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("calculator_fragment_tag");
                    resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("results_fragment_tag");
                    amortizationFragment = (AmortizationFragment) getSupportFragmentManager().findFragmentByTag("amortization_fragment_tag");
                }

                if (calculatorFragment != null) {
                    calculatorFragment.updateLabels();
                }
                if (resultsFragment != null) {
                    resultsFragment.reloadResults();
                }
                if (amortizationFragment != null) {
                    amortizationFragment.reloadData();
                }
            });

    /**
     * Deletes the stored loan only when isEntirelyBlank() is true; otherwise the record is left as
     * it is. Called on back, on Up, and when the EULA is declined.
     */
    private void discardUnsavedLoan() {
        if (loanData.isEntirelyBlank()) {
            ComponentFactory.instance.createLoanStore().deleteUri(this, loanData.loanUri);
        }
    }

    /**
     * discardUnsavedLoan runs before either branch, so a blank loan is removed whether Up rebuilds
     * the task or returns to an existing parent.
     */
    private void exitToLoanList() {
        discardUnsavedLoan();
        Intent intent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, intent)) {
            // This activity is not part of this app's task, so create a new task with a synthesized back stack.
            TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
        } else {
            // Navigate up to the parent, clearing the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only the first row is used; an empty cursor leaves loanData and the title untouched. A null
     * loan name sets an empty title.
     */
    public void bindLoanCursor(Loader loader, Cursor data) {
        if (data.moveToFirst()) {
            loanData.readFromCursor(data);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                String loanName = loanData.loanName;
                actionBar.setTitle(loanName != null ? loanName : "");
            }
        }
    }

    /**
     * On OK, the calculator updates its summary and the results fragment clears its extra payments
     * and start date; the amortization fragment is not looked up here. Cancel only dismisses.
     */
    public void showRecalculateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.recalculate_title)
                .setMessage(R.string.recalculate_message)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                com.drasadex.loanbase.ui.BaseLoanFragment calculatorFragment = null;
                                BaseLoanFragment resultsFragment = null;
                                if (FormatUtil.getDeviceType(getResources()) == 0) {
                                    if (calculatorFragmentTag != null) {
                                        calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(calculatorFragmentTag);
                                    }

                                    if (resultsFragmentTag != null) {
                                        resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(resultsFragmentTag);
                                    }
                                } else {
                                    calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("calculator_fragment_tag");
                                    resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("results_fragment_tag");
                                }

                                if (calculatorFragment != null) {
                                    calculatorFragment.updateSummary();
                                }
                                if (resultsFragment != null) {
                                    resultsFragment.clearExtraPaymentsAndStartDate();
                                }
                            }
                        }
                ).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Proposes a copy name derived from the current loan name and hands the dialog this loan's
     * URI; onRename later shows the confirmation toast. If the fragment manager has already saved
     * state, show throws IllegalStateException, which is swallowed, so the menu tap simply does
     * nothing.
     */
    public void showDuplicateDialog() {
        String newFileName = ComponentFactory.instance.createLoanStore().makeCopyName(this, loanData.loanName);
        DialogFragment fragment = RenameFileDialogFragment.newInstance(
                null,
                ComponentFactory.instance.createLoanStore().loanUri(loanData.loanId), newFileName);
        try {
            fragment.show(getSupportFragmentManager(), "fragment_duplicatedialog");
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Started through resultLauncher, so returning from settings refreshes the loan fragments.
     */
    public void openDetailSettings() {
        Intent intent = new Intent(this, DetailSettingsActivity.class);
        intent.putExtra("loan_id", loanData.loanId);
        resultLauncher.launch(intent);
    }

    /**
     * The dialog receives loanData.clone() cast back to BaseLoanRawData; an IllegalStateException
     * from showing after state was saved is swallowed, as in showDuplicateDialog.
     */
    public void showShareDialog() {
        DialogFragment fragment = ShareDialogFragment.newInstance(null, (BaseLoanRawData) loanData.clone());
        try {
            fragment.show(getSupportFragmentManager(), "fragment_sharedialog");
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onDeclined() {
        discardUnsavedLoan();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindLoanCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing to do
    }

    @Override
    public void onBackPressed() {
        exitToLoanList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPreferences();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean startWithNewLoan = settings.getBoolean("pref_start_with_new_loan", false);

        // The loan is chosen in this order: saved state; then a loan_id extra, with new_loan
        // defaulting to false; then the new-loan action or the start-with-new-loan preference,
        // which leave loanId null so a loan is inserted below. For example, a launch with no
        // extras, another action and the preference off reaches the redirect to LoanCardsActivity.
        if (savedInstanceState != null) {
            loanData = savedInstanceState.getParcelable("raw_loan_data");
            selectedTabIndex = savedInstanceState.getInt("selected_actionbar_list_item");
        } else {
            String loanId = null;
            boolean newLoan = false;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("loan_id")) {
                loanId = bundle.getString("loan_id");
                newLoan = bundle.getBoolean("new_loan", false);
            } else if (getString(R.string.action_new_loan).equals(getIntent().getAction()) || startWithNewLoan) {
                // Create new loan
            } else {
                startActivity(new Intent(this, LoanCardsActivity.class));

                finish();

                // Returning here skips initBilling, the layout and the loader, so nothing below
                // runs for a redirected launch.
                return;
            }

            // A null loanId means no extra supplied one, so a new record is inserted and treated
            // as new.
            if (loanId == null) {
                loanId = ComponentFactory.instance.createLoanStore().insertNewLoan(LoanDetailActivity.this);
                newLoan = true;
            }

            loanData = ComponentFactory.instance.createRawDataById(loanId);
            // nameUnchanged is true only for a loan inserted by this launch or marked new_loan by
            // the caller; a restored loanData keeps its parcelled value.
            loanData.nameUnchanged = newLoan;
        }

        initBilling();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutWrapper = (ViewGroup) inflater.inflate(R.layout.activity_loan_detail, null);
        View layoutFrame = null;

        // The ad anchor is content_frame, or fallback_frame when that view is absent; both are
        // searched only in a RelativeLayout root, and any other root passes null to placeAdView.
        if (layoutWrapper instanceof RelativeLayout) {
            layoutFrame = layoutWrapper.findViewById(R.id.content_frame);
            if (layoutFrame == null) {
                layoutFrame = layoutWrapper.findViewById(R.id.fallback_frame);
            }
        }

        placeAdView(layoutWrapper, layoutFrame);

        setContentView(layoutWrapper);
        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (FormatUtil.getDeviceType(getResources()) == 0) {
            // Fragments are shown as tabbed pages
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
            }

            LoanPagerAdapter loanPagerAdapter = new LoanPagerAdapter(getSupportFragmentManager(), loanData.loanId);

            // Set up the ViewPager with the sections adapter.
            ViewPager viewPager = findViewById(R.id.view_pager);
            // Three pages with an offscreen limit of 2 keep all three fragments alive from any
            // selected tab, so the tag lookups elsewhere can find each one once it has been
            // created.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(loanPagerAdapter);

            TabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // Fragments are placed directly into their containers
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // Calculator and results are added only on first creation; after recreation the
            // fragment manager restores them under the same tags.
            if (savedInstanceState == null) {
                com.drasadex.loanbase.ui.BaseLoanFragment calculatorFragment = ComponentFactory.instance.createLoanEntry(loanData.loanId);
                getSupportFragmentManager().beginTransaction().add(R.id.calculator_container, calculatorFragment, "calculator_fragment_tag").commit();

                Bundle data = new Bundle();
                Fragment resultsFragment = new LoanEditFragment();
                data.putString("loan_id", loanData.loanId);
                resultsFragment.setArguments(data);

                getSupportFragmentManager().beginTransaction().add(R.id.results_container, resultsFragment, "results_fragment_tag").commit();
            }

            // Amortization is added whenever the current layout has its container and no fragment
            // with that tag exists, regardless of saved state, so a recreated activity whose
            // layout gains the container still gets one.
            if (findViewById(R.id.amortization_container) != null &&
                    getSupportFragmentManager().findFragmentByTag("amortization_fragment_tag") == null) {
                Bundle data = new Bundle();
                AmortizationFragment fragment = new AmortizationFragment();
                data.putString("loan_id", loanData.loanId);
                fragment.setArguments(data);

                getSupportFragmentManager().beginTransaction().add(R.id.amortization_container, fragment, "amortization_fragment_tag").commit();
            }
        }
        // Loader id 1 is built from loanData.loanUri in onCreateLoader, so loanData must be set
        // before this line; every path that reaches it has set it.
        LoaderManager.getInstance(this).initLoader(1, null, this);

        EulaHelper.showEulaIfNeeded(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loan_detail, menu);
        return true;
    }

    @Override
    public void onEnterAnimationComplete() {
        // After the entry transition finishes, the calculator binds its views and the results
        // fragment is notified; fragments not yet created or not found are skipped.
        super.onEnterAnimationComplete();

        com.drasadex.loanbase.ui.BaseLoanFragment calculatorFragment = null;
        BaseLoanFragment resultsFragment = null;
        if (FormatUtil.getDeviceType(getResources()) == 0) {
            if (calculatorFragmentTag != null) {
                calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(calculatorFragmentTag);
            }

            if (resultsFragmentTag != null) {
                resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag(resultsFragmentTag);
            }
        } else {
            calculatorFragment = (com.drasadex.loanbase.ui.BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("calculator_fragment_tag");
            resultsFragment = (BaseLoanFragment) getSupportFragmentManager().findFragmentByTag("results_fragment_tag");
        }

        if (calculatorFragment != null) {
            calculatorFragment.bindViews();
        }
        if (resultsFragment != null) {
            resultsFragment.onEnterAnimationDone();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            exitToLoanList();
            return true;
        } else if (item.getItemId() == R.id.action_recalculate) {
            showRecalculateDialog();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            showShareDialog();
            return true;
        } else if (item.getItemId() == R.id.action_duplicate) {
            showDuplicateDialog();
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            openDetailSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Both keys are read back in onCreate whenever savedInstanceState is non-null.
        savedInstanceState.putInt("selected_actionbar_list_item", selectedTabIndex);
        savedInstanceState.putParcelable("raw_loan_data", loanData);
    }

    @Override
    public Loader onCreateLoader(
            int id, Bundle args) {
        // The id and args are ignored, so any loader requested here reads the row at
        // loanData.loanUri.
        return ComponentFactory.instance.createDetailLoader(this, loanData.loanUri);
    }

    @Override
    public void onShareRequested(
            BaseLoanRawData currentLoanData,
            boolean shareLoanData,
            boolean shareAmortization,
            boolean attachAmortization) {
        // The chooser gets a null title; the share builder builds the intent from the loan
        // snapshot and the three flags.
        startActivity(Intent.createChooser(
                ComponentFactory.instance.createShareBuilder().createShareIntent(this, currentLoanData, shareLoanData, shareAmortization, attachAmortization),
                null));
    }

    @Override
    public void onRename(String newFileName) {
        Toast toast = Toast.makeText(this, getString(R.string.copy_saved_FORMAT, newFileName), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds the three pages on demand and, in instantiateItem, records the tag each page fragment
     * was given so the activity can find it later.
     */
    public class LoanPagerAdapter extends FragmentPagerAdapter {

        String loanId;

        LoanPagerAdapter(FragmentManager fragmentManager, String loanId) {
            super(fragmentManager);
            this.loanId = loanId;
        }

        @Override
        public int getCount() {
            // Must match the positions handled by getPageTitle and getItem, 0 to 2; any other
            // position gets null from both.
            return 3;
        }

        /*
         * Returns the correct page title depending on the given position.
        */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_calculator);
                case 1:
                    return getString(R.string.tab_results);
                case 2:
                    return getString(R.string.tab_amortization);
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or calls
            // getItem for a new one; either way its tag is recorded. The instanceof checks run in
            // order and the first match wins, so a fragment that is an instance of both
            // BaseLoanFragment types is recorded as the calculator.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof com.drasadex.loanbase.ui.BaseLoanFragment) {
                calculatorFragmentTag = ((com.drasadex.loanbase.ui.BaseLoanFragment) fragment).getTag();
            } else if (fragment instanceof BaseLoanFragment) {
                resultsFragmentTag = ((BaseLoanFragment) fragment).getTag();
            } else if (fragment instanceof AmortizationFragment) {
                amortizationFragmentTag = ((AmortizationFragment) fragment).getTag();
            }

            return fragment;
        }


        /*
         * Depending on the requested page position, instantiate a new
         * fragment object representing that page.
         */
        @Override
        public Fragment getItem(int position) {
            // One bundle per call, used only by the chosen page. The calculator page gets its loan
            // id through the factory, the other two through the loan_id argument.
            Bundle data = new Bundle();
            switch (position) {
                case 0:
                    // Calculator fragment
                    Fragment fragment = ComponentFactory.instance.createLoanEntry(loanId);
                    return fragment;
                case 1:
                    // Results fragment
                    fragment = new LoanEditFragment();
                    data.putString("loan_id", loanId);
                    fragment.setArguments(data);
                    return fragment;
                case 2:
                    // Amortization fragment
                    AmortizationFragment amortizationFragment = new AmortizationFragment();
                    data.putString("loan_id", loanId);
                    amortizationFragment.setArguments(data);
                    return amortizationFragment;
            }

            return null;
        }
    }
}
