/*
 * Checks that the disclaimer screen shows the text file from assets that matches the device
 * locale: zh/CN and zh/TW have their own folders, and any other locale falls back to en/US. Each
 * expected text is read directly from the same asset so the comparison is exact, and the default
 * locale is restored after each test because the locale cases change it.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.DisclaimerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The disclaimer, read from the assets of the device's language. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

    /**
     * Taken when each test instance is created, before any case changes the default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void reset() {
        Locale.setDefault(mLocale);
        AppTestSupport.resetApp();
    }

    private static String shown(DisclaimerActivity screen) {
        TextView text = screen.findViewById(R.id.disclaimer_text);
        // Waits until the text is non-empty before it is compared.
        AppTestSupport.waitFor("the disclaimer", () -> text.length() > 0);
        return text.getText().toString();
    }

    private static String asset(DisclaimerActivity screen, String path) throws Exception {
        try (InputStream in = screen.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void opensFromAboutShowsTheTextAndGoesBack() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                MoreFragmentTest.click(MoreFragmentTest.openMoreTab(null), R.id.goto_about)).setup().get();
        DisclaimerActivity screen = Robolectric.buildActivity(DisclaimerActivity.class,
                AboutActivityTest.next(about, R.id.goto_nocharge)).setup().get();
        // The screen reached from About is expected to show the en/US text, so this test relies on
        // a default locale that resolves to en/US.
        assertEquals(asset(screen, "en/US/disclaimer.txt"), shown(screen));
        screen.findViewById(R.id.disclaimer_return_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void readsTheDeviceLocaleAndFallsBackToUsEnglish() throws Exception {
        // Each case lists language, country and the asset folder expected; zh_HK and fr_FR are not
        // among the folders and fall back to en/US.
        String[][] cases = {{"zh", "CN", "zh/CN"}, {"zh", "TW", "zh/TW"}, {"zh", "HK", "en/US"}, {"fr", "FR", "en/US"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            DisclaimerActivity screen = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
            // The message names the locale, so a failure shows which case went wrong.
            assertEquals(c[0] + "_" + c[1], asset(screen, c[2] + "/disclaimer.txt"), shown(screen));
        }
    }
}
