/*
 * The score and the percentage arrive as strings, beside the status and the message.
 */
package com.example.lbquitsmoke.net.msg.user;

/**
 * Result of the health test.
 */
public class RegistHealthMsgS2C {

	public int msg;
	public String msginfo;
	public String score;
	public String healthIndexPercent;
}
