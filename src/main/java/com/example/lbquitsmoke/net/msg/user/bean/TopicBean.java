/*
 * The id, title, brief, time and comment count of one entry; toString prints it as JSON.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

import com.alibaba.fastjson.JSON;

/**
 * One of my posts, replies or teases.
 */
public class TopicBean {

	public String id;
	public String title;
	public String brief;
	public String publishTime;
	public int commentNum;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
