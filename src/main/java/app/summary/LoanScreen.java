/*
 * Loan preference fragment screen whose setupContent hook adds no content.
 */
package app.summary;

import app.ui.LoanPreferenceFragment;

public class LoanScreen extends LoanPreferenceFragment {		
	@Override
	public void setupContent() {
	}
}
