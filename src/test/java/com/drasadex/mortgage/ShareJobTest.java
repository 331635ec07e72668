/*
 * Shares the sample loan, and a stored loan, through the share dialog and checks the intents that
 * come out. The list is first reset through the drawer so that its first card is the sample loan.
 * confirm answers the dialog, watches its progress bar while the export runs and unwraps the
 * chooser into the ACTION_SEND intent. The expected text is the summary, a blank line and the
 * amortization table as CSV, sent either inline or as a file behind a content URI. CsvUtils.toCsv
 * is also checked on its own.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.mortgage.provider.FileProviderTest;
import com.drasadex.mortgage.provider.MortgageContract;

import app.util.CsvUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Sharing the sample loan "Mortgage Payment" (200000 at 3.9% over 30 years) from the detail menu and the list. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }
    /**
     * The monthly payment of 943.34 is the annuity for 200000 at 0.039 / 12 over 360 months.
     */
    private static final String SUMMARY = "Loan amount: $200,000.00\nInterest rate: 3.9%\nLoan term: 30 years\n"
            + "Monthly payment: $943.34\n";
    /**
     * Rows end in CRLF, and any field holding a comma is quoted. The first interest is 200000 ×
     * 0.00325 = 650 and the principal 943.34 − 650 = 293.34, leaving 199,706.66.
     */
    private static final String CSV_START = "Date,Payment,Principal,Interest,Total interest,Balance\r\n"
            + "8/4/25,$943.34,$293.34,$650.00,$650.00,\"$199,706.66\"\r\n"
            + "9/4/25,$943.34,$294.29,$649.05,\"$1,299.05\",\"$199,412.37\"\r\n";
    /**
     * The last payment is smaller than the rest, and nothing follows the final row.
     */
    private static final String CSV_END = "\r\n7/4/55,$940.90,$937.85,$3.05,\"$139,599.96\",$0.00";

    /** The list after the drawer's reset data, its first card the sample loan, laid out. */
    private static RecyclerView sampleCards() {
        return sampleCards(DrawerTest.openList());
    }

    private static RecyclerView sampleCards(LoanCardsActivity cards) {
        // Confirms the dialog that the drawer choice opens and waits for the cards to load. It
        // then lays out the list so getChildAt returns the first card, and checks that card is the
        // sample loan.
        DrawerTest.pick(cards, 201);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = cards.findViewById(R.id.loanList);
        AppStartTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertTrue(String.join(" ", AppStartTest.texts(list.getChildAt(0))).startsWith("Mortgage Payment "));
        return list;
    }

    /** Sets the share dialog's attach box, presses OK, waits for the export; the chooser's intent. */
    private static Intent confirm(Activity activity, boolean attachFile) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both the loan-data and amortization boxes start checked. Only the attach box is toggled,
        // and only when it differs from what is wanted.
        assertTrue(((CheckBox) dialog.findViewById(R.id.shareLoanDataCheckBox)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.shareAmortizationCheckBox)).isChecked());
        CheckBox attach = dialog.findViewById(R.id.attachAmortizationCheckBox);
        if (attach.isChecked() != attachFile) {
            attach.performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        // Right after OK the export runs in the background: the progress bar shows and OK is
        // disabled.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The export is finished once an activity has been started; by then progress reads 100 and
        // the dialog is gone.
        AppStartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(100, progress.getProgress());
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent as EXTRA_INTENT, and its subject is the loan's
        // name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mortgage Payment", share.getStringExtra(Intent.EXTRA_SUBJECT));
        return share;
    }

    @Test
    public void detailMenuSharesSummaryWithTheTableAsCsvTextOrAsAttachedFile() throws Exception {
        RecyclerView list = sampleCards();
        list.getChildAt(0).performClick();
        Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, opened).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
        Intent text = confirm(detail, false);
        String body = text.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(SUMMARY));
        // The CSV starts after the blank line that separates it from the summary. Its 361 lines
        // are the header and the 360 payments.
        String csv = body.substring(body.indexOf("\n\nDate,") + 2);
        assertTrue(csv, csv.startsWith(CSV_START) && csv.endsWith(CSV_END));
        assertEquals(361, csv.split("\r\n").length);
        // When the table is sent inline, no file is attached.
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
        Intent file = confirm(detail, true);
        // When the table is attached, the text keeps the summary up to its last newline and drops
        // the table. The table moves into a file behind the export provider's URI, with read
        // permission granted, and its content matches the inline CSV exactly.
        assertEquals(body.substring(0, body.indexOf("\n\nDate,") + 1), file.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drasadex.mortgage.export", stream.getAuthority());
        assertTrue((file.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(csv, FileProviderTest.read(detail.getContentResolver(), stream));
    }

    @Test
    public void listActionModeSharesTheSelectedLoan() {
        RecyclerView list = sampleCards();
        Activity cards = (Activity) list.getContext();
        // A long click starts the list's selection mode, whose share item sits in the window's
        // decor view rather than in the list.
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(cards.getWindow().getDecorView().findViewById(R.id.menuShare).performClick());
        String body = confirm(cards, false).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(SUMMARY) && body.contains("\n\n" + CSV_START) && body.endsWith(CSV_END));
    }

    /** The share dialog outlives a rotation, and the recreated list shares the loan. */
    @Test
    public void listShareDialogAfterARotationStillShares() {
        ActivityController<LoanCardsActivity> controller = DrawerTest.listController();
        assertTrue(sampleCards(controller.get()).getChildAt(0).performLongClick());
        assertTrue(controller.get().getWindow().getDecorView().findViewById(R.id.menuShare).performClick());
        // The dialog stays open across the recreate, and confirm looks at the recreated activity
        // for the started chooser.
        controller.recreate();
        assertTrue(confirm(controller.get(), false).getStringExtra(Intent.EXTRA_TEXT).startsWith(SUMMARY));
    }

    /** A stored term that is not a number: the card shows it as stored, and the summary still goes out. */
    @Test
    public void aTermThatIsNotANumberStillShowsItsCardAndShares() {
        LoanCardsActivity cards = DrawerTest.openList();
        ContentValues values = new ContentValues();
        values.put("loan_name", "Cabin");
        // A term stored as text rather than a number of months; the card shows it as-is.
        values.put("loan_term_months", "thirty");
        values.put("extra_payments", "50\t-1\t-1");
        values.put("payoff_months_with_extras", "300");
        cards.getContentResolver().insert(MortgageContract.Loans.CONTENT_URI, values);
        RecyclerView list = cards.findViewById(R.id.loanList);
        AppStartTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("[Cabin Term: thirty years With extra payments:]", AppStartTest.texts(list.getChildAt(0)).toString());
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(cards.getWindow().getDecorView().findViewById(R.id.menuShare).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The amortization box is cleared, so only the summary is shared. The stored extra payment
        // with −1 month and year reads out as every month.
        dialog.findViewById(R.id.shareAmortizationCheckBox).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
        Intent share = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nExtra payment: $50.00 every month\n"));
    }

    @Test
    public void csvQuotesFieldsWithCommasDoublingTheirQuotesAndTheHeaderTakesTheFirstRow() {
        // Tabs split fields and newlines split rows. A field with a comma is quoted and its inner
        // quotes are doubled. The body's leading and trailing newlines leave no empty rows, and
        // rows are joined with CRLF with nothing after the last.
        assertEquals("Date,\"a,b\"\r\n1/2/25,\"$1,234.50\"\r\n\"say \"\"hi\"\", ok\",x",
                CsvUtils.toCsv("Date\ta,b", "\n1/2/25\t$1,234.50\nsay \"hi\", ok\tx\n"));
        // With no header, the body's first row leads. An empty body gives an empty string even
        // with a header, and a null body gives null.
        assertEquals("p,q\r\nr", CsvUtils.toCsv(null, "p\tq\nr"));
        assertEquals("", CsvUtils.toCsv("h", ""));
        assertNull(CsvUtils.toCsv("h", null));
    }
}
