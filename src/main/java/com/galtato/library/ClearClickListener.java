package com.galtato.library;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * "Clear": empties every field and the Result row, and forgets the stored result.
 */
class ClearClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    ClearClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This covers every input field on the screen. A field added to the screen must be added
        // here too, or Clear leaves it filled.
        EditText[] inputs = {activity.titleInput, activity.messageInput, activity.dataInput,
                activity.rotationInput, activity.portionInput, activity.orientationInput, activity.speedInput,
                activity.option1Input, activity.option2Input, activity.option3Input,
                activity.latitudeInput, activity.longitudeInput};
        for (EditText input : inputs) {
            input.setText("");
        }
        activity.resultValue.setText("");
        // The key is removed rather than set to an empty value, so the result reads as absent
        // afterwards.
        activity.getSharedPreferences("shtestpref", Context.MODE_PRIVATE).edit()
                .remove("shtestmoderesult").commit();
    }
}
