/* Stand-in for the game server API (stubs/): where a UI element sits and how big it is. */
package com.hypixel.hytale.server.core.ui;

public final class Anchor {

    private Value<Integer> top;
    private Value<Integer> width;
    private Value<Integer> height;

    public void setTop(Value<Integer> top) {
        this.top = top;
    }

    public void setWidth(Value<Integer> width) {
        this.width = width;
    }

    public void setHeight(Value<Integer> height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "(Top: " + top + ", Width: " + width + ", Height: " + height + ")";
    }
}
