// Stand-in for the WeChat SDK: the request that shares a WXMediaMessage to a chat or the timeline,
// and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public int getType() {
			return TYPE;
		}
	}
}
