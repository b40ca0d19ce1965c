/*
 * Status and message plus score, description and capacity, all kept as strings; toString prints
 * the whole object as JSON.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.alibaba.fastjson.JSON;

/**
 * Result of the lung-capacity challenge.
 */
public class ChallengeCapacityMsgS2C {

	public int msg;
	public String msginfo;
	/* 肺活量得分 0-100 */
	public String vital_score;
	public String discription;
	/* 肺活量(ml) */
	public String vital_capacity;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
