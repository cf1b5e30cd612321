/*
 * Turns a JSON array of guide objects into a list of JsonGuide, passing Gson an ArrayListType so
 * it knows the element class.
 */
package uk.co.obtanor.guide.source.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.obtanor.guide.model.Guide;
import j.a.a.e.remote.GuideSearch;

/**
 * Json based parser for a list of Guides
 */
public class JsonGuideListParser implements GuideSearch {
    @Override
    public List<Guide> search(final String json) {
        Gson gson = new Gson();
        // Without this parameterized type, Gson would produce generic maps instead of JsonGuide
        // objects.
        Type guideType = new ArrayListType(JsonGuide.class);
        return gson.fromJson(json, guideType);
    }
}
