/*
 * Builds a guide pack from a JSON string, throwing IOException on failure.
 */
package j.a.a.e.remote;

import java.io.IOException;

import uk.co.obtanor.guide.model.GuidePack;

public interface GuidePackLoader {

    GuidePack load(String json) throws IOException;
}
