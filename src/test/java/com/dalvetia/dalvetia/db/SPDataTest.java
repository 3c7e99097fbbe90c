package com.dalvetia.dalvetia.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPDataTest {

    @Test
    public void theSessionTheLoginStoresIsWhatTheSplashReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        SPData.setToken(context, "t-1");
        SPData.setUserName(context, "13800000000");
        SPData.setUserPassword(context, "secret");
        assertEquals("t-1", SPData.getToken(context));
        assertEquals("13800000000", SPData.getUserName(context));
        assertEquals("secret", SPData.getUserPassword2222(context));

        SPData.setToken(context, null);
        assertEquals("", SPData.getToken(context));
    }
}
