/*
 * Just a status code and a message, with no JSON toString.
 */
package com.example.lbquitsmoke.net.msg.user;

/**
 * Reply of the daily smoke record.
 */
public class FillDataS2C {

	public int msg;
	public String msginfo;
}
