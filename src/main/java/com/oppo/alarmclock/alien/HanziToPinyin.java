package com.oppo.alarmclock.alien;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a string into tokens and spells each Han character in pinyin.
 * One token per character, so the initials line up with the source.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    /**
     * A part of the input: a Han character spelled in pinyin, a Latin character or another one.
     */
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
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-Ascii");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i += Character.charCount(input.codePointAt(i))) {
            int codePoint = input.codePointAt(i);
            String source = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                String target;
                // the transliterator keeps state while it runs, so one thread at a time
                synchronized (mTransliterator) {
                    target = mTransliterator.transliterate(source).trim();
                }
                if (target.length() > 0 && !target.equals(source)) {
                    tokens.add(new Token(Token.PINYIN, source, target));
                } else {
                    tokens.add(new Token(Token.UNKNOWN, source, source));
                }
            } else if (codePoint < 0x80 && Character.isLetter(codePoint)) {
                tokens.add(new Token(Token.LATIN, source, source));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        return tokens;
    }
}
