package com.valnora.sensor.client;

import androidx.fragment.app.DialogFragment;

import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches SplashActivity from the manifest in Robolectric, the app's
 * host here, and prints what each screen shows on the way to the sensor-type cards.
 * Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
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
    }
}
