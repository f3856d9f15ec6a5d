/*
 * Creates PushService, feeds messages straight into MessageClient, and waits for notification id 1
 * to carry the expected ticker. push wraps its strings in one MessagePacket, so a single delivery
 * can mix story messages with other kinds that must be passed over. The assertions check that the
 * title holds the story's author and the text is the pull_msg string for the story's name.
 */
package com.jh.mvp.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Push: a pushed "SD<storyVersionId>" message becomes a notification of that story. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    final Context app = RuntimeEnvironment.getApplication();
    final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before public void start() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        // The service exists before any message is delivered, so its handling is in place for
        // every push.
        Robolectric.buildService(PushService.class).create();
    }

    @After public void reset() { AppTestSupport.resetApp(); }

    private static void push(String... contents) {
        List<JHMessage> messages = new ArrayList<JHMessage>();
        for (String content : contents) messages.add(new JHMessage(content));
        MessageClient.getInstance().deliver(new MessagePacket(1, messages));
    }

    private Notification waitForNotification(String ticker) {
        // The wait compares the ticker as well, so a notification for another story under id 1
        // cannot end it.
        AppTestSupport.waitFor("the notification " + ticker, () -> notifications.getNotification(1) != null
                && ticker.equals(String.valueOf(notifications.getNotification(1).tickerText)));
        return notifications.getNotification(1);
    }

    @Test public void aPushedStoryIsNotified() {
        push("SD" + SyncTest.HEN, "another kind of message");
        Notification n = waitForNotification("The Little Red Hen");
        // The title comes from the fetched story, here its author.
        assertEquals("Grandma Rose", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test public void aStoryNotFetchedDoesNotHoldBackTheOthers() {
        // The unknown story is listed first, yet the hen's notification must still arrive, so a
        // failed fetch does not stop the messages after it.
        push("SDno-such-story", "SD" + SyncTest.HEN);
        Notification n = waitForNotification("The Little Red Hen");
        assertEquals(app.getString(R.string.pull_msg, "The Little Red Hen"), n.extras.getString(Notification.EXTRA_TEXT));
    }
}
