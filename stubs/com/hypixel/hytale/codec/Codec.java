/* Stand-in for the game server API (stubs/): reads a value out of BSON. */
package com.hypixel.hytale.codec;

import org.bson.BsonValue;

public interface Codec<T> {

    Codec<String> STRING = value -> value.asString().getValue();
    Codec<Double> DOUBLE = value -> value.asNumber().doubleValue();

    T decode(BsonValue value);
}
