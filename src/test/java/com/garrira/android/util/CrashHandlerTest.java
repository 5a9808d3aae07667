/*
 * Installs CrashHandler as the default uncaught-exception handler, passes it an exception
 * directly, and checks that the crash log under garrira/log holds the exception's text. A
 * SecurityManager that allows every permission but throws on exit turns the handler's System.exit
 * into a catchable SecurityException. The finally block restores the previous manager and handler,
 * so later tests keep normal JVM behavior.
 */
package com.garrira.android.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrira.android.DebugConfig;

import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogBeforeTheAppExits() throws Exception {
        DebugConfig.crashLogEnabled = true;
        // Saved before init, because the handler called below is the default handler read after
        // init.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        SecurityManager previous = System.getSecurityManager();
        // The handler ends the process with System.exit; the test stops it there.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Called directly on this thread instead of throwing, so the exception reaches the
            // handler without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler should end the app");
        } catch (SecurityException expected) {
            // System.exit reached
        } finally {
            System.setSecurityManager(previous);
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        // Checks where the log went as well as what it holds.
        assertTrue(CrashHandler.crashLogFile.getPath().endsWith("/garrira/log/crash_log.txt"));
        String log = new String(Files.readAllBytes(CrashHandler.crashLogFile.toPath()), "UTF-8");
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }
}
