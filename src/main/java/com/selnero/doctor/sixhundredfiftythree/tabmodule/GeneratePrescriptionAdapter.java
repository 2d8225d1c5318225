/*
 * Shows one row per prescription category from the data list, with the category name in small or
 * large text according to prescription_size and a nested vertical list driven by a new
 * GeneratePrescriptionSubAdapter built from that category's lists. Each bind picks the list that
 * matters for the category id. If that list is empty, the row is removed in a posted runnable once
 * the RecyclerView has finished layout, and the list is saved offline. A long press on a title
 * removes that category at once and also saves. getItemCount tells the prescription fragment to
 * close its zoom dialog when the list becomes empty, guarded by a global flag.
 */
package com.selnero.doctor.sixhundredfiftythree.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftythree.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GeneratePrescriptionAdapter extends RecyclerView.Adapter<GeneratePrescriptionAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Set to the same list object as data, not a copy.
     */
    private ArrayList<TabDataModal> mArrayList;
    /**
     * The categories shown, changed in place by the removals in this adapter and saved through
     * Util after each one.
     */
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> pres_sub_gen_list = new ArrayList<>();
    /**
     * Reassigned on every bind that builds a nested list, so it refers only to the sub adapter
     * made most recently.
     */
    private GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<ArrayList>();
    /**
     * Set on each bind: true when the category's deciding list is empty, which schedules that
     * row's removal at the end of onBindViewHolder.
     */
    boolean is_notify = false;
    /**
     * Compared case-insensitively with "small", and any other value selects the large title views.
     * It must not be null, since every bind calls equalsIgnoreCase on it.
     */
    String prescription_size;
    /**
     * Its isComputingLayout state decides when a scheduled removal may run, and it is also handed
     * to each sub adapter.
     */
    RecyclerView main_recyclerview;
    /**
     * Both are replaced by each bind that schedules a removal.
     */
    Handler handler;
    Runnable runnable;
    /**
     * At most one of these two is set, as the constructor shows.
     */
    TabPrescriptionFragment tabPrescriptionFragment;
    TabCanvasActivity tabCanvasActivity;

    // data is passed into the constructor
    public GeneratePrescriptionAdapter(Context context, ArrayList<TabDataModal> data, TabPrescriptionFragment tabPrescriptionFragment, TabCanvasActivity tabCanvasActivity, RecyclerView main_recyclerview, String prescription_size) {
        this.data = data;
        this.mArrayList = data;
        this.context = context;
        this.prescription_size = prescription_size;
        this.main_recyclerview = main_recyclerview;
        this.layoutInflater = LayoutInflater.from(context);

        // When both hosts are given, only the activity is kept and tabPrescriptionFragment stays
        // null. The sub adapters then receive a null fragment, and getItemCount cannot close the
        // fragment's dialog.
        if (tabCanvasActivity != null) {
            this.tabCanvasActivity = tabCanvasActivity;
        } else if (tabPrescriptionFragment != null) {
            this.tabPrescriptionFragment = tabPrescriptionFragment;
        }

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_item, parent, false);
        // Replaces the inflated params so each category row fills the width and wraps its height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // "small" shows category_title and hides the large one, and any other size does the
        // reverse.
        if (prescription_size.equalsIgnoreCase("small")) {

            holder.category_title_large.setVisibility(View.GONE);
            holder.category_title.setVisibility(View.VISIBLE);
            holder.category_title.setText(data.get(position).getPres_catg_name());

            // position is captured at bind time, and notifyDataSetChanged rebinds every row, so
            // the listeners pick up the shifted positions after a removal. Example: with three
            // categories, long-pressing row 1 leaves two, the rows rebind as 0 and 1, and the
            // two-item list is saved. Returning false leaves the long click unconsumed.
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

            // Same removal as for the small title, applied to the large title.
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

        // Both ids are passed on to the sub adapter, but only pres_catg_id decides which branch
        // runs here.
        String pres_catg_id = data.get(position).getPres_catg_id();
        String pres_sub_catg_id = data.get(position).getPres_sub_catg_id();

        // Each category id picks the list that decides whether it is shown: "3" uses the JSONArray
        // list, "5" the vaccine list, "7" the health list, and any other id the template list.
        // When that list is empty, the category's removal from data is scheduled instead of binding.
        // pres_catg_id must not be null.
        if (pres_catg_id.equalsIgnoreCase("3")) {

            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            // Medicine category: shown only if its JSONArray list has entries. The sub adapter
            // gets the "Medicine" label and this row's position.
            if (data.get(position).getArrayList().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, data.get(position).getArrayList(), template_array_list, tabPrescriptionFragment, vaccine_list, "Medicine", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                // A fresh sub adapter is set on every bind, replacing whatever the recycled holder
                // showed before.
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("5")) {

            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();

            // Vaccine category: decided by the vaccine list, with the "Vaccine" label.
            if (data.get(position).getVaccine_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, template_array_list, tabPrescriptionFragment, data.get(position).getVaccine_list(), "Vaccine", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }

        } else if (pres_catg_id.equalsIgnoreCase("7")) {

            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();

            // Health category: decided by the health list, with the "Health" label.
            if (data.get(position).getHealth_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, data.get(position).getHealth_array_list(), arrayList, template_array_list, tabPrescriptionFragment, vaccine_list, "Health", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }

        } else {
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            // Every other id: decided by the template list, with the "Other" label.
            if (data.get(position).getTemplate_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, data.get(position).getTemplate_array_list(), tabPrescriptionFragment, vaccine_list, "Other", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        }

        // Changing the data or calling notifyDataSetChanged throws while the RecyclerView is
        // computing layout. The removal, the save of the list (so the saved rows keep the positions
        // the sub adapters write to) and the refresh are therefore posted and re-posted until
        // layout has finished.
        if (is_notify) {
            // The row object is captured instead of position, so the later remove(Object) drops
            // the first element equal to this row even if indices shifted before the runnable ran.
            final TabDataModal empty_row = data.get(position);
            // Created during the bind, so it posts to the looper of the thread the RecyclerView
            // binds on.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Example: a post made during a layout pass may first run while
                    // isComputingLayout is still true. It then re-posts itself and removes the row
                    // on a later turn, once layout is done.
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

    // total number of rows
    @Override
    public int getItemCount() {

        // Side effect on every count query: when the list is empty and
        // AppGlobals.close_data_dialog is 0, the flag is set to 1 and the fragment, if any, closes
        // its zoom dialog. Later empty counts do nothing until the flag is 0 again.
        if (data.size() == 0) {
            if (AppGlobals.close_data_dialog == 0) {
                AppGlobals.close_data_dialog = 1;
                if (tabPrescriptionFragment != null)
                    tabPrescriptionFragment.close_zoom_dialog();
            }
        }

        return data.size();
    }

    /**
     * Ids equal positions, so an item's id changes when rows above it are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView never reuses a holder from another
     * position; onCreateViewHolder ignores viewType.
     */
    public int getItemViewType(int position) {
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title, category_title_large;
        RecyclerView pres_sub_gen_recycle;

        public ViewHolder(View itemView) {
            super(itemView);
            category_title = (TextView) itemView.findViewById(R.id.category_title);
            category_title_large = (TextView) itemView.findViewById(R.id.category_title_large);
            pres_sub_gen_recycle = itemView.findViewById(R.id.pres_sub_gen_list);
            // Each category row hosts its own vertical list of sub items.
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
            pres_sub_gen_recycle.setLayoutManager(linearLayoutManager1);


        }

    }
}
