/*
 * Tests rules behind the screens: how the Play expansion-file controller checks its file and
 * reacts to download states, how remote config orders featured locations, how the guide card fan
 * scrolls and wraps, how the speech bubble lays out its text, and how orientation readings snap to
 * rotations. Private listeners are pulled out by reflection through field, so tests can feed them
 * readings and states directly. Each test prepares the app through AppHarness.prepare, and the
 * remote-config property is cleared after each test.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.billing.impl.SimplePurchase;
import c.b.a.d.a.a.f_2;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;
import uk.co.obtanor.guide.source.expansionfile.GuideSource;
import uk.co.obtanor.guide.source.expansionfile.play.DownloadStateException;
import uk.co.obtanor.guide.source.expansionfile.play.PlayExpansionFileController;
import uk.co.obtanor.guide.source.json.JsonGuideListParser;
import uk.co.obtanor.guide.source.sunlight.luckycat.LuckyCatSunPositionFactory;
import uk.co.obtanor.ui.guide_browser.components.GuideCardView;
import uk.co.obtanor.ui.guide_browser.components.GuideSelectionView;
import uk.co.obtanor.ui.locationlist.adapter.LocationListAdapter;
import uk.co.obtanor.ui.permission.OrientationRotator;
import uk.co.obtanor.ui.view.SpeechBubbleTextView;

/** The rules behind the screens: the expansion file's states, featured locations, the card fan and rotation. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenRulesTest {

    @After
    public void forgetRemoteConfig() {
        System.clearProperty("obtanor.remoteconfig.file");
    }

    /**
     * Looks only at fields declared on the owner's own class, so a field inherited from a
     * superclass would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theExpansionFileIsPresentOnlyAtItsSizeAndFollowsTheDownloadStates() throws Exception {
        Application app = AppHarness.prepare(false, AppHarness.ALL_PERMISSIONS);
        // By the time isFilePresent has answered false, the file written one byte too large has
        // been deleted.
        File wrongSize = SampleExpansionFile.install(SampleExpansionFile.SIZE + 1);
        PlayExpansionFileController controller = new PlayExpansionFileController(app, new LuckyCatSunPositionFactory());
        assertFalse(controller.isFilePresent());
        assertFalse(wrongSize.exists());

        final List<Object> reports = new ArrayList<>();
        controller.getObserver().addListener(new ExpansionFileController.StateListener() {
            @Override
            public void onProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
                reports.add(overallTotal);
            }

            @Override
            public void onReady(GuideSource guideSource) {
                reports.add(guideSource);
            }

            @Override
            public void onError(Exception cause) {
                reports.add(cause);
            }
        });
        // The controller's private observer field is driven by hand with a progress report and
        // then with state codes, one at a time.
        f_2 downloader = (f_2) field(controller, "observer");
        // Only the first argument is checked: it reaches onProgress as overallTotal, 100.
        downloader.a(new c.b.a.d.a.a.b_2(100, 40, 5000, 1.5f));
        assertEquals(100L, reports.get(0));

        File file = SampleExpansionFile.install();
        // State 15 reports a DownloadStateException but keeps the file. State 18 also reports one,
        // and deletes the file.
        downloader.a(15);
        assertTrue(reports.get(1) instanceof DownloadStateException);
        assertTrue(file.exists());
        downloader.a(18);
        assertTrue(reports.get(2) instanceof DownloadStateException);
        assertFalse(file.exists());

        SampleExpansionFile.install();
        // State 5 reports a GuideSource read from the reinstalled file, whose first guide is
        // Harbour Walk.
        downloader.a(5);
        assertEquals("Harbour Walk", ((GuideSource) reports.get(3)).getGuides().get(0).getTitle());
        assertTrue(controller.isFilePresent());
    }

    @Test
    public void theFirstSpotLeadsAndTheOthersRotateWithTheDayOfTheMonth() throws Exception {
        File config = File.createTempFile("remote-config", ".properties");
        // The first spot always leads, and the two rotating spots swap with the parity of the day
        // of the month. On the 14th the order is lookout, quay, market; on the 15th it is lookout,
        // market, quay.
        Files.write(config.toPath(), "guide_configuration_1={\"firstspot\":\"lookout\",\"otherrotatingspots\":[\"quay\",\"market\"]}\n".getBytes());
        System.setProperty("obtanor.remoteconfig.file", config.getPath());
        AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);

        LocationListAdapter adapter = new LocationListAdapter(null, AppHarness.pack(AppHarness.guides().get(0)), null);
        List<String> featured = new ArrayList<>();
        for (ObtaNorLocation location : adapter.getFeaturedLocations()) {
            featured.add(location.getId());
        }
        boolean evenDay = Calendar.getInstance().get(Calendar.DATE) % 2 == 0;
        assertEquals(evenDay ? Arrays.asList("lookout", "quay", "market") : Arrays.asList("lookout", "market", "quay"), featured);
        assertEquals(3, adapter.getLocations().size());
        // rows: sundial, header, three featured, header
        assertEquals(6, adapter.getItemCount());
        // Position 5 is the second header row, whose view type is 2.
        assertEquals(2, adapter.getItemViewType(5));
    }

    /** The guide on the card turned least from upright. */
    private static String frontGuide(GuideSelectionView fan) {
        GuideCardView front = (GuideCardView) fan.getChildAt(0);
        for (int i = 1; i < fan.getChildCount(); i++) {
            GuideCardView card = (GuideCardView) fan.getChildAt(i);
            // The strict comparison means that on a tie the earlier card stays in front.
            if (Math.abs(card.getRotation()) < Math.abs(front.getRotation())) {
                front = card;
            }
        }
        return front.getGuide().getId();
    }

    @Test
    public void theCardFanWrapsRoundTheGuidesBothWays() throws Exception {
        Application app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        List<PurchasableGuide> guides = new ArrayList<>();
        for (Guide guide : new JsonGuideListParser().search("[{\"id\": \"1\", \"image\": \"a.png\"}, {\"id\": \"2\", \"image\": \"b.png\"}, {\"id\": \"3\", \"image\": \"c.png\"}]")) {
            guides.add(new PurchasableGuide(guide, new SimplePurchase(guide.getId(), "sku", null)));
        }
        GuideSelectionView fan = new GuideSelectionView(app);
        fan.setGuides(guides);
        // three guides fill six cards, each guide on two
        assertEquals(6, fan.getChildCount());
        assertEquals("1", frontGuide(fan));

        // The asserted fronts match a running offset in guide units. The totals are 1, 1.4, 3 and
        // 1, giving guides 2, 2, 1 and 2, where an offset of 3 wraps back to the first of the
        // three guides.
        fan.onScroll(1);
        assertEquals("2", frontGuide(fan));
        fan.onScroll(0.4f);
        assertEquals("2", frontGuide(fan));
        fan.onScroll(1.6f);
        assertEquals("1", frontGuide(fan));
        fan.onScroll(-2);
        assertEquals("2", frontGuide(fan));
        // Selecting a guide brings it to the front directly, with no scrolling needed.
        fan.selectGuide(guides.get(2));
        assertEquals("3", frontGuide(fan));
    }

    @Test
    public void aSpeechBubbleBuiltInCodeDrawsItsTextAboveItsTail() throws Exception {
        Application app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        // Built from a context alone, with no layout attributes. It is then measured at exactly
        // 320 px wide with free height, laid out and drawn, so its code-built children get
        // positioned.
        SpeechBubbleTextView bubble = new SpeechBubbleTextView(app);
        bubble.setText("Take the left path");
        bubble.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bubble.layout(0, 0, 320, bubble.getMeasuredHeight());
        bubble.draw(new Canvas(Bitmap.createBitmap(320, bubble.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        TextView text = (TextView) bubble.getChildAt(0);
        assertEquals("Take the left path", text.getText().toString());
        // the 24 dp tail (density 1 here) hangs below the text
        assertEquals(bubble.getMeasuredHeight() - 24, text.getBottom());
    }

    @Test
    public void rotationSnapsToRightAnglesOnlyWithinTheirBandsAndOnlyOnceSettled() throws Exception {
        AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> rotations = new ArrayList<>();
        View view = new View(activity);
        // Every snapped rotation is reported to rotations::add. The sensor listener is reached by
        // reflection so the test can feed it raw readings.
        OrientationRotator rotator = new OrientationRotator(activity, rotations::add, view);
        OrientationEventListener sensor = (OrientationEventListener) field(rotator, "orientationListener");

        // Each pair is a raw reading and the rotation expected afterwards. Readings 5 to 20
        // degrees off a right angle (85, 275, 350, 200, 15) snap to it. Readings 30 or 45 degrees
        // off (120, 45) leave the rotation where it was.
        int[][] readings = {{85, 90}, {45, 90}, {275, 270}, {120, 270}, {350, 0}, {200, 180}, {15, 0}};
        for (int[] reading : readings) {
            sensor.onOrientationChanged(reading[0]);
            // The repeat 150 ms later lets the reading count as held; the idle then lets the snap
            // be applied.
            Thread.sleep(150);
            sensor.onOrientationChanged(reading[0]);
            AppHarness.idle(600);
            assertEquals("reading " + reading[0], reading[1], rotator.getRotation());
        }
        // Only real changes are reported: the 45 and 120 readings add nothing, so seven readings
        // give five entries.
        assertEquals(Arrays.asList(90, 270, 0, 180, 0), rotations);
        assertEquals(0, view.getRotation(), 0.1);

        // a reading that does not hold for over 100 ms changes nothing
        sensor.onOrientationChanged(90);
        sensor.onOrientationChanged(90);
        assertEquals(0, rotator.getRotation());
    }
}
