/*
 * Shows bookable vehicles and parkings on a map and drives a car-sharing ride through three panel
 * states inside a sliding layer: home (pick a car), booked (count down to the start deadline), and
 * in progress (pause, resume, end over Bluetooth LE). restoreState picks the state from the
 * session user's rideInProgress, and each show*State method first removes the delayed runnables
 * that belong to the other states. While no ride exists, loader 4525 fetches the fleet and is
 * re-run 60 s after each result; during a ride, loader 32144 re-fetches the ride vehicle every 60
 * s. All polling and timeouts go through one Handler, so a state change or onDestroyView can
 * cancel them. Results from the vehicle layer reach onRideEvent, which moves the screen between
 * states.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlContract;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.exception.SekorException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.mobeemonaco.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ui.activity.ActivityEndRide;
import ui.view.CircularProgress;
import ui.view.Progress;
import ui.view.TextViewFont;

/**
 * Holds the map UI state for one user session; currentRide and selectedCar are read by almost
 * every method, and a null currentRide means the home state.
 */
public class CarMapFragment extends MapFragment implements RideEventListener, View.OnClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {
	
	/**
	 * Static, so every instance shares the pixel height resolved in onCreate; passed as the first
	 * argument of map.setPadding together with the layer height.
	 */
	private static int actionBarHeight = 0;

	/**
	 * Counts down to the booking's start deadline; replaced in startRideTimer and cancelled on
	 * destroy, on cancel and on start so a stale onFinish cannot send the screen home.
	 */
	CountDownTimer countDownTimer;
	
	/**
	 * True when the device lacks the BLE feature, no user is logged in, or the user's account has
	 * bleDisabled; hides the start, issue, pause, restart and end buttons and skips the BLE
	 * connection dialog.
	 */
	private boolean noBluetoothLe = false;

	/**
	 * Vehicles standing outside parkings, from the last successful fleet response; fed to the
	 * cluster manager and searched by the near-vehicle button.
	 */
	private final List<Vehicle> cars = new ArrayList<Vehicle>();

	/**
	 * Parkings from the last fleet response; the show*State methods treat an empty list as "fleet
	 * not loaded yet" and call loadCars instead of drawing markers.
	 */
	private final List<ParkingLocation> parkings = new ArrayList<ParkingLocation>();

	/**
	 * Lets onMarkerClick map a tapped marker back to its parking; rebuilt from scratch by
	 * updateParkingMarkers.
	 */
	private final HashMap<Marker, ParkingLocation> parkingMarkers = new HashMap<Marker, ParkingLocation>();

	private View nearVehicleButton;
	private View homeContent;
	private View rideContent;
	private View inProgressContent;
	private SlidingLayer slidingLayer;

	/**
	 * Built by showBleErrorDialog but not shown at once; bleSearchTimeoutRunnable shows it 15 s
	 * after a failed connection attempt, and BLE_CONNECTED dismisses it.
	 */
	private AlertDialog bleDialog;

	/**
	 * Zoom recorded on each camera idle; onClusterClick opens a car chooser above 15 instead of
	 * zooming further in.
	 */
	private float lastZoom = 0;
	/**
	 * Stops animateInfoProgress from restarting the circular progress while an animation is
	 * running; cleared by resetSelectedCar and by selectCar when it sets the progress without
	 * animation.
	 */
	private boolean progressAnimating;

	/**
	 * Car shown in the panel and drawn with the highlighted icon; during a ride it is the ride's
	 * vehicle.
	 */
	private Vehicle selectedCar;
	Ride currentRide;
	/**
	 * Single marker for the ride vehicle; replaces the cluster markers while currentRide is set.
	 */
	private Marker rideMarker;
	
	/**
	 * Progress view with a text, faded in during booking, start, end and BLE search operations.
	 */
	Progress mainProgress;
	/**
	 * Shown only while the first fleet load runs, when cars is still empty.
	 */
	private Progress carProgress;

	/**
	 * Exists only while no ride is active; updateCarMarkers creates it lazily and drops it when a
	 * ride starts.
	 */
	private ClusterManager<Vehicle> clusterManager;
	private CarClusterRenderer clusterRenderer;

	/**
	 * Every delayed runnable of this class is posted here, so removeCallbacks on it cancels them.
	 */
	private final Handler handler = new Handler();

	/**
	 * Enables the options menu, computes the BLE flag and converts the theme's action bar size
	 * attribute to pixels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		checkBluetoothSupport();

		TypedValue tv = new TypedValue();
		if (host.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
	}

	/**
	 * Binds the sliding layer and its three content views before refresh runs, because
	 * restoreState reaches them through the show*State methods.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.f_maps, container, false);

		carProgress = (Progress) view.findViewById(R.id.progressCar);
		mainProgress = (Progress) view.findViewById(R.id.progressMain);
		slidingLayer = (SlidingLayer) view.findViewById(R.id.slidingLayer);
		homeContent = slidingLayer.findViewById(R.id.sliding_content_home);
		rideContent = slidingLayer.findViewById(R.id.sliding_content_ride);
		inProgressContent = slidingLayer.findViewById(R.id.sliding_content_ride_inprogress);

		nearVehicleButton = view.findViewById(R.id.button_near_vehicule);
		nearVehicleButton.setOnClickListener(this);
		// When both a ride and a selected car survive view recreation, the state is left alone
		// instead of being rebuilt from the session.
		if (currentRide == null || selectedCar == null) {
			refresh();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ActionBar actionBar = host.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setLogo(R.drawable.ab_logo);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.f_home, menu);
	}

	/**
	 * Loaders are destroyed after each result, so a null loader 4525 means no fleet load is
	 * running; the toast and loadCars happen only then.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
                Loader loader = getLoaderManager().getLoader(4525);
                if (loader == null) {
                    Toast.makeText(host, R.string.refresh_cars_progress, Toast.LENGTH_SHORT).show();
                    loadCars();
                }
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Refresh is hidden during a ride; the show*State methods call supportInvalidateOptionsMenu so
	 * this runs again after each state change.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
		if (refreshMenuItem != null) {
			refreshMenuItem.setVisible(currentRide == null);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Removes all five runnables and the countdown, since each touches views that are about to be
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		handler.removeCallbacks(refreshCarsRunnable);
		handler.removeCallbacks(updateRideTimerRunnable);
		handler.removeCallbacks(updateInProgressTimeRunnable);
		handler.removeCallbacks(bleSearchTimeoutRunnable);
		handler.removeCallbacks(restartCarsLoaderRunnable);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Re-evaluated in refresh because the user and their account flags can change after onCreate.
	 */
	private void checkBluetoothSupport() {
		noBluetoothLe = !host.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				|| !Session.hasUser() || Session.getUser().clientAccount.bleDisabled;
	}

