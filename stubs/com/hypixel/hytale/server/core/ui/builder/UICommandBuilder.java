/* Stand-in for the game server API (stubs/): the UI commands of one build or update, in order. */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

public final class UICommandBuilder {

    /** An append names a document in selector; a set names "#Id.Property". */
    public record Command(boolean append, String selector, Object value) {}

    private final List<Command> commands = new ArrayList<>();

    public UICommandBuilder append(String documentPath) {
        commands.add(new Command(true, documentPath, null));
        return this;
    }

    public UICommandBuilder set(String selector, String value) {
        return setObject(selector, value);
    }

    public UICommandBuilder set(String selector, boolean value) {
        return setObject(selector, value);
    }

    public UICommandBuilder set(String selector, int value) {
        return setObject(selector, value);
    }

    public UICommandBuilder setObject(String selector, Object value) {
        commands.add(new Command(false, selector, value));
        return this;
    }

    public List<Command> getCommands() {
        return commands;
    }
}
