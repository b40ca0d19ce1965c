/*
 * A status code with the page's posts and banners. Neither list has a default, so each stays null
 * until it is filled.
 */
package com.example.lbquitsmoke.net.msg.user;

import java.util.ArrayList;

import com.example.lbquitsmoke.net.msg.user.bean.CommunityBannerBean;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;

/**
 * One page of community posts, with the banners.
 */
public class CommunityArticleListS2C {

	public int msg;
	public ArrayList<CommunityBean> list;
	public ArrayList<CommunityBannerBean> bannerList;
}
