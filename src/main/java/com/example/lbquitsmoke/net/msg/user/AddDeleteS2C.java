/*
 * Holds a status code and a message; toString renders the object as JSON through fastjson.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of the friend operations and the chat-login log.
 */
public class AddDeleteS2C {

	public int msg;
	public String msginfo;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
