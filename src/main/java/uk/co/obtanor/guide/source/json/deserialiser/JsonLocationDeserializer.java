/*
 * Builds a JsonLocation from a JSON object. It reads the id, name and radius itself. It hands the
 * nested "latLon" object and the "spots" array to the coordinate and spot-list deserializers. It
 * creates those two and calls them directly rather than through the Gson context, so they run even
 * when they are not registered with Gson.
 */
package uk.co.obtanor.guide.source.json.deserialiser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.obtanor.guide.source.json.JsonLatitudeLongitude;
import uk.co.obtanor.guide.source.json.JsonLocation;
import uk.co.obtanor.guide.source.json.JsonSelfieSpot;

public class JsonLocationDeserializer implements JsonDeserializer<JsonLocation> {
    @Override
    public JsonLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String id = json.getAsJsonObject().get("id").getAsString();
        String name = json.getAsJsonObject().get("name").getAsString();
        // A missing "id", "name" or "radius" key makes get return null and the chained call throw
        // NullPointerException before any nested parsing starts.
        int radius = json.getAsJsonObject().get("radius").getAsInt();

        JsonElement latLonElement = json.getAsJsonObject().get("latLon");
        // Neither nested deserializer reads its type argument, so the class passed here or below
        // has no effect on the result.
        JsonLatitudeLongitude latitudeLongitude = new JsonLatitudeLongitudeDeserializer().deserialize(latLonElement,
                JsonLatitudeLongitude.class, context);

        JsonElement spotsElement = json.getAsJsonObject().get("spots");

        List<JsonSelfieSpot> spots = new JsonSelfieSpotListDeserializer().deserialize(spotsElement,
                JsonSelfieSpot.class, context);

        return new JsonLocation(id, name, latitudeLongitude, radius, spots);
    }
}
