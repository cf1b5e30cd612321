/*
 * Lets the user choose a selfie spot at a location passed in through arguments, then hands the
 * chosen spot to the host through SpotSelectionListener. The first screen names the location.
 * Tapping show fills the list and cross-fades the pin and buttons into the title and select
 * button. The spot nearest the current position is preselected when onViewCreated runs and again
 * when the location service becomes ready while the list is still hidden. The index comes from
 * location.getSpots(), the same list the adapter later receives.
 */
package uk.co.obtanor.ui.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationException;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.capture.adapter.SelfieSpotAdapter;
import uk.co.obtanor.ui.capture.animation.RecyclerItemAnimator;
import uk.co.obtanor.ui.view.SpeechBubbleTextView;

public class SelfieSpotPickerFragment extends AbstractCameraFragment<SelfieSpotPickerFragment.SpotSelectionListener> {

	public static final String TAG = SelfieSpotPickerFragment.class.getName();

	private RecyclerView spotList;
	private ObtaNorLocation location = null;
	private SelfieSpotAdapter spotAdapter;
	private View pinContainer;
	private View buttonContainer;
	private View titleView;
	private View selectButtonContainer;

	/**
	 * The value runs from 1 to 0 over 400 ms. The pin and button containers fade out while the
	 * title and select button fade in, and the pin shrinks about its top centre from scale 1.0 to
	 * 0.6. At the halfway value of 0.5, every alpha is 0.5 and the scale is 0.8.
	 */
	private void animatePinTransition() {
		pinContainer.setPivotX(pinContainer.getWidth() / 2);
		pinContainer.setPivotY(0);
		// The select button must be visible before the animation starts, or its fade-in would not
		// show.
		selectButtonContainer.setVisibility(View.VISIBLE);
		ValueAnimator transitionAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		transitionAnimator.setDuration(400);
		transitionAnimator.setInterpolator(new AccelerateInterpolator());
		transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (float) animation.getAnimatedValue();
				titleView.setAlpha(1.0f - animatedValue);
				selectButtonContainer.setAlpha(1.0f - animatedValue);
				buttonContainer.setAlpha(animatedValue);
				pinContainer.setAlpha(animatedValue);
				pinContainer.setScaleY(0.4f * animatedValue + 0.6f);
				pinContainer.setScaleX(0.4f * animatedValue + 0.6f);
			}
		});
		transitionAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once faded, both containers are removed from layout so they take no space and
				// get no touches.
				buttonContainer.setVisibility(View.GONE);
				pinContainer.setVisibility(View.GONE);
			}
		});
		transitionAnimator.start();
	}

	private void selectNearestSpot() {
		// Without a fix, nothing is preselected.
		Location currentLocation = locationProvider.getLocation();
		if (currentLocation == null) {
			return;
		}
		int closestSpot = -1;
		float distance;
		try {
			DistanceCalculator distanceCalculator = new DistanceCalculator(currentLocation);
			// The start value is larger than any real distance, so the first spot always becomes
			// the candidate.
			float closestDistance = Integer.MAX_VALUE;
			for (int i = 0; i < location.getSpots().size(); i++) {
				distance = distanceCalculator.distanceTo(location.getSpots().get(i));
				// The strict comparison keeps the earlier spot on a tie, and with no spots the
				// index stays -1 and nothing is selected.
				if (distance < closestDistance) {
					closestDistance = distance;
					closestSpot = i;
				}
			}
			if (closestSpot != -1) {
				spotAdapter.select(closestSpot);
			}

		} catch (LocationException e) {
			return;
		}
	}

	private void showSpotList() {
		if (getView() == null) {
			return;
		}
		spotList.setVisibility(View.VISIBLE);
		// Filling the adapter is posted so it runs after the list has been made visible.
		getView().post(new Runnable() {
			@Override
			public void run() {
				spotAdapter.setSpots(location.getSpots());
				spotAdapter.addRange(0, location.getSpots().size());
				animatePinTransition();
			}
		});
	}

	@Override
	public void onLocationServiceReady() {
		// Once the list is showing, the user's current selection is left alone.
		if (spotList.getVisibility() != View.VISIBLE) {
			selectNearestSpot();
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_selfie_spot_picker, container, false);
	}

	@Override
	protected boolean isTouchOverlayEnabled() {
		return false;
	}

	public static SelfieSpotPickerFragment newInstance(ObtaNorLocation location) {
		Bundle args = new Bundle();
		// This key holds the whole location object and must match the one read in onCreate.
		args.putParcelable("LocationName", location);
		SelfieSpotPickerFragment fragment = new SelfieSpotPickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			location = getArguments().getParcelable("LocationName");
		}
		// A missing location is treated as fatal before any view is built.
		if (location == null) {
			throw new RuntimeException("SelfieSpotPickerFragment requires a location");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		spotList = view.findViewById(R.id.selfie_spot_picker_recyclerview);
		spotList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		spotList.setItemAnimator(new RecyclerItemAnimator(spotList, 400));

		View close = view.findViewById(R.id.selfie_spot_picker_close);
		Button showButton = view.findViewById(R.id.selfie_spot_picker_show);
		Button cancelButton = view.findViewById(R.id.selfie_spot_picker_cancel);
		Button select = view.findViewById(R.id.selfie_spot_picker_select_button);

		pinContainer = view.findViewById(R.id.selfie_spot_picker_pin_container);
		buttonContainer = view.findViewById(R.id.selfie_spot_picker_button_container);
		selectButtonContainer = view.findViewById(R.id.selfie_spot_picker_select_button_container);
		titleView = view.findViewById(R.id.selfie_spot_picker_title);
		SpeechBubbleTextView title = view.findViewById(R.id.selfie_spot_picker_message);

		title.setText(String.format(getString(R.string.near_selfie_spot), location.getName()));

		showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpotList();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing finishes the whole activity, whereas cancel only goes back.
				getActivity().finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever the adapter reports as selected is passed on, whether it was
				// preselected or picked by the user.
				callbacks.onSpotSelected(spotAdapter.getSelected());
			}
		});

		spotAdapter = new SelfieSpotAdapter(locationProvider);
		spotList.setAdapter(spotAdapter);
		// This first attempt happens before the list is shown, and it selects only if a fix is
		// already available.
		selectNearestSpot();
	}

	@Override
	protected String getScreenName() {
		return "SelfieSpotPicker";
	}

	public interface SpotSelectionListener {
		void onSpotSelected(SelfieSpot selectedSpot);
	}
}
