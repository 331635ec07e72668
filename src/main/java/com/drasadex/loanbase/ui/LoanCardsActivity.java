/*
 * Hosts the loan list screen: a drawer layout whose content holds an ad placement, a toolbar, a
 * floating add button and a LoanListFragment added on first creation. The add button inserts a
 * loan through the loan store and opens LoanDetailActivity with the new_loan extra, while a list
 * item click opens the same activity for an existing id with the system bars animated as shared
 * elements. Drawer items lead to settings, sharing, purchase, store rating, about, and two confirm
 * dialogs whose items are appended in onCreate. Ads are hidden while the drawer is open, shown
 * when it closes, and re-checked in onPostCreate.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import com.drasadex.mortgage.R;
import app.util.AboutDialogs;
import app.util.EulaHelper;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class LoanCardsActivity extends BaseAdActivity implements LoanListFragment.LoanListCallbacks,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Parallel arrays: index i pairs a title with an id, so both must keep the same length; the
     * ids 201 and 202 are matched literally in onNavigationItemSelected, so changing one here
     * needs the same change there.
     */
    private static final int[] drawerItemTitles = {R.string.reset_data, R.string.clear_all};
    private static final int[] drawerItemIds = {201, 202};
    private static final int appIcon = R.drawable.app_icon;

    private FloatingActionButton addLoanButton;

    /**
     * The new_loan extra is only written when true; LoanDetailActivity reads it with a default of
     * false, so leaving it out for an existing loan means the same as false.
     */
    private Intent createDetailIntent(Context context, String loanId, boolean newLoan) {
        Intent intent = new Intent(context, LoanDetailActivity.class);
        intent.putExtra("loan_id", loanId);
        if (newLoan) {
            intent.putExtra("new_loan", true);
        }

        return intent;
    }

    /**
     * Does nothing when the drawer layout is missing. Otherwise ads follow the drawer's current
     * open state, and exactly one of the two purchase-related items is visible: with
     * isAdsRemoved() true, rating shows and Remove Ads hides, and the reverse when false.
     */
    private void syncDrawerMenu() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                // Don't show ad if drawer is still open
                hideAds();
            } else {
                showAds();
            }

            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_remove_ads).setVisible(!isAdsRemoved()); // Remove Ads visible if ads not removed
            menu.findItem(R.id.nav_rate).setVisible(isAdsRemoved());  // Rating visible if ads removed
        }
    }

    /**
     * Each system bar background that exists is passed as a shared element under the platform's
     * transition name, so the bars stay in place while the detail screen animates in; when neither
     * view is found the array is empty and the transition runs without shared elements.
     */
    private void startWithSystemBarTransition(Intent intent) {
        List<Pair<View, String>> participants = new ArrayList<>();
        View statusBar = findViewById(android.R.id.statusBarBackground);
        if (statusBar != null) {
            participants.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
        }
        View navBar = findViewById(android.R.id.navigationBarBackground);
        if (navBar != null) {
            participants.add(Pair.create(navBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
        }

        @SuppressWarnings("unchecked")
        Pair<View, String>[] pairs = (Pair<View, String>[]) participants.toArray(new Pair[participants.size()]);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, pairs).toBundle());
    }

    /**
     * Nothing is cleared until OK is pressed; the cancel button has no listener, so it only
     * dismisses the dialog.
     */
    public void showClearAllDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_all)
                .setMessage(R.string.confirm_message)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                billingManager.clearAll();
                            }
                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * On OK the sample loans are inserted through a freshly created loan store, given the
     * application context; cancel only dismisses.
     */
    public void showResetDataDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_data)
                .setMessage(R.string.confirm_message)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ComponentFactory.instance.createLoanStore().insertSampleLoans(getApplicationContext());
                            }
                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Tries the store-app URI first; if no activity handles it, ActivityNotFoundException switches
     * to the web URI with the same package name appended.
     */
    public void openStoreListing() {
        String packageName = getPackageName();
        try {
            String uri = getString(R.string.store_app_uri) + packageName;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (android.content.ActivityNotFoundException anfe) {
            String uri = getString(R.string.store_web_uri) + packageName;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    /**
     * The dialog is built inside runOnUiThread, so this callback may be invoked from a background
     * thread; its OK listener only dismisses.
     */
    @Override
    public void showMessage(final int messageResId) {
        runOnUiThread(() -> new AlertDialog.Builder(LoanCardsActivity.this)
                        .setMessage(getString(messageResId))
                        .setPositiveButton(R.string.dialog_ok, new MessageDialogListener()).show());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_share) {
            startActivity(
                    Intent.createChooser(
                            ComponentFactory.instance.createShareBuilder().createFeedbackIntent(this),
                            getString(R.string.share_app_title)));
        } else if (id == R.id.nav_remove_ads) {
            startPurchase();
        } else if (id == R.id.nav_rate) {
            openStoreListing();
        } else if (id == R.id.nav_about) {
            AboutDialogs.showAbout(this);
        } else if (id == 201) {
            showResetDataDialog();
        } else if (id == 202) {
            showClearAllDialog();
        }

        // Every item, handled or not, ends here, so the drawer closes after any selection, and
        // returning true has the item shown as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Hides the add button while the list's action mode is active; onActionModeDestroyed shows it
     * again. The null check keeps the callback harmless while the field is still unset.
     */
    @Override
    public void onActionModeCreated() {
        if (addLoanButton != null) {
            addLoanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // This is the same check syncDrawerMenu uses. When it holds, back only runs closeDrawer(GravityCompat.START) and
        // the activity stays; otherwise normal back handling applies.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences and billing are initialised before any view exists; later calls such as
        // isAdsRemoved() in syncDrawerMenu run after this point.
        initPreferences();

        initBilling();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DrawerLayout drawerLayout = (DrawerLayout) inflater.inflate(R.layout.activity_loan_cards, null);
        RelativeLayout layoutWrapper = drawerLayout.findViewById(R.id.content_wrapper);
        // The ad is placed relative to ad_anchor inside content_wrapper before the tree becomes
        // the content view; a layout without that anchor fails here at startup rather than later.
        View adAnchor = drawerLayout.findViewById(R.id.ad_anchor);
        if (adAnchor != null) {
            placeAdView(layoutWrapper, adAnchor);
        } else {
            throw new RuntimeException("placeAdAfterView is null!");
        }

        setContentView(drawerLayout);

        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);

        addLoanButton = findViewById(R.id.fab_add_loan);
        addLoanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new record
                String loanId = ComponentFactory.instance.createLoanStore().insertNewLoan(LoanCardsActivity.this);

                // Launch the detail activity
                Intent intent = createDetailIntent(LoanCardsActivity.this, loanId, true);
                startActivity(intent);
            }
        });

        // Besides tying the toolbar's drawer icon to the drawer, these overrides hide ads on each
        // full open and show them on each full close.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(LoanCardsActivity.this, drawerLayout, actionBarToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Hide the advertisement when drawer is opened
                hideAds();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Show the advertisement when drawer is closed
                showAds();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Reset data and clear all are added to the drawer's menu under the ids handled above.
        for (int i = 0; i < drawerItemIds.length; i++) {
            navigationView.getMenu().add(Menu.NONE, drawerItemIds[i], Menu.NONE, drawerItemTitles[i]);
        }

        // Only on first creation; after recreation the fragment manager restores the existing list
        // fragment, and adding another would stack a second copy in fragment_container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            LoanListFragment mainFragment = new LoanListFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, mainFragment).commit();
        }

        EulaHelper.showEulaIfNeeded(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate and after saved view state is restored, so the ad visibility and
        // menu items set here match a drawer that recreation left open.
        syncDrawerMenu();
    }

    @Override
    public void onItemClicked(String loanId, View view) {
        Intent intent = createDetailIntent(this, loanId, false);

        // An existing loan opens with the shared system-bar transition; the clicked view itself is
        // not passed on as a shared element.
        startWithSystemBarTransition(intent);
    }

    @Override
    public void onActionModeDestroyed() {
        if (addLoanButton != null) {
            addLoanButton.setVisibility(View.VISIBLE);
        }
    }

    // Positive button listener of the message dialog
    private class MessageDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
