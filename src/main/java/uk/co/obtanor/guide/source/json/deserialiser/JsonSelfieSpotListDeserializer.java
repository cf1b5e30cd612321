/*
 * Converts a JSON array of spot objects into a list of JsonSelfieSpot, one entry per element, in
 * array order. Each element must be an object with these members: string id, overlay, name,
 * guidelines and displayImage; an integer orientation; and a latLon object that is parsed by the
 * coordinate deserializer.
 */
package uk.co.obtanor.guide.source.json.deserialiser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.source.json.JsonLatitudeLongitude;
import uk.co.obtanor.guide.source.json.JsonSelfieSpot;

public class JsonSelfieSpotListDeserializer implements JsonDeserializer<List<JsonSelfieSpot>> {
    @Override
    public List<JsonSelfieSpot> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A new list is built on each call, so the caller gets its own list to keep or change.
        List<JsonSelfieSpot> jsonSelfieSpots = new ArrayList<>();

        // An empty array gives an empty list. A non-array value makes getAsJsonArray throw
        // IllegalStateException. A spot missing any key fails with NullPointerException, so one
        // bad element aborts the whole list.
        for(JsonElement spot : json.getAsJsonArray()) {

            String id = spot.getAsJsonObject().get("id").getAsString();
            String overlay = spot.getAsJsonObject().get("overlay").getAsString();
            String name = spot.getAsJsonObject().get("name").getAsString();

            JsonElement latLonElement = spot.getAsJsonObject().get("latLon");
            JsonLatitudeLongitude latitudeLongitude = new JsonLatitudeLongitudeDeserializer().deserialize(latLonElement,
                    JsonLatitudeLongitude.class, context);

            String guidelines = spot.getAsJsonObject().get("guidelines").getAsString();
            int orientation = spot.getAsJsonObject().get("orientation").getAsInt();

            String displayImage = spot.getAsJsonObject().get("displayImage").getAsString();

            // The constructor takes name before displayImage, which differs from the order they
            // are read above.
            jsonSelfieSpots.add(new JsonSelfieSpot(id, name, displayImage, overlay, guidelines,
                    latitudeLongitude, orientation));
        }
        return jsonSelfieSpots;
    }
}
