/* Stand-in for the game server API (stubs/): shows a title across a player's screen. */
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.protocol.packets.interface_.EventTitleStyle;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class EventTitleUtil {

    private EventTitleUtil() {}

    public static void showEventTitleToPlayer(PlayerRef playerRef, Message primary, Message secondary,
                                              EventTitleStyle style, String icon, float duration,
                                              float fadeIn, float fadeOut) {
        playerRef.getEventTitles().add(Message.join(primary, Message.raw("\n"), secondary));
    }
}
