/*
 * A plain holder for one user's profile, with a getter and setter per field and no logic.
 * UserReturnDTO.toUserInfo fills it from the server's answer, and UserUpdateUserInfoAPI reads it
 * back when it builds the save request, so both sides depend on what each field means.
 */
package com.jh.mvp.more.entity;

/**
 * The current or a viewed user, as kept in the User table and built from the server's user data.
 */
public class UserInfo {

	private String mID;
	private String mName;
	private String mNickName;
	private String mHeadPicUrl;
	/**
	 * 0 is male, any other value female.
	 */
	private int mGender;
	/**
	 * Derived from mBrithday by toUserInfo and left at 0 when no birthday is set; nothing here
	 * keeps it in step when mBrithday is later changed through its setter.
	 */
	private int mAge;
	/**
	 * Birthday in ms; a time before 1900 means not set (TimeUtils.isTimeSet).
	 */
	private long mBrithday;
	private String mCity;
	private int mStoryCount;
	/**
	 * toUserInfo never sets mCoin or mAnonyUser, so a UserInfo built from the server's user data
	 * has 0 and false here.
	 */
	private int mCoin;
	private boolean mAnonyUser;

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmHeadPicUrl() {
		return mHeadPicUrl;
	}

	public void setmHeadPicUrl(String mHeadPicUrl) {
		this.mHeadPicUrl = mHeadPicUrl;
	}

	public int getmGender() {
		return mGender;
	}

	public void setmGender(int mGender) {
		this.mGender = mGender;
	}

	public int getmAge() {
		return mAge;
	}

	public void setmAge(int mAge) {
		this.mAge = mAge;
	}

	public long getmBrithday() {
		return mBrithday;
	}

	public void setmBrithday(long mBrithday) {
		this.mBrithday = mBrithday;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public int getmStoryCount() {
		return mStoryCount;
	}

	public void setmStoryCount(int mStoryCount) {
		this.mStoryCount = mStoryCount;
	}

	public int getmCoin() {
		return mCoin;
	}

	public void setmCoin(int mCoin) {
		this.mCoin = mCoin;
	}

	public boolean getmAnonyUser() {
		return mAnonyUser;
	}

	public void setmAnonyUser(boolean mAnonyUser) {
		this.mAnonyUser = mAnonyUser;
	}
}
