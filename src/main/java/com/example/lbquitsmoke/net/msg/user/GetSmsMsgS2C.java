/*
 * Four fields are read from the reply. regist_flag is a string, so callers compare it as text, not
 * as a number. toString serialises all four as JSON.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of /user/sendSms: whether the mobile is already registered ("1"). The backend keeps the code
 * it sent and checks it itself, so identifying_code stays null.
 */
public class GetSmsMsgS2C {

	public int msg;
	public String msginfo;
	public String identifying_code;
	public String regist_flag;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
