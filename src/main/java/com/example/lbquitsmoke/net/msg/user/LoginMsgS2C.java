/*
 * One reply type is shared by login, user info and, through RegistMsgS2C, registration; toString
 * renders every field as JSON.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Reply of login and user info: msg 0 ok, 2 unknown account, 4 profile to complete; and the
 * user's data. Numbers are objects so that a field left out stays null.
 */
public class LoginMsgS2C {

	/**
	 * msg is a primitive int, so a reply without it reads as 0, the success code.
	 */
	public int msg;
	public String msginfo;
	public String user_id;
	public String nickname;
	public String signature;
	public String grade;
	public String img_url;
	/* 注册时间 yyyy-MM-dd */
	public String create_time;
	public Integer today_smoke_num;
	public Integer suppress_num;
	/**
	 * my_num, percent, health and the daily target are strings, not numbers.
	 */
	public String my_num;
	public Integer sum_quit_smoke;
	public String percent;
	public String health;
	public String smoke_day_num_target;
	public Integer feeback_me_not_look_num;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
