/*
 * Lists prescription categories: each row shows a title and a nested vertical list whose
 * GeneratePrescriptionSubAdapter is built from the row's own lists and a mode string chosen by
 * category id. The caller's list is used directly, so every removal here changes it. A long press
 * on a title, or a bind that finds the row's required list empty, removes a category and saves the
 * list through Util.tab_save_prescription_offline_data. getItemCount uses the shared
 * AppGlobals.close_data_dialog flag to close the fragment's zoom dialog once when the list becomes
 * empty.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyeight.AppGlobals;
import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class GeneratePrescriptionAdapter extends RecyclerView.Adapter<GeneratePrescriptionAdapter.ViewHolder> {
    /**
     * Same list object as data; the constructor stores the given reference in both fields.
     */
    private ArrayList<TabDataModal> mArrayList;
    private ArrayList<TabDataModal> data;
    private Context context;
    /**
     * Replaced on every bind, so after a bind it holds the sub adapter for the row bound last.
     */
    private GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    private ArrayList<TabDataModal> pres_sub_gen_list = new ArrayList<>();
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    TabPrescriptionFragment tabPrescriptionFragment;
    TabCanvasActivity tabCanvasActivity;
    /**
     * "small" (any case) selects the compact title; any other value selects the large one. It must
     * not be null, since each bind calls equalsIgnoreCase on it.
     */
    String prescription_size;
    /**
     * Set again on every bind: true when the row's required list is empty and the row must be
     * removed.
     */
    boolean is_notify = false;
    /**
     * Kept in fields so the runnable can post itself again; each bind of an empty row replaces
     * both.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Checked for isComputingLayout before changing data, and passed down to each sub adapter.
     */
    RecyclerView main_recyclerview;

    /**
     * The data list is stored as given, not copied.
     */
    public GeneratePrescriptionAdapter(Context context, ArrayList<TabDataModal> data, TabPrescriptionFragment tabPrescriptionFragment, TabCanvasActivity tabCanvasActivity, RecyclerView main_recyclerview, String prescription_size) {
        this.data = data;
        this.mArrayList = data;
        this.context = context;
        this.prescription_size = prescription_size;
        this.main_recyclerview = main_recyclerview;
        layoutInflater = LayoutInflater.from(context);
        // Only one host is kept. When both are given, the activity wins and
        // tabPrescriptionFragment stays null, so getItemCount has no zoom dialog to close.
        if (tabCanvasActivity != null) {
            this.tabCanvasActivity = tabCanvasActivity;
        } else if (tabPrescriptionFragment != null) {
            this.tabPrescriptionFragment = tabPrescriptionFragment;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title, category_title_large;
        RecyclerView pres_sub_gen_recycle;

        public ViewHolder(View itemView) {
            super(itemView);
            category_title = (TextView) itemView.findViewById(R.id.category_title);
            category_title_large = (TextView) itemView.findViewById(R.id.category_title_large);

            // Each category row gets its own vertical list, filled in onBindViewHolder.
            pres_sub_gen_recycle = (RecyclerView) itemView.findViewById(R.id.pres_sub_gen_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            pres_sub_gen_recycle.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public GeneratePrescriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_item, parent, false);
        // Rows fill the parent's width and wrap their content's height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GeneratePrescriptionAdapter.ViewHolder holder, final int position) {
        // Only one of the two titles is visible, and only that one gets the long-press listener.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.category_title_large.setVisibility(View.GONE);
            holder.category_title.setVisibility(View.VISIBLE);
            holder.category_title.setText(data.get(position).getPres_catg_name());
            holder.category_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removes the row at the position captured when this holder was bound, then
                    // redraws the whole list.
                    data.remove(position);
                    notifyDataSetChanged();
                    is_notify = false;
                    // The removal is saved at once, so the stored list matches what is shown.
                    Util.tab_save_prescription_offline_data(data, context);
                    // Returning false reports the long press as not consumed.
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

        // Must not be null, since the branches below call equalsIgnoreCase on it.
        String pres_catg_id = data.get(position).getPres_catg_id();
        String pres_sub_catg_id = data.get(position).getPres_sub_catg_id();

        // The category id decides which list must be non-empty. "3" needs arrayList (Medicine),
        // "5" the vaccine list (Vaccine), "7" the health list (Health), and any other id the
        // template list (Other). If that list is empty, the row's removal from data and a refresh
        // are scheduled instead of binding a sub adapter.
        if (pres_catg_id.equalsIgnoreCase("3")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();

            if (data.get(position).getArrayList().size() == 0) {
                is_notify = true;
            } else {
                // The sub adapter gets all four lists, the mode, this row's position and this
                // adapter, so it can reach back to the parent row.
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, data.get(position).getArrayList(), template_array_list, tabPrescriptionFragment, vaccine_list, "Medicine", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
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
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, template_array_list, tabPrescriptionFragment, data.get(position).getVaccine_list(), "Vaccine", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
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
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, data.get(position).getHealth_array_list(), arrayList, template_array_list, tabPrescriptionFragment, vaccine_list, "Health", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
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
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, data.get(position).getTemplate_array_list(), tabPrescriptionFragment, vaccine_list, "Other", position, prescription_size, main_recyclerview, this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        }

        // Remove the empty row, save the list (so the saved rows keep the positions the sub adapters
        // write to) and notify only once the RecyclerView has finished its layout pass
        if(is_notify){
            // The row object is captured rather than its index, so remove(Object) still finds it
            // if other rows shift before the runnable runs.
            final TabDataModal empty_row = data.get(position);
            // Created on the binding thread, so the runnable runs on that thread's looper after
            // the current bind returns.
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    if (!main_recyclerview.isComputingLayout()) {
                        data.remove(empty_row);
                        Util.tab_save_prescription_offline_data(data, context);
                        notifyDataSetChanged();
                    } else {
                        // Changing the data or calling notifyDataSetChanged during a layout pass
                        // throws, so it retries on a later message until layout is done.
                        handler.post(runnable);
                    }

                }
            };
            handler.post(runnable);
        }

    }

    /**
     * Ids equal positions, so a row's id changes when an earlier row is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every position is its own view type, so a holder is only reused for the same position and
     * keeps its own sub list.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getItemCount() {
        // For example, with an empty list and the flag at 0, the flag becomes 1 before the dialog
        // is closed, so later calls on the still-empty list do nothing.
        if (data.size() == 0 && AppGlobals.close_data_dialog == 0){
            AppGlobals.close_data_dialog = 1;
            if (tabPrescriptionFragment != null)
                tabPrescriptionFragment.close_zoom_dialog();
        }
        return data.size();
    }




}
