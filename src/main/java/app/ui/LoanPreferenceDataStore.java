/*
 * Backs preferences with one loan's record. The constructor loads the record's values through the
 * loan store, and getString reads from that in-memory copy. putString changes the copy and writes
 * it back with an update on the loan's uri.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import androidx.preference.PreferenceDataStore;

class LoanPreferenceDataStore extends PreferenceDataStore {
    String loanId;
    Uri loanUri;
    ContentResolver resolver;
    ContentValues record;

    public LoanPreferenceDataStore(ContentResolver resolver, String loanId) {
        this.resolver = resolver;
        this.loanId = loanId;
        this.loanUri = ComponentFactory.instance.createLoanStore().loanUri(this.loanId);
        this.record = ComponentFactory.instance.createLoanStore().readValues(this.resolver, this.loanUri);
    }

    @Override
    public String getString(String key, String defValue) {
        // A key the record lacks, or one holding null, gives the caller's default.
        String value = this.record.getAsString(key);
        return value == null ? defValue : value;
    }

    @Override
    public void putString(String key, String value) {
        this.record.put(key, value);
        // Each put writes every column held in memory back, not only the changed key.
        this.resolver.update(this.loanUri, this.record, null, null);
    }
}
