// Stand-in for the Weibo SDK: Utility.generateGUID, a random identifier for share objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
