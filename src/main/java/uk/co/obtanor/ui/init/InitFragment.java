/*
 * Runs the start-up screen, which asks for storage permission, follows the expansion-file download
 * and then hands over to the host once the application reports that initialisation is complete. A
 * granted permission leads to startDownload, which registers downloadListener on the controller's
 * observer. onProgress updates the bar and the remaining-time text, and onReady either moves on
 * through proceedToApp or shows the error text. The downloader field is set only while a listener
 * is registered and is cleared on pause or on ready, so onResume can register again. The bouncing
 * pin animation is built when the view is created and runs only between onStart and onStop.
 */
package uk.co.obtanor.ui.init;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import uk.co.obtanor.R;
import uk.co.obtanor.application.ExpansionFileControllerAccessor;
import uk.co.obtanor.application.InitialisationCompleteListener;
import uk.co.obtanor.application.ObtaNorApplication;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;
import uk.co.obtanor.guide.source.expansionfile.FileDownloadObserver;
import uk.co.obtanor.guide.source.expansionfile.GuideSource;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.permission.Permissions;

public class InitFragment extends AbstractCameraFragment<InitFragment.InitCallback> {

    public static final String TAG = InitFragment.class.getName();

    /**
     * Non-null only while downloadListener is registered with it, so a null value means "not
     * currently listening".
     */
    private FileDownloadObserver downloader;
    private ProgressBar progressBar;
    private TextView progressInfo;
    private ValueAnimator pinAnimator;

    /**
     * The null check makes repeated calls harmless: onResume and a granted permission result can
     * both arrive, but only one listener is added.
     */
    private void startDownload() {

        if (downloader == null) {
            downloader = ExpansionFileControllerAccessor.getExpansionFileController(getContext()).getObserver();
            downloader.addListener(downloadListener);
        }
    }

