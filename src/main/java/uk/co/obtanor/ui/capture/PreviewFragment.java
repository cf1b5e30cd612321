/*
 * Shows a captured photo full screen with close, retake, share and delete actions, and reports
 * close and retake to the host through PreviewActions. newInstance packs the photo and starting
 * orientation into arguments, and onViewCreated reads them, wires the buttons and builds the
 * orientation tracker. onResume and onPause use fields set there, so they depend on the view
 * having been created. While resumed, a layout listener keeps the retake button on the image's
 * edge, and rotation changes counter-rotate the retake container. Deleting takes two taps: the
 * delete button slides a confirmation view in, and tapping that view deletes the file.
 */
package uk.co.obtanor.ui.capture;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.camera.components.RotatableImageView;
import uk.co.obtanor.ui.permission.OrientationRotator;
import uk.co.obtanor.ui.support.camera.SelfiePhoto;
import uk.co.obtanor.ui.shared.RotatingContainer;

public class PreviewFragment extends AbstractCameraFragment<PreviewFragment.PreviewActions> {

	public static final String TAG = PreviewFragment.class.getName();
	private SelfiePhoto capturedImage;
	private RotatableImageView imageView;
	private RotatingContainer retakeContainer;
	private View deleteConfirmation;
	private View retakeButton;
	private OrientationRotator orientationTracker;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Keep the retake button aligned with the edge of the scaled image
			boolean imageIsRotated = (Math.abs(orientationTracker.getRotation()) == 90 || Math.abs(orientationTracker.getRotation()) == 270);
			// When the device's quarter-turn state matches the image view's, for example tracker
			// at -90 and view rotated a quarter turn, the scaled height offset is used; when they
			// differ, the width offset is used.
			int height = imageIsRotated == imageView.isRotatedQuarterTurn() ? imageView.getScaledImageHeightOffset() : imageView.getScaledImageWidthOffset();
			// A negative translation lifts the button by that offset from its laid-out position.
			retakeButton.setTranslationY(-height);
		}
	};
	private OrientationRotator.RotationListener orientationListener = new OrientationRotator.RotationListener() {
		@Override
		public void onRotationChanged(int degrees) {
			// The rotation is negated so the container counter-rotates against the device.
			rotateContainer(-degrees);
		}
	};

	/**
	 * Passing true animates the confirmation to translation 0, its laid-out place, with an
	 * overshoot. Passing false pushes it 50 px past the right edge: with a view width of 1080 and
	 * a left of 700, the target is 1080 + 50 - 700 = 430. Both start from the current translation,
	 * so an unfinished slide carries on from where it is.
	 */
	private void slideConfirmation(boolean slideOut) {
		if (getView() == null) {
			return;
		}
		final int destinationOffset = slideOut ? 0 : getView().getWidth() + 50 - deleteConfirmation.getLeft();
		ValueAnimator slideAnimator = ValueAnimator.ofFloat(deleteConfirmation.getTranslationX(), destinationOffset);
		slideAnimator.setDuration(400);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				deleteConfirmation.setTranslationX((float) animation.getAnimatedValue());
			}
		});

		if (slideOut) {
			slideAnimator.setInterpolator(new OvershootInterpolator());
		} else {
			slideAnimator.setInterpolator(new AccelerateInterpolator());
		}
		slideAnimator.start();

		if (slideOut) {
			// Hide the confirmation again after a delay
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					slideConfirmation(false);
				}
			}, 5000);
		}
	}

	private void deleteImage() {
		// The host is asked to retake only when the delete succeeds; on failure a toast is shown
		// and the preview stays.
		if (!capturedImage.delete()) {
			Toast.makeText(getContext(), R.string.unable_to_delete, Toast.LENGTH_LONG).show();
		} else {
			callbacks.retake();
		}
	}

	private void shareImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(capturedImage.getMimeType());
			// The file is exposed through a content URI under this authority, and the read-grant
			// flag lets the chosen app open it.
			Uri finalUri = FileProvider.getUriForFile(getContext(), "uk.co.obtanor.fileprovider", new File(capturedImage.getPath()));
			intent.putExtra(Intent.EXTRA_STREAM, finalUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_image_message));
			startActivity(Intent.createChooser(intent, getString(R.string.share_image_intent)));
		} catch (FileNotFoundException e) {
			Toast.makeText(getContext(), R.string.image_not_found_toast, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This mirrors onResume, so the listener and the tracker are active only while the
		// fragment is resumed and never registered twice.
		imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		orientationTracker.disable();
	}

	@Override
	public void onResume() {
		super.onResume();
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		orientationTracker.enable();
	}

	private void rotateContainer(int rotation) {
		retakeContainer.setRotation(rotation);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_preview, container, false);
	}

	@Override
	protected boolean isTouchOverlayEnabled() {
		return false;
	}


	public static PreviewFragment newInstance(SelfiePhoto photo, int initialOrientation) {
		Bundle args = new Bundle();
		// These keys must match those read in onViewCreated.
		args.putParcelable("CapturedImage", photo);
		args.putInt("InitialOrientation", initialOrientation);
		PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing photo is a hard failure, while a missing orientation falls back to 0.
		if (getArguments() == null || !getArguments().containsKey("CapturedImage")) {
			throw new RuntimeException("PreviewFragment requires an image argument");
		}
		capturedImage = getArguments().getParcelable("CapturedImage");
		int initialOrientation = getArguments().containsKey("InitialOrientation") ? getArguments().getInt("InitialOrientation") : 0;

		imageView = view.findViewById(R.id.preview_image_view);
		// The orientation is negated here, the same way the rotation listener negates later
		// changes.
		imageView.setOrientation(-initialOrientation);
		imageView.setImageBitmap(capturedImage.getBitmap());

		View closeButton = view.findViewById(R.id.preview_close);
		View shareButton = view.findViewById(R.id.preview_share);
		View deleteButton = view.findViewById(R.id.preview_delete);
		retakeButton = view.findViewById(R.id.preview_retake);
		deleteConfirmation = view.findViewById(R.id.preview_delete_confirmation);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callbacks.close();
			}
		});

		retakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callbacks.retake();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideConfirmation(true);
			}
		});

		deleteConfirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});


		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
		retakeContainer = view.findViewById(R.id.preview_retake_container);
		// The tracker receives the starting orientation and handles these four views itself, while
		// the retake container is rotated only through orientationListener.
		orientationTracker = new OrientationRotator(getActivity(), orientationListener, initialOrientation, new View[]{closeButton, shareButton, deleteButton, deleteConfirmation});
	}

	@Override
	protected String getScreenName() {
		return "Preview";
	}

	public interface PreviewActions {
		void retake();

		void close();
	}
}
