/*
 * Binds each prescription category row by showing its name in the small or large title, then
 * choosing, from pres_catg_id, which of the row's lists decides whether it has content. A row with
 * content gets a new GeneratePrescriptionSubAdapter, which is given this adapter, the row
 * position, main_recyclerview and a mode label. A row without content sets is_notify and queues
 * its own removal on the UI thread. Long-pressing a title deletes that row at once, and both ways
 * of deleting save the list through Util.tab_save_prescription_offline_data and refresh it.
 * getItemCount closes the fragment's zoom dialog the first time it sees the list empty while
 * AppGlobals.close_data_dialog is 0.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftyfour.utilities.Util;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Adapter for the prescription preview: one row per category, each holding a nested
 * GeneratePrescriptionSubAdapter list. Rows whose category has nothing to show are removed from
 * data once the layout pass that binds them is over.
 */
public class GeneratePrescriptionAdapter extends RecyclerView.Adapter<GeneratePrescriptionAdapter.ViewHolder> {
    TabPrescriptionFragment tabPrescriptionFragment;
    TabCanvasActivity tabCanvasActivity;
    /**
     * The list that is shown, edited and saved; mArrayList is assigned the same object, so the two
     * fields refer to one list, not a copy.
     */
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> mArrayList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Compared case-insensitively with "small": a match selects the small title views, and any
     * other value selects the large ones.
     */
    String prescription_size;
    /**
     * Passed to each sub-adapter, and polled with isComputingLayout before a deferred row removal.
     */
    RecyclerView main_recyclerview;
    private GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    private ArrayList<TabDataModal> pres_sub_gen_list = new ArrayList<>();
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    /**
     * Set again on every bind, and true only when the row just bound has an empty deciding list.
     */
    boolean is_notify = false;
    /**
     * Kept in fields so the runnable can post itself again; each bind that finds an empty row
     * replaces both of them.
     */
    Handler handler;
    Runnable runnable;

