package uk.co.obtanor.guide.source.expansionfile;

/**
 * Supplies the expansion file controller.
 */
public interface ExpansionFileMarker {
    ExpansionFileController getExpansionFileController();
}
