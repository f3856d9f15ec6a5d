/*
 * Checks the About screen reached from the More tab: its name and version labels, the screen or
 * action that each row starts, the update check reported through toasts, the network check on
 * sharing and closing with the title bar's left button. next and opened read the intent each tap
 * leaves on the activity's shadow, and the disclaimer tests reuse next.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.activity.FunctionIntroduceDefaultActivity;
import com.jh.common.about.activity.QRCodeActivity;
import com.jh.common.about.activity.UserExperienceImprovePlanActivity;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.DisclaimerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The about screen, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /** Taps a row and returns the screen it starts. */
    static Intent next(AboutActivity about, int rowId) {
        about.findViewById(rowId).performClick();
        // Returns null when the tap started nothing, which the offline share check relies on.
        return shadowOf(about).getNextStartedActivity();
    }

    private static String opened(AboutActivity about, int rowId) {
        Intent started = next(about, rowId);
        // The share row starts a chooser intent with no component, so it is identified by its
        // action and the others by class name.
        return started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
    }

    @Test
    public void showsNameAndVersionAndEachRowActs() throws Exception {
        // The intent comes from clicking the About row on the More tab, so the test covers that
        // route into the screen too.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                MoreFragmentTest.click(MoreFragmentTest.openMoreTab(null), R.id.goto_about)).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        // The version label is this build's "1.0" with its fixed Chinese prefix.
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        assertEquals(Intent.ACTION_CHOOSER, opened(about, R.id.goto_share));
        assertEquals(FunctionIntroduceDefaultActivity.class.getName(), opened(about, R.id.goto_intro_funtion));
        assertEquals(UserLicenseAgreementActivity.class.getName(), opened(about, R.id.goto_protect_privacy));
        assertEquals(DisclaimerActivity.class.getName(), opened(about, R.id.goto_nocharge));
        assertEquals(UserExperienceImprovePlanActivity.class.getName(), opened(about, R.id.goto_personal_experience));
        assertEquals(FeedBackActivityNew.class.getName(), opened(about, R.id.goto_feed_back));
        assertEquals(QRCodeActivity.class.getName(), opened(about, R.id.about_qrcodeview));
        // The update check: the server's newest version (1.1 in its seed) is after this build's 1.0.
        about.findViewById(R.id.common_about_checkupdate_view).performClick();
        assertEquals(about.getString(R.string.getting_newst_version_info), ShadowToast.getTextOfLatestToast());
        // The check reports asynchronously; the wait ends once the toast names the server's
        // version 1.1.
        AppTestSupport.waitFor("the newest version", () -> about.getString(R.string.find_new_version, "1.1")
                .equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.offline();
        about.findViewById(R.id.goto_share).performClick();
        // Offline, sharing shows the network error toast and starts no chooser.
        assertEquals(about.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        about.findViewById(R.id.title_left).performClick();
        assertTrue(about.isFinishing());
    }
}
