/*
 * A Gson factory that wraps the adapter of every List type, so that a JSON null reads as an empty
 * ArrayList while writing stays unchanged.
 */
package com.ixnevo.flow.net.client.helper;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server sends null for an empty list (an article without covers): such a list is read as an
 * empty list, so that callers can count it.
 */
public class GsonTypeAdapter implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson moves on to the
        // next factory.
        if (!List.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it, and reading never loops back here.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The null token must be consumed before returning, or the reader would still sit
                // on it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return (T) new ArrayList<Object>();
                }
                return delegate.read(in);
            }
        };
    }
}
