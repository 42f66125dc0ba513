package com.gt.filomobilebranch.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ExploreH8Test {
    @Test
    public void driver() {org.robolectric.shadows.ShadowLog.stream = null;
        
        Activity main = LoginSteps.driver();
        System.out.println(Phone.describe(main));
        System.out.println("running " + ((BaseActivity) main).getRunningFragment());
    }
    @Test
    public void manager() {
        Activity main = LoginSteps.manager();
        System.out.println(Phone.describe(main));
        System.out.println("running " + ((BaseActivity) main).getRunningFragment());
    }
}
