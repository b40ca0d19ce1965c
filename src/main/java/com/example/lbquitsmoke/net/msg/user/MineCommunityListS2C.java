/*
 * A status code and a page of TopicBean entries; the list stays null until it is filled.
 */
package com.example.lbquitsmoke.net.msg.user;

import java.util.ArrayList;

import com.example.lbquitsmoke.net.msg.user.bean.TopicBean;

/**
 * One page of my posts, replies or teases.
 */
public class MineCommunityListS2C {

	public int msg;
	public ArrayList<TopicBean> list;
}
