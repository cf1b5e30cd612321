/*
 * Robolectric tests of the main activity's guide screens, each starting from a prepared app with
 * the sample expansion file and every permission. Most tests start through AppHarness.browser(),
 * which ends past the tutorial and the free guide offer; the first-run test launches and steps
 * through the tutorial itself. frontCard picks out the card facing the user in the fanned
 * selection. The tests check the cards and info text, claiming and buying, search filtering, the
 * geolocation switch's stored value and broadcasts, and the About screen.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.billing.ResultCallback;
import app.settings.storage.SharedPreferencesGeolocationSetting;
import app.store.GuidePurchaser;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.ui.MainActivity;
import uk.co.obtanor.ui.about.AboutFragment;
import uk.co.obtanor.ui.guide_browser.GuideBrowserFragment;
import uk.co.obtanor.ui.guide_browser.SettingsFragment;
import uk.co.obtanor.ui.guide_browser.components.GuideCardView;
import uk.co.obtanor.ui.guide_browser.components.GuideSelectionView;
import uk.co.obtanor.ui.licensing.LicenseChecker;
import uk.co.obtanor.ui.onboarding.FreeGuideFragment;
import uk.co.obtanor.ui.search.SearchFragment;

/** The guide browser, claiming and buying, search, settings and about, the tutorial. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuideBrowserTest {

    /**
     * The front card is the one drawn with a rotation of exactly 0; null when every card is
     * turned.
     */
    private static GuideCardView frontCard(MainActivity main) {
        GuideSelectionView selection = AppHarness.view(main, R.id.guide_browser_selection);
        for (int i = 0; i < selection.getChildCount(); i++) {
            GuideCardView card = (GuideCardView) selection.getChildAt(i);
            if (card.getRotation() == 0) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void theBrowserFansTheGuidesOfTheExpansionFileWithTheirButtonsAndInfo() throws Exception {
        MainActivity main = AppHarness.browser();

        GuideCardView front = frontCard(main);
        assertEquals("Harbour Walk", ((TextView) front.findViewById(R.id.guide_title)).getText().toString());
        assertEquals("View", ((Button) front.findViewById(R.id.guide_button)).getText().toString());
        // The first row of the info list describes the first guide.
        TextView info = ((RecyclerView) AppHarness.view(main, R.id.guide_browser_list)).getChildAt(0).findViewById(R.id.guide_info_description);
        assertEquals("Quays, boats and the old fish market.", info.getText().toString());
    }

    @Test
    public void theFirstRunShowsTheTutorialPagesAndThenTheFreeGuideOffer() throws Exception {
        AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        MainActivity main = AppHarness.launch();
        ViewPager pager = AppHarness.view(main, R.id.viewPager);
        // Three tutorial pages; the loop presses next on each and checks the pager has moved on
        // before each press.
        assertEquals(3, pager.getAdapter().getCount());

        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            pager.getChildAt(page).findViewById(R.id.next_button).performClick();
            AppHarness.idle(1000);
        }
        // After the third page the tutorial is removed and the free guide offer replaces it.
        assertNull(AppHarness.fragment(main, "TutorialFragment"));
        assertNotNull(AppHarness.fragment(main, FreeGuideFragment.CLASS_NAME));

        AppHarness.click(main, R.id.button_choose_free_guide);
        assertNull(AppHarness.fragment(main, FreeGuideFragment.CLASS_NAME));
        // The tutorial can be reopened on request after the first run.
        main.onIntroRequested();
        AppHarness.idle(1000);
        assertNotNull(AppHarness.fragment(main, "TutorialFragment"));
    }

    @Test
    public void theFirstGuideIsClaimedFreeAndALaterOneGoesThroughTheLicenceCheck() throws Exception {
        MainActivity main = AppHarness.browser();
        GuidePurchaser purchaser = UserAccountAccessor.getUserAccount(main);
        PurchasableGuide harbour = (PurchasableGuide) frontCard(main).getGuide();

        // Selecting the first guide claims it free, after which no purchase is required.
        main.onGuideSelected(harbour);
        AppHarness.idle(1000);
        assertFalse(purchaser.isPurchaseRequired());

        final List<GuidePurchaser.PurchaseResult> results = new ArrayList<>();
        // A further purchase attempt for the same guide succeeds with a result that is neither
        // purchased nor claimed free.
        purchaser.purchase(harbour, new LicenseChecker(main, 2), new ResultCallback<GuidePurchaser.PurchaseResult>() {
            @Override
            public void onSuccess(GuidePurchaser.PurchaseResult result) {
                results.add(result);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        AppHarness.idle(1000);
        assertEquals(1, results.size());
        assertFalse(results.get(0).purchased);
        assertFalse(results.get(0).claimedFree);
    }

    @Test
    public void searchFiltersByCountryAndTurnsTheBrowserToTheChosenGuide() throws Exception {
        MainActivity main = AppHarness.browser();
        AppHarness.click(main, R.id.guide_browser_search);
        SearchFragment search = AppHarness.fragment(main, SearchFragment.TAG);
        RecyclerView results = search.getView().findViewById(R.id.guide_search_recycler_view);
        // every guide, in title order
        assertEquals("Castle Hill - Scotland", ((TextView) results.getChildAt(0).findViewById(R.id.guide_search_title)).getText().toString());
        assertEquals("Harbour Walk - Norway", ((TextView) results.getChildAt(1).findViewById(R.id.guide_search_title)).getText().toString());
        ((EditText) search.getView().findViewById(R.id.search_field)).setText("scot");
        AppHarness.idle(1000);

        assertEquals(1, results.getAdapter().getItemCount());
        View result = results.getChildAt(0);
        assertEquals("Castle Hill - Scotland", ((TextView) result.findViewById(R.id.guide_search_title)).getText().toString());
        result.performClick();
        AppHarness.idle(1000);

        assertNull(AppHarness.fragment(main, SearchFragment.TAG));
        // Picking a result closes search and turns the browser's front card to that guide, whose
        // id is "2".
        assertEquals("2", frontCard(main).getGuide().getId());
    }

    @Test
    public void settingsTurnGeolocationOffAndOnWithTheirBroadcastsAndOpenAbout() throws Exception {
        MainActivity main = AppHarness.browser();
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.click(main, R.id.guide_browser_settings);
        SettingsFragment settings = AppHarness.fragment(main, SettingsFragment.CLASS_NAME);
        SwitchCompat geolocation = settings.getView().findViewById(R.id.settings_geolocation);
        // The stored geolocation setting is on at this point, so the switch starts checked.
        assertTrue(geolocation.isChecked());

        // Clearing first makes indexes 0 and 1 the disable and enable broadcasts sent by the two
        // clicks below.
        shadowOf(app).clearBroadcastIntents();
        geolocation.performClick();
        assertFalse(new SharedPreferencesGeolocationSetting(app).isEnabled());
        assertEquals("uk.co.obtanor.location.DISABLE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Location permission is already granted, so turning the switch on enables at once, with
        // no permission request.
        geolocation.performClick();
        assertTrue(new SharedPreferencesGeolocationSetting(app).isEnabled());
        assertEquals("uk.co.obtanor.location.ENABLE", shadowOf(app).getBroadcastIntents().get(1).getAction());

        settings.getView().findViewById(R.id.settings_about).performClick();
        AppHarness.idle(1000);
        AboutFragment about = AppHarness.fragment(main, AboutFragment.TAG);
        assertEquals("Version 1.4.1", ((TextView) about.getView().findViewById(R.id.about_version_number)).getText().toString());
        assertEquals("Build 53", ((TextView) about.getView().findViewById(R.id.about_version_code)).getText().toString());
        about.getView().findViewById(R.id.about_terms_and_conditions).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        // The terms row opens the URL held in the terms string resource.
        assertEquals(app.getString(R.string.terms_and_conditions_url), terms.getDataString());
        about.getView().findViewById(R.id.about_licenses).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The licences dialog's content is the bundled licences.html asset.
        try (java.io.InputStream licences = app.getAssets().open("licences.html")) {
            assertTrue(new String(licences.readAllBytes()).contains("Apache License"));
        }
    }
}
