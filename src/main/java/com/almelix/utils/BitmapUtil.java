package com.almelix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具: Drawable to Bitmap, and a blur for the head's background.
 */
public class BitmapUtil {

	/**
	 * 模糊半径 (pixels each side)
	 */
	private static final int RADIUS = 6;

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new ARGB bitmap of
	 * its intrinsic size (at least 1×1).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 模糊: a box blur of RADIUS, horizontal then vertical, edges clamped. Returns a new bitmap;
	 * the given one is left as it is.
	 */
	public static Bitmap blurImageAmeliorate(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[width * height];
		// 横向
		for (int y = 0; y < height; y++) {
			blurLine(pixels, temp, y * width, 1, width);
		}
		// 纵向
		for (int x = 0; x < width; x++) {
			blurLine(temp, pixels, x, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Averages each of the line's length pixels (from start, step apart) over RADIUS on each side,
	 * channel by channel, from src into dst.
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int length) {
		int count = 2 * RADIUS + 1;
		int a = 0, r = 0, g = 0, b = 0;
		for (int i = -RADIUS; i <= RADIUS; i++) {
			int p = src[start + clamp(i, length) * step];
			a += p >>> 24;
			r += (p >> 16) & 0xFF;
			g += (p >> 8) & 0xFF;
			b += p & 0xFF;
		}
		for (int i = 0; i < length; i++) {
			dst[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			int out = src[start + clamp(i - RADIUS, length) * step];
			int in = src[start + clamp(i + RADIUS + 1, length) * step];
			a += (in >>> 24) - (out >>> 24);
			r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
			g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
			b += (in & 0xFF) - (out & 0xFF);
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
