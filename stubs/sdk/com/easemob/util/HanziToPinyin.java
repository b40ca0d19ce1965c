// Stand-in for the EaseMob chat SDK: HanziToPinyin, one token per character, pinyin through the
// platform's ICU "Han-Latin" transliterator.
package com.easemob.util;

import java.util.ArrayList;
import java.util.List;

import android.icu.text.Transliterator;

public class HanziToPinyin {

	private static final HanziToPinyin INSTANCE = new HanziToPinyin();

	private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	public List<Token> get(String input) {
		List<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); ) {
			int end = input.offsetByCodePoints(i, 1);
			Token token = new Token();
			token.source = input.substring(i, end);
			token.target = toLatin.transliterate(token.source);
			tokens.add(token);
			i = end;
		}
		return tokens;
	}

	public static class Token {
		public String source;
		public String target;
	}
}
