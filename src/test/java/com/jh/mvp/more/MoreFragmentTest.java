/*
 * Tests the More tab of the main screen and supplies the shared steps that other screen tests
 * start from. mainScreen brings up a fresh server, Wi-Fi, an optional sign-in and the main
 * activity with its store loaded. openMoreTab then switches to the More tab, and click taps a row
 * and returns the activity it started. The tests cover which screen each row opens with and
 * without a sign-in, and the coin count taken from the gold service and stored per user. They also
 * cover the clear-cache flow, including a clearing whose result arrives after the page is gone.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.service.GetGoldTask;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.activity.SettingActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.fragment.MoreFragment;
import com.jh.mvp.common.utils.PhotoManagerImpl;
import com.jh.mvp.play.activity.MyGiftActivity;
import com.jinher.gold.GoldMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The "more" tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @After
    public void reset() {
        // Resets after each test; mainScreen rebuilds the server and network setup at the start of
        // the next one.
        AppTestSupport.resetApp();
    }

    /** Opens the More tab of the main screen. */
    public static BBStoryMainActivity openMoreTab(String signedInAs) throws Exception {
        BBStoryMainActivity main = mainScreen(signedInAs);
        main.findViewById(R.id.tag0_more).performClick();
        // Idling runs the main-thread work queued by the tab switch, so the More page's views
        // exist before callers look them up.
        AppTestSupport.idle();
        return main;
    }

    /** Starts the server and the app past its guide, and shows the main screen with the store loaded. */
    public static BBStoryMainActivity mainScreen(String signedInAs) throws Exception {
        // Every caller starts from a fresh server and Wi-Fi, before anything signs in or loads.
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        // A null name means staying signed out. Otherwise the login must finish and the
        // application must hold the user's info before the main screen is built.
        if (signedInAs != null) {
            ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), signedInAs);
            AppTestSupport.waitFor("the user's info", () -> BBStoryApplication.getInst().getUserInfo() != null);
        }
        // Marking first use as done skips the guide, so setup lands on the main screen. commit,
        // unlike apply, writes the value before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
        BBStoryMainActivity main = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
        // The store is cached per user id, so the wait queries the categories under the id the
        // application reports. A non-empty list means the store has loaded.
        String userId = BBStoryApplication.getInst().getUserId_2();
        AppTestSupport.waitFor("the store", () -> !new CategoryDBService(main).getCategorys(userId, null, true).isEmpty());
        return main;
    }

    /** Clicks a row of the More tab and returns the screen it starts. */
    public static Intent click(BBStoryMainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue. Each click
        // therefore has to start one screen for later clicks to read their own, and it returns
        // null when nothing started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        // Only the component's class name is compared, so extras and flags make no difference.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndSignedInRowsAskForSignInFirst() throws Exception {
        // Signed out, the coins show 0 and the two rows that need an account lead to the login
        // screen, while the other rows open their screens directly.
        BBStoryMainActivity main = openMoreTab(null);
        TextView coin = main.findViewById(R.id.coin);
        assertEquals("0", coin.getText().toString());
        assertOpens(LoginActivity.class, click(main, R.id.goto_information));
        assertOpens(LoginActivity.class, click(main, R.id.goto_account));
        assertOpens(MyGiftActivity.class, click(main, R.id.more_gift));
        assertOpens(GoldMainActivity.class, click(main, R.id.more_gold));
        assertOpens(JHMarketActivity.class, click(main, R.id.goto_marcket_jinhe));
        assertOpens(SettingActivity.class, click(main, R.id.goto_setting));
        assertOpens(AboutActivity.class, click(main, R.id.goto_about));

        // Signing in while the tab is open, then idling, must change where the account rows lead
        // without rebuilding the tab.
        ILoginService.getIntance().login(main, "reader");
        AppTestSupport.idle();
        assertOpens(InformationActivity.class, click(main, R.id.goto_information));
        assertOpens(AccountManagerActivity.class, click(main, R.id.goto_account));
    }

    @Test
    public void signedInCoinsAreTheBalanceTheGoldServiceAnswersAndAreKept() throws Exception {
        // The balance is set before the tab loads, so both the coin text and the stored user row
        // must show 30.
        GetGoldTask.setGoldBalance(30);
        BBStoryMainActivity main = openMoreTab("reader");
        TextView coin = main.findViewById(R.id.coin);
        assertEquals("30", coin.getText().toString());
        String userId = ILoginService.getIntance().getLastUserId();
        // The balance is also written to the user table, keyed by the last signed-in user id.
        assertEquals(30, new UserDBService(main).queryUserInfo(userId).getmCoin());
    }

    @Test
    public void clearCacheAsksThenEmptiesCachedDataAndFiles() throws Exception {
        BBStoryMainActivity main = openMoreTab(null);
        String userId = BBStoryApplication.getInst().getUserId_2();
        File images = PhotoManagerImpl.getImageCacheDir(main);
        // The directory may not exist yet on a fresh device, so it is created before a cached file
        // is placed in it.
        images.mkdirs();
        assertTrue(new File(images, "cover").createNewFile());
        main.findViewById(R.id.more_clear_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clearing starts only after the positive button is pressed; the toast appears when the
        // background work ends.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(images, "cover").exists());
        // The cached store categories are removed as well, possibly later than the files, hence a
        // wait rather than a plain assert.
        AppTestSupport.waitFor("the cached store to go",
                () -> new CategoryDBService(main).getCategorys(userId, null, true).isEmpty());
    }

    @Test
    public void aClearingThatEndsAfterThePageHasLeftItsScreenShowsNothing() throws Exception {
        BBStoryMainActivity main = openMoreTab(null);
        File cover = new File(PhotoManagerImpl.getImageCacheDir(main), "cover");
        cover.getParentFile().mkdirs();
        assertTrue(cover.createNewFile());
        main.findViewById(R.id.more_clear_cache).performClick();
        // Idling shows the confirmation dialog.
        AppTestSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the tap runs; the result the clearing posts waits on the main thread.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Polls up to 1000 times at 20 ms, about 20 seconds in all. It stops once the file is gone
        // and no thread named after MoreFragment is still running, so that only the clearing's
        // posted result remains queued.
        for (int i = 0; i < 1000 && (cover.exists() || !AppTestSupport.noThreadIn(MoreFragment.class.getName())); i++) {
            Thread.sleep(20);
        }
        assertFalse(cover.exists());
        // The fragment is removed while that result is still queued. Idling then delivers the
        // result to a page that has left its screen, and no toast may appear.
        main.getSupportFragmentManager().beginTransaction().remove(main.getFragment()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
