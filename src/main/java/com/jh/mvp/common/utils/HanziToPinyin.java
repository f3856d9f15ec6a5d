/*
 * Splits text into tokens for pinyin-based use such as sorting or search: one token per Hanzi that
 * pinyin4j can read, and runs of other characters grouped by class. One shared instance holds the
 * pinyin output format, and each character is looked up through pinyin4j as it is read. Readings
 * use v for ü, so 绿 comes out as "lv".
 */
package com.jh.mvp.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 把字符串切分为拼音、拉丁字母和其他字符的片段。每个汉字是一个 PINYIN 片段，
 * target 为其小写、无声调的拼音（多音字取第一个读音）；连续的拉丁字符合为一个 LATIN 片段。
 */
public class HanziToPinyin {

	/**
	 * Created lazily under the class lock by getInstance, then shared by all callers.
	 */
	private static HanziToPinyin mInstance;

	private final HanyuPinyinOutputFormat mFormat;

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (mInstance == null) {
			mInstance = new HanziToPinyin();
		}
		return mInstance;
	}

	/**
	 * Example: "Abc小兔!" gives LATIN "Abc", PINYIN "小"→"xiao", PINYIN "兔"→"tu", UNKNOWN "!".
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = toPinyin(c);
			int type;
			if (pinyin != null) {
				type = Token.PINYIN;
			} else if (c < 0x250 && !Character.isWhitespace(c)) {
				type = Token.LATIN;
			} else {
				type = Token.UNKNOWN;
			}
			// A run is flushed when the type changes, or before every Hanzi, so tokens stay in
			// input order; for example, "a 小" gives LATIN "a", UNKNOWN " ", then PINYIN
			// "小"→"xiao".
			if (run.length() > 0 && (type != runType || type == Token.PINYIN)) {
				// Only PINYIN tokens have a target that differs from the source; LATIN and UNKNOWN
				// runs use their own text for both.
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			if (type == Token.PINYIN) {
				tokens.add(new Token(type, String.valueOf(c), pinyin));
			} else {
				run.append(c);
				runType = type;
			}
		}
		if (run.length() > 0) {
			tokens.add(new Token(runType, run.toString(), run.toString()));
		}
		return tokens;
	}

	private String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			if (readings != null && readings.length > 0) {
				// Only the first reading is kept, so a character with several readings always gets
				// the same one.
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// A null return means the character has no reading here and is handled as LATIN or
		// UNKNOWN.
		return null;
	}
}
