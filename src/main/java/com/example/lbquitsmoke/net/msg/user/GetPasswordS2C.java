/*
 * A status code and a message only; toString serialises both as JSON.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of the password reset.
 */
public class GetPasswordS2C {

	public int msg;
	public String msginfo;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