    /**
     * If both tabCanvasActivity and tabPrescriptionFragment are non-null, only the activity is
     * kept and tabPrescriptionFragment stays null; the sub-adapters and getItemCount then receive
     * that null fragment.
     */
    public GeneratePrescriptionAdapter(Context context, ArrayList<TabDataModal> data, TabPrescriptionFragment tabPrescriptionFragment,
                                       TabCanvasActivity tabCanvasActivity, RecyclerView main_recyclerview, String prescription_size) {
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
    public GeneratePrescriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_item, parent, false);
        // Replaces the inflated params so each category row spans the full width and wraps its
        // height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GeneratePrescriptionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GeneratePrescriptionAdapter.ViewHolder holder, final int position) {
        // Only one of the two title views is visible; both get the same name and the same
        // delete-on-long-press action.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.category_title_large.setVisibility(View.GONE);
            holder.category_title.setVisibility(View.VISIBLE);
            holder.category_title.setText(data.get(position).getPres_catg_name());
            // Removes the row at the position captured when this row was bound, refreshes
            // everything and saves; returning false leaves the long click unconsumed.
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
        // pres_catg_id chooses the branch below: "3" is judged on getArrayList, "5" on the vaccine
        // list, "7" on the health list and any other id on the template list, and in every branch
        // all four lists are still passed to the sub-adapter.
        final String pres_catg_id = data.get(position).getPres_catg_id();
        final String pres_sub_catg_id = data.get(position).getPres_sub_catg_id();
        // For id "3", a row with an empty getArrayList is dropped even when its vaccine, health or
        // template lists hold items; otherwise the sub-adapter runs in "Medicine" mode.
        if (pres_catg_id.equalsIgnoreCase("3")) {
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            final ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            // The row's removal and the refresh are deferred below. RecyclerView throws if its data
            // shrinks or notifyDataSetChanged is called while it is computing layout.
            if (data.get(position).getArrayList().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, data.get(position).getArrayList(), template_array_list,
                        tabPrescriptionFragment, vaccine_list, "Medicine", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else if (pres_catg_id.equalsIgnoreCase("5")) {
            // Id "5" builds the sub-adapter in "Vaccine" mode, and only an empty vaccine list
            // drops the row.
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            final ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            if (data.get(position).getVaccine_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, template_array_list,
                        tabPrescriptionFragment, data.get(position).getVaccine_list(), "Vaccine", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }

        } else if (pres_catg_id.equalsIgnoreCase("7")) {

            // Id "7" uses "Health" mode and drops the row only when its health list is empty.
            final ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            ArrayList<TabDataModal> template_array_list = data.get(position).getTemplate_array_list();
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            if (data.get(position).getHealth_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, data.get(position).getHealth_array_list(), arrayList, template_array_list,
                        tabPrescriptionFragment, vaccine_list, "Health", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }
        } else {
            // Every other id, for example "2", uses "Other" mode and drops the row when its
            // template list is empty.
            ArrayList<JSONArray> arrayList = data.get(position).getArrayList();
            ArrayList<TabDataModal> health_array_list = data.get(position).getHealth_array_list();
            final ArrayList<VaccineSubList> vaccine_list = data.get(position).getVaccine_list();
            if (data.get(position).getTemplate_array_list().size() == 0) {
                is_notify = true;
            } else {
                generatePrescriptionSubAdapter = new GeneratePrescriptionSubAdapter(context, health_array_list, arrayList, data.get(position).getTemplate_array_list(),
                        tabPrescriptionFragment, vaccine_list, "Other", position, prescription_size, main_recyclerview, GeneratePrescriptionAdapter.this, pres_catg_id, pres_sub_catg_id);
                holder.pres_sub_gen_recycle.setAdapter(generatePrescriptionSubAdapter);
                is_notify = false;
            }

        }
        // Handler() binds to the looper of the current thread, which is the UI thread during bind.
        // The runnable re-posts itself until main_recyclerview has finished its layout pass, and
        // only then removes the empty row, saves the list (so the saved rows keep the positions
        // the sub-adapters write to) and refreshes.
        if (is_notify) {
            // Held by reference so that the later remove(Object) deletes this row even if earlier
            // rows were removed in the meantime and its index has shifted; ArrayList removes the
            // first element equal to it.
            final TabDataModal empty_row = data.get(position);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!main_recyclerview.isComputingLayout()) {
                        data.remove(empty_row);
                        Util.tab_save_prescription_offline_data(data, context);
                        GeneratePrescriptionAdapter.this.notifyDataSetChanged();
                    } else
                        handler.post(runnable);
                }
            };
            handler.post(runnable);
        }

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Each position is its own view type, so a holder is recycled only for the position it was
     * created for, and onCreateViewHolder runs for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Counting has a side effect: the first call that sees an empty list while
     * AppGlobals.close_data_dialog is 0 sets the flag to 1 and closes the zoom dialog if a
     * fragment was given; later empty counts do nothing while the flag stays 1.
     */
    @Override
    public int getItemCount() {
        if (data.size() == 0 && AppGlobals.close_data_dialog == 0) {
            AppGlobals.close_data_dialog = 1;
            if (tabPrescriptionFragment != null) {
                tabPrescriptionFragment.close_zoom_dialog();
            }
        }
        return data.size();
    }

    /**
     * Each holder gives its nested list its own vertical LinearLayoutManager, and the sub-adapter
     * attached during bind fills that list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title, category_title_large;
        RecyclerView pres_sub_gen_recycle;

        public ViewHolder(View itemView) {
            super(itemView);
            category_title = (TextView) itemView.findViewById(R.id.category_title);
            category_title_large = (TextView) itemView.findViewById(R.id.category_title_large);
            pres_sub_gen_recycle = (RecyclerView) itemView.findViewById(R.id.pres_sub_gen_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            pres_sub_gen_recycle.setLayoutManager(layoutManager);

        }
    }
}
