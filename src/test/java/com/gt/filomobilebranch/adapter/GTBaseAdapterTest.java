package com.gt.filomobilebranch.adapter;

import static org.junit.Assert.assertEquals;

import com.gt.service.servicemodel.FAQModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The help page may hand in no FAQ list at all; the list then shows no rows instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GTBaseAdapterTest {

    @Test
    public void missingListShowsNoRows() {
        HelpAdapter adapter = new HelpAdapter(RuntimeEnvironment.getApplication(), (List<FAQModel>) null);
        assertEquals(0, adapter.getCount());
    }
}
