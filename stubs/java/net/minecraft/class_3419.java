// Stand-in for Minecraft's SoundCategory (see README): the game's ten categories and their names.
package net.minecraft;

public enum class_3419 {
    MASTER("master"), MUSIC("music"), RECORDS("record"), WEATHER("weather"), field_15245("block"),
    HOSTILE("hostile"), NEUTRAL("neutral"), PLAYERS("player"), AMBIENT("ambient"), VOICE("voice");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String method_14840() {
        return name;
    }
}
