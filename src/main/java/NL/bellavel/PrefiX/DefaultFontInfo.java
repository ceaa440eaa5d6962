package NL.bellavel.PrefiX;

/**
 * Pixel widths of the characters of Minecraft's default chat font, grouped by width; a bold
 * character is one pixel wider, a space is not.
 */
public enum DefaultFontInfo {
    SPACE(" ", 3),
    THINNEST("!',.:;i|", 1),
    THIN("`l", 2),
    NARROW("It[]", 3),
    MEDIUM("\"()*<>fk{}", 4),
    WIDE("@~", 6),
    /**
     * Its string is empty, so the search never matches it; every character not listed, letters and
     * digits included, ends here.
     */
    DEFAULT("", 5);

    private final String characters;
    private final int length;

    DefaultFontInfo(String characters, int length) {
        this.characters = characters;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public int getBoldLength() {
        return this == SPACE ? length : length + 1;
    }

    /**
     * The groups share no character, so the first match is the only one.
     */
    public static DefaultFontInfo getDefaultFontInfo(char c) {
        for (DefaultFontInfo info : values()) {
            if (info.characters.indexOf(c) >= 0) return info;
        }
        return DEFAULT;
    }
}
