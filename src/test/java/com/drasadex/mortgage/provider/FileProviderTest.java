/*
 * Writes an 8-byte CSV under the cache's export folder and a secret file one level above the
 * cache. It then checks that the URI FileProvider.buildFileUri makes for the CSV resolves through
 * the ContentResolver to its authority path, type, display name, size and bytes. A second URI
 * whose name climbs two levels with .. must fail to open with FileNotFoundException, while a query
 * on it still answers a row of size 0. read is the shared helper: it opens a descriptor through
 * the resolver and decodes the whole file as UTF-8.
 */
package com.drasadex.mortgage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drasadex.loanbase.provider.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The export FileProvider reached through the app's ContentResolver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    /** Reads the file behind a content URI. The stream closes the file: closing the descriptor needs --add-opens on JDK 17. */
    public static String read(ContentResolver resolver, Uri uri) throws IOException {
        // A refused path fails here in openFileDescriptor with FileNotFoundException, before any
        // stream exists, which is what the test's assertThrows expects.
        try (FileInputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesExportFilesByUriAndRefusesPathsLeavingTheCache() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        File export = new File(context.getCacheDir(), "export");
        export.mkdir();
        Files.write(new File(export, "amortization-1.csv").toPath(), "a,b\r\n1,2".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(context.getCacheDir().getParentFile(), "secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));

        Uri uri = FileProvider.buildFileUri(context, new String[]{"export", "amortization-1.csv"});
        assertEquals("content://com.drasadex.mortgage.export/export/amortization-1.csv", uri.toString());
        assertEquals("text/plain", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("amortization-1.csv", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            // "a,b\r\n1,2" is eight one-byte characters, so the reported size is 8.
            assertEquals(8, cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
        }
        assertEquals("a,b\r\n1,2", read(resolver, uri));

        // From cache/export the first .. reaches the cache and the second its parent, where
        // secret.txt was written.
        Uri outside = FileProvider.buildFileUri(context, new String[]{"export", "../../secret.txt"});
        assertThrows(FileNotFoundException.class, () -> read(resolver, outside));
        // The query does not throw for this URI; it answers a row whose size is 0.
        try (Cursor cursor = resolver.query(outside, new String[]{"_size"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getLong(0));
        }
    }
}
