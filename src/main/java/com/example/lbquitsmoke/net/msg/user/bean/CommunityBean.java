/*
 * A post's fields as read from a list reply. The defaults keep the optional strings empty and the
 * image arrays zero-length, never null unless a reply sets them so.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

import com.alibaba.fastjson.JSON;

/**
 * A community post in a list.
 */
public class CommunityBean {

	public String id;
	public String title;
	public String brief;
	public String nickName;
	public String publishTime;
	/* 官方回复, "" 为无 */
	public String gwContent = "";
	/* 发帖人头像, "" 为无 */
	public String photoImage = "";
	public int praiseNum;
	public int commentNum;
	/* 缩略图和原图, 按下标对应 */
	public String[] smallTitleImgUrl = new String[0];
	public String[] titleImgUrl = new String[0];

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
