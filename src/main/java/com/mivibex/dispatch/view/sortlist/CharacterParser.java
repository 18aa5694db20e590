package com.mivibex.dispatch.view.sortlist;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转换为拼音，用于在线用户列表按首字母排序。Chinese characters are spelled in pinyin
 * through the platform's ICU transliterator (Android 10 and later); other characters are kept.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
	}

	/**
	 * 词组解析：返回一段文字的拼音，例如 "张三" 得到 "zhang san"，"u01" 保持不变
	 */
	public String getSelling(String chs) {
		if (chs == null || transliterator == null) {
			return chs;
		}
		return transliterator.transliterate(chs);
	}
}
