/*
 * Reads guide data from entries inside the expansion file. The constructor opens the file for the
 * given main and patch versions through b_2.b and throws IOException when that returns null, so
 * every instance holds an open file. getGuides reads the covers entry, and getGuidePack reads the
 * pack entry for a guide's id. Each entry is read whole as one UTF-8 string and handed to the
 * matching parser.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

import android.content.Context;

import c.b.a.d.a.b.b_2;
import c.b.a.d.a.b.c_2;
import okio.BufferedSource;
import okio.Okio;

import java.io.IOException;
import java.util.List;

import j.a.a.e.remote.GuidePackLoader;
import j.a.a.e.remote.GuideSearch;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.source.expansionfile.GuideSource;

public class PlayGuideSource implements GuideSource {

    private final c_2 expansionFile;
    private final GuidePackLoader packParser;
    private final GuideSearch guideParser;

    public PlayGuideSource(Context context, int mainVersion, int patchVersion, GuideSearch guideParser, GuidePackLoader packParser) throws IOException {
        expansionFile = b_2.b(context, mainVersion, patchVersion);
        if (expansionFile == null) {
            throw new IOException("Unable to open expansion file as ZipResourceFile");
        }
        this.guideParser = guideParser;
        this.packParser = packParser;

    }

    @Override
    public List<Guide> getGuides() throws IOException {
        BufferedSource bufferedSource = Okio.buffer(Okio.source(expansionFile.c("Covers/guides.json")));
        String coverContent;
        try {
            coverContent = bufferedSource.readUtf8();
        } finally {
            // Closing in finally releases the entry stream even when reading fails.
            bufferedSource.close();
        }
        return guideParser.search(coverContent);
    }

    @Override
    public GuidePack getGuidePack(Guide pGuide) throws IOException {
        // Example: a guide with id 7 reads Packs/guide7/pack.json.
        String path = "Packs/guide" + pGuide.getId() + "/pack.json";
        BufferedSource bufferedSource = Okio.buffer(Okio.source(expansionFile.c(path)));
        String packjson;
        try {
            packjson = bufferedSource.readUtf8();
        } finally {
            bufferedSource.close();
        }
        return packParser.load(packjson);
    }

}
