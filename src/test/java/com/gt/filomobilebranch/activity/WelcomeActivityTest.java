/*
 * Checks the first-use welcome screen that the splash screen opens. It has a ViewPager of five
 * pages tied to a TabLayout of dots, each page showing the offline Turkish intro title and
 * description. Its OK button records the end of first use and moves to the cover.
 */
package com.gt.filomobilebranch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gt.common.utility.AppPref;
import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class WelcomeActivityTest {

    /** Five pages, one dot each following the page; OK ends the first use and opens the cover. */
    @Test
    public void fivePagesWithDotsAndOkOpensCover() {
        // Started before the splash launch, whose start requests the welcome path depends on.
        BackendServer.startOnce();
        Activity welcome = Phone.follow(Phone.launch(SplashScreenActivity.class));
        ViewPager pager = welcome.findViewById(R.id.pager);
        TabLayout dots = welcome.findViewById(R.id.tabDots);
        Map<String, String> intro = AppContext.getInstance().getCmsOfflineTrContent().getLabels().get("intro");
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getTabCount());
        for (int page = 0; page < 5; page++) {
            // Switching without smooth scrolling, then a short run, lets the dot selection catch
            // up before it is read.
            pager.setCurrentItem(page, false);
            Phone.run(100);
            assertEquals(page, dots.getSelectedTabPosition());
            // The page index counts from zero and the CMS keys from one: page 0 shows title-1 and
            // desc-1.
            assertTrue(Phone.texts(pager).contains(intro.get("title-" + (page + 1))));
            assertTrue(Phone.texts(pager).contains(intro.get("desc-" + (page + 1))));
        }
        assertEquals("TAMAM", ((TextView) welcome.findViewById(R.id.okBtn)).getText().toString());

        welcome.findViewById(R.id.okBtnLayout).performClick();
        assertTrue(Phone.follow(welcome) instanceof CoverActivity);
        // The first-usage flag is now false, so later starts skip the welcome pages.
        assertFalse(AppPref.getInstance().isFirstUsage(welcome));
    }
}
