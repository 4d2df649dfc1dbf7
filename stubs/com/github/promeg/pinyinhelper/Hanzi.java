// Stands in for the Hanzi helper that goes with TinyPinyin (com.github.promeg.pinyinhelper, no
// registry serves it): builds the pinyin search/sort model of an item from its name.
package com.github.promeg.pinyinhelper;

import java.lang.reflect.Method;

public final class Hanzi {

    private static final String[] NAME_GETTERS = {"getProductName", "getName"};

    private Hanzi() {
    }

    /**
     * The sort model of data. The name is the text itself for a CharSequence, otherwise what the
     * item's getProductName() or getName() returns (the first of them it has), which may be null.
     * A null item gives null.
     */
    public static SortModel getSortModel(Object data) {
        if (data == null) {
            return null;
        }
        String name = nameOf(data);
        return new SortModel(name, getSortToken(name), data);
    }

    private static SortModel.SortToken getSortToken(String name) {
        SortModel.SortToken token = new SortModel.SortToken();
        if (name == null) {
            return token;
        }
        StringBuilder simple = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (Pinyin.isChinese(c)) {
                String pinyin = Pinyin.toPinyin(c);
                simple.append(pinyin.charAt(0));
                whole.append(pinyin);
            } else {
                simple.append(c);
                whole.append(c);
            }
        }
        token.simpleSpell = simple.toString();
        token.wholeSpell = whole.toString();
        return token;
    }

    private static String nameOf(Object data) {
        if (data instanceof CharSequence) {
            return data.toString();
        }
        for (String getter : NAME_GETTERS) {
            try {
                Method method = data.getClass().getMethod(getter);
                if (method.getParameterTypes().length == 0) {
                    Object value = method.invoke(data);
                    return value == null ? null : value.toString();
                }
            } catch (NoSuchMethodException e) {
                // try the next getter
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }
}
