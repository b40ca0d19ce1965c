/*
 * Unlike most of the replies here, msg is a string, not an int.
 */
package com.example.lbquitsmoke.net.msg.user;

/**
 * Reply of /image/updatePhotoImageUrl: the photo's address.
 */
public class GetImageMsgS2C {

	public String msg;
	public String img_url;
}
