package com.garrira.android.util;

import static org.junit.Assert.assertTrue;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user-operation log the app starts at launch: a page's business success is appended as an entry of op 3. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserOpLoggerTest {

    @Test
    public void aWrittenEntryIsAppendedToTheCacheFile() throws Exception {
        GlobalApp.user.setUserId("u7");
        UserOpLogger logger = UserOpLogger.getInstance();
        String entry = ",3,u7,p1```";
        for (int i = 0; i < 100 && !logger.readCache().contains(entry); i++) {
            // The worker thread sets its handler once it runs; entries written before are dropped.
            logger.writeLog("p1");
            Thread.sleep(50);
        }
        assertTrue(logger.readCache(), Pattern.compile("^\\d{14},3,u7,p1```").matcher(logger.readCache()).find());
    }
}
