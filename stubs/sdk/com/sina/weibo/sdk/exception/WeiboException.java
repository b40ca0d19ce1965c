// Stand-in for the Weibo SDK: an error of a Weibo call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
