package uk.co.obtanor.guide.model;

/**
 * Supplies the guide controller.
 */
public interface GuideControllerProvider {
    GuideController getGuideController();
}
