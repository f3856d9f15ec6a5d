/*
 * Stateless helpers used across the app: pinyin spelling built on HanziToPinyin, free space on a
 * storage volume, short forms of large counts built from string resources, and rounded-corner
 * copies of bitmaps.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.StatFs;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 通用工具方法。
 */
public class Helpers {

	/**
	 * 汉字换成小写无声调的拼音，其他字符保留原文，如 "小兔ABC" 得到 "xiaotuABC"。
	 */
	public static String converterToSpell(String chinese) {
		if (chinese == null) {
			return null;
		}
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chinese);
		StringBuilder spell = new StringBuilder();
		for (HanziToPinyin.Token token : tokens) {
			spell.append(token.type == HanziToPinyin.Token.PINYIN ? token.target : token.source);
		}
		return spell.toString();
	}

	/**
	 * 给定目录所在存储的可用字节数；目录不存在或无法读取时为 0。
	 */
	public static long getAvailableBytes(File root) {
		try {
			StatFs stat = new StatFs(root.getPath());
			// The product is taken in long arithmetic, so large volumes do not overflow.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			// StatFs throws IllegalArgumentException for a path it cannot read, and that case is
			// reported as no free space.
			return 0;
		}
	}

	/**
	 * 数量的简写。小于 1000 原样显示，否则按千、万、十万、百万、千万、亿取首位数字，
	 * 如 1500 用 thousand_format 显示 1，25000 用 ten_thousand_format 显示 2。
	 */
	public static String getFormatedNumber(int count) {
		// Negative counts also fall below 1000 and are shown unchanged.
		if (count < 1000) {
			return String.valueOf(count);
		}
		Context context = BBStoryApplication.getInst().getApplicationContext();
		int[] formats = new int[] { R.string.thousand_format, R.string.ten_thousand_format,
				R.string.hundred_thousand_format, R.string.million_format,
				R.string.ten_million_format };
		// Each format step divides by 10 until one digit is left; for example, 123456789 gives
		// 123456, then steps down to 1 after the ten-million format and is shown with billion.
		int n = count / 1000;
		for (int format : formats) {
			if (n < 10) {
				return String.format(context.getString(format), n);
			}
			n = n / 10;
		}
		// The highest step is not capped at one digit; Integer.MAX_VALUE gives 21 here.
		return String.format(context.getString(R.string.billion), n);
	}

	/**
	 * 返回一张圆角的副本，圆角半径为短边的八分之一；原图不变。
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// For a 400×300 image, the radius is 300 / 8 = 37.5 pixels.
		float roundPx = Math.min(width, height) / 8f;
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is drawn first as a mask, and SRC_IN then keeps the image's pixels
		// only where the mask is opaque, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
