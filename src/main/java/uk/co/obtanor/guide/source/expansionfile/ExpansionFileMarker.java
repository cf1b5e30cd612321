package uk.co.obtanor.guide.source.expansionfile;

/**
 * Marker interface.
 */
public interface ExpansionFileMarker {
}
