/*
 * Uploads a local image file to the backend as a raw octet-stream POST and stores the key from the
 * JSON reply in BLApplication.imageKey. The call blocks until it finishes, and imageKey is cleared
 * first. Any failure therefore leaves imageKey null: a bad file, a network error, a non-200 status
 * or a bad reply.
 */
package com.example.lbquitsmoke.activity.utils;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.net.http.MklHttpClient;

/**
 * 上传图片: POSTs the file to the backend's upload operation with the token and sets
 * BLApplication.imageKey to the returned key (null on failure) before returning.
 */
public class UploadManagerUtils {

	public static void uploadImage(String token, String path) {
		BLApplication.imageKey = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MklHttpClient.serverURL
					+ "image/upload?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			MklHttpClient.copy(new FileInputStream(path), out);
			// Closing the output stream completes the request body before the response code is
			// requested.
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BLApplication.imageKey = JSON.parseObject(MklHttpClient.read(conn.getInputStream()))
						.getString("key");
			}
			conn.disconnect();
		} catch (Exception e) {
			// Exceptions are only printed, and the caller learns of a failure only through the
			// null imageKey.
			e.printStackTrace();
		}
	}
}
