/*
 * Two plain strings: the picture's address and the link it opens.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * A banner above a community list: its picture and the post it opens.
 */
public class CommunityBannerBean {

	public String imgUrl;
	public String linkUrl;
}
