/*
 * Draws a table for one list of steps: each row shows a step title followed by one cell per entry
 * in that row's tags_list. Every row is padded to array_size cells, which is the largest tag count
 * among the rows. Only rows that already have array_size tags get clickable cells. Choosing delete
 * on one of them removes that column index from every row's tags_list and asks the parent
 * GeneratePrescriptionSubAdapter to rebind item second_position. After each bind, a posted task
 * resizes the visible title to the wider of itself and the tag strip.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyfour.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSub2Adapter extends RecyclerView.Adapter<GeneratePrescriptionSub2Adapter.ViewHolder> {
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> mArrayList;
    private Context context;
    private LayoutInflater layoutInflater;
    String prescription_size;
    /**
     * second_position is the item in generatePrescriptionSubAdapter that holds this list; deleting
     * a tag refreshes that item rather than this adapter.
     */
    int first_position, second_position;
    RecyclerView main_recyclerview;
    /**
     * array_size is the cell count that every row is padded to; it is 0 until position 0 binds,
     * and becomes 0 again right after a delete.
     */
    int main_list_position, array_size = 0;
    GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;

    public GeneratePrescriptionSub2Adapter(Context context, ArrayList<TabDataModal> data, GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter, int first_position, int second_position, String prescription_size, GeneratePrescriptionAdapter generatePrescriptionAdapter, RecyclerView main_recyclerview, int main_list_position) {
        // data and mArrayList are the same list object, and a delete edits the tag arrays inside
        // it in place.
        this.data = data;
        this.mArrayList = data;
        this.context = context;
        this.prescription_size = prescription_size;
        this.first_position = first_position;
        this.second_position = second_position;
        this.main_recyclerview = main_recyclerview;
        this.main_list_position = main_list_position;
        this.generatePrescriptionSubAdapter = generatePrescriptionSubAdapter;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public GeneratePrescriptionSub2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_priscription_sub2_item, parent, false);
        // Row width wraps its content instead of filling the parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GeneratePrescriptionSub2Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GeneratePrescriptionSub2Adapter.ViewHolder holder, int position) {
        // Only the title view that matches prescription_size is shown, and the width task at the
        // end resizes that same view.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.step_title.setVisibility(View.VISIBLE);
            holder.step_title_large.setVisibility(View.GONE);
            holder.step_title.setText(data.get(position).getStep_title());
        } else {
            holder.step_title_large.setVisibility(View.VISIBLE);
            holder.step_title.setVisibility(View.GONE);
            holder.step_title_large.setText(data.get(position).getStep_title());
        }

        // array_size is recomputed only when position 0 binds, and rows bound later reuse that
        // value; for example, rows with 2, 4 and 3 tags give 4.
        if (position == 0) {
            for (int i = 0; i < data.size(); i++) {
                JSONArray tags_list = data.get(i).getTags_list();
                for (int l = 0; l < tags_list.length(); l++) {
                    // Comparing against the current array_size keeps the larger of the new maximum
                    // and any earlier value, so the count only grows until a delete sets it back
                    // to 0.
                    if (array_size <= tags_list.length()) {
                        array_size = tags_list.length();
                    }
                }
            }
        }


        // Clears cells left by an earlier bind of this holder so that a rebind does not append a
        // second set.
        holder.tag_layout.removeAllViews();

        final JSONArray tags_list = data.get(position).getTags_list();
        // Rows with exactly array_size tags are the only rows whose cells can be tapped.
        if (tags_list.length() > 0 && (tags_list.length() == array_size)) {

            try {
                // Cells are added in tag order, as in the shorter rows, so columns line up. Each
                // cell's view id is its index k in tags_list, and the delete action relies on that id.
                for (int k = 0; k < tags_list.length(); k++) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so each cell has 5 px on either side; setTextSize
                    // below takes sp, using 7 for small and 14 otherwise.
                    params.setMargins(5, 0, 5, 0);
                    JSONObject jsonObject = tags_list.getJSONObject(k);
                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    add_tag.setText(jsonObject.optString("tag_title"));

                    if (prescription_size.equalsIgnoreCase("small")) {
                        add_tag.setTextSize(7);
                    } else
                        add_tag.setTextSize(14);
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    add_tag.setId(k);
                    holder.tag_layout.addView(add_tag);

                    add_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reuses the template menu with edit hidden and delete retitled, so
                            // delete is the only choice offered.
                            PopupMenu popupMenu = new PopupMenu(context, add_tag);
                            popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());
                            Menu menu = popupMenu.getMenu();
                            MenuItem edit = menu.findItem(R.id.action_template_edit);
                            MenuItem delete = menu.findItem(R.id.action_template_delete);
                            edit.setVisible(false);
                            delete.setTitle(context.getString(R.string.delete_medicine));
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_template_edit:
                                            break;
                                        case R.id.action_template_delete:
                                            // Removes index getId() from every row, so the whole
                                            // column goes; for example, deleting cell 1 turns a
                                            // row [a, b, c] into [a, c], and a row with one tag is
                                            // left as it is because JSONArray.remove returns null
                                            // for an index it lacks.
                                            for (int p = 0; p < data.size(); p++) {
                                                // JSONArray.remove exists only from API 19 (KITKAT);
                                                // below that no tag is removed, but the reset and
                                                // refresh still run.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    data.get(p).getTags_list().remove(add_tag.getId());


                                                }

                                            }
                                            // Needed because the recomputation at position 0 only
                                            // ever raises array_size; without this reset, the old
                                            // widest count would survive the delete.
                                            array_size = 0;
                                            // Refreshes the item holding this list in the parent
                                            // adapter, not this adapter itself.
                                            generatePrescriptionSubAdapter.notifyItemChanged(second_position);

                                            break;
                                    }

                                    // Returns true for every menu item, including the hidden edit,
                                    // marking the click as handled.
                                    return true;
                                }
                            });
                            popupMenu.show();
                        }
                    });
                }
            } catch (JSONException e) {
                // A tag that is not a JSON object throws here; the cells already added stay, and
                // the rest of the row is skipped.
                e.printStackTrace();
            }
        } else if (tags_list.length() > 0 && (tags_list.length() < array_size)) {
            ArrayList<String> tag_title_list = new ArrayList<>();
            // remain_size is the number of dashes to append; for example, array_size 4 and a row
            // of 2 tags give 2 tag cells followed by 2 dashes, none of them clickable.
            int remain_size = array_size - tags_list.length();

            try {
                for (int k = 0; k < tags_list.length(); k++) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 0, 5, 0);
                    JSONObject jsonObject = tags_list.getJSONObject(k);
                    TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    add_tag.setText(jsonObject.optString("tag_title"));

                    if (prescription_size.equalsIgnoreCase("small")) {
                        add_tag.setTextSize(7);
                    } else
                        add_tag.setTextSize(14);
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // Here the id comes from "template_id" instead of the index; optInt gives 0 when
                    // it is missing or not numeric. These cells get no click listener.
                    add_tag.setId(jsonObject.optInt("template_id"));
                    holder.tag_layout.addView(add_tag);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int k = 0; k < remain_size; k++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(params);
                add_tag.setText("-");

                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7);
                } else
                    add_tag.setTextSize(14);
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(add_tag);


            }
        } else {
            // Rows with no tags, or with more tags than array_size, show array_size dashes; with
            // array_size 0, no cell is added.
            for (int k = 0; k < array_size; k++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(params);
                add_tag.setText("-");

                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7);
                } else
                    add_tag.setTextSize(14);
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(add_tag);


            }
        }
        if (prescription_size.equalsIgnoreCase("small")) {

            // Posted so it runs after layout, because before layout getWidth returns 0 for both
            // views.
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = holder.tag_layout.getWidth();
                    int width1 = holder.step_title.getWidth();
                    // For example, a 300 px tag strip and a 120 px title set the title to 300 px,
                    // while a title wider than the strip is pinned at its own width.
                    if (width >= width1) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params1);

                    } else {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width1, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params1);

                    }
                }
            });
        } else {

            // Same sizing as above, applied to the large title.
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = holder.tag_layout.getWidth();
                    int width1 = holder.step_title_large.getWidth();
                    if (width >= width1) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params1);

                    } else {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width1, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params1);

                    }
                }
            });

        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Ids and view types both equal the position, so each holder is reused only for the position
     * it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds both title views because prescription_size decides on each bind which one is visible,
     * plus tag_layout, the strip that the cells are added to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView step_title, step_title_large;
        LinearLayout tag_layout, auto_manage_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            step_title = (TextView) itemView.findViewById(R.id.step_title);
            step_title_large = (TextView) itemView.findViewById(R.id.step_title_large);
            tag_layout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            auto_manage_layout = (LinearLayout) itemView.findViewById(R.id.auto_manage_layout);

        }
    }

}
