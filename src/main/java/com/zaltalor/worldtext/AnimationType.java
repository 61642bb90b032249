/*
 * Lists the world-text animations, each paired with a lowercase command name. fromString trims its
 * input and matches it against either the command name or the constant name, ignoring case; null
 * or unmatched input gives POP_SCALE.
 */
package com.zaltalor.worldtext;

public enum AnimationType {
    FADE("fade"),
    SLIDE_LEFT("slide-left"),
    SLIDE_RIGHT("slide-right"),
    POP_SCALE("pop"),
    TYPEWRITER("typewriter"),
    ASCEND("ascend");

    private final String commandName;

    AnimationType(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public static AnimationType fromString(String text) {
        if (text == null) return POP_SCALE;
        String lower = text.trim().toLowerCase();
        for (AnimationType type : values()) {
            if (type.commandName.equalsIgnoreCase(lower) || type.name().equalsIgnoreCase(lower)) {
                return type;
            }
        }
        return POP_SCALE;
    }
}
