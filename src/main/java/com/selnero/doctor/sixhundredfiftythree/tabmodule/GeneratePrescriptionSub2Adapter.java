/*
 * Lays out the steps of one prescription item as rows, each with a step title and a row of tag
 * TextViews built from that step's JSONArray of tags. The rows are padded with "-" cells so every
 * row has array_size cells, the largest tag count among the steps. array_size is computed when
 * position 0 binds, and the other rows use that value, so column alignment depends on row 0 being
 * bound first. Tags in full-length rows open a popup whose delete removes that column from every
 * step and asks the parent GeneratePrescriptionSubAdapter to rebind item second_position. After
 * layout, each step title is widened to match its tag row.
 */
package com.selnero.doctor.sixhundredfiftythree.tabmodule;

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

import com.selnero.doctor.sixhundredfiftythree.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSub2Adapter extends RecyclerView.Adapter<GeneratePrescriptionSub2Adapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Set to the same list object as data.
     */
    private ArrayList<TabDataModal> mArrayList;
    /**
     * The steps shown. The delete action edits each element's getTags_list JSONArray in place.
     */
    private ArrayList<TabDataModal> data;
    /**
     * Parent adapter, notified at index second_position after a tag is deleted.
     */
    GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    RecyclerView main_recyclerview;
    int main_list_position;
    /**
     * "small" (case-insensitive) selects the small title view and 7sp tags, and any other value
     * the large title and 14sp tags. It must not be null.
     */
    String prescription_size;
    /**
     * Widest tag count across all steps, recomputed only when position 0 binds and reset to 0 by a
     * delete. Recomputation never lowers it, since the loop keeps the larger of the old and new
     * values.
     */
    int array_size = 0;
    int first_position;
    int second_position;

    // data is passed into the constructor
    public GeneratePrescriptionSub2Adapter(Context context, ArrayList<TabDataModal> data, GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter, int first_position, int second_position, String prescription_size, GeneratePrescriptionAdapter generatePrescriptionAdapter, RecyclerView main_recyclerview, int main_list_position) {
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
        this.layoutInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_priscription_sub2_item, parent, false);
        // Rows wrap both width and height, so a step's width follows its title or its tag row.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (prescription_size.equalsIgnoreCase("small")) {

            holder.step_title.setVisibility(View.VISIBLE);
            holder.step_title_large.setVisibility(View.GONE);
            holder.step_title.setText(data.get(position).getStep_title());

        } else {

            holder.step_title_large.setVisibility(View.VISIBLE);
            holder.step_title.setVisibility(View.GONE);
            holder.step_title_large.setText(data.get(position).getStep_title());

        }

        // Example: steps with 2, 3 and 0 tags give array_size 3 when row 0 binds. The inner loop
        // repeats the same max assignment once per tag, and a step with no tags never enters it.
        if (position == 0) {
            for (int m = 0; m < data.size(); m++) {
                JSONArray check_tags_list = data.get(m).getTags_list();
                for (int n = 0; n < check_tags_list.length(); n++) {
                    array_size = array_size <= check_tags_list.length() ? check_tags_list.length() : array_size;
                }
            }
        }

        // Holders are rebound, so the tag cells from any previous bind are cleared before new ones
        // are added.
        holder.tag_layout.removeAllViews();

        JSONArray tags_list = data.get(position).getTags_list();

        // Only rows that have the full tag count get deletable tags. They are added in array order,
        // as shorter rows add theirs, so columns line up.
        if (tags_list.length() > 0 && tags_list.length() == array_size) {
            try {

                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, 5 on each side.
                    text_param.setMargins(5, 0, 5, 0);
                    JSONObject obj = tags_list.getJSONObject(i);
                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(text_param);
                    // optString yields an empty string when tag_title is missing.
                    add_tag.setText(obj.optString("tag_title"));

                    if (prescription_size.equalsIgnoreCase("small")) {
                        // setTextSize(float) takes scaled pixels: 7sp for small, 14sp otherwise.
                        add_tag.setTextSize(7.0f);
                    } else {
                        add_tag.setTextSize(14.0f);
                    }

                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // The view id holds the tag's column index, which the delete action reads back
                    // to know which index to remove.
                    add_tag.setId(i);
                    holder.tag_layout.addView(add_tag);

                    add_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared template menu is reused: edit is hidden and delete is
                            // relabelled as deleting a medicine.
                            final PopupMenu popupMenu = new PopupMenu(context, add_tag);
                            popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());

                            Menu menu = popupMenu.getMenu();
                            MenuItem menuItem_edit = menu.findItem(R.id.action_template_edit);
                            MenuItem menuItem_delete = menu.findItem(R.id.action_template_delete);

                            menuItem_edit.setVisible(false);
                            menuItem_delete.setTitle(context.getString(R.string.delete_medicine));

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_template_delete:
                                            // Removes index add_tag.getId() from every step's tag
                                            // array, so the column disappears across all rows.
                                            // JSONArray.remove(int) needs API 19, hence the
                                            // version check, and on older devices nothing is
                                            // removed. Example: deleting the cell with id 1 from
                                            // rows [a,b,c] and [d,e] leaves [a,c] and [d].
                                            int check_size_array = data.size();
                                            for (int j = 0; j < check_size_array; j++) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    data.get(j).getTags_list().remove(add_tag.getId());
                                                }
                                            }
                                            // Reset so the next bind of position 0 recomputes the
                                            // width from the shortened arrays. Rows bound before
                                            // that see 0 and fall to the dash branch, which then
                                            // adds no cells.
                                            array_size = 0;
                                            // Asks the parent to rebind its row at
                                            // second_position, which is how these tag rows get
                                            // redrawn.
                                            generatePrescriptionSubAdapter.notifyItemChanged(second_position);
                                            return true;
                                        default:
                                            // Any other item is also reported as handled.
                                            return true;
                                    }
                                }
                            });

                            popupMenu.show();
                        }
                    });
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tags_list.length() > 0 && tags_list.length() < array_size) {

            ArrayList<String> temp_tag_arraylist_list = new ArrayList<>();

            // Example: array_size 3 and a step with 1 tag give 2 trailing "-" cells.
            int child_left = array_size - tags_list.length();

            try {
                // These tags get no click listener, so a column can only be deleted from a row
                // that has every column.
                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    text_param.setMargins(5, 0, 5, 0);
                    JSONObject obj = tags_list.getJSONObject(i);
                    TextView addTextView = new TextView(context);
                    addTextView.setLayoutParams(text_param);

                    addTextView.setText(obj.optString("tag_title"));

                    if (prescription_size.equalsIgnoreCase("small")) {
                        addTextView.setTextSize(7.0f);
                    } else {
                        addTextView.setTextSize(14.0f);
                    }

                    addTextView.setTextColor(context.getResources().getColor(R.color.black));
                    addTextView.setGravity(Gravity.CENTER);

                    // The id is template_id, or 0 when it is missing or not an integer.
                    addTextView.setId(obj.optInt("template_id"));

                    holder.tag_layout.addView(addTextView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            for (int m = 0; m < child_left; m++) {
                LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text_param.setMargins(5, 0, 5, 0);
                final TextView addTextView = new TextView(context);
                addTextView.setLayoutParams(text_param);
                // Placeholder cells carry no id and no listener.
                addTextView.setText("-");

                if (prescription_size.equalsIgnoreCase("small")) {
                    addTextView.setTextSize(7.0f);
                } else {
                    addTextView.setTextSize(14.0f);
                }

                addTextView.setTextColor(context.getResources().getColor(R.color.black));
                addTextView.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(addTextView);
            }

        } else {
            // Reached for steps with no tags, and also for steps with more tags than array_size,
            // which happens when array_size is left from an older row-0 bind or was reset by a
            // delete. Such rows show array_size dashes and none of their tags, and with array_size
            // 0 nothing is added.
            for (int n = 0; n < array_size; n++) {
                LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text_param.setMargins(5, 0, 5, 0);
                final TextView addTextView = new TextView(context);
                addTextView.setLayoutParams(text_param);
                addTextView.setText("-");

                if (prescription_size.equalsIgnoreCase("small")) {
                    addTextView.setTextSize(7.0f);
                } else {
                    addTextView.setTextSize(14.0f);
                }

                addTextView.setTextColor(context.getResources().getColor(R.color.black));
                addTextView.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(addTextView);
            }
        }

        // Posted so the widths are read after the row has been laid out, since getWidth returns 0
        // before that.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {

                    int tag_layout_width = holder.tag_layout.getWidth();
                    int step_title_width = holder.step_title.getWidth();

                    // The title gets the larger of the two widths. Example: with tags measuring
                    // 120 px and the title 80 px, the title is set to 120 px wide.
                    if (tag_layout_width >= step_title_width) {
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(tag_layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(lparam);
                    } else {
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(step_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(lparam);
                    }
                }
            });
        } else {
            // Same width matching, applied to the large title.
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {

                    int tag_layout_width = holder.tag_layout.getWidth();
                    int step_title_width = holder.step_title_large.getWidth();

                    if (tag_layout_width >= step_title_width) {
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(tag_layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(lparam);
                    } else {
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(step_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(lparam);
                    }
                }
            });
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so holders are never shared between positions.
     */
    public int getItemViewType(int position) {
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView step_title, step_title_large;
        LinearLayout tag_layout, auto_manage_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            step_title = itemView.findViewById(R.id.step_title);
            step_title_large = itemView.findViewById(R.id.step_title_large);
            tag_layout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            auto_manage_layout = (LinearLayout) itemView.findViewById(R.id.auto_manage_layout);
        }
    }
}
