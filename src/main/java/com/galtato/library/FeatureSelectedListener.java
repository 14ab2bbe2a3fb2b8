package com.galtato.library;

import android.view.View;
import android.widget.AdapterView;

/**
 * The feature spinner: the position chosen becomes the test stage.
 */
class FeatureSelectedListener implements AdapterView.OnItemSelectedListener {

    private final SelftestActivity activity;

    FeatureSelectedListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into FEATURE_CODES, so the order of the
        // spinner items must match that array.
        activity.testStage = position;
    }

    /**
     * testStage keeps its last value when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
