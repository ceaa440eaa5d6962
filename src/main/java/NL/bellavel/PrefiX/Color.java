package NL.bellavel.PrefiX;

/**
 * The 16 chat colours: getName() as typed in commands and permissions, getColor() the code saved
 * into the prefix, getColorString() that code before a readable name.
 */
public enum Color {
    BLACK('0', "Black"),
    DARK_BLUE('1', "Dark Blue"),
    DARK_GREEN('2', "Dark Green"),
    DARK_AQUA('3', "Dark Aqua"),
    DARK_RED('4', "Dark Red"),
    DARK_PURPLE('5', "Dark Purple"),
    GOLD('6', "Gold"),
    GRAY('7', "Gray"),
    DARK_GRAY('8', "Dark Gray"),
    BLUE('9', "Blue"),
    GREEN('a', "Green"),
    AQUA('b', "Aqua"),
    RED('c', "Red"),
    LIGHT_PURPLE('d', "Light Purple"),
    YELLOW('e', "Yellow"),
    WHITE('f', "White");

    private final String color;
    private final String readableName;

    Color(char code, String readableName) {
        this.color = "&" + code;
        this.readableName = readableName;
    }

    /**
     * The enum name lower-cased, e.g. DARK_BLUE gives "dark_blue", so names of several words are
     * typed with an underscore.
     */
    public String getName() {
        return name().toLowerCase();
    }

    public String getColor() {
        return color;
    }

    /**
     * E.g. RED gives "&cRed".
     */
    public String getColorString() {
        return color + readableName;
    }
}
