/*
 * Shows a prescription as a list of categories. Each row puts the category name in a small or a
 * large title, chosen by prescription_size, and passes that category's lists to a nested
 * GeneratePrescriptionSubAdapter labelled Medicine, Vaccine, Health or Other by category id. The
 * row list is the caller's own list object, and every removal is written back through
 * Util.tab_save_prescription_offline_data, so the saved prescription matches the screen. A long
 * press on a title deletes that category. A category with no items is deleted by a task posted to
 * run after layout. When the list is empty, the prescription fragment is asked once to close its
 * zoom dialog.
 */
package com.zenralix.mbroadcast.thinappthirtyone.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.mbroadcast.thinappthirtyone.AppGlobals;
import com.zenralix.mbroadcast.thinappthirtyone.R;
import com.zenralix.mbroadcast.thinappthirtyone.datamodels.VaccineSubList;
import com.zenralix.mbroadcast.thinappthirtyone.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Outer list of prescription categories. Each row shows the category title above a nested list
 * built by GeneratePrescriptionSubAdapter. A row whose category list is empty is dropped from data
 * once the layout pass that binds it is over.
 */
public class GeneratePrescriptionAdapter extends RecyclerView.Adapter<GeneratePrescriptionAdapter.ViewHolder> {
    private ArrayList<TabDataModal> pres_sub_gen_list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> mArrayList;
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();

    private GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    RecyclerView main_recyclerview;
    TabPrescriptionFragment tabPrescriptionFragment;
    TabCanvasActivity tabCanvasActivity;
    String prescription_size;
    Handler handler;
    Runnable runnable;
    boolean is_notify = false;

    /**
     * Stores data by reference, so removals here change the caller's list too. Only one host is
     * kept: when tabCanvasActivity is non-null the fragment stays null, which turns off the
     * close_zoom_dialog call in getItemCount and gives the sub adapters a null fragment.
     */
    public GeneratePrescriptionAdapter(Context context, ArrayList<TabDataModal> data,
                                       TabPrescriptionFragment tabPrescriptionFragment,
                                       TabCanvasActivity tabCanvasActivity,
                                       RecyclerView main_recyclerview, String prescription_size) {
        this.data = data;
        this.mArrayList = data;
        this.context = context;
        this.prescription_size = prescription_size;
        this.main_recyclerview = main_recyclerview;
        layoutInflater = LayoutInflater.from(context);
        if (tabCanvasActivity != null) {
            this.tabCanvasActivity = tabCanvasActivity;
        } else if (tabPrescriptionFragment != null) {
            this.tabPrescriptionFragment = tabPrescriptionFragment;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.generate_prescription_item, parent, false);
        // Replaces the inflated layout params so each row fills the parent's width and is as tall
        // as its title and nested list.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder viewholder = new ViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // prescription_size must be non-null. "small" in any letter case picks the small title,
        // and any other value picks the large one; the other title is set to GONE so only one
        // shows.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.category_title_large.setVisibility(View.GONE);
            holder.category_title.setVisibility(View.VISIBLE);
            holder.category_title.setText(data.get(position).getPres_catg_name());

            // position is fixed when the row is bound, but notifyDataSetChanged rebinds every row,
            // so after a removal each listener holds its new index. Returning false reports the
            // long press as not consumed.
            holder.category_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    data.remove(position);
                    notifyDataSetChanged();
                    is_notify = false;
                    // The save runs after the removal, so the stored prescription loses the
                    // category as well.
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

        // pres_catg_id must be non-null. It picks which list decides whether the row is empty and
        // which label the sub adapter gets: "3" checks getArrayList (Medicine), "5" the vaccine
        // list (Vaccine), "7" the health list (Health), and any other id the template list
        // (Other).
        String pres_catg_id = data.get(position).getPres_catg_id();
        String pres_sub_catg_id = data.get(position).getPres_sub_catg_id();
        if (pres_catg_id.equalsIgnoreCase("3")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            if (data.get(position).getArrayList().size() == 0) {
                // Removing during bind would shift the later indices still being laid out, so the
                // row stays on screen until the posted removal and refresh below run.
                is_notify = true;
            } else {
                // The sub adapter gets all four lists, this row's position and this adapter. The
                // field keeps only the adapter from the most recent bind, not one per row.
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context,
                        health_array_list,
                        data.get(position).getArrayList(),
                        template_array_list,
                        tabPrescriptionFragment,
                        vaccine_list,
                        "Medicine",
                        position,
                        prescription_size,
                        main_recyclerview,
                        this, pres_catg_id, pres_sub_catg_id);

                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("5")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();

            if (data.get(position).getVaccine_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context,
                        health_array_list,
                        arrayList,
                        template_array_list,
                        tabPrescriptionFragment,
                        data.get(position).getVaccine_list(),
                        "Vaccine",
                        position,
                        prescription_size,
                        main_recyclerview,
                        this, pres_catg_id, pres_sub_catg_id);

                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("7")) {
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();

            if (data.get(position).getHealth_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context,
                        data.get(position).getHealth_array_list(),
                        arrayList,
                        template_array_list,
                        tabPrescriptionFragment,
                        vaccine_list,
                        "Health",
                        position,
                        prescription_size,
                        main_recyclerview,
                        this, pres_catg_id, pres_sub_catg_id);

                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else {
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            if (data.get(position).getTemplate_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context,
                        health_array_list,
                        arrayList,
                        data.get(position).getTemplate_array_list(),
                        tabPrescriptionFragment,
                        vaccine_list,
                        "Other",
                        position,
                        prescription_size,
                        main_recyclerview,
                        this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }

        }

        // The data may not change, nor notifyDataSetChanged be called, while the RecyclerView is
        // computing a layout, and a bind runs inside that pass. The removal, the save of the list
        // (so the saved rows keep the positions the sub adapters write to) and the refresh are
        // therefore posted to this thread's looper and re-post themselves until the layout pass
        // has finished.
        if (is_notify) {
            // The row is captured as an object and later removed with remove(Object), so the right
            // row goes even if indices shift before the task runs. If the row is already gone,
            // nothing is removed but the save and refresh still run.
            final TabDataModal empty_row = data.get(position);
            // A Handler made this way posts to the looper of the thread running the bind.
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
        // RecyclerView calls getItemCount many times. AppGlobals.close_data_dialog becomes 1 the
        // first time the list is seen empty, so close_zoom_dialog runs once until other code sets
        // the flag back to 0.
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
        // Ids are just positions, so an id names a slot, not a row: after row 1 of 3 is removed,
        // the row that moves into slot 1 takes id 1.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, and RecyclerView keeps recycled holders per type,
        // so a holder is only reused for the same position. With four rows, types 0 to 3 each get
        // their own holders.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title, category_title_large;
        RecyclerView pres_sub_gen_recycle;

        public ViewHolder(View itemView) {
            super(itemView);
            category_title = (TextView) itemView.findViewById(R.id.category_title);
            category_title_large = (TextView) itemView.findViewById(R.id.category_title_large);
            pres_sub_gen_recycle = (RecyclerView) itemView.findViewById(R.id.pres_sub_gen_list);
            // Each holder sets its own vertical manager on its nested list. It uses the adapter's
            // context, which this inner class can reach.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            pres_sub_gen_recycle.setLayoutManager(manager);
        }
    }
}
