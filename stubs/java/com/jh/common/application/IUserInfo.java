// Stand-in for the maker's framework interface com.jh.common.application.IUserInfo: receives the
// signed-in user's id, name and head picture URL from PublicApplication.getUserInfo(IUserInfo).
package com.jh.common.application;

public interface IUserInfo {

	void userInfo(String userId, String userName, String headPicUrl);
}