	/**
	 * Restarts loader 32144, which polls the ride vehicle; removing its own pending posts first
	 * means that several postDelayed calls from RIDE_STARTED, BLE_CONNECTED and the loader result
	 * collapse into this one run.
	 */
	private final Runnable restartCarsLoaderRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(restartCarsLoaderRunnable);
			getLoaderManager().restartLoader(32144, null, rideLoaderCallbacks);
		}
	};

	/**
	 * Leaves any ride: stops ride and BLE timers, clears currentRide, shows the home panel with
	 * sliding enabled, clears the selection and reloads the fleet when a user exists.
	 */
	final void showHomeState() {
		handler.removeCallbacks(updateRideTimerRunnable);
		handler.removeCallbacks(updateInProgressTimeRunnable);
		handler.removeCallbacks(bleSearchTimeoutRunnable);
		handler.removeCallbacks(restartCarsLoaderRunnable);
		currentRide = null;
		slidingLayer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);
		homeContent.setVisibility(View.VISIBLE);
		inProgressContent.setVisibility(View.GONE);
		rideContent.setVisibility(View.GONE);
		slidingLayer.setSlidingEnabled(true);
		slidingLayer.setOnInteractListener(slidingListener);
		resetSelectedCar();

		if (Session.hasUser()) {
			loadCars();
		} else {
			carProgress.fadeIn(false);
		}

		final View rideButton = homeContent.findViewById(R.id.button_ride);
		rideButton.setOnClickListener(this);

        host.supportInvalidateOptionsMenu();
	}

	/**
	 * Keeps the map padding and camera in step with the sliding layer so the selected car stays
	 * visible above it.
	 */
	private final SlidingLayer.OnInteractListener slidingListener = new SlidingLayer.OnInteractListener() {
		@Override
		public void onOpen() {
			// Height is 0 before the layer is laid out, so the home layout dimension is used
			// instead.
			int h = slidingLayer.getHeight();
			if (h <= 0) {
				h = getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);
			}

			final ActionBar supportActionBar = host.getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.hide();
			}
			if (map != null) {
				map.setPadding(actionBarHeight, h);
			}
			if (selectedCar != null) {
				// Recentres on the selected car over 400 ms and replays the info animation once
				// the panel is open.
				applyCameraUpdate(CameraUpdateFactory.newLatLng(selectedCar.toLatLng()), true, 400);
				animateInfoProgress(true);
			}
		}

		@Override
		public void onClose() {
			// Acts only while the layer still reports itself opened; restores the action bar, pads
			// the map by the layer's offset distance and hides the info container.
			if (slidingLayer.isOpened()) {
				host.getSupportActionBar().show();
				if (map != null) {
					map.setPadding(actionBarHeight, slidingLayer.getOffsetDistance());
				}
				if (selectedCar != null) {
					applyCameraUpdate(CameraUpdateFactory.newLatLng(selectedCar.toLatLng()), true, 400);
				}
				animateInfoProgress(false);
			}
		}
	};

	/**
	 * Booked-but-not-started state: stores the ride, forces the layer open, sets the buttons by
	 * BLE support, fills label, address and distance, and starts the deadline countdown.
	 */
	private void showRideState(Ride ride) {
		handler.removeCallbacks(refreshCarsRunnable);
		handler.removeCallbacks(updateInProgressTimeRunnable);
		handler.removeCallbacks(bleSearchTimeoutRunnable);
		handler.removeCallbacks(restartCarsLoaderRunnable);
		currentRide = ride;
		selectedCar = ride.vehicle;
		slidingLayer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);
		homeContent.setVisibility(View.GONE);
		rideContent.setVisibility(View.VISIBLE);
		inProgressContent.setVisibility(View.GONE);
		if (slidingLayer.getVisibility() == View.GONE) {
			ViewAnimations.fadeIn(slidingLayer, 200);
		}
		slidingLayer.setOnInteractListener(slidingListener);

		// Opening the layer without animation; if it is already open onOpen will not fire, so the
		// info progress is animated directly.
		if (!slidingLayer.isOpened()) {
			slidingLayer.setLayerState(SlidingLayer.STATE_OPENED, false, false);
		} else {
			animateInfoProgress(true);
		}

		View cancelButton = rideContent.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		if (noBluetoothLe) {
			final View startButton = rideContent.findViewById(R.id.button_start);
			startButton.setVisibility(View.GONE);
			final View issueButton = rideContent.findViewById(R.id.button_issue);
			issueButton.setVisibility(View.GONE);
		} else {
			final View startButton = rideContent.findViewById(R.id.button_start);
			startButton.setVisibility(View.VISIBLE);
			startButton.setOnClickListener(this);
			final View issueButton = rideContent.findViewById(R.id.button_issue);
			issueButton.setVisibility(View.VISIBLE);
			issueButton.setOnClickListener(this);
		}

		TextView rideLabel = (TextView) rideContent.findViewById(R.id.label_ride);
		rideLabel.setText(selectedCar.label);

		TextView rideAddress = (TextView) rideContent.findViewById(R.id.address_ride);
		rideAddress.setText(selectedCar.address);

		TextView distance = (TextView) rideContent.findViewById(R.id.distance_ride);
		// distanceTo gives metres, so 2345 m becomes 2.345 before PriceRounder.roundToCents rounds
		// it for display in km.
		distance.setText(PriceRounder.roundToCents(selectedCar.distanceTo(location) / 1000f) + " " + host.getString(R.string.km));

		startRideTimer();

		// When the fleet is not loaded yet, the camera move happens later in the fleet loader
		// result, which sees currentRide set.
		if (parkings.isEmpty()) {
			loadCars();
		} else {
			updateCarMarkers();
			updateParkingMarkers();
			// Keeps the current zoom unless it is below 15.
			moveCameraToCar(selectedCar, Math.max(map.getCamera().zoom, 15.0f));
		}

        host.supportInvalidateOptionsMenu();

	}

	/**
	 * Ride-in-progress state: pause and end are offered, restart stays hidden until a pause, and
	 * the layer is locked open with its listener removed so dragging cannot close it.
	 */
	private void showInProgressState(Ride ride) {
		handler.removeCallbacks(updateRideTimerRunnable);
		handler.removeCallbacks(refreshCarsRunnable);
		handler.removeCallbacks(bleSearchTimeoutRunnable);
		handler.removeCallbacks(restartCarsLoaderRunnable);
		currentRide = ride;
		selectedCar = ride.vehicle;
		slidingLayer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.bottom_layout_height_inprogress);

		homeContent.setVisibility(View.GONE);
		rideContent.setVisibility(View.GONE);
		inProgressContent.setVisibility(View.VISIBLE);
		if (slidingLayer.getVisibility() == View.GONE) {
			ViewAnimations.fadeIn(slidingLayer, 200);
		}

		if (noBluetoothLe) {
			final View pauseButton = inProgressContent.findViewById(R.id.button_pause);
			pauseButton.setVisibility(View.GONE);
			final View restartButton = inProgressContent.findViewById(R.id.button_restart);
			restartButton.setVisibility(View.GONE);
			final View endButton = inProgressContent.findViewById(R.id.button_endride);
			endButton.setVisibility(View.GONE);
		} else {
			final View pauseButton = inProgressContent.findViewById(R.id.button_pause);
			pauseButton.setVisibility(View.VISIBLE);
			pauseButton.setOnClickListener(this);
			final View restartButton = inProgressContent.findViewById(R.id.button_restart);
			restartButton.setVisibility(View.GONE);
			restartButton.setOnClickListener(this);
			final View endRide = inProgressContent.findViewById(R.id.button_endride);
			endRide.setVisibility(View.VISIBLE);
			endRide.setOnClickListener(this);
		}
		slidingLayer.setSlidingEnabled(false);
		slidingLayer.setOnInteractListener(null);

		if (!slidingLayer.isOpened()) {
			slidingLayer.setLayerState(SlidingLayer.STATE_OPENED, false, false);
		} else {
			animateInfoProgress(true);
		}

		TextView rideLabel = (TextView) inProgressContent.findViewById(R.id.label_ride_inprogress);
		rideLabel.setText(currentRide.vehicle.label);

		updateInProgressTime();

		// With an empty parkings list, the BLE dialog is built later in the fleet loader result,
		// which checks for InProgress.
		if (parkings.isEmpty()) {
			loadCars();
		} else {
			updateCarMarkers();
			updateParkingMarkers();
			moveCameraToCar(selectedCar, Math.max(map.getCamera().zoom, 15.0f));
			showBleErrorDialog();
		}

        host.getSupportActionBar().show();

        // Pads the map by the taller in-progress layer, falling back to its dimension before
        // layout.
        int h = slidingLayer.getHeight();
        if (h <= 0) {
            h = getResources().getDimensionPixelSize(R.dimen.bottom_layout_height_inprogress);
        }
        if (map != null) {
            map.setPadding(actionBarHeight, h);
        }

        host.supportInvalidateOptionsMenu();
	}

	/**
	 * Builds the BLE failure dialog, then starts a connection attempt whose 15 s timeout shows it.
	 * The dialog's cancel action repeats the end-booking sequence also found in the end-ride
	 * button and the OUT_OF_RANGE dialog, so changes there must be made in all three places.
	 */
	private void showBleErrorDialog() {
		if (!noBluetoothLe) {
			bleDialog = new AlertDialog.Builder(host)
					.setCancelable(false)
					.setMessage(R.string.ble_unable_to_connect)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							attemptBleConnection();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel_ride, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							handler.removeCallbacks(bleSearchTimeoutRunnable);
							mainProgress.setText(R.string.ride_endRide_inprogress);
							mainProgress.fadeIn(true);
							try {
								ContentValues values = new ContentValues();
								// Rows of NEXTBOOKING_URI with bookings_state 3 are set to state 2
								// and stamped with the current local time; doEndBooking runs only
								// when the motor state read from SekorManager equals 2.
								values.put("bookings_state", 2);
								final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								values.put("bookings_enddate", format.format(new Date()));
								host.getContentResolver().update(CarControlContract.NEXTBOOKING_URI, values, "bookings_state = ?",
										new String[]{Integer.toString(3)});
								if (SekorManager.getInstance().getVehicleMotorState(getContext()) == 2) {
									SekorManager.getInstance().doEndBooking(host, String.valueOf(currentRide.id), "");
								}
							} catch (SekorException e) {
								mainProgress.fadeOut(true);
							}
							dialog.dismiss();
						}
					}).create();
			attemptBleConnection();

			//On bloque le bouton pause si déjà en pause
			try {
				// Reads the booking by its external client id, matched against currentRide.id;
				// state 3 switches the panel to show restart instead of pause.
				if (SekorManager.getInstance().getDB().getBooking(getActivity(),
						null, "bookings_id_ext_client = ?",
						new String[]{String.valueOf(currentRide.id)}).getState() == 3) {
					setPauseRestartVisibility(false);
				}
			} catch (SekorException e) {
				e.printStackTrace();
			} catch (BookingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the panel state from the session user; with no user nothing changes.
	 */
	private void restoreState() {
		final User user = Session.getUser();
		if (user != null) {
			// appVersion must have at least three dot-separated numeric parts, or split/valueOf
			// throws. "1.6.0" gives 10000 + 6000 + 0 = 16000, which is above 11500 and shows the
			// update toast.
			final String[] numbers = user.config.appVersion.split("\\.");
			Long minimumAppVersion = 11500l;
			Long clientAppVersion =  (Long.valueOf(numbers[0]) * 10000l) + (Long.valueOf(numbers[1]) * 1000l) + (Long.valueOf(numbers[2]) * 100l);

			if(minimumAppVersion < clientAppVersion){
				Toast.makeText(host, getString(R.string.info_update_app), Toast.LENGTH_LONG).show();
			}

			if (user.rideInProgress != null) {
				if (user.rideInProgress.status == Ride.RideStatus.InProgress) {
					showInProgressState(user.rideInProgress);
				} else {
					showRideState(user.rideInProgress);
				}
			} else {
				showHomeState();
			}
		}
	}

	/**
	 * Draws cars in one of two modes: clustered fleet markers with no ride, or a single ride
	 * marker during a ride.
	 */
	private void updateCarMarkers() {
		if (currentRide == null) {
			if (clusterManager == null) {
				// The renderer's constructor reads clusterManager, so the manager must be assigned
				// before the renderer is created.
				clusterManager = new ClusterManager<Vehicle>(host, map);
				clusterRenderer = new CarClusterRenderer();
				clusterManager.setRenderer(clusterRenderer);
				clusterManager.setOnClusterItemClickListener(clusterRenderer);
				clusterManager.setOnClusterClickListener(clusterRenderer);
			} else {
				clusterManager.clearItems();
			}
			if (rideMarker != null) {
				rideMarker.remove();
				rideMarker = null;
			}
			clusterManager.addItems(cars);
			clusterManager.cluster();
		} else {
			if (clusterManager != null) {
				// Clearing items and re-clustering removes the cluster markers from the map before
				// the manager is dropped.
				clusterManager.clearItems();
				clusterManager.cluster();
				clusterManager = null;
				clusterRenderer = null;
			}
			if (rideMarker == null) {
				final MarkerOptions options = new MarkerOptions();
				// White booked-car icon before the ride starts, current-position icon once it is
				// InProgress.
				options.icon(BitmapDescriptorFactory.fromResource(currentRide.status != Ride.RideStatus.InProgress ? R.drawable.marker_car_white_booked : R.drawable.marker_current_position));
				options.position(currentRide.vehicle.toLatLng());
				rideMarker = map.addMarker(options);
			} else {
				rideMarker.setIcon(BitmapDescriptorFactory.fromResource(currentRide.status != Ride.RideStatus.InProgress ? R.drawable.marker_car_white_booked : R.drawable.marker_current_position));
				rideMarker.setPosition(currentRide.vehicle.toLatLng());
			}
		}
		// Reinstalled on every call; records the zoom used by onClusterClick.
		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				CarMapFragment.this.lastZoom = map.getCamera().zoom;
			}
		});
	}

	/**
	 * Removes every old parking marker and rebuilds them from parkings.
	 */
	private void updateParkingMarkers() {
		for (Marker marker : parkingMarkers.keySet()) {
			marker.remove();
		}
		parkingMarkers.clear();

		final IconGenerator iconFactory = new IconGenerator(host);
		iconFactory.setContentView(LayoutInflater.from(host).inflate(R.layout.v_marker_parking_cars, null));

		for (ParkingLocation parking : parkings) {
			final MarkerOptions options = new MarkerOptions();
			// Parkings with cars, while no ride is active, get a generated icon with the car
			// count, e.g. three cars gives "3"; the others get the plain parking icon.
			if (parking.vehicles.isEmpty() || currentRide != null) {
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_parking));
			} else {
				iconFactory.setBackground(null);
				options.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(parking.vehicles.size()))));
			}
			options.position(parking.getPosition());
			final Marker marker = map.addMarker(options);
			parkingMarkers.put(marker, parking);
		}
	}

	/**
	 * initLoader reuses a loader 4525 that still exists, so repeated calls during a load send no
	 * second request; destroyLoader in the result lets the next call start a new one.
	 */
	private void loadCars() {
		handler.removeCallbacks(refreshCarsRunnable);
		getLoaderManager().initLoader(4525, null, carsLoaderCallbacks);
	}

	/**
	 * Prefers the map's own location, then the last location delivered to onLocation, then
	 * DEFAULT_POSITION, always at zoom 15 and without animation.
	 */
	private void moveToLastLocation() {
		if (map != null) {
			Location loc = map.getMyLocation();
			if (loc != null) {
				applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15), false);
			} else if (location != null) {
				applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15), false);
			} else {
				applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(DEFAULT_POSITION, 15), false);
			}
		}
	}

	/**
	 * Posted 60 s after each fleet result while no ride is active.
	 */
	private final Runnable refreshCarsRunnable = new Runnable() {
		@Override
		public void run() {
			loadCars();
		}
	};

	/**
	 * Posted every 30 s by startRideTimer until zero minutes remain.
	 */
	private final Runnable updateRideTimerRunnable = new Runnable() {
		@Override
		public void run() {
			startRideTimer();
		}
	};

	/**
	 * Posted every 30 s by updateInProgressTime while a ride is set.
	 */
	private final Runnable updateInProgressTimeRunnable = new Runnable() {
		@Override
		public void run() {
			updateInProgressTime();
		}
	};

	/**
	 * Runs 15 s after a connection attempt; shows the dialog only if one was built and is not
	 * already showing.
	 */
	private final Runnable bleSearchTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (bleDialog != null && !bleDialog.isShowing()) {
				bleDialog.show();
			}
		}
	};

	private final LoaderManager.LoaderCallbacks<ApiClient.Response<Fleet>> carsLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<Fleet>>() {
		@Override
		public Loader<ApiClient.Response<Fleet>> onCreateLoader(int id, Bundle args) {
			// The progress only appears on the first load, so the periodic refreshes stay silent.
			if (cars.isEmpty()) {
				carProgress.fadeIn(true);
				carProgress.setClickable(false);
			}
			return new AccountLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host));
		}

		@Override
		public void onLoadFinished(Loader<ApiClient.Response<Fleet>> loader, ApiClient.Response<Fleet> response) {
			if (map != null) {
				carProgress.fadeOut(true);
				if (response.success) {
					cars.clear();
					cars.addAll(response.data.vehicles);
					parkings.clear();
					parkings.addAll(response.data.parkings);
					// Cars in the new response are new objects, so the home-state selection is
					// matched by equals, first among loose cars and then inside parkings; if it
					// has disappeared, the user is told and the selection is cleared.
					if (selectedCar != null && currentRide == null) {
						boolean carFound = false;
						for (Vehicle v : cars) {
							if (v.equals(selectedCar)) {
								selectedCar = v;
								carFound = true;
								break;
							}
						}
						if (!carFound) {
							for (ParkingLocation p : parkings) {
								for (Vehicle v : p.vehicles) {
									if (v.equals(selectedCar)) {
										selectedCar = v;
										carFound = true;
										break;
									}
								}
								if (carFound) {
									break;
								}
							}
						}
						if (!carFound) {
							Toast.makeText(host, R.string.car_just_rent, Toast.LENGTH_LONG).show();
							resetSelectedCar();
						}
					}

					updateCarMarkers();
					updateParkingMarkers();

					if (location != null && selectedCar == null && currentRide == null) {
						ViewAnimations.fadeIn(nearVehicleButton, 300);
					}
				}
				// Runs on success and failure alike: home state schedules the next fleet poll in
				// 60 s, ride state recentres on the ride car and, when InProgress, builds the BLE
				// dialog deferred by showInProgressState.
				getLoaderManager().destroyLoader(4525);
				if (currentRide == null) {
					handler.postDelayed(refreshCarsRunnable, 60000);
				} else {
					moveCameraToCar(currentRide.vehicle, Math.max(map.getCamera().zoom, 15.0f));
					if (currentRide.status == Ride.RideStatus.InProgress) {
						showBleErrorDialog();
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ApiClient.Response<Fleet>> loader) {
		}
	};

	/**
	 * Drops any pending timeout, asks SekorManager to connect, and if no connection is reported at
	 * once shows the search progress and arms a new 15 s timeout.
	 */
	private void attemptBleConnection() {
		handler.removeCallbacks(bleSearchTimeoutRunnable);
		SekorManager.getInstance().doBLEConnectionAttempt(host);
		if (!SekorManager.getInstance().isConnectedToVehicle(getContext())) {
			mainProgress.setText(R.string.search_car);
			mainProgress.fadeIn(false);
			handler.postDelayed(bleSearchTimeoutRunnable, 15000);
		}
	}

	private final LoaderManager.LoaderCallbacks<ApiClient.Response<Vehicle>> rideLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<Vehicle>>() {
		@Override
		public Loader<ApiClient.Response<Vehicle>> onCreateLoader(int id, Bundle args) {
			// Polls the ride vehicle by its VIN; with no ride an empty VIN is sent.
			if (currentRide != null) {
				return new ProfileLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host), currentRide.vehicle.vin);
			} else {
				return new ProfileLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host), "");
			}
		}

		@Override
		public void onLoadFinished(Loader<ApiClient.Response<Vehicle>> loader, ApiClient.Response<Vehicle> response) {

			// A ride that ended while the poll was running is neither updated nor polled again.
			if (currentRide == null || Session.getUser().rideInProgress == null) {
				getLoaderManager().destroyLoader(32144);
				return;
			}
			// On success the session ride, currentRide and selectedCar all get the new vehicle,
			// currentRide is replaced when the vehicle carries its own rideInProgress, and the
			// ride marker moves to the reported position.
			if (response.success && response.data != null) {
				Session.getUser().rideInProgress.vehicle = response.data;
				if (response.data.rideInProgress != null) {
					currentRide = response.data.rideInProgress;
				}
				currentRide.vehicle = response.data;
				selectedCar = response.data;
				if (rideMarker != null) {
					rideMarker.setPosition(selectedCar.toLatLng());
				}
			}
			// The loader is destroyed and rescheduled even after a failure, so polling continues
			// every 60 s for the whole ride.
			getLoaderManager().destroyLoader(32144);

			handler.postDelayed(restartCarsLoaderRunnable, 60000);
		}

		@Override
		public void onLoaderReset(Loader<ApiClient.Response<Vehicle>> loader) {

		}
	};


	/**
	 * A non-positive zoom is ignored; callers that pass Math.max(zoom, 14 or 15) always move the
	 * camera, with animation.
	 */
	private void moveCameraToCar(Vehicle car, float zoom) {
		if (zoom > 0.0f) {
			applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(car.toLatLng(), zoom), true);
		}
	}

	/**
	 * Works on the home content first, then the ride content; the in-progress panel has no info
	 * container, so nothing happens there.
	 */
	private void animateInfoProgress(boolean animate) {
		final View infoContainer;
		final CircularProgress progress;
		if (homeContent.getVisibility() == View.VISIBLE) {
			infoContainer = homeContent.findViewById(R.id.info_container_home);
			if (animate) {
				progress = (CircularProgress) infoContainer.findViewById(R.id.circular_progress_home);
			} else {
				progress = null;
			}
		} else if (rideContent.getVisibility() == View.VISIBLE) {
			infoContainer = rideContent.findViewById(R.id.info_container_ride);
			if (animate) {
				progress = (CircularProgress) rideContent.findViewById(R.id.circular_progress_ride);
			} else {
				progress = null;
			}
		} else {
			infoContainer = null;
			progress = null;
		}
		if (infoContainer != null) {
			if (animate) {
				ViewAnimations.fadeIn(infoContainer, 200);
			} else {
				infoContainer.setVisibility(View.INVISIBLE);
			}
		}
		// Replays the fill animation from 0 back to the value the ring held, unless an animation
		// is already flagged as running.
		if (progress != null && !progressAnimating) {
			final float startAngle = progress.getProgress();
			progress.setProgress(0f);
			progressAnimating = true;
			ViewAnimations.animateProgress(startAngle, progress);
		}
	}

	/**
	 * Centres on the car at zoom 14 or more; selecting the same car again only recentres at the
	 * current zoom.
	 */
	private void selectCar(final Vehicle car) {
		moveCameraToCar(car, Math.max(map.getCamera().zoom, 14.0f));

		if (selectedCar == car) {
			moveCameraToCar(car, map.getCamera().zoom);
		} else {
			// Marker lookups return null while a car is drawn inside a cluster bubble; the icon is
			// then chosen at render time by CarClusterRenderer.
			if (clusterRenderer != null) {
				Marker currentMarker = clusterRenderer.getMarker(selectedCar);
				if (currentMarker != null) {
					currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car));
				}
				Marker newMarker = clusterRenderer.getMarker(car);
				if (newMarker != null) {
					newMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car_white));
				}
			}

			selectedCar = car;

			TextView homeLabel = (TextView) homeContent.findViewById(R.id.label_home);
			homeLabel.setText(car.label);
			TextView homeAddress = (TextView) homeContent.findViewById(R.id.address_home);
			homeAddress.setText(car.address);
			TextView autonom = (TextView) homeContent.findViewById(R.id.autonomi_home);
			// Autonomy is truncated, e.g. 87.9 shows "87"; electricLevel is divided by 100, so 80
			// fills the ring to 0.8.
			autonom.setText(String.valueOf((int) car.autonomy));
			TextView distance = (TextView) homeContent.findViewById(R.id.distance_home);
			distance.setText(PriceRounder.roundToCents(selectedCar.distanceTo(location) / 1000f) + " " + host.getString(R.string.km));

			final CircularProgress progress = (CircularProgress) homeContent.findViewById(R.id.circular_progress_home);
			// With the layer open the ring animates and the flag stops onOpen from restarting it;
			// with it closed the value is set directly and the flag cleared so the next onOpen
			// animates.
			if (slidingLayer.isOpened()) {
				progressAnimating = true;
				ViewAnimations.animateProgress(car.electricLevel / 100f, progress);
			} else {
				progressAnimating = false;
				progress.setProgress(car.electricLevel / 100f);
			}

			if (slidingLayer.getVisibility() == View.GONE) {
				ViewAnimations.fadeIn(slidingLayer, 300);
			}
			if (nearVehicleButton.getVisibility() == View.VISIBLE) {
				ViewAnimations.fadeOut(nearVehicleButton, 300);
			}
		}
	}

	/**
	 * Has no effect during a ride; otherwise hides and closes the layer, shows the near-vehicle
	 * button when a location is known, and restores the normal icon of the previously selected
	 * car.
	 */
	private void resetSelectedCar() {
		if (currentRide == null) {
			if (slidingLayer.getVisibility() != View.GONE) {
				ViewAnimations.fadeOut(slidingLayer, 300);
				slidingLayer.setLayerState(SlidingLayer.STATE_CLOSED, true, false);
				if (location != null) {
					ViewAnimations.fadeIn(nearVehicleButton, 300);
				}
			}
			if (selectedCar != null) {
				if (clusterRenderer != null) {
					Marker marker = clusterRenderer.getMarker(selectedCar);
					if (marker != null) {
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car));
					}
				}
			}
			selectedCar = null;
			progressAnimating = false;
		}
	}

	/**
	 * Refreshes the booked-ride countdown text, the remaining-minutes ring and its plural label
	 * from startBeforeTime, given in epoch seconds.
	 */
	private void startRideTimer() {
		handler.removeCallbacks(updateRideTimerRunnable);
		if (currentRide != null) {
			final TextView time = (TextView) rideContent.findViewById(R.id.time);
			final TextView timeUnits = (TextView) rideContent.findViewById(R.id.timeUnits);
			final CircularProgress progress = (CircularProgress) rideContent.findViewById(R.id.circular_progress_ride);
			final float actualProgress = progress.getProgress();

			// Long division truncates before Math.round, and Math.abs makes a deadline 5 minutes
			// ago also give 5; e.g. 1,000,000 ms left gives 16 minutes. The one-element array lets
			// the anonymous timer write the value.
			final int []minutes = {Math.abs(Math.round( ((currentRide.startBeforeTime * 1000L) - System.currentTimeMillis()) / (1000 * 60)))};
			minutes[0] = Math.abs(Math.round( ((currentRide.startBeforeTime * 1000L) - System.currentTimeMillis()) / (1000 * 60)));

			// The countdown runs until startBeforeTime, given in epoch seconds. A past deadline
			// gives a zero or negative duration, so onFinish fires almost at once. The previous
			// countdown is cancelled first, so only one deadline is pending.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(Math.round((currentRide.startBeforeTime * 1000L) - System.currentTimeMillis()), 1000L) {

				public void onTick(long millisUntilFinished) {
					if(currentRide != null) {
						minutes[0] = Math.abs(Math.round(((currentRide.startBeforeTime * 1000L) - System.currentTimeMillis()) / (1000 * 60)));
						// Remaining seconds modulo 60, padded to two digits: 125 s left shows
						// "2:05".
						final int seconds = Math.abs(Math.round(((currentRide.startBeforeTime * 1000L) - System.currentTimeMillis()) / 1000)) % 60;
						String finalSeconds = String.valueOf(seconds);
						if (seconds < 10) {
							finalSeconds = "0" + seconds;
						}
						time.setText(minutes[0] + ":" + finalSeconds);
					}
				}

				// Only a ride that has not been started, with startTime still 0, is dropped from
				// the session and sent back to the home state when the deadline passes.
				public void onFinish() {
					if (currentRide != null && currentRide.startTime == 0) {
						resetSelectedCar();
						mainProgress.fadeOut(true);
						Session.getUser().rideInProgress = null;
						showHomeState();
					}
				}
			};

			countDownTimer.start();

			final float finalProgress;
			// Integer arithmetic: 7 minutes gives 700 / 15 = 46, so the ring fills to 0.46; 15
			// minutes or more fills it completely.
			if (minutes[0] < 15) {
				finalProgress = (minutes[0] * 100) / 15;
			} else {
				finalProgress = 100;
			}
			if (actualProgress != (finalProgress / 100f)) {
				ViewAnimations.animateProgress(finalProgress / 100f, progress);
			}
			timeUnits.setText(host.getResources().getQuantityString(R.plurals.remainingMinut, minutes[0]));

			// At zero minutes the 30 s rescheduling stops and only the countdown's own onFinish
			// remains.
			if(minutes[0] == 0){
				handler.removeCallbacks(updateRideTimerRunnable);
			}
			else {
				// startRideTimer re-runs every 30 s and builds a new CountDownTimer each time, after
				// cancelling the previous one.
				handler.postDelayed(updateRideTimerRunnable, 30 * 1000);
			}
		}
	}

	/**
	 * Shows elapsed ride time from startTime in epoch seconds: 1500 s shows "25min", 3600 s "1h",
	 * 3900 s "1h05"; a startTime of 0 or less shows "NC". Re-posts itself every 30 s while a ride
	 * is set.
	 */
	private void updateInProgressTime() {
		handler.removeCallbacks(updateInProgressTimeRunnable);
		if (currentRide != null) {
			final TextView progressTime = (TextView) inProgressContent.findViewById(R.id.time_progress);
			if (currentRide.startTime > 0) {
				final long timesec = System.currentTimeMillis() / 1000;
				final long elapsed = timesec - currentRide.startTime;
				final long hours = elapsed / 3600;
				final long minutes = (elapsed - (hours * 3600)) / 60;
				final String minutesStr = String.valueOf(Math.round(minutes));
				if (hours < 1) {
					progressTime.setText(minutesStr + "min");
				} else if (minutes == 0) {
					progressTime.setText(hours + "h");
				} else {
					progressTime.setText(hours + "h" + ((minutes < 10 && minutes > 0) ? "0" + minutesStr : minutesStr));
				}
			} else {
				progressTime.setText("NC");
			}
			handler.postDelayed(updateInProgressTimeRunnable, 30000);
		}
	}

	/**
	 * Stores the fix and recentres only while no car is selected, so the camera is not pulled away
	 * from a chosen car.
	 */
	@Override
	public void onLocation(Location loc) {
		this.location = loc;
		if (selectedCar == null) {
			moveToLastLocation();
		}
	}

	/**
	 * Installs camera, marker and map-click listeners, then rebuilds the state, which needs the
	 * map for markers and camera moves; a map tap clears the selection only in the home state.
	 */
	@Override
	public void onMapReady() {
		map.setOnCameraChangeListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick() {
				if (currentRide == null) {
					resetSelectedCar();
				}
			}
		});
		if (Session.hasUser()) {
			restoreState();
		}
		if (location != null) {
			moveToLastLocation();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Linear scan for the closest car: loose cars by their own position, non-empty
			// parkings by the parking position, yielding the parking's first car. The button is
			// only faded in when location is non-null, which the Location copy constructor needs.
			case R.id.button_near_vehicule: {
				float minDist = Float.MAX_VALUE;
				Vehicle closestCar = null;
				final Location userLocation = location;
				Location carLocation = new Location(userLocation);
				for (Vehicle car : cars) {
					carLocation.setLatitude(car.latitude);
					carLocation.setLongitude(car.longitude);
					final float dist = userLocation.distanceTo(carLocation);
					if (dist < minDist) {
						minDist = dist;
						closestCar = car;
					}
				}
				for (ParkingLocation parking : parkings) {
					if (!parking.vehicles.isEmpty()) {
						carLocation.setLatitude(parking.latitude);
						carLocation.setLongitude(parking.longitude);
						final float dist = userLocation.distanceTo(carLocation);
						if (dist < minDist) {
							minDist = dist;
							closestCar = parking.vehicles.get(0);
						}
					}
				}
				if (closestCar != null) {
					selectCar(closestCar);
					if (slidingLayer.currentState == SlidingLayer.STATE_CLOSED) {
						slidingLayer.setLayerState(SlidingLayer.STATE_OPENED, true, false);
					}
				}
			}
			break;
			case R.id.button_ride: {
				if (!HttpHelper.isNetworkAvailable(host)) {
					showNotConnected();
					return;
				}

				// Books the selected car through loader 32145; on success the ride goes into the
				// session and the booked state is shown, on failure the server message is shown
				// when present.
				if (selectedCar != null) {
					final LoaderManager loaderManager = getLoaderManager();
					loaderManager.restartLoader(32145, null, new LoaderManager.LoaderCallbacks<ApiClient.Response<Ride>>() {
						@Override
						public Loader<ApiClient.Response<Ride>> onCreateLoader(int id, Bundle args) {
							mainProgress.setText(R.string.create_ride);
							mainProgress.fadeIn(true);
							return new ItemLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host), selectedCar);
						}

						@Override
						public void onLoadFinished(Loader<ApiClient.Response<Ride>> loader, ApiClient.Response<Ride> response) {
							mainProgress.fadeOut(true);
							if (response.success) {
								Session.getUser().rideInProgress = response.data;
								showRideState(response.data);
							} else {
								if (!TextUtils.isEmpty(response.message)) {
									host.showError(response.message);
								}
							}
							getLoaderManager().destroyLoader(32145);
						}

						@Override
						public void onLoaderReset(Loader<ApiClient.Response<Ride>> loader) {

						}
					});
				}
			}
			break;
			case R.id.button_cancel: {
				if (!HttpHelper.isNetworkAvailable(host)) {
					showNotConnected();
					return;
				}

				// Cancels the ride with CLIENT_CANCEL through loader 32146; the countdown is
				// cancelled whatever the result, and only success clears the session ride and
				// returns home.
				final LoaderManager loaderManager = getLoaderManager();
				loaderManager.restartLoader(32146, null, new LoaderManager.LoaderCallbacks<ApiClient.Response<Void>>() {
					@Override
					public Loader<ApiClient.Response<Void>> onCreateLoader(int id, Bundle args) {
						mainProgress.setText(R.string.ride_cancelRide_inprogress);
						mainProgress.fadeIn(true);
						return new RideActionTask(host, Session.getSavedEmail(host), Session.getSavedToken(host),
								RideCancelReason.CLIENT_CANCEL, currentRide.id, currentRide.vehicle.vin);
					}

					@Override
					public void onLoadFinished(Loader<ApiClient.Response<Void>> loader, ApiClient.Response<Void> response) {
						mainProgress.fadeOut(true);
						countDownTimer.cancel();
						if (response.success) {
							Session.getUser().rideInProgress = null;
							showHomeState();
						} else {
							if (!TextUtils.isEmpty(response.message)) {
								host.showError(response.message);
							}
						}
						getLoaderManager().destroyLoader(32146);
					}

					@Override
					public void onLoaderReset(Loader<ApiClient.Response<Void>> loader) {

					}
				});
			}
			break;
			case R.id.button_start:
				if (!HttpHelper.isNetworkAvailable(host)) {
					showNotConnected();
					return;
				}

				// Cancelling the countdown keeps onFinish from resetting the ride; startTime is
				// stored in epoch seconds for updateInProgressTime. mainProgress stays visible
				// until something fades it out, such as RIDE_STARTED or START_ERROR in
				// onRideEvent.
				countDownTimer.cancel();
				currentRide.startTime = new Date().getTime() / 1000;
				mainProgress.fadeIn(true);
				mainProgress.setText(R.string.ride_startRide_inprogress);
				SekorManager.getInstance().doStartBooking(host, String.valueOf(currentRide.id));
				break;
			case R.id.button_pause:
				// Closes the doors, revokes the start authorisation and swaps pause for restart,
				// 30 ms later on a new main-thread Handler.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SekorManager.getInstance().doBLECloseDoors(host);
						SekorManager.getInstance().doBLERevokeAuthStart(host);
						setPauseRestartVisibility(false);
					}
				}, 30);
				break;
			case R.id.button_restart: {
				// Reverse of pause: opens the doors, grants start authorisation and shows pause
				// again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SekorManager.getInstance().doBLEOpenDoors(host);
						SekorManager.getInstance().doBLEAuthStart(host);
						setPauseRestartVisibility(true);
					}
				}, 30);
			}
			break;
			case R.id.button_endride: {
				if (!HttpHelper.isNetworkAvailable(host)) {
					showNotConnected();
					return;
				}
				
				int statusMotor = SekorManager.getInstance().getVehicleMotorState(host);
				// When the reported motor state is 1, only an informational dialog appears and the
				// ride is not ended.
				if(statusMotor == 1){
					new AlertDialog.Builder(host)
							.setCancelable(false)
							.setMessage(R.string.dialog_stop_motor)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
								}
							}).show();
				}
				else {
					// Locks the car first, then 100 ms later moves booking rows from state 3 to 2
					// with the end date, and calls doEndBooking only when the motor state equals
					// 2.
					SekorManager.getInstance().doBLECloseDoors(host);
					SekorManager.getInstance().doBLERevokeAuthStart(host);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainProgress.setText(R.string.ride_endRide_inprogress);
							mainProgress.fadeIn(true);
							try {
								ContentValues values = new ContentValues();
								values.put("bookings_state", 2);
								final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								values.put("bookings_enddate", format.format(new Date()));
								host.getContentResolver().update(CarControlContract.NEXTBOOKING_URI, values, "bookings_state = ?",
										new String[]{Integer.toString(3)});
								if (SekorManager.getInstance().getVehicleMotorState(getContext()) == 2) {
									SekorManager.getInstance().doEndBooking(host, String.valueOf(currentRide.id), "");
								}
							} catch (SekorException e) {
								mainProgress.fadeOut(true);
							}
						}
					}, 100);
				}
				break;
			}
			case R.id.button_issue:

				User user = Session.getUser();
				// Opens the issue form for the session's ride vehicle, tagged "beg".
				if (user != null && user.rideInProgress!=null) {
					Navigator.openDeclareIssue(host, user.rideInProgress.vehicle.vin, user.rideInProgress.id, "beg");
				}
		}
	}

	/**
	 * Lets the cluster manager re-cluster on camera moves while it exists.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (clusterManager != null) {
			clusterManager.onCameraChange(cameraPosition);
		}
	}

	/**
	 * Gives the cluster manager the first chance, then handles the ride marker and parking
	 * markers. Returning true on every path stops the map's default marker handling.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		boolean clicked = clusterManager != null ? clusterManager.onMarkerClick(marker) : false;
		if (rideMarker != null && marker.equals(rideMarker)) {
			applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), Math.max(map.getCamera().zoom, 15.0f)), true);
			clicked = true;
		}
		if (!clicked) {
			final ParkingLocation parking = parkingMarkers.get(marker);
			if (parking != null) {
				final LatLng markerPos = marker.getPosition();
				if (currentRide != null) {
					applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(markerPos, Math.max(map.getCamera().zoom, 15.0f)), true);
				} else if (parking.vehicles.isEmpty()) {
					resetSelectedCar();
					applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(markerPos, Math.max(map.getCamera().zoom, 15.0f)), true);
				} else if (parking.vehicles.size() == 1) {
					Vehicle car = parking.vehicles.get(0);
					car.latitude = parking.latitude;
					car.longitude = parking.longitude;
					selectCar(car);
				} else {
					final TextViewFont header = new TextViewFont(host);
					header.setFont(FontManager.FontStyle.GothamRndMedium);
					header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					header.setText(getString(R.string.select_car_in_parking, parking.label));
					header.setTextColor(DrawableUtils.getColor(getContext(), R.color.grey_474849));
					final int px14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
					header.setPadding(px14, px14, px14, px14);

					final String[] names = new String[parking.vehicles.size()];
					int cpt = 0;
					for (final Vehicle v : parking.vehicles) {
						// Entries read as label, " - ", autonomy and "km"; the dialog index maps
						// back to parking.vehicles.
						names[cpt] = v.label + " - " + v.autonomy + "km";
						cpt++;
					}

					new AlertDialog.Builder(host)
							.setCustomTitle(header)
							.setItems(names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final Vehicle car = parking.vehicles.get(which);
									car.latitude = parking.latitude;
									car.longitude = parking.longitude;
									selectCar(car);
									dialog.dismiss();
								}
							})
							.show();
				}
			}
		}
		return true;
	}


	/**
	 * ordinal is 1-based: 1 maps to the first RideEventCode; 0 or a value above the constant count
	 * throws.
	 */
	@Override
	public void onRideEvent(int ordinal, String message) {
		RideEventListener.RideEventCode event = RideEventListener.RideEventCode.values()[ordinal - 1];
		switch (event) {
			case RIDE_STARTED:
				mainProgress.fadeOut(false);
				// Marks the session ride InProgress, shows that state and starts polling the
				// vehicle in 60 s.
				final Ride ride = Session.getUser().rideInProgress;
				ride.status = Ride.RideStatus.InProgress;
				showInProgressState(ride);
				handler.postDelayed(restartCarsLoaderRunnable, 60000);
				break;
			case START_ERROR:
				mainProgress.fadeOut(true);
				if (!TextUtils.isEmpty(message)) {
					host.showError(message);
				} else {
					host.showError(R.string.ride_startRide_error);
				}
				break;
			case RIDE_ENDED:
				mainProgress.fadeOut(true);
				// currentRide is read for the intent extras before showHomeState clears it, so
				// this order must stay.
				Session.getUser().rideInProgress = null;
				final Intent intent = new Intent(host, ActivityEndRide.class);
				intent.putExtra("extra_car_vin", currentRide.vehicle.vin);
				intent.putExtra("extra_ride_id", currentRide.id);
				intent.putExtra("extra_ride_status", "end");
				host.startActivity(intent);
				showHomeState();
				break;
			case END_BOOKING_ERROR:
				mainProgress.fadeOut(true);
				if (!TextUtils.isEmpty(message)) {
					host.showError(message);
				} else {
					host.showError(R.string.do_end_booking_error);
				}
				break;
			case RIDE_PAUSED:
				mainProgress.fadeOut(true);
				setPauseRestartVisibility(false);
				break;
			case BLE_CONNECTED:
				mainProgress.fadeOut(true);
				// Stops the 15 s search timeout and starts the 60 s vehicle poll.
				if (bleDialog != null && bleDialog.isShowing()) {
					bleDialog.dismiss();
				}
				handler.postDelayed(restartCarsLoaderRunnable, 60000);
				handler.removeCallbacks(bleSearchTimeoutRunnable);

				break;
			case BLE_RETRY:
				attemptBleConnection();
				break;
			case OUT_OF_RANGE:
				new AlertDialog.Builder(host)
						.setCancelable(false)
						.setMessage(R.string.out_of_range)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								// Retry only asks for start authorisation again; cancel runs the
								// same booking-end sequence as the end-ride button.
								SekorManager.getInstance().doBLEAuthStart(host);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel_ride, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								mainProgress.setText(R.string.ride_endRide_inprogress);
								mainProgress.fadeIn(true);
								try {

									ContentValues values = new ContentValues();
									values.put("bookings_state", 2);
									final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
									values.put("bookings_enddate", format.format(new Date()));
									host.getContentResolver().update(CarControlContract.NEXTBOOKING_URI, values, "bookings_state = ?",
											new String[]{Integer.toString(3)});
									if (SekorManager.getInstance().getVehicleMotorState(getContext()) == 2) {
										SekorManager.getInstance().doEndBooking(host, String.valueOf(currentRide.id), "");
									}

								} catch (SekorException e) {
									mainProgress.fadeOut(true);
								}
								dialog.dismiss();
							}
						}).show();
				break;
			case NETWORK_ERROR:
				host.showError(R.string.default_network_error);
				break;
			case SERVER_ERROR:
				host.showError(R.string.default_server_down);
				break;
		}
	}

	/**
	 * Entry point for rebuilding the screen: the BLE flag is recomputed before restoreState so
	 * button visibility follows the current user.
	 */
	public void refresh() {
		checkBluetoothSupport();
		restoreState();
	}

	/**
	 * Exactly one of pause and restart is visible; true shows pause.
	 */
	private void setPauseRestartVisibility(boolean pause) {
		inProgressContent.findViewById(R.id.button_pause).setVisibility(pause ? View.VISIBLE : View.GONE);
		inProgressContent.findViewById(R.id.button_restart).setVisibility(!pause ? View.VISIBLE : View.GONE);
	}

	/**
	 * Draws fleet markers for the cluster manager and handles clicks on them. As an inner class it
	 * reads selectedCar, map, lastZoom and clusterManager from the fragment.
	 */
	final class CarClusterRenderer extends DefaultClusterRenderer<Vehicle>
			implements ClusterManager.OnClusterClickListener<Vehicle>, ClusterManager.OnClusterItemClickListener<Vehicle> {

		/**
		 * Builds the count bubble from the v_marker_cars layout with no background.
		 */
		private final IconGenerator iconFactory = new IconGenerator(host);

		CarClusterRenderer() {
			super(host, map, clusterManager);
			iconFactory.setContentView(LayoutInflater.from(host).inflate(R.layout.v_marker_cars, null));
			iconFactory.setBackground(null);
		}

		@Override
		protected void onBeforeClusterItemRendered(final Vehicle car, MarkerOptions markerOptions) {
			// The icon is picked each time a marker is rendered, so re-clustering keeps the
			// highlighted car white; the doubles are compared exactly.
			if (selectedCar != null) {
				final Vehicle selected = selectedCar;
				final LatLng position = car.toLatLng();
				// The selected car is matched by its position
				if (position.latitude == selected.latitude && position.longitude == selected.longitude) {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car_white));
					return;
				}
			}
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car));
		}

		@Override
		public void onClustersChanged(Set<? extends Cluster<Vehicle>> clusters) {
			super.onClustersChanged(clusters);
		}

		/**
		 * Any group of two or more cars is drawn as a count bubble.
		 */
		@Override
		protected boolean shouldRenderAsCluster(Cluster<Vehicle> cluster) {
			return cluster.getSize() > 1;
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<Vehicle> cluster, MarkerOptions markerOptions) {
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(cluster.getSize()))));
		}

		@Override
		public boolean onClusterClick(final Cluster<Vehicle> cluster) {
			// clusterZoom is 16, or one level above the current zoom when that is already 16 or
			// more, e.g. 16.5 becomes 17.5; it is used only when the last recorded zoom is 15 or
			// less.
			final LatLng pos = cluster.getPosition();
			final List<Vehicle> cars = new ArrayList<Vehicle>(cluster.getItems());
			float clusterZoom = 16.0f;
			if (map.getCamera().zoom >= 16.0f) {
				clusterZoom = map.getCamera().zoom + 1.0f;
			} else {
				clusterZoom = 16.0f;
			}

			// Above zoom 15 the cars are treated as standing together: one car is selected at the
			// cluster position, several open a chooser by label.
			if (lastZoom > 15.0f) {
				if (currentRide != null) {
					applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(pos, Math.max(map.getCamera().zoom, 15.0f)), true);
				} else if (cars.isEmpty()) {
					resetSelectedCar();
					applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(pos, Math.max(map.getCamera().zoom, 15.0f)), true);
				} else if (cars.size() == 1) {
					final Vehicle car = cars.get(0);
					car.latitude = pos.latitude;
					car.longitude = pos.longitude;
					selectCar(car);
				} else {
					final TextViewFont header = new TextViewFont(host);
					header.setFont(FontManager.FontStyle.GothamRndMedium);
					header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					header.setText("Voitures disponibles");
					header.setTextColor(DrawableUtils.getColor(getContext(), R.color.grey_474849));
					final int px14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
					header.setPadding(px14, px14, px14, px14);

					final String[] names = new String[cars.size()];
					int cpt = 0;
					for (final Vehicle v : cars) {
						names[cpt] = v.label;
						cpt++;
					}

					new AlertDialog.Builder(host)
							.setCustomTitle(header)
							.setItems(names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final Vehicle car = cars.get(which);
									car.latitude = pos.latitude;
									car.longitude = pos.longitude;
									selectCar(car);
									dialog.dismiss();
								}
							})
							.show();
				}
			} else {
				// Zooms in on the cluster over 500 ms instead of choosing a car.
				applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(pos, clusterZoom), true, 500);
			}
			return true;
		}

		/**
		 * Selects the tapped car; returning true consumes the click.
		 */
		@Override
		public boolean onClusterItemClick(final Vehicle car) {
			selectCar(car);
			return true;
		}
	}
}
