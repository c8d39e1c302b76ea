/* Stand-in for the game server API (stubs/): formatted chat text. */
package com.hypixel.hytale.server.core;

import java.util.List;

public final class Message {

    private final String text;
    private final List<Message> children;
    private String color;

    private Message(String text, List<Message> children) {
        this.text = text;
        this.children = children;
    }

    public static Message raw(String text) {
        return new Message(text, List.of());
    }

    public static Message join(Message... messages) {
        return new Message("", List.of(messages));
    }

    public Message color(String color) {
        this.color = color;
        return this;
    }

    /** Bold text is not modelled. */
    public Message bold(boolean bold) {
        return this;
    }

    public String getColor() {
        return color;
    }

    public String getText() {
        StringBuilder all = new StringBuilder(text);
        children.forEach(child -> all.append(child.getText()));
        return all.toString();
    }

    @Override
    public String toString() {
        return getText();
    }
}