    /**
     * Shown after the first request (code 0) is denied. Its button repeats the request with code
     * 1, and a second denial closes the app in onRequestPermissionsResult. The dialog cannot be
     * cancelled, so the user has to go through that second request.
     */
    private void showPermissionRationale() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.permissions_rationale_title);
        builder.setMessage(R.string.permissions_rationale_message);
        builder.setPositiveButton(R.string.permissions_rationale_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(Permissions.getStoragePermissions(), 1);
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showError() {

        progressBar.setVisibility(View.INVISIBLE);
        progressInfo.setText(R.string.error);
    }

    /**
     * Calls onInitReady at once only when the application has finished initialising and storage
     * permission is held. Otherwise it waits on appReadyListener, which removes itself before
     * calling back.
     */
    private void proceedToApp() {

        ObtaNorApplication application = (ObtaNorApplication) getActivity().getApplication();

        if (application.isInitialisationComplete() && !lacksPermissions(getContext())) {
            callbacks.onInitReady();
        } else {
            application.addInitialisationListener(appReadyListener);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stops receiving progress while paused and clears the field so that onResume can register
        // again through startDownload.
        if (downloader != null) {
            downloader.removeListener(downloadListener);
            downloader = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Without permission nothing starts here; the download begins from
        // onRequestPermissionsResult once permission is granted.
        if (!lacksPermissions(getContext())) startDownload();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        ((ObtaNorApplication) getActivity().getApplication()).removeInitialisationListener(appReadyListener);
    }

    @Override
    public void onStart() {

        super.onStart();

        // pinAnimator is created in onViewCreated, which runs before onStart, so it exists here.
        pinAnimator.start();
    }

    @Override
    public void onStop() {

        super.onStop();

        pinAnimator.cancel();
    }

    private static boolean lacksPermissions(Context context) {

        return !Permissions.hasStoragePermission(context);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_app_initialisation, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.app_init_progress_bar);
        progressInfo = view.findViewById(R.id.app_init_progress_info);
        final ImageView pin = view.findViewById(R.id.app_init_animation_pin);
        final ImageView shadow = view.findViewById(R.id.app_init_animation_shadow);

        final float offset = getResources().getDimension(R.dimen.loading_animation_offset);
        // The value runs from 0 to 1 and back, each way taking 500 ms, and repeats forever. At the
        // top (value 1) the pin is raised by the full offset and the shadow is scaled to 0.8, for
        // example 1.0 - 0.2 * 1 = 0.8.
        pinAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pinAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pinAnimator.setDuration(500);
        pinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float) valueAnimator.getAnimatedValue();
                pin.setTranslationY(-offset * value);
                shadow.setScaleX(1.0f - 0.2f * value);
                shadow.setScaleY(1.0f - 0.2f * value);
            }
        });

        // Request code 0 marks this first request; onRequestPermissionsResult treats a denial of
        // it differently from a denial of code 1.
        if (lacksPermissions(getContext())) requestPermissions(Permissions.getStoragePermissions(), 0);
    }

    // Formats the remaining time in the largest non-zero unit
    private String formatRemaining(long ms) {

        // Worked example: 3,725,000 ms gives second 3725 (seconds 5), minute 62 (minutes 2), hour
        // 1 (hours 1) and day 0. The first test that holds is day == 0, so the result is the "1
        // hour" plural. An input of 0 gives the seconds form with a count of 0.
        long second = ms / 1000;
        int seconds = (int) (second % 60);

        long minute = second / 60;
        int minutes = (int) (minute % 60);

        long hour = minute / 60;
        int hours = (int) (hour % 24);

        long day = hour / 24;
        int days = (int) (day % 365);

        final int years = (int) (day / 365);

        return minute == 0 ? getResources().getQuantityString(R.plurals.remaining_seconds, seconds, seconds)
            : hour == 0 ? getResources().getQuantityString(R.plurals.remaining_minutes, minutes, minutes)
            : day == 0 ? getResources().getQuantityString(R.plurals.remaining_hours, hours, hours)
            : years == 0 ? getResources().getQuantityString(R.plurals.remaining_days, days, days)
            : getResources().getQuantityString(R.plurals.remaining_years, years, years);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A result with no permissions (for example an interrupted request) is ignored, so neither
        // the rationale nor the download is triggered.
        if ((requestCode == 0 || requestCode == 1)
            && permissions.length > 0
        ) {

            if (!Permissions.allGranted(grantResults)) {

                if (requestCode == 1) {
                    // A second refusal (code 1, from the rationale dialog) closes every activity
                    // in this task.
                    getActivity().finishAffinity();
                } else {
                    showPermissionRationale();
                }

            } else {
                startDownload();
            }
        }
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Initialisation";
    }

    private ExpansionFileController.StateListener downloadListener = new ExpansionFileController.StateListener() {

        @Override
        public void onProgress(long total, long progress, long remaining, float speed) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax((int) total);
            progressBar.setProgress((int) progress);

            // When remaining is not positive, the time text is hidden instead of showing a zero
            // count.
            if (remaining > 0) {
                progressInfo.setVisibility(View.VISIBLE);
                progressInfo.setText(String.format(getString(R.string.app_init_time_remaining), formatRemaining(remaining)));
            } else {
                progressInfo.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReady(GuideSource source) {

            progressBar.setMax(1);
            progressBar.setProgress(1);
            progressInfo.setText(String.format(getString(R.string.app_init_time_remaining), formatRemaining(0)));

            // Unregisters and clears the field so that a later onPause or onResume does not act on
            // a finished download.
            downloader.removeListener(this);
            downloader = null;

            // onReady alone does not mean success: the file must actually be present before the
            // app moves on.
            if (ExpansionFileControllerAccessor.getExpansionFileController(getContext()).isFilePresent()) {
                proceedToApp();
            } else {
                showError();
            }
        }

        @Override
        public void onError(Exception exception) {
            showError();
        }
    };

    /**
     * Used only when proceedToApp finds initialisation unfinished. It unregisters itself so that
     * onInitReady fires once.
     */
    private final InitialisationCompleteListener appReadyListener = new InitialisationCompleteListener() {

        @Override
        public void onInitialisationComplete(ObtaNorApplication application) {

            application.removeInitialisationListener(this);
            callbacks.onInitReady();
        }
    };

    public interface InitCallback {

        void onInitReady();
    }
}
