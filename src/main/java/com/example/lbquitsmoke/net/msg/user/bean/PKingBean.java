/*
 * Plain data bean holding a single public typeid string, with no behaviour.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class PKingBean {
	public String typeid;

}
