/*
 * Shows a prescription as a list of category rows, each with a title sized by prescription_size
 * and a nested list driven by a GeneratePrescriptionSubAdapter built for that row's kind.
 * onBindViewHolder picks the kind from the category id. A row whose matching list is empty is
 * removed after layout, and the remaining list is saved through
 * Util.tab_save_prescription_offline_data. A long press on a title removes and saves the same way.
 * getItemCount closes the fragment's zoom dialog once the list has emptied.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfourtytwo.AppGlobals;
import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfourtytwo.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GeneratePrescriptionAdapter extends RecyclerView.Adapter<GeneratePrescriptionAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The list shown and edited; removals go straight into the list the caller passed in, and that
     * same list is what gets saved.
     */
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> mArrayList;
    TabPrescriptionFragment tabPrescriptionFragment;
    TabCanvasActivity tabCanvasActivity;
    /**
     * "small", compared ignoring case, selects the small title view; any other value selects the
     * large one. The value is also passed on to each sub adapter.
     */
    String prescription_size;
    private GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    private ArrayList<TabDataModal> pres_sub_gen_list = new ArrayList<>();
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    /**
     * Handler and Runnable of the latest deferred removal; each bind that finds an empty row
     * replaces both.
     */
    Handler handler;
    /**
     * Set by each bind to whether the row just bound has an empty matching list; it decides
     * whether a deferred removal is posted.
     */
    boolean is_notify = false;
    Runnable runnable;
    /**
     * The outer list; its isComputingLayout state gates the deferred removal, and it is handed to
     * each sub adapter.
     */
    RecyclerView main_recyclerview;

    public GeneratePrescriptionAdapter(Context context, ArrayList<TabDataModal> data, TabPrescriptionFragment tabPrescriptionFragment, TabCanvasActivity tabCanvasActivity, RecyclerView main_recyclerview, String prescription_size) {
        this.data = data;
        this.mArrayList = data;
        this.context = context;
        this.prescription_size = prescription_size;
        this.main_recyclerview = main_recyclerview;
        layoutInflater = LayoutInflater.from(context);

        // Only one host is kept: when an activity is given, tabPrescriptionFragment stays null
        // even if a fragment was also passed, so the sub adapters and getItemCount then see no
        // fragment.
        if (tabCanvasActivity != null) {
            this.tabCanvasActivity = tabCanvasActivity;
        } else if (tabPrescriptionFragment != null) {
            this.tabPrescriptionFragment = tabPrescriptionFragment;
        }
    }

    @Override
    public GeneratePrescriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.generate_prescription_item, parent, false);
        // Replaces the inflated layout params so each category row fills the parent's width and is
        // as tall as its contents.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final GeneratePrescriptionAdapter.ViewHolder holder, final int position) {
        // Each bind sets the visibility of both title views, so a rebound holder never shows the
        // title for the other size.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.category_title_large.setVisibility(View.GONE);
            holder.category_title.setVisibility(View.VISIBLE);
            holder.category_title.setText(data.get(position).getPres_catg_name());

            // A long press deletes this category outright, refreshes the whole list and saves what
            // remains; returning false leaves the event unconsumed.
            holder.category_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    data.remove(position);
                    notifyDataSetChanged();
                    is_notify = false;
                    Util.tab_save_prescription_offline_data(data, context);
                    return false;
                }
            });
        } else {
            holder.category_title_large.setVisibility(View.VISIBLE);
            holder.category_title.setVisibility(View.GONE);
            holder.category_title_large.setText(data.get(position).getPres_catg_name());

            holder.category_title_large.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    data.remove(position);
                    notifyDataSetChanged();
                    is_notify = false;
                    Util.tab_save_prescription_offline_data(data, context);
                    return false;
                }
            });
        }

        // pres_catg_id selects which of the row's four lists drives the nested list and which
        // label the sub adapter gets: "3" uses getArrayList as "Medicine", "5" the vaccine list as
        // "Vaccine", "7" the health list as "Health", and any other id the template list as
        // "Other". Only the matching list is checked for emptiness; for example, a row with id "5"
        // and an empty vaccine list is removed even if its medicine list has entries.
        String pres_catg_id = data.get(position).getPres_catg_id();
        final String pres_sub_catg_id = data.get(position).getPres_sub_catg_id();


        if (pres_catg_id.equalsIgnoreCase("3")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            // An empty category is removed from data after binding. The removal and the list
            // refresh are deferred below, not done here.
            if (data.get(position).getArrayList().size() == 0) {
                is_notify = true;
            } else {
                // A new sub adapter is created on every bind; the field holds only the most recent
                // one.
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, data.get(position).getArrayList(), template_array_list, tabPrescriptionFragment, vaccine_list, "Medicine", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("5")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> medicine_array_list = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();

            if (data.get(position).getVaccine_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, medicine_array_list, template_array_list, tabPrescriptionFragment, data.get(position).getVaccine_list(), "Vaccine", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("7")) {
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> medicine_array_list = data.get(position).getArrayList();

            if (data.get(position).getHealth_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, data.get(position).getHealth_array_list(), medicine_array_list, template_array_list, tabPrescriptionFragment, vaccine_list, "Health", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else {
            ArrayList<JSONArray> medicine_array_list = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();


            if (data.get(position).getTemplate_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, medicine_array_list, data.get(position).getTemplate_array_list(), tabPrescriptionFragment, vaccine_list, "Other", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        }

        // Changing the data or calling notifyDataSetChanged while the RecyclerView is computing
        // layout throws. So the removal, the save of the list (so the saved rows keep the
        // positions the sub adapters write to) and the refresh are posted, and posted again until
        // layout has finished.
        if (is_notify) {
            // The row object is captured now and later removed by identity, so an earlier removal
            // that shifts indices does not make this runnable delete a different row.
            final TabDataModal empty_row = data.get(position);
            // new Handler() uses the looper of the binding thread, so the runnable runs on the
            // RecyclerView's own thread once the current work has returned.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!main_recyclerview.isComputingLayout()) {
                        data.remove(empty_row);
                        Util.tab_save_prescription_offline_data(data, context);
                        notifyDataSetChanged();
                    } else {
                        handler.post(runnable);
                    }
                }
            };
            handler.post(runnable);
        }
    }


    @Override
    public int getItemCount() {
        // An empty list closes the fragment's zoom dialog only once. AppGlobals.close_data_dialog
        // goes from 0 to 1, so later empty calls skip the close while the flag stays 1. Nothing is
        // closed when the activity is the kept host.
        if (data.size() == 0) {
            if (AppGlobals.close_data_dialog == 0) {
                AppGlobals.close_data_dialog = 1;
                if (tabPrescriptionFragment != null)
                    tabPrescriptionFragment.close_zoom_dialog();
            }
        }
        return data.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a pooled holder is reused only for the same
        // position number.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title,category_title_large;
        RecyclerView pres_sub_gen_recycle;

        public ViewHolder(View view) {
            super(view);
            category_title = (TextView) view.findViewById(R.id.category_title);
            category_title_large = (TextView) view.findViewById(R.id.category_title_large);
            pres_sub_gen_recycle = (RecyclerView) view.findViewById(R.id.pres_sub_gen_list);

            // Each nested list needs its own layout manager before it can lay out rows; this one
            // is vertical and not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            pres_sub_gen_recycle.setLayoutManager(layoutManager);

        }
    }

}
