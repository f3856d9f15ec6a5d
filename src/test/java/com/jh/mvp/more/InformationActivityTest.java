package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's personal information. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    @Test
    public void showsAndSavesTheSignedInUsersDetails() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                MoreFragmentTest.click(MoreFragmentTest.openMoreTab("reader"), R.id.goto_information)).setup().get();
        EditText nick = info.findViewById(R.id.nick);
        nick.setText("  ");
        info.findViewById(R.id.commit).performClick();
        assertEquals(info.getString(R.string.nick_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        nick.setText("Reader");
        ((RadioGroup) info.findViewById(R.id.sex_group)).check(R.id.sex_female);
        ((EditText) info.findViewById(R.id.city)).setText("Paris");
        info.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2019, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        String date = ((TextView) info.findViewById(R.id.birthday)).getText().toString();
        assertEquals("2019-05-01", date);
        info.findViewById(R.id.commit).performClick();
        assertTrue(info.isFinishing());

        UserInfo saved = new UserDBService(info).queryUserInfo(ILoginService.getIntance().getLastUserId());
        assertEquals("Reader", saved.getmNickName());
        assertEquals(1, saved.getmGender());
        assertEquals("Paris", saved.getmCity());
        assertEquals(date, TimeUtils.timeToDateString(saved.getmBrithday()));

        InformationActivity again = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("Reader", ((EditText) again.findViewById(R.id.nick)).getText().toString());
        assertEquals(R.id.sex_female, ((RadioGroup) again.findViewById(R.id.sex_group)).getCheckedRadioButtonId());
        assertEquals("Paris", ((EditText) again.findViewById(R.id.city)).getText().toString());
        assertEquals(date, ((TextView) again.findViewById(R.id.birthday)).getText().toString());
    }
}
