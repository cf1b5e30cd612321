package uk.co.obtanor.guide.model;

/**
 * Supplies the guide pack controller.
 */
public interface GuidePackControllerProvider {
    GuidePackController getGuidePackController();
}
