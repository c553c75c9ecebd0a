/*
 * Robolectric tests of the first launch, in which SplashActivity adds a dialog fragment tagged
 * "policy" and the tests press either its OK button or its statement link. The first test also
 * launches SplashActivity a second time to check that the agreement was stored and the dialog is
 * not shown again.
 */
package com.valnora.sensor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;

import com.valnora.sensor.client.util.DataStoreUtil;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.SplashActivity;
import com.valnora.sensor.client.view.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A1: the privacy policy gate, then the sensor-type cards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingThePolicyOpensTheCardsAndIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("policy");
        assertNotNull(policy);
        policy.requireDialog().findViewById(R.id.tv_ok).performClick();
        // MainActivity is looked for only after 1600 ms of idling; the second launch below waits
        // the same time before checking the started Intent.
        AppStart.idle(1600);
        MainActivity main = (MainActivity) AppStart.follow(splash);
        assertTrue(splash.isFinishing());
        // The check uses isShown rather than getVisibility, so each card and all of its parents
        // must be visible.
        for (int card : new int[]{R.id.ll_ht, R.id.ll_industrial_ht, R.id.ll_door, R.id.ll_radar, R.id.ll_paper_asset_tag}) {
            assertTrue(main.findViewById(card).isShown());
        }
        assertTrue(AppStart.screenText(main).contains(main.getString(R.string.sensor_type)));

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog appears this time, because the agreement stored by the first launch is read
        // again.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("policy"));
        AppStart.idle(1600);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePolicyLinkOpensTheStatementAndNothingIsStoredBeforeAChoice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("policy");
        policy.requireDialog().findViewById(R.id.tv_statement).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Opening the statement is not a choice, so POLICY_IS_AGREE must still read false.
        assertFalse(DataStoreUtil.INSTANCE.getBoolData(DataStoreUtil.POLICY_IS_AGREE));
    }
}
