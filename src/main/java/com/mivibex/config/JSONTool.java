/*
 * Pretty-prints a compact JSON string in one pass by adding newlines and tab indentation around
 * braces, brackets and commas, and a space after colons. It does not parse or validate the input;
 * it tracks only the nesting depth and whether it is inside a quoted string. For example, {"a":1}
 * becomes "{", newline, tab, "a": 1, newline, "}".
 */
package com.mivibex.config;

public class JSONTool {
	public static String stringFormatToJSON(String str) {
		StringBuffer stringBuffer = new StringBuffer();
		int fromIndex = 0;
		int toIndex = str.length();
		// Current nesting depth: each '{' or '[' raises it and each '}' or ']' lowers it, and it
		// sets how many tabs follow each inserted newline.
		int tab = 0;
		char lastWrittenChar = 0;
		boolean inString = false;
		// While inString is set, every character is copied verbatim; escaped skips the check on
		// the character after a backslash, so an escaped quote does not end the string.
		boolean escaped = false;
		for (int i = fromIndex; i < toIndex; i++) {
			char charAt = str.charAt(i);
			if (inString) {
				stringBuffer.append(charAt);
				if (escaped) {
					escaped = false;
				} else if (charAt == '\\') {
					escaped = true;
				} else if (charAt == '"') {
					inString = false;
				}
			} else if (charAt == '"') {
				inString = true;
				stringBuffer.append(charAt);
			} else if (charAt == '{') {
				tab++;
				stringBuffer.append(charAt + "\n");
				stringBuffer.append(getSpaceOrTab(tab));
			} else if (charAt == '}') {
				tab--;
				stringBuffer.append("\n");
				stringBuffer.append(getSpaceOrTab(tab));
				stringBuffer.append(charAt);
			} else if (charAt == ',') {
				stringBuffer.append(charAt + "\n");
				stringBuffer.append(getSpaceOrTab(tab));
			} else if (charAt == ':') {
				stringBuffer.append(charAt + " ");
			} else if (charAt == '[') {
				tab++;
				// Looks one character ahead so that an empty array stays as "[]"; the depth is
				// still raised here and the matching ']' lowers it again.
				char nextChar = str.charAt(i + 1);
				if (nextChar == ']') {
					stringBuffer.append(charAt);
				} else {
					stringBuffer.append(charAt + "\n");
					stringBuffer.append(getSpaceOrTab(tab));
				}
			} else if (charAt == ']') {
				tab--;
				// For "[]" the '[' wrote no newline, so the ']' is appended directly and the empty
				// array stays on one line.
				if (lastWrittenChar == '[') {
					stringBuffer.append(charAt);
				} else {
					stringBuffer.append("\n"+ getSpaceOrTab(tab) + charAt);
				}
			} else {
				stringBuffer.append(charAt);
			}
			lastWrittenChar = charAt;
		}
		return stringBuffer.toString();
	}

	/**
	 * Returns tabNumber tab characters; a depth of zero or less gives an empty string.
	 */
	private static String getSpaceOrTab(int tabNumber) {
		StringBuffer sbTab = new StringBuffer();
		for (int i = 0; i < tabNumber; i++) {
			sbTab.append('\t');
		}
		return sbTab.toString();
	}

}
