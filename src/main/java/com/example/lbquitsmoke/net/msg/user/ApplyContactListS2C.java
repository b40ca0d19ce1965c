/*
 * Carries status, message and the list of users; toString serialises all of it as JSON, including
 * each ApplyUser.
 */
package com.example.lbquitsmoke.net.msg.user;

import java.util.ArrayList;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.net.msg.user.bean.ApplyUser;

/**
 * Reply of /friend/list with the users of the list.
 */
public class ApplyContactListS2C {

	public int msg;
	public String msginfo;
	public ArrayList<ApplyUser> information_list;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
