/*
 * Shows the prescription preview screen by placing a TabPrescriptionFragment in the tab container.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.activities.BaseActivity;

/** The prescription screen: hosts TabPrescriptionFragment, the preview of the prescription being written. */
public class TabCanvasActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_canvas_activity);
        // Adds the fragment only on first creation: after recreation the fragment manager restores
        // the old fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tab_container, new TabPrescriptionFragment()).commit();
        }
    }
}
