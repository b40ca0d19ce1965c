// Stand-in for the Weibo SDK: the Weibo app's answer to a request (errCode 0 ok, 1 cancel, 2 fail).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public String transaction;
	public int errCode;
	public String errMsg;
}
