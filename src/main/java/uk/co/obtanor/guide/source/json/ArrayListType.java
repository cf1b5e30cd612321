/*
 * Describes the generic type ArrayList<T> at runtime, so Gson can build a list whose elements are
 * deserialised as the given class, for example ArrayList<JsonGuide>.
 */
package uk.co.obtanor.guide.source.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Helper class to type arraylist at runtime when deserialised
 */
class ArrayListType implements ParameterizedType {
    private Type type;
    ArrayListType(Type type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return ArrayList.class;
    }

    @Override
    public Type getOwnerType() {
        // A null owner marks ArrayList as a top-level class rather than a nested one.
        return null;
    }
}
