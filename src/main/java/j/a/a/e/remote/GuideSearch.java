/*
 * Turns a JSON string into a list of guides found by a search.
 */
package j.a.a.e.remote;

import java.util.List;

import uk.co.obtanor.guide.model.Guide;

public interface GuideSearch {

    List<Guide> search(String json);
}
