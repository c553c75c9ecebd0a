/*
 * Prints each screen's text to standard output and asserts nothing, so the test fails only if a
 * step throws. Each family's list is opened from a new MainActivity that AppStart.toMain builds
 * with the policy already accepted, not from the first one.
 */
package com.valnora.sensor.client;

import androidx.fragment.app.DialogFragment;

import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInAir;
import standin.assettag.StandInAssetTag;
import standin.industry.StandInIndustrialHt;
import standin.mix.StandInDoor;
import standin.mix.StandInHtV2;
import standin.mix.StandInHtV3;
import standin.radar.StandInRadar;

/**
 * The start command (README): puts one stand-in sensor of each family in range, launches
 * SplashActivity from the manifest in Robolectric, the app's host here, and prints what each screen
 * shows: the start, then each family's scan list.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppStart.phone();
        StandInAir.put(new StandInHtV2("A3:00:00:00:00:01", "", -50, "12345678").setReading(23.5f, 41f));
        StandInAir.put(new StandInHtV3("A3:00:00:00:00:02", "", -55, "12345678", false).setReading(21.5f, 55f));
        StandInAir.put(new StandInDoor("A3:00:00:00:00:03", "", -60, "12345678").setOpen(true));
        StandInAir.put(new StandInIndustrialHt("B1:00:00:00:00:01", "3141592653589793", "MST01", -52));
        StandInAir.put(new StandInRadar("B2:00:00:00:00:01", "3141592653589793", false, -58));
        StandInAir.put(new StandInAssetTag("C3:00:00:00:00:01", "Tag", -50));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + splash.getLocalClassName() + "\n" + AppStart.screenText(splash));
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("policy");
        if (policy != null) {
            System.out.println("== privacy policy dialog\n" + AppStart.dialogText());
            policy.requireDialog().findViewById(R.id.tv_ok).performClick();
        }
        AppStart.idle(1600);
        MainActivity main = (MainActivity) AppStart.follow(splash);
        System.out.println("== " + main.getLocalClassName() + "\n" + AppStart.screenText(main));

        for (int card : new int[]{R.id.ll_ht, R.id.ll_door, R.id.ll_industrial_ht, R.id.ll_radar, R.id.ll_paper_asset_tag}) {
            MainActivity screen = AppStart.toMain();
            AppStart.click(screen, card);
            AppStart.settle(3000);
            System.out.println("== " + screen.getResources().getResourceEntryName(card) + "\n" + AppStart.screenText(screen));
        }
    }
}
