/*
 * A status code and the page's posts; the list stays null until it is filled.
 */
package com.example.lbquitsmoke.net.msg.user;

import java.util.ArrayList;

import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;

/**
 * One page of feedback posts.
 */
public class CommunityFeedbackListS2C {

	public int msg;
	public ArrayList<CommunityBean> list;
}
