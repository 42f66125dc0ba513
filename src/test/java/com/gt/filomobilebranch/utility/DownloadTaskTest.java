/*
 * Taps document links inside the portal web view of a logged-in driver. The WebViewClient handles
 * the link itself, hands it to DownloadTask, and tapDocumentLink waits while the progress dialog
 * is up. It then returns the viewer intent started, or null when none started. installPdfViewer
 * registers an app for PDF views, so the phone either has a viewer or shows the no-viewer message.
 * A fetched document is saved under the app's files directory and offered through a content URI.
 */
package com.gt.filomobilebranch.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.view.TransparentProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import phone.Phone;
import phone.PhoneRunner;

/** The document links of the portal page: WebViewUtil hands them to DownloadTask, which fetches and offers them. */
@RunWith(PhoneRunner.class)
public class DownloadTaskTest {

    /**
     * Set by tapDocumentLink, so a test can later find the downloaded file under this activity's
     * files directory.
     */
    private Activity main;

    /**
     * The document it returns is the next started activity, which may be null.
     */
    private Intent tapDocumentLink(String path) {
        main = LoginFlow.driver();
        WebView web = main.findViewById(R.id.webview);
        // A relative path is joined to the app's base URL; a full https link is used as it is.
        String url = path.startsWith("https:") ? path : main.getString(R.string.baseUrl) + path;
        // true means the client takes over the link instead of letting the web view load it, which
        // is what starts the download.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // the spinner shows while the document downloads
        long end = System.currentTimeMillis() + 10000;
        // Waits in 100 ms steps while the progress dialog stays up, giving up after 10 seconds of
        // wall-clock time so a hanging download cannot block the test.
        while (Phone.dialog() instanceof TransparentProgressDialog && System.currentTimeMillis() < end) {
            Phone.run(100);
        }
        // Returns null when the download started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A phone with an app that shows PDF files. */
    private static void installPdfViewer() {
        // Registers a resolver entry for viewing application/pdf, so the package manager finds a
        // viewer for such intents.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setType("application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "example.pdfviewer";
        viewer.activityInfo.name = "example.pdfviewer.ViewerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
    }

    @Test
    public void invoiceIsDownloadedWithTheSessionAndOfferedAsPdf() throws Exception {
        installPdfViewer();
        Intent viewer = tapDocumentLink("/invoices/get-invoice?id=INV-2026-1101");

        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is offered through a content URI under the app's temp path, not as a file path.
        assertEquals("content://com.gt.filomobilebranch/temp/fatura.pdf", viewer.getData().toString());
        // The viewer gets read permission on that URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the file behind that URI: the backend's document for this user
        String pdf = new String(Files.readAllBytes(new File(main.getFilesDir(), "temp/fatura.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // The saved file contains the invoice id that was asked for.
        assertTrue(pdf.contains("INV-2026-1101"));
    }

    // ---- the rules these rest on

    @Test
    public void withoutAPdfAppTheUserIsTold() {
        Intent viewer = tapDocumentLink("/document/get-main-contract?id=1001");
        // Without a PDF viewer no activity starts, and a dialog tells the user why.
        assertNull(viewer);
        assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains("PDF dosyalarını açacak uygulama bulunamadı."));
    }

    @Test
    public void aDocumentTheBackendRefusesIsNotOffered() {
        installPdfViewer();
        // the invoice of a car this driver does not use
        Intent viewer = tapDocumentLink("/invoices/get-invoice?id=INV-2026-1102");
        // A refused document starts no viewer and shows no dialog.
        assertNull(viewer);
        assertNull(Phone.dialog());
    }

    @Test
    public void aDownloadThatFailsIsNotOffered() {
        installPdfViewer();
        // the invoice link of a server that does not answer
        assertNull(tapDocumentLink("https://localhost:1/invoices/get-invoice?id=INV-2026-1101"));
    }
}
