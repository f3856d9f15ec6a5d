/*
 * Tests the settings screen's on/off switches and where their values end up: the default
 * preferences, the push library's control and NetworkHelper's transfer rules. Each switch is a
 * pair of on and off buttons of which one is visible at a time. shownOn reads a switch by whether
 * its on button is visible, and flip taps whichever button shows. The tests check the defaults,
 * that taps persist into a new screen, and how the Wi-Fi-only switches combine with the current
 * network.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and the switches it stores. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    private static boolean shownOn(Activity screen, int switchId) {
        return screen.findViewById(switchId).findViewById(R.id.switcher_on).getVisibility() == View.VISIBLE;
    }

    /** Taps the visible button of a switch, which turns it the other way. */
    private static void flip(Activity screen, int switchId) {
        View on = screen.findViewById(switchId).findViewById(R.id.switcher_on);
        (on.getVisibility() == View.VISIBLE ? on : screen.findViewById(switchId).findViewById(R.id.switcher_off)).performClick();
    }

    @Test
    public void switchesShowTheirValuesAndStoreTaps() throws Exception {
        BBStoryMainActivity main = MoreFragmentTest.openMoreTab(null);
        // Opened through the More tab's row so the screen gets the same intent a user's tap gives
        // it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                MoreFragmentTest.click(main, R.id.goto_setting)).setup().get();
        assertTrue(shownOn(settings, R.id.switcher_push_msg));
        assertTrue(shownOn(settings, R.id.switcher_download_wifi));
        assertTrue(shownOn(settings, R.id.switcher_upload_wifi));
        // On as the main screen takes it when Back leaves a story playing.
        assertTrue(shownOn(settings, R.id.switcher_continue_listen_story));
        // The push switch is what the push library is told, from the first open on.
        assertTrue(MesReceiveControlPre.getInstance(settings).isFeedbackMessageEnable());

        flip(settings, R.id.switcher_push_msg);
        flip(settings, R.id.switcher_continue_listen_story);
        assertFalse(shownOn(settings, R.id.switcher_push_msg));
        assertFalse(MesReceiveControlPre.getInstance(settings).isFeedbackMessageEnable());
        // Read with a default of true, so a missing key fails the assert and only a stored false
        // passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("switcher_continue_listen_story", true));

        // A second screen built with no intent must read the stored values back. The download
        // switch, never tapped, stays on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(shownOn(again, R.id.switcher_push_msg));
        assertFalse(shownOn(again, R.id.switcher_continue_listen_story));
        assertTrue(shownOn(again, R.id.switcher_download_wifi));
        // NetworkHelper's push rule must follow the push switch as well.
        assertFalse(NetworkHelper.getInst().isMsgCanPush());
    }

    @Test
    public void wifiOnlySwitchesDecideWhetherTransfersMayUseTheMobileNetwork() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NetworkHelper network = NetworkHelper.getInst();
        // Robolectric's device starts on a mobile network; both switches start on.
        assertFalse(network.isStoryCanDownload());
        assertFalse(network.isPicCanDownload());
        assertFalse(network.isStoryCanUpload());

        // Turning off Wi-Fi-only for downloads lets both stories and pictures download on the
        // mobile network. Uploads still wait for their own switch.
        flip(settings, R.id.switcher_download_wifi);
        assertTrue(network.isStoryCanDownload());
        assertTrue(network.isPicCanDownload());
        assertFalse(network.isStoryCanUpload());
        flip(settings, R.id.switcher_upload_wifi);
        assertTrue(network.isStoryCanUpload());

        // With downloads back to Wi-Fi-only, a Wi-Fi connection allows them again. Offline,
        // neither transfer is allowed, even with the upload switch off.
        flip(settings, R.id.switcher_download_wifi);
        AppTestSupport.wifi();
        assertTrue(network.isStoryCanDownload());
        AppTestSupport.offline();
        assertFalse(network.isStoryCanDownload());
        assertFalse(network.isStoryCanUpload());
    }
}
