/*
 * Stand-in for the game server API (stubs/): decodes a document into a new object, setting one
 * field per key that the document holds; missing keys keep the object's own defaults.
 */
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public final class BuilderCodec<T> implements Codec<T> {

    private final Supplier<T> supplier;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> supplier, List<Field<T, ?>> fields) {
        this.supplier = supplier;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> supplier) {
        return new Builder<>(supplier);
    }

    @Override
    public T decode(BsonValue value) {
        T object = supplier.get();
        BsonDocument document = value.asDocument();
        for (Field<T, ?> field : fields) {
            field.read(object, document);
        }
        return object;
    }

    private record Field<T, F>(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
        void read(T object, BsonDocument document) {
            BsonValue value = document.get(codec.getKey());
            if (value != null) setter.accept(object, codec.getCodec().decode(value));
        }
    }

    public static final class Builder<T> {
        private final Supplier<T> supplier;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        public <F> Builder<T> addField(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add(new Field<>(codec, setter, getter));
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(supplier, List.copyOf(fields));
        }
    }
}
