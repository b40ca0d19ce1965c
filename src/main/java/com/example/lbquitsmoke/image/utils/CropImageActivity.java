/*
 * Runs without a layout: onCreate decodes the picture, cuts out its centred square, writes it as a
 * JPEG in the cache directory and finishes at once with the result intent. A file path extra is
 * tried first, then the intent's data Uri through the content resolver.
 */
package com.example.lbquitsmoke.image.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture at extra "path" (or, failing that, at the intent's data Uri) to its centred
 * square and saves it as a JPEG in the cache directory. The result carries the saved file as extra
 * "path" and as data; RESULT_CANCELED when the picture cannot be read or saved.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		// The Uri is tried only when the path is absent or fails to decode; a stream that decodes
		// to null also falls through to cancellation.
		if (source == null && intent.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
				source = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets split the excess evenly: a 400x300 picture gives size 300, x offset 50 and y
		// offset 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		// The timestamp gives each crop its own file, so an earlier result is not overwritten.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Compresses at quality 90 out of 100.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The path goes out both as an extra and as a file Uri, so a caller can read either one.
		Intent result = new Intent();
		result.putExtra("path", file.getAbsolutePath());
		result.setData(Uri.fromFile(file));
		setResult(RESULT_OK, result);
		finish();
	}
}
