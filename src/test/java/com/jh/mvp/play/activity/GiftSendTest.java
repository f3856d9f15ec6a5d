/*
 * Opens SelectGiftActivity for a story as a logged-in user and sends gifts through it. Each
 * outcome is checked twice: by the toast the screen shows and by the GiftCount the server reports.
 * GetGoldTask's gold balance is static, so reset puts it back to 0 before clearing the app.
 */
package com.jh.mvp.play.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jh.common.about.service.GetGoldTask;
import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.play.PlayTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gift screen the player opens: a free gift is sent, a paid one is refused without gold, by the app and the server. */
@RunWith(RobolectricTestRunner.class)
public class GiftSendTest {

    private static final String STORY = "b2000000-0000-4000-8000-000000000005";

    @After
    public void reset() {
        GetGoldTask.setGoldBalance(0);
        AppTestSupport.resetApp();
    }

    @Test
    public void freeGiftIsSentAndPaidGiftNeedsGold() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "ann");
        SelectGiftActivity screen = Robolectric.buildActivity(SelectGiftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectGiftActivity.class).putExtra("storyId", STORY)
                        .putExtra("storyAuthorId", "7d3e0c52-4a1f-4b8e-9c61-2f0a5b7e1d01")
                        .putExtra("storyAuthor", "Grandma Rose")).setup().get();
        TextView paid = (TextView) screen.findViewById(R.id.tv_count3);
        // Sending waits until the third gift's label, the paid Cake, has loaded.
        AppTestSupport.waitFor("the gifts", () -> paid.getText().toString().startsWith("Cake"));
        // The gift selected by default is sent; it costs nothing, so it succeeds and the server's
        // count becomes 1.
        screen.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor("the free gift sent", () -> screen.getString(R.string.gift_send_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, PlayTestSupport.serverCount(STORY, "GiftCount"));

        // Choosing the third gift and sending it with a balance of 0 is refused on the device, and
        // the server's count stays at 1.
        screen.findViewById(R.id.rl_gift3).performClick();
        screen.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor("the refusal", () -> screen.getString(R.string.gift_coin_not_enough)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, PlayTestSupport.serverCount(STORY, "GiftCount"));

        // With gold that only the device believes in, the server refuses the paid gift all the same.
        GetGoldTask.setGoldBalance(100);
        // At 100 gold the device lets the request go out; the server's refusal shows as
        // gift_send_fail, and the count still reads 1.
        screen.findViewById(R.id.btn_send).performClick();
        AppTestSupport.waitFor("the server's refusal", () -> screen.getString(R.string.gift_send_fail)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, PlayTestSupport.serverCount(STORY, "GiftCount"));
    }
}
