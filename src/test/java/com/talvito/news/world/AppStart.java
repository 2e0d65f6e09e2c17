/*
 * Launches the app the way the system would choose it, by resolving the MAIN/LAUNCHER intent for
 * this package. It then waits for the loader to fill MainActivity's list and prints the rows that
 * fit on a laid-out screen.
 */
package com.talvito.news.world;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: the activity the manifest names MAIN/LAUNCHER, under
 * Robolectric, then prints the site names it shows. Not part of the test suite; the README gives
 * its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match and throws when no activity matches.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, launcher.activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup runs create, start, resume and visible, so onCreate has already started the
        // loader.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Relies on MainActivity adding its list as the first child of contentContainer.
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0);
        // The loader delivers its cursor asynchronously, so the list stays empty until this wait
        // ends.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        list.measure(0, 0);
        // Without measure and layout the list has no child views. After them, only rows that fit
        // in 1080 by 1920 pixels exist, so a long list prints only its top part.
        list.layout(0, 0, 1080, 1920);

        System.out.println("Started " + launcher.activityInfo.name + "; the sites it shows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
    }
}
