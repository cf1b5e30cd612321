/*
 * Turns a JSON object holding "lat" and "lon" numbers into a JsonLatitudeLongitude. The location
 * and spot-list deserializers call it directly for their nested "latLon" members.
 */
package uk.co.obtanor.guide.source.json.deserialiser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import uk.co.obtanor.guide.source.json.JsonLatitudeLongitude;

public class JsonLatitudeLongitudeDeserializer implements JsonDeserializer<JsonLatitudeLongitude> {
    @Override
    public JsonLatitudeLongitude deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException for a non-object element. A missing key
        // makes get return null, so the following getAsDouble call throws NullPointerException.
        JsonObject jsonObject = json.getAsJsonObject();
        double latitude = jsonObject.get("lat").getAsDouble();

        double longitude = jsonObject.get("lon").getAsDouble();

        return new JsonLatitudeLongitude(latitude, longitude);
    }
}
