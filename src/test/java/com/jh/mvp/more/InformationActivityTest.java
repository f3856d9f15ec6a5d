/*
 * Drives the profile-editing screen end to end against a running server, in one test whose steps
 * depend on each other. A blank nickname is refused, and a photo is picked and handed back through
 * a content URI. The details are then committed behind a progress dialog, and the screen closes
 * once they are saved. A fresh sign-in then checks that the server hands back the same details and
 * a head picture that can be downloaded. A comment posted afterwards must carry the new nickname,
 * so the order of steps matters throughout.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.play.activity.CommentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/** The signed-in user's personal information. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @After
    public void reset() {
        // Runs after each test because this flow changes app-wide state, such as the sign-in and
        // the saved user info, which the next test must not inherit.
        AppTestSupport.resetApp();
    }

    @Test
    public void detailsAndPhotoGoToTheServerComeBackAtTheNextSignInAndSignComments() throws Exception {
        // Reaches the screen the way a user does, through the More tab's information row while
        // signed in as "reader", so the intent carries whatever that row sets.
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                MoreFragmentTest.click(MoreFragmentTest.openMoreTab("reader"), R.id.goto_information)).setup().get();
        EditText nick = info.findViewById(R.id.nick);
        // Two spaces, not an empty string: the commit check must treat a whitespace-only nickname
        // as missing. The toast and the screen staying open show that it does.
        nick.setText("  ");
        info.findViewById(R.id.commit).performClick();
        assertEquals(info.getString(R.string.nick_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        info.findViewById(R.id.information_upload_photo).performClick();
        // The upload button starts a picker for a result. Its intent is kept so the result can be
        // delivered back against that same request.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 300 by 200 PNG is encoded so the screen can decode the picked image. The stream
        // is registered under the URI before the result is sent, because the screen reads it when
        // the result arrives.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(info.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        nick.setText("Reader");
        ((RadioGroup) info.findViewById(R.id.sex_group)).check(R.id.sex_female);
        ((EditText) info.findViewById(R.id.city)).setText("Paris");
        info.findViewById(R.id.birthday).performClick();
        // The birthday field opens a date picker, which is filled in and confirmed as a user
        // would. The picker's month is zero-based, so index 4 is read back later as the fifth
        // month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback write the birthday text before the commit reads it.
        AppTestSupport.idle();
        info.findViewById(R.id.commit).performClick();
        // The progress dialog shows that the commit passed validation and went on to the save
        // request.
        assertEquals(info.getString(R.string.more_information_updateing),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The screen finishes itself only after the save succeeds, so isFinishing is the success
        // signal; the toast is checked after it.
        AppTestSupport.waitFor("the information saved", info::isFinishing);
        assertEquals(info.getString(R.string.more_information_update_successed), ShadowToast.getTextOfLatestToast());

        // The next sign-in stores the user as the server has it.
        shadowOf(info.getApplication()).clearBroadcastIntents();
        // Logging out and back in fetches the user again. The wait watches for the broadcast sent
        // when the login side saves user info, so the reads below see server data rather than the
        // earlier local copy.
        ILoginService.getIntance().logout(info);
        ILoginService.getIntance().login(info, "reader");
        AppTestSupport.waitFor("the user from the server", () -> shadowOf(info.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "Login_save_userinfo".equals(i.getAction())));
        // Built without an intent, so every field must come from the stored user alone.
        InformationActivity again = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("Reader", ((EditText) again.findViewById(R.id.nick)).getText().toString());
        assertEquals(R.id.sex_female, ((RadioGroup) again.findViewById(R.id.sex_group)).getCheckedRadioButtonId());
        assertEquals("Paris", ((EditText) again.findViewById(R.id.city)).getText().toString());
        assertEquals("2019-05-01", ((TextView) again.findViewById(R.id.birthday)).getText().toString());
        // The stored head picture path is joined to the download server prefix. A non-empty body
        // proves the uploaded photo reached the server.
        String head = new UserDBService(info).queryUserInfo(ILoginService.getIntance().getLastUserId()).getmHeadPicUrl();
        assertTrue(new URL(Constants.MVP_DOWNLOAD_SERVER_PREFIX + head).openStream().readAllBytes().length > 0);

        // A fixed story id from the seeded server, passed under the storyId extra that the comment
        // screen reads.
        Intent comment = new Intent(info, CommentActivity.class).putExtra("storyId", "b2000000-0000-4000-8000-000000000003");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, comment).setup().get();
        ((EditText) comments.findViewById(R.id.comment_send_content)).setText("Lovely story");
        comments.findViewById(R.id.comment_send_send).performClick();
        // Sending is asynchronous; the success toast marks the moment the server has accepted the
        // comment.
        AppTestSupport.waitFor("the comment sent", () -> info.getString(R.string.comment_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second comment screen built on the same intent loads the list afresh, so its rows
        // reflect what the server stored.
        ListView list = ((RefreshableListView) Robolectric.buildActivity(CommentActivity.class, comment).setup().get()
                .findViewById(R.id.comment_refresh_listview)).getRefreshableView();
        // The adapter counts header and footer views too. Any row beyond them means at least one
        // comment has loaded, and the first one sits at position getHeaderViewsCount.
        AppTestSupport.waitFor("the comment", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The commenter shown must be the nickname saved above, which ties the profile update to
        // the comments.
        assertEquals("Reader", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.comment_item_commenter)).getText().toString());
    }
}
