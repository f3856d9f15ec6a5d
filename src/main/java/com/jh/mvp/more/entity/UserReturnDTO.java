/*
 * Turns the server's user data into a UserInfo: the plain fields are copied, Birthday is parsed to
 * milliseconds, and the age is derived from it.
 */
package com.jh.mvp.more.entity;

import com.jh.mvp.common.utils.TimeUtils;

import java.util.Calendar;

/**
 * The user data the server returns in Data of GetUserInfo. The capitalised field names are the
 * JSON keys; Birthday is a "/Date(ms+0800)/" text.
 */
public class UserReturnDTO {

	private String Id;
	private String Name;
	private String NickName;
	private String HeadPicUrl;
	private int Gender;
	private String Birthday;
	private String City;
	private int StoryCount;

	/**
	 * The age is counted in whole years from the birthday. A birthday before 1900 (the server's
	 * "not set", e.g. "/Date(-62135596800000)/") leaves the age at 0.
	 */
	public UserInfo toUserInfo() {
		UserInfo info = new UserInfo();
		info.setmID(Id);
		info.setmName(Name);
		info.setmNickName(NickName);
		info.setmHeadPicUrl(HeadPicUrl);
		info.setmGender(Gender);
		info.setmCity(City);
		info.setmStoryCount(StoryCount);
		long birthday = TimeUtils.parseTime(Birthday);
		info.setmBrithday(birthday);
		if (TimeUtils.isTimeSet(birthday)) {
			Calendar now = Calendar.getInstance();
			Calendar birth = Calendar.getInstance();
			birth.setTimeInMillis(birthday);
			// The age counts whole years: the year difference drops by one while this year's
			// birthday is still ahead, found by comparing month*100+day. For example, birth month
			// index 5, day 20 gives 520; today month index 5, day 3 gives 503; since 503 < 520, a
			// year difference of 10 becomes 9.
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
					< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
			// A birthday in the future gives a negative age, which is stored as 0.
			info.setmAge(age < 0 ? 0 : age);
		}
		return info;
	}
}
