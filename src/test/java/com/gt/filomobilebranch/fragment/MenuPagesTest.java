/*
 * Opens CMS-driven menu pages as a logged-in driver and checks both the texts shown and the
 * intents that leave the app. Footer tabs 3 and 4 hold these cells, reached through Taps. The
 * social link and the damage call go through a confirmation dialog whose yes button starts the
 * intent, read back with Taps.started. The help test also starts the full-screen video activity
 * from the captured intent to check that its close icon finishes it.
 */
package com.gt.filomobilebranch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.activity.FullScreenVideoActivity;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import phone.Phone;
import phone.PhoneRunner;

/** The menu pages that show CMS texts and hand the user to other apps: about, aboutFleet, during-damage, help. */
@RunWith(PhoneRunner.class)
public class MenuPagesTest {

    @Test
    public void aboutPagesShowTheirTextsAndOpenTheSocialLinks() {
        Activity main = LoginFlow.driver();
        Taps.tab(main, 4);
        Taps.cell(main, "Uygulama hakkında");
        // The about page shows the app's version, 4.1, after the "Sürüm" prefix.
        assertEquals("Sürüm 4.1", ((TextView) main.findViewById(R.id.bottomInfo)).getText().toString());

        // The footer tab is tapped again to get back to its menu list before the next cell.
        Taps.tab(main, 4);
        Taps.cell(main, "Hakkımızda");
        main.findViewById(R.id.youtube).performClick();
        // Leaving the app asks first; the dialog's title, message and two buttons are compared in
        // layout order.
        assertEquals("[Uyarı, Uygulamadan çıkacaksınız., Vazgeç, Devam]", Phone.texts(Phone.dialog().getWindow().getDecorView()).toString());
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        Intent youtube = Taps.started();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        // Only the end of the link is checked, so the host part of the URL is not fixed by this
        // test.
        assertTrue(youtube.getDataString(), youtube.getDataString().endsWith("examplefleet"));
    }

    @Test
    public void duringDamageCallsTheDamageLineAndListsTheDocuments() {
        Activity main = LoginFlow.driver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The handler is registered for the exact tel URI that the damage line must dial.
        Taps.installHandler(new Intent(Intent.ACTION_CALL, Uri.parse("tel:08505550123")));
        Taps.tab(main, 3);
        Taps.cell(main, "Kaza ve hasar");
        // The first step's text holds a clickable span for the damage line; the span's onClick is
        // called directly, as a tap on the link would.
        TextView firstStep = main.findViewById(R.id.firstStep);
        assertEquals("Karşı tarafla kaza tespit tutanağı doldurun ve iki aracın fotoğrafını çekin.", ((TextView) main.findViewById(R.id.secondStep)).getText().toString());
        assertEquals("Aracı yönlendirdiğimiz anlaşmalı servise götürün.", ((TextView) main.findViewById(R.id.thirdStep)).getText().toString());
        ((Spannable) firstStep.getText()).getSpans(0, firstStep.length(), ClickableSpan.class)[0].onClick(firstStep);
        // The span opens the same confirmation dialog, and yes starts the call intent.
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        Intent call = Taps.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08505550123", call.getDataString());

        main.findViewById(R.id.usefulDocsButton).performClick();
        Phone.run(500);
        // The useful-docs button shows a cell list of exactly these two documents.
        assertEquals("[Kaza tespit tutanağı, Sigorta hasar rehberi]", Phone.texts(main.findViewById(R.id.cellList)).toString());
    }

    @Test
    public void helpShowsTheFaqsOfTheSubjectAndPlaysAVideo() {
        Activity main = LoginFlow.driver();
        Taps.tab(main, 3);
        Taps.cell(main, "Yardım");
        // The subject's FAQs are shown as soon as the page opens; the videos need the longer run
        // below.
        String faqs = Phone.texts(main.findViewById(R.id.dynamicCellList)).toString();
        assertTrue(faqs, faqs.contains("Güncel kilometremi nasıl girerim?"));

        // Two seconds lets the video list arrive before its first cell is tapped.
        Phone.run(2000);
        LinearLayout videos = main.findViewById(R.id.dynamicVideoCellList);
        videos.getChildAt(0).findViewById(R.id.video).performClick();
        Intent play = Taps.started();
        assertEquals(FullScreenVideoActivity.class.getName(), play.getComponent().getClassName());
        // The video's backend URL travels in the videoPath extra.
        assertEquals("https://localhost:8443/videos/enter-km.mp4", play.getStringExtra("videoPath"));
        // Robolectric only records started intents, so the video activity is started by hand from
        // the captured one.
        Activity video = Phone.start(play);
        video.findViewById(R.id.closeIcon).performClick();
        assertTrue(video.isFinishing());
    }
}
