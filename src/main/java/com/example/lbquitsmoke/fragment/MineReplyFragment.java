/*
 * Reuses the inherited mine-list screen with topic type "2" and community detail pages.
 */
package com.example.lbquitsmoke.fragment;

/**
 * 我的回复: the posts the user replied to (mineTopic type "2").
 */
public class MineReplyFragment extends MineShitFragment {
	public MineReplyFragment() {
		COMMUNITYARTICLETYPE = "2";
		detailType = "community";
	}
}
