/*
 * Reuses the inherited mine-list screen with topic type "1" and community detail pages.
 */
package com.example.lbquitsmoke.fragment;

/**
 * 我的帖子: the user's own community posts (mineTopic type "1").
 */
public class MinePostFragment extends MineShitFragment {
	public MinePostFragment() {
		COMMUNITYARTICLETYPE = "1";
		detailType = "community";
	}
}
