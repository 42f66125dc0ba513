/*
 * Shows one contracted service: its title, address, a call button, a route button, and a MapView
 * with a marker and the distance from the user's location. The model and current location come
 * from the setters, or are restored from saved state in onCreate, and onSaveInstanceState writes
 * both back. onCreateView fills the texts and requests the map asynchronously; onMapReady then
 * computes the distance and positions the camera. The MapView works only because the fragment
 * forwards its create, resume, pause and destroy-view callbacks to it.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gt.common.constant.ValidationResultType;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.NumberFormatter;
import com.gt.common.validator.PhoneNumberValidator;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.PhoneClickListener;
import com.gt.service.servicemodel.ContractServiceModel;
import com.gt.service.utility.LanguageManager;

import java.math.BigDecimal;

/**
 * This fragment shows the details of a contracted service such as address,
 * phone number and location credentials on the map
 */

public class ContractedServiceDetailFragment  extends Fragment implements OnMapReadyCallback {

	private TextView distance;
	private ContractServiceModel model;
	private LatLng currentLocation;
	private View view;
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved values fill only the fields that are still null, so values passed through the
		// setters take precedence over the bundle. A failure while reading is logged and the
		// fields stay as they were.
		if (savedInstanceState != null) {
			try {
				if (currentLocation == null) {
					currentLocation = savedInstanceState.getParcelable("LAT_LON_BUNDLE");
				}
				if (model == null) {
					model = savedInstanceState.getParcelable("CONTRACTED_SERVICES_BUNDLE");
				}
			} catch (Exception e) {
				GFYLogger.error("Exception", "contracted services detail fragment bundle exception");
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.contracted_service_detail, container, false);
		}
		GAManager.getInstance().logPageView("contractedservices-detail");

		mapView = view.findViewById(R.id.map_view);
		distance = view.findViewById(R.id.distance);

		TextView title = view.findViewById(R.id.title);
		// The model must be set or restored by now, since every text below reads from it.
		title.setText(model.getTitle());
		TextView address = view.findViewById(R.id.address);
		address.setText(model.getAddress());

		TextView phone = view.findViewById(R.id.phone);
		final RelativeLayout phoneCallLayout = view.findViewById(R.id.phoneCallLayout);
		// The phone is accepted only if it validates against an eleven-digit pattern. Otherwise
		// the call area is tinted with blurColor, gets no click listener, and the phone label
		// keeps its layout text.
		PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator("[0-9]{11}");
		if (phoneNumberValidator.validate(model.getPhone()).getValidationResultType() == ValidationResultType.VALID) {
			final TextView phoneCallTxt = view.findViewById(R.id.phoneCallTxt);
			phoneCallTxt.setText(LanguageManager.getInstance().getCMSLabelText("contracted-service-detail", "call-button"));
			phone.setText(LanguageManager.getInstance().getCMSLabelText("contracted-service-detail", "phone") + ": " + model.getPhone());
			// Spaces are removed from the number handed to the call listener.
			phoneCallLayout.setOnClickListener(new PhoneClickListener(model.getPhone().replaceAll(" ", ""), (BaseActivity) getActivity()));
		} else {
			phoneCallLayout.setBackgroundColor(getResources().getColor(R.color.blurColor));
		}

		final RelativeLayout takeRouteLayout = view.findViewById(R.id.takeRouteLayout);
		// The geo URI carries the coordinates both as the location and as the query, so a map app
		// is asked to mark that point.
		String googleMapsUrl = "geo:" + model.getGeoLat() + "," + model.getGeoLon() +
				"?q=" + model.getGeoLat() + "," + model.getGeoLon();
		Uri builtUri = Uri.parse(googleMapsUrl);
		takeRouteLayout.setOnClickListener(new MapClickListener(view.getContext(), builtUri));

		final TextView takeRouteTxt = view.findViewById(R.id.takeRouteTxt);
		takeRouteTxt.setText(LanguageManager.getInstance().getCMSLabelText("contracted-service-detail", "navigate-button"));

		// The MapView needs its own onCreate before getMapAsync; onMapReady runs later, once the
		// map is available.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		LatLng containerLocation = new LatLng(model.getGeoLat(),model.getGeoLon());
		// The distance is the straight-line distance in meters from Location.distanceBetween.
		if (currentLocation != null) {
			float[] results = new float[1];
			Location.distanceBetween(containerLocation.latitude, containerLocation.longitude,
					currentLocation.latitude, currentLocation.longitude,
					results);
			// Below 1000 m the value is shown in meters, otherwise in kilometers. 850.4 is shown
			// with " m", while 2500 is divided by 1000 to 2.5 and shown with " km".
			// NumberFormatter gets 1 as its second argument in both cases.
			if (results[0] < 1000) {
				distance.setText(NumberFormatter.getNumberStr(BigDecimal.valueOf(results[0]),
						1) + " m");
			} else {
				// Dividing by 1000 always gives a terminating decimal, so the BigDecimal divide
				// without a scale cannot throw here.
				distance.setText(NumberFormatter.getNumberStr(BigDecimal.valueOf(results[0]).
								divide(BigDecimal.valueOf(1000)),
						1) + " km");
			}
		} else {
			// Without a known user location, the distance shows a dash.
			distance.setText("-");
		}
		googleMap.addMarker(new MarkerOptions()
				.position(containerLocation)
				.title(model.getTitle()));
		// The camera jumps to zoom 15 on the service, then animates out to zoom 14 over 2000 ms.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(containerLocation, 15));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 2000, null);
	}

	public ContractServiceModel getModel() {
		return model;
	}

	public void setModel(ContractServiceModel model) {
		this.model = model;
	}

	public LatLng getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LatLng currentLocation) {
		this.currentLocation = currentLocation;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same keys that onCreate reads back.
		outState.putParcelable("CONTRACTED_SERVICES_BUNDLE", model);
		outState.putParcelable("LAT_LON_BUNDLE", currentLocation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These lifecycle calls depend on onCreateView having already assigned mapView.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mapView.onDestroy();
		// Clearing the cached view makes the next onCreateView inflate a new layout and MapView
		// instead of reusing the destroyed one.
		view = null;
		super.onDestroyView();
	}

	/**
	 * An inner class, so that onClick can call the fragment's startActivity.
	 */
	public class MapClickListener implements View.OnClickListener {

		Uri geoLocation;
		Context context;

		public MapClickListener(Context context, Uri geoLocation) {
			this.context = context;
			this.geoLocation = geoLocation;
		}

		@Override
		public void onClick(View v) {
			Intent mapIntent = new Intent(Intent.ACTION_VIEW);
			mapIntent.setData(geoLocation);
			// The intent starts only if an installed app can handle the geo URI; otherwise the tap
			// does nothing and no ActivityNotFoundException is thrown.
			if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
				startActivity(mapIntent);
			}
		}
	}
}
