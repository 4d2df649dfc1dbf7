// Stands in for the sort model that goes with TinyPinyin (com.github.promeg.pinyinhelper, no
// registry serves it): an item with its display name and that name's pinyin spellings, built by
// Hanzi.getSortModel.
package com.github.promeg.pinyinhelper;

public class SortModel {

    /**
     * Display name of the item; null when the item has none.
     */
    public String name;
    /**
     * Pinyin spellings of name.
     */
    public SortToken sortToken;
    /**
     * The item itself.
     */
    public Object data;

    public SortModel(String name, SortToken sortToken, Object data) {
        this.name = name;
        this.sortToken = sortToken;
        this.data = data;
    }

    /**
     * Spellings of a name: simpleSpell has the first letter of each Chinese character's pinyin,
     * wholeSpell the whole pinyin; other characters appear in both as they are, spaces left out.
     * "智能 Wi-Fi" gives ZNWi-Fi and ZHINENGWi-Fi.
     */
    public static class SortToken {
        public String simpleSpell = "";
        public String wholeSpell = "";

        @Override
        public String toString() {
            return "SortToken{simpleSpell='" + simpleSpell + "', wholeSpell='" + wholeSpell + "'}";
        }
    }
}
