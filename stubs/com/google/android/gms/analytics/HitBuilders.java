// Stand-in for Google Analytics' hit builders (play-services-analytics-impl is not served by any
// registry): each gathers a hit's fields for a tracker and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> fields = new HashMap<>();

        HitBuilder(String type) {
            // Keys here lack the "&" prefix that Google Analytics' own builders put on hit
            // parameters, such as "&t" for the type and "&ec" for a category.
            fields.put("t", type);
        }

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            fields.put("cd" + index, dimension);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("ev", Long.toString(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
