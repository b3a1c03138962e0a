/*
 * Checks app start-up under Robolectric. The application is CurrApplication with its static
 * helpers set, and the package's launch intent names MainActivity_new. After full setup, that
 * screen shows its five main buttons while ll_phone stays hidden.
 */
package com.belrero.guanshenguangle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrero.guanshenguangle.activity.MainActivity_new;
import com.belrero.guanshenguangle.common.CurrApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /** Android starts CurrApplication, then the launcher from the manifest shows the home screen. */
    @Test
    public void applicationThenLauncherShowsHomeButtons() throws Exception {
        assertTrue(app instanceof CurrApplication);
        assertNotNull(CurrApplication.locHelper);
        assertNotNull(CurrApplication.imgHelper);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the manifest's launcher entry, so this fails if another
        // activity becomes the launcher.
        assertEquals(MainActivity_new.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume, so the visibility checked is what a user first
        // sees.
        Activity home = Robolectric.buildActivity(MainActivity_new.class, launch).setup().get();
        for (int id : new int[]{R.id.imgbtn_toll_gate, R.id.imgbtn_save, R.id.imgbtn_illegal, R.id.imgbtn_kefu, R.id.iv_user_icon}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.ll_phone).getVisibility());
    }
}
