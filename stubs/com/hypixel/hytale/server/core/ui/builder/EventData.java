/* Stand-in for the game server API (stubs/): the data a bound element sends back when used. */
package com.hypixel.hytale.server.core.ui.builder;

import org.bson.BsonDocument;
import org.bson.BsonString;

public final class EventData {

    private final BsonDocument document = new BsonDocument();

    public static EventData of(String key, String value) {
        EventData data = new EventData();
        data.document.put(key, new BsonString(value));
        return data;
    }

    public BsonDocument getDocument() {
        return document;
    }
}
