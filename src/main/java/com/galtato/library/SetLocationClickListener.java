package com.galtato.library;

import android.location.Location;
import android.view.View;

import com.galtato.library.location.LocationUtil;

/**
 * "Set Location": Latitude and Longitude become the manual location.
 */
class SetLocationClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    SetLocationClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Location location = new Location(LocationUtil.LOCATION_SOURCE_NAME_MANUAL);
        try {
            // Both fields are parsed before anything is stored, so one bad value leaves the manual
            // location unchanged.
            location.setLatitude(Double.parseDouble(ExecuteTestClickListener.text(activity.latitudeInput)));
            location.setLongitude(Double.parseDouble(ExecuteTestClickListener.text(activity.longitudeInput)));
        } catch (NumberFormatException e) {
            activity.resultValue.setText("Latitude and longitude must be numbers");
            return;
        }
        LocationUtil.INSTANCE.setManualLocation(activity.getApplicationContext(), location);
        // Shows the values read back from location, not the raw input text.
        activity.resultValue.setText("Location set to " + location.getLatitude() + ", " + location.getLongitude());
    }
}
