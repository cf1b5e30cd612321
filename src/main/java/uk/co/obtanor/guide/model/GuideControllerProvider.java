package uk.co.obtanor.guide.model;

/**
 * Declares no members; implementers take on no methods.
 */
public interface GuideControllerProvider {
}
