package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of /user/sendSms: the code sent, and whether the mobile is already registered ("1").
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
