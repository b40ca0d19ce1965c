/*
 * One list entry; img_url starts empty, not null, when no photo is given.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * A user in the friend list or blacklist.
 */
public class ApplyUser {

	public String other_user_id;
	public String nickname;
	public String user_grade;
	/* 头像, "" 为无 */
	public String img_url = "";
}
