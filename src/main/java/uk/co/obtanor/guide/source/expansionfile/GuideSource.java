/*
 * Reads the guide list, and the pack for a given guide; either read can fail with IOException.
 */
package uk.co.obtanor.guide.source.expansionfile;

import java.io.IOException;
import java.util.List;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;

public interface GuideSource {
    List<Guide> getGuides() throws IOException;

    GuidePack getGuidePack(Guide pGuide) throws IOException;
}
