/*
 * Returns a fixed provider authority from its override and builds content URIs under that same
 * authority; buildUri("a/b.png") appends /a/b.png to it.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

import c.b.a.d.a.b.a_2;

public class ExpansionFileImageProvider extends a_2 {

    @Override
    public String a() {
        return "uk.co.obtanor.provider.ExpansionFileImageProvider";
    }

    public static String buildUri(String path) {
        return String.format("content://uk.co.obtanor.provider.ExpansionFileImageProvider/%s", path);
    }
}
