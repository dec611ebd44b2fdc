// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: an emoji (NORMAL: text put into the input) or a big expression.
package com.hyphenate.helpdesk.emojicon;

public class Emojicon {
    public enum Type { NORMAL, BIG_EXPRESSION }

    private final int icon;
    private final String emojiText;
    private final Type type;

    public Emojicon(int icon, String emojiText) { this(icon, emojiText, Type.NORMAL); }

    public Emojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() { return icon; }

    public String getEmojiText() { return emojiText; }

    public Type getType() { return type; }
}
