/*
 * Its msg is a string, as in GetImageMsgS2C; toString renders the token as JSON as well.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of /image/getQiniuToken: the upload token.
 */
public class GetImageTokenMsgS2C {

	public String msg;
	public String token;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
