/*
 * Reuses the inherited new-story list and banner, changing only the article type it sends, to "0".
 */
package com.example.lbquitsmoke.fragment;

/**
 * The "hot" community tab: the new-story list and banner, for article type "0" (all posts, most
 * praised first).
 */
public class CommunityHotFragment extends CommunityNewStoryFragment {
	public CommunityHotFragment() {
		COMMUNITYARTICLETYPE = "0";
	}
}
