/*
 * Builds GET requests for the backend's user, friend and article operations. Each public method
 * passes name and value pairs in order to get, which encodes them into a query string and sends it
 * through MklHttpClient.getUrl. The reply object is returned unparsed, except in getPositionInfo,
 * which parses JSON and replaces a null reply with a local failure response.
 */
package com.example.lbquitsmoke.db.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.PositionMsgS2C;

/**
 * The backend's operations. Each builds its request from its arguments (URL-encoded) and returns
 * the reply body, or null when the request failed.
 */
public class LBDataManager {

	/**
	 * GET path?name1=value1&name2=value2...
	 */
	private static Object get(String path, String... namesAndValues) {
		// namesAndValues must alternate name, value. An odd count throws
		// ArrayIndexOutOfBoundsException on the last name. For example, ("/a", "x", "1 2", "y",
		// "&") gives "/a?x=1+2&y=%26". Names are appended without encoding.
		StringBuilder url = new StringBuilder(path);
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				url.append(i == 0 ? "?" : "&").append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return MklHttpClient.getUrl(url.toString(), "");
	}

	/**
	 * 职位信息 (key and user id of the logged-in user); never null
	 */
	public static PositionMsgS2C getPositionInfo(Context context) {
		// The key is derived from the package name and the user id is read from stored
		// preferences. With no saved user, user_id is sent as "".
		Object result = get("/user/positionInfo", "encryption_key", ToolUtils.getEncryptionKey(context),
				"user_id", SaveUserInfo.getUserId(context));
		if (result != null) {
			return JSON.parseObject(result.toString(), PositionMsgS2C.class);
		}
		PositionMsgS2C response = new PositionMsgS2C();
		// When the request fails, the caller still gets a non-null response, with msg 1 and a
		// message the user can see.
		response.msg = 1;
		response.msginfo = "连接服务器失败，请稍后再试~";
		return response;
	}

	public static Object updateNickname(String encryption_key, String user_id, String signature,
			String nickname) {
		return get("/user/updateNickname", "encryption_key", encryption_key, "user_id", user_id,
				"signature", signature, "nickname", nickname);
	}

	public static Object sendSmsLBData(String mobile_number, String type, String encryption_key) {
		return get("/user/sendSms", "mobile_number", mobile_number, "type", type,
				"encryption_key", encryption_key);
	}

	public static Object UpdatePasswordMember(String encryption_key, String reg_mobile,
			String identifying_code, String newpwd) {
		return get("/user/updatePassword", "encryption_key", encryption_key, "reg_mobile", reg_mobile,
				"identifying_code", identifying_code, "newpwd", newpwd);
	}

	public static Object RegistMember(String encryption_key, String reg_mobile, String proving_code,
			String userPassword, String smoke_time, String smoke_day_num, String quit_smoke_months,
			String smoke_day_num_target, String smoke_flag, String party_code, String party_channel,
			String locationX, String locationY, String invitation_code, String ageZone) {
		// Fifteen pairs in a fixed order; names such as userPassword and locationX are sent
		// exactly as spelled here.
		return get("/user/regist", "encryption_key", encryption_key, "reg_mobile", reg_mobile,
				"proving_code", proving_code, "userPassword", userPassword, "smoke_time", smoke_time,
				"smoke_day_num", smoke_day_num, "quit_smoke_months", quit_smoke_months,
				"smoke_day_num_target", smoke_day_num_target, "smoke_flag", smoke_flag,
				"party_code", party_code, "party_channel", party_channel, "locationX", locationX,
				"locationY", locationY, "invitation_code", invitation_code, "ageZone", ageZone);
	}

	public static Object getHXLoginFialedLog(String encryption_key, String user_id, String channel,
			String log_content) {
		return get("/user/hxLoginFailedLog", "encryption_key", encryption_key, "user_id", user_id,
				"channel", channel, "log_content", log_content);
	}

	public static Object loginMansger(String encryption_key, String mobile_phone_num, String type,
			String password, String party_code, String party_channel) {
		return get("/user/login", "encryption_key", encryption_key, "mobile_phone_num", mobile_phone_num,
				"type", type, "password", password, "party_code", party_code, "party_channel", party_channel);
	}

	/**
	 * list_flag 1 好友 2 黑名单
	 */
	public static Object getListOrBack(String encryption_key, String user_id, String list_flag) {
		// list_flag is passed through as given; no value outside 1 or 2 is rejected here.
		return get("/friend/list", "encryption_key", encryption_key, "user_id", user_id,
				"list_flag", list_flag);
	}

	/**
	 * friend_flag 1 添加 2 删除 3 拒绝 4 同意/移出黑名单
	 */
	public static Object getOperationFriend(String encryption_key, String user_id, String other_user_id,
			String friend_flag) {
		// friend_flag is passed through unchecked, as are both user ids.
		return get("/friend/operation", "encryption_key", encryption_key, "user_id", user_id,
				"other_user_id", other_user_id, "friend_flag", friend_flag);
	}

	public static Object challengeCapacity(String encryption_key, String user_id, String time_capacity,
			String decibel_capacity) {
		return get("/user/challengeCapacity", "encryption_key", encryption_key, "user_id", user_id,
				"time_capacity", time_capacity, "decibel_capacity", decibel_capacity);
	}

	public static Object updateUserInfo(String encryption_key, String user_id) {
		return get("/user/userInfo", "encryption_key", encryption_key, "user_id", user_id);
	}

	public static Object registHealthResponse(String encryption_key, String user_id, String smoke_year,
			String day_smoke_num) {
		return get("/user/health", "encryption_key", encryption_key, "user_id", user_id,
				"smoke_year", smoke_year, "day_smoke_num", day_smoke_num);
	}

	/**
	 * type 0 热帖 1 新鲜事 2 烟民圈 4 反馈
	 */
	public static Object articleQueryList(String encryption_key, String type, String pagesize, String page) {
		// page and pagesize are strings and are not checked as numbers before sending.
		return get("/article/list", "encryption_key", encryption_key, "type", type,
				"pagesize", pagesize, "page", page);
	}

	/**
	 * type 1 我的帖子 2 我的回复 3 我的吐槽
	 */
	public static Object mineTopic(String encryption_key, String type, String pagesize, String page,
			String userId) {
		return get("/article/mine", "encryption_key", encryption_key, "type", type,
				"pagesize", pagesize, "page", page, "userId", userId);
	}

	/**
	 * 发帖
	 */
	public static Object publishArticle(String encryption_key, String user_id, String type, String title,
			String content) {
		// Title and content are encoded into the query, so spaces become "+" and a long post makes
		// a long URL.
		return get("/article/publish", "encryption_key", encryption_key, "user_id", user_id,
				"type", type, "title", title, "content", content);
	}

	/**
	 * 修改戒烟计划
	 */
	public static Object updatePlan(String encryption_key, String user_id, String smoke_day_num_target) {
		return get("/user/updatePlan", "encryption_key", encryption_key, "user_id", user_id,
				"smoke_day_num_target", smoke_day_num_target);
	}
}
