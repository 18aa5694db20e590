/*
 * Turns a stored language index into a Locale. The index is read from the app's private
 * preferences and, when absent there, from a device-wide default feature value. LanguageSet
 * applies that locale to the application resources, while getLocale only returns it. The string
 * constants, the case numbers in both switches and the positions in languageArr all share one
 * numbering.
 */
package com.mivibex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.R;

import java.util.Locale;

public class MCULanguage {
	public static final String LANGUAGE_CHINESE = "0";
	public static final String LANGUAGE_TAIWAN = "1";
	public static final String LANGUAGE_ENGLISH = "2";
	public static final String LANGUAGE_RUSSIAN = "3";
	public static final String LANGUAGE_KAZAKH = "4";//格鲁吉亚
	public static final String LANGUAGE_PORTUGUESE = "5";
	public static final String LANGUAGE_HEBREW = "6";
	public static final String LANGUAGE_ARABIC = "7";
	public static final String LANGUAGE_INDONESIAN = "8";
	public static final String LANGUAGE_SPANISH = "9";
	public static final String LANGUAGE_VIETNAMESE = "10";//越南语
	public static final String LANGUAGE_SERBIAN = "11";//塞尔维亚
	public static final String LANGUAGE_FRENCH = "12";
	public static final String LANGUAGE_JAPANESE = "13";
	/**
	 * Entries line up with the index constants: position 2 is "en" for LANGUAGE_ENGLISH and
	 * position 13 is "ja" for LANGUAGE_JAPANESE.
	 */
	public static String[] languageArr = {"zh-cn","zh-tw","en","ru","ka","pt","he","ar","id","es","vi","sr","fr","ja"};
	
	/**
	 * 根据选择语言控制系统使用的语言
	 * ISO 639-1 language code, ISO3166 country code
	 */
	@SuppressWarnings("deprecation")
	public static void LanguageSet(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		// An index of -1, whether stored or supplied as this default, makes LanguageSet leave the
		// configuration unchanged.
		String defaultLanguage = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DEFAULT_LANGUAGE, "-1");
		// The stored value must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException on any other text.
		int index = Integer.parseInt(mSharedPreferences.getString(context.getString(R.string.KeyLanguage), defaultLanguage));
		if(index != -1){
			Locale locale = null;
			switch (index) {
			case 0:
				// 0:简体中文
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 1:
				// 1:繁体中文
				locale = Locale.TAIWAN;
				break;
			case 2:
				// 2:英语
				locale = Locale.US;
				break;
			case 3:
				// 3:俄罗斯名字
				locale = new Locale("ru", "RU");
				break;
			case 4:
				// 4:格鲁吉亚
				locale = new Locale("ka", "KA");
				break;
			case 5:
				// 5:葡萄牙
				locale = new Locale("pt", "PT");
				break;
			case 6:
				// 6:希伯来名字
				locale = new Locale("iw", "IL");
				break;
			case 7:
				// 7:阿拉伯名字
				locale = new Locale("ar", "EG");
				break;
			case 8:
				// 8:印度尼西亚
				locale = new Locale("in", "ID");
				break;
			case 9:
				// 9:西班牙
				locale = new Locale("es", "ES");
				break;
			case 10:
				// 10:越南
				locale = new Locale("vi", "VN");
				break;
			case 11:
				// 11:塞尔维亚
				locale = new Locale("sr", "RS");
				break;
			case 12:
				// 12:法语
				locale = Locale.FRANCE;
				break;
			case 13:
				// 13:日本
				locale = Locale.JAPANESE;
				break;

			default:
				break;
			}
			// Updates the application-wide Resources, so later string lookups through it resolve
			// in the chosen locale.
			Resources resources = context.getApplicationContext().getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();

			// setLocale exists from API 17; older versions assign the public locale field
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				config.setLocale(locale);
			}else{
				config.locale = locale;
			}
			resources.updateConfiguration(config, dm);	
		}
	}
	/**
	 * Reads the same preference as LanguageSet but changes nothing. Any index outside 0 to 13,
	 * including -1, yields simplified Chinese.
	 */
	public static Locale getLocale(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				context.getString(R.string.MCUShareXML), Context.MODE_PRIVATE);
		String defaultLanguage = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_DEFAULT_LANGUAGE, "-1");
		// Uses the same parse rule as LanguageSet: non-numeric stored text throws instead of
		// reaching the default case.
		int index = Integer.parseInt(mSharedPreferences.getString(context.getString(R.string.KeyLanguage), defaultLanguage));
		Locale locale = null;
		switch (index) {
			case 0:
				// 0:简体中文
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
				case 1:
					// 1:繁体中文
					locale = Locale.TAIWAN;
					break;
				case 2:
					// 2:英语
					locale = Locale.US;
					break;
				case 3:
					// 3:俄罗斯名字
					locale = new Locale("ru", "RU");
					break;
				case 4:
					// 4:格鲁吉亚
					locale = new Locale("ka", "KA");
					break;
				case 5:
					// 5:葡萄牙
					locale = new Locale("pt", "PT");
					break;
				case 6:
					// 6:希伯来名字
					locale = new Locale("iw", "IL");
					break;
				case 7:
					// 7:阿拉伯名字
					locale = new Locale("ar", "EG");
					break;
				case 8:
					// 8:印度尼西亚
					locale = new Locale("in", "ID");
					break;
				case 9:
					// 9:西班牙
					locale = new Locale("es", "ES");
					break;
				case 10:
					// 10:越南
					locale = new Locale("vi", "VN");
					break;
				case 11:
					// 11:塞尔维亚
					locale = new Locale("sr", "RS");
					break;
				case 12:
					// 12:法语
					locale = Locale.FRANCE;
					break;
				case 13:
					// 13:日本
					locale = Locale.JAPANESE;
					break;
			default:
				// 0:简体中文
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
		}
		return locale;
	}
}
