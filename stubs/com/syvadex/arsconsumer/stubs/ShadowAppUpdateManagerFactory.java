// Stand-in for the Play Store's in-app update service, which these machines lack. Robolectric puts
// it in place of AppUpdateManagerFactory for every run (robolectric.properties): it hands out the
// app-update library's own FakeAppUpdateManager, one per app run (each test is one), which answers
// "no update" unless a test's own call sets one.
package com.syvadex.arsconsumer.stubs;

import android.app.Application;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    private static FakeAppUpdateManager manager;
    private static Application managerApplication;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        // Ignores the context, unlike the library's factory, which returns a Play Store-backed
        // manager.
        return fakeAppUpdateManager();
    }

    /** The manager that the app gets in this run, for a test to set an update on. */
    public static synchronized FakeAppUpdateManager fakeAppUpdateManager() {
        Application application = RuntimeEnvironment.getApplication();
        if (managerApplication != application) {
            manager = new FakeAppUpdateManager(application);
            managerApplication = application;
        }
        return manager;
    }
}
