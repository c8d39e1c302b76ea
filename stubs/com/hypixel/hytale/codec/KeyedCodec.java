/* Stand-in for the game server API (stubs/): a codec bound to the key of a document field. */
package com.hypixel.hytale.codec;

public final class KeyedCodec<T> {

    private final String key;
    private final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    public String getKey() {
        return key;
    }

    public Codec<T> getCodec() {
        return codec;
    }
}
