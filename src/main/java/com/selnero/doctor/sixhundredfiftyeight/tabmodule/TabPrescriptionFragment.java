/*
 * Shows the saved prescription twice: as a small list on the screen and, after a tap on zoom, as a
 * large list in a dialog. Both reload the data from Util each time and give
 * GeneratePrescriptionAdapter this fragment with a size of "small" or "large". The edit dialogs
 * take a GeneratePrescriptionSubAdapter and save by calling its update methods. Closing the zoom
 * dialog rebuilds the small list so it shows what changed.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.selnero.doctor.sixhundredfiftyeight.AppGlobals;
import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;

import java.util.ArrayList;

/**
 * Preview of the prescription being written (Util's offline data): small on the screen, large in
 * the zoom dialog. Its edit dialogs save through the preview's adapters.
 */
public class TabPrescriptionFragment extends Fragment {

    /**
     * The on-screen list; show_prescription replaces its adapter each time instead of updating it.
     */
    private RecyclerView prescription_list;
    /**
     * The last zoom dialog opened, kept so close_zoom_dialog can dismiss it from outside; null
     * until zoom is first tapped.
     */
    private Dialog zoom_dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_prescription_fragment, container, false);
        prescription_list = view.findViewById(R.id.prescription_list);
        prescription_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        show_prescription();
        view.findViewById(R.id.zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and adapter are built on each tap.
                zoom_dialog = new Dialog(getActivity());
                zoom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                zoom_dialog.setContentView(R.layout.prescription_zoom_dialog);
                RecyclerView zoom_list = zoom_dialog.findViewById(R.id.zoom_list);
                zoom_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Reset to 0 before the zoom adapter is built; the field is shared app-wide
                // through AppGlobals.
                AppGlobals.close_data_dialog = 0;
                zoom_list.setAdapter(new GeneratePrescriptionAdapter(getActivity(), Util.get_tab_save_prescription_offline_data(getActivity()), TabPrescriptionFragment.this, null, zoom_list, "large"));
                // Edits made while zoomed are shown on the screen's preview once the dialog closes.
                zoom_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show_prescription();
                    }
                });
                zoom_dialog.show();
            }
        });
        return view;
    }

    /**
     * Reads the saved data anew, so whatever was last saved through Util shows; that is an empty
     * list when nothing is saved.
     */
    private void show_prescription() {
        prescription_list.setAdapter(new GeneratePrescriptionAdapter(getActivity(), Util.get_tab_save_prescription_offline_data(getActivity()), this, null, prescription_list, "small"));
    }

    /**
     * Does nothing when no zoom dialog exists or it is already closed; dismissing fires the
     * listener that refreshes the small list.
     */
    public void close_zoom_dialog() {
        if (zoom_dialog != null && zoom_dialog.isShowing()) {
            zoom_dialog.dismiss();
        }
    }

    /** Edits the alias of the template at position (AppGlobals.template_name holds its name). */
    public void edit_template(final String template_id, final int position, String type, final GeneratePrescriptionSubAdapter adapter, String category_id, String sub_category_id) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.edit_template_dialog);
        // Title and starting text both come from the shared AppGlobals.template_name, so the
        // caller must set it first.
        dialog.setTitle(AppGlobals.template_name);
        final EditText alias = dialog.findViewById(R.id.template_alias);
        alias.setText(AppGlobals.template_name);
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the old name and the new alias; storing them is up to the adapter.
                adapter.update_template(position, AppGlobals.template_name, alias.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Edits the title and description of the health tag at position of list. */
    public void add_health_tag_dialog(String type, final int position, ArrayList<TabDataModal> list, final GeneratePrescriptionSubAdapter adapter) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.health_tag_dialog);
        final EditText title = dialog.findViewById(R.id.tag_title);
        final EditText description = dialog.findViewById(R.id.tag_description);
        // position must be a valid index of list, or get throws.
        title.setText(list.get(position).getTag_title());
        description.setText(list.get(position).getDescription());
        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both edited fields go to the adapter together; list is only read for the
                // starting values.
                adapter.update_heath_tag(position, title.getText().toString(), description.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
