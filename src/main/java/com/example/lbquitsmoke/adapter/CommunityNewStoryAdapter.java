/*
 * Adds no behaviour of its own to CommunityFeedBackAdapter; the constructor passes the context and
 * list straight to it.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;

import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;

import java.util.ArrayList;

/**
 * Same rows as the feedback list (community_feedback_item).
 */
public class CommunityNewStoryAdapter extends CommunityFeedBackAdapter {
	public CommunityNewStoryAdapter(Context context, ArrayList<CommunityBean> list) {
		super(context, list);
	}
}
