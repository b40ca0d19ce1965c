/*
 * A status, a message and a list of title strings that stays null until filled.
 */
package com.example.lbquitsmoke.net.msg.user;

import java.util.ArrayList;

/**
 * Reply of /user/positionInfo: the titles shown in the grid.
 */
public class PositionMsgS2C {

	public int msg;
	public String msginfo;
	public ArrayList<String> title;
}
