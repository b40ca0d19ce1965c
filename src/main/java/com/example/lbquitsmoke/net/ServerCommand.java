/*
 * Builds every backend address from MklHttpClient.serverURL, which ends with "/", as the server
 * base plus a relative path.
 */
package com.example.lbquitsmoke.net;

import com.example.lbquitsmoke.net.http.MklHttpClient;

/**
 * Addresses of the backend's pages, each ending as its callers append to it.
 */
public class ServerCommand {

	/**
	 * Read once, when the class initialises, so later changes to MklHttpClient.serverURL do not
	 * reach any of these constants.
	 */
	private static final String URL = MklHttpClient.serverURL;

	/* 吐槽列表 (+ user id) */
	public static final String LB_TEASTE_LIST = URL + "community/tease?userId=";
	/* 贴子详情 */
	public static final String LB_ARTICLE_DETAIL = URL + "community/detail?";
	/* 反馈详情 */
	public static final String LB_FEEDBACK_DETAIL = URL + "community/feedbackDetail?";
	/* 如何获取经验 */
	public static final String LB_USERCENTER_SCROE = URL + "community/experience?";
	/* 我的等级 */
	public static final String LB_MEMBER_TREE = URL + "user/memberTree";
	/* 戒烟方法Q&A */
	public static final String LB_QUITSMOKE_MORE_DETAIL = URL + "report/more";
	/* 戒烟工具 */
	public static final String LB_QUITSMOKE_TOOL = URL + "report/tool";
	/* 戒烟报告 */
	public static final String LB_REPORT_DETAIL = URL + "report/detail";
	/* 抽烟记录 */
	public static final String LB_SMOKE_RECODE = URL + "report/record";
	/* 目标报告 */
	public static final String LB_SMOKE_RECODE_NEW = URL + "report/target";
	/* PK首页 */
	public static final String LB_QUITSMOKE_PKFIRST = URL + "pk/first";
	/* 分享页 */
	public static final String LB_SHARE_VITALCAPACITY = URL + "share/vitalCapacity?";
	/**
	 * Ends with "?", so callers append query parameters directly, with no separator of their own.
	 */
	public static final String LB_PKSHARE = URL + "share/pk?";
	public static final String LB_PKSHARE_PK = URL + "share/pkPersonal?";
}
