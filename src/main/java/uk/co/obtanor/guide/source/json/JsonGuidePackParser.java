/*
 * Parses guide-pack JSON into a JsonGuidePack, using a custom deserializer for each JsonLocation.
 * It then attaches the sun calculator given at construction. Any failure during parsing or setup
 * is logged and rethrown as IOException, so callers only handle one exception type.
 */
package uk.co.obtanor.guide.source.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.source.json.deserialiser.JsonLocationDeserializer;
import j.a.a.e.remote.GuidePackLoader;
import j.a.a.e.remote.solar.SunCalculator;

/**
 * Json based parser for a GuidePack
 */
public class JsonGuidePackParser implements GuidePackLoader {
    private static final String TAG = JsonGuidePackParser.class.getSimpleName();

    private final SunCalculator sunPositionProvider;

    public JsonGuidePackParser(final SunCalculator sunPositionProvider) {
        this.sunPositionProvider = sunPositionProvider;
    }

    @Override
    public GuidePack load(final String json) throws IOException {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(JsonLocation.class, new JsonLocationDeserializer());
            Gson gson = builder.create();
            JsonGuidePack pack = gson.fromJson(json, JsonGuidePack.class);
            // The calculator is not part of the JSON, so without this step getSunPosition would
            // dereference a null field. If Gson yields null, as for a null string, this call
            // throws, and the catch turns that into IOException.
            pack.setSunPositionProvider(sunPositionProvider);
            return pack;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing expansion file json", e);
            throw new IOException(e);
        }
    }
}
