/*
 * Shows the steps of one prescription item as a table: each row has a step title and a horizontal
 * line of tags, and short rows are padded with "-" so every row has as many cells as the widest
 * one. The width is worked out when row 0 binds and is kept in array_size. Only rows that already
 * have the full width get a delete popup on their tags. Deleting a column removes that index from
 * every row's tag list and asks the parent GeneratePrescriptionSubAdapter to redraw item
 * second_position. After layout, each title is widened to match its tag line.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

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

import com.selnero.doctor.sixhundredfiftyeight.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSub2Adapter extends RecyclerView.Adapter<GeneratePrescriptionSub2Adapter.ViewHolder> {
    /**
     * Same list object as data; the constructor stores the given reference in both fields.
     */
    private ArrayList<TabDataModal> mArrayList;
    private ArrayList<TabDataModal> data;
    private Context context;
    /**
     * array_size is the widest tag count: it is computed when row 0 binds and reset to 0 after a
     * delete. second_position is the item the parent sub adapter redraws after a delete.
     */
    int array_size = 0, second_position, main_list_position, first_position;
    GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    private LayoutInflater layoutInflater;
    /**
     * "small" (any case) selects the compact title and 7sp tags; any other value selects the large
     * title and 14sp tags. It must not be null.
     */
    String prescription_size;
    RecyclerView main_recyclerview;

    /**
     * The data list is stored as given, not copied.
     */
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
        layoutInflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView step_title, step_title_large;
        LinearLayout tag_layout, auto_manage_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            step_title = (TextView) itemView.findViewById(R.id.step_title);
            step_title_large = (TextView) itemView.findViewById(R.id.step_title_large);
            auto_manage_layout = (LinearLayout) itemView.findViewById(R.id.auto_manage_layout);
            tag_layout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
        }
    }

    @Override
    public GeneratePrescriptionSub2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.generate_priscription_sub2_item, parent, false);
        // Rows wrap their width, so each row is only as wide as its title or its tags.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GeneratePrescriptionSub2Adapter.ViewHolder holder, final int position) {
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.step_title.setVisibility(View.VISIBLE);
            holder.step_title_large.setVisibility(View.GONE);
            holder.step_title.setText(data.get(position).getStep_title());
        } else {
            holder.step_title_large.setVisibility(View.VISIBLE);
            holder.step_title.setVisibility(View.GONE);
            holder.step_title_large.setText(data.get(position).getStep_title());
        }

        // The widest tag list decides how many columns every row shows
        if (position == 0) {
            for (int i = 0; i < data.size(); i++) {
                JSONArray tags_list = data.get(i).getTags_list();

                for (int j = 0; j < tags_list.length(); j++) {
                    if (array_size <= tags_list.length()) {
                        array_size = tags_list.length();
                    }
                }
            }
        }

        // Holders are reused, so tags added by an earlier bind are cleared before this row's tags
        // are added.
        holder.tag_layout.removeAllViews();

        final JSONArray tags_list = data.get(position).getTags_list();

        // Only rows as wide as the widest row reach this branch and get deletable tags.
        if (tags_list.length() > 0 && tags_list.length() == array_size) {
            try {
                // Full rows add tags in array order, as the short rows below do, so columns line up.
                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // setMargins takes pixels, so the gap between tags does not scale with screen
                    // density.
                    params.setMargins(5, 0, 5, 0);

                    JSONObject jsonObject = tags_list.getJSONObject(i);

                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    if (prescription_size.equalsIgnoreCase("small")) {
                        // setTextSize(float) uses sp units.
                        add_tag.setTextSize(7f);
                    } else {
                        add_tag.setTextSize(14f);
                    }
                    add_tag.setText(jsonObject.optString("tag_title"));
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // The id is the column index, and the delete action uses it as that index. For
                    // example, tapping the third tag (id 2) removes index 2 from every row.
                    add_tag.setId(i);

                    holder.tag_layout.addView(add_tag);

                    add_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared template menu is reused: edit is hidden and delete gets
                            // the medicine-specific title.
                            PopupMenu popup = new PopupMenu(context, add_tag);
                            popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                            Menu menu = popup.getMenu();
                            MenuItem edit = menu.findItem(R.id.action_template_edit);
                            MenuItem delete = menu.findItem(R.id.action_template_delete);
                            edit.setVisible(false);
                            delete.setTitle(context.getString(R.string.delete_medicine));

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.action_template_delete) {

                                        // The loop visits every row, not just this one, so one
                                        // column disappears from the whole table.
                                        int size = data.size();

                                        for (int i = 0; i < size; i++) {
                                            // JSONArray.remove(int) exists only from API 19
                                            // (KITKAT), so on older versions nothing is removed
                                            // but the redraw below still runs.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                // JSONArray.remove returns null for an index outside
                                                // a row's length, so shorter rows are left
                                                // unchanged.
                                                data.get(i).getTags_list().remove(add_tag.getId());
                                            }
                                        }

                                        // Reset so the next bind of row 0 measures the widths
                                        // again after the removal.
                                        array_size = 0;

                                        // The parent sub adapter redraws the item at
                                        // second_position instead of this adapter notifying
                                        // itself.
                                        generatePrescriptionSubAdapter.notifyItemChanged(second_position);

                                        return true;
                                    }
                                    // The click is reported as handled whichever item was chosen.
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tags_list.length() > 0 && tags_list.length() < array_size) {
            ArrayList<String> name = new ArrayList<>();
            // For example, with array_size 4 and a row of 1 tag, 3 placeholders follow the real
            // tag.
            int remain_size = array_size - tags_list.length();
            try {
                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(5, 0, 5, 0);

                    JSONObject jsonObject = tags_list.getJSONObject(i);

                    TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    add_tag.setText(jsonObject.optString("tag_title"));
                    if (prescription_size.equalsIgnoreCase("small")) {
                        add_tag.setTextSize(7f);
                    } else {
                        add_tag.setTextSize(14f);
                    }
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // The id is template_id, or 0 when it is missing or not an integer. These tags
                    // get no click listener, so they cannot be deleted from here.
                    add_tag.setId(jsonObject.optInt("template_id"));

                    holder.tag_layout.addView(add_tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Pad the missing columns with placeholders
            for (int i = 0; i < remain_size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(5, 0, 5, 0);

                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(params);
                add_tag.setText("-");
                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7f);
                } else {
                    add_tag.setTextSize(14f);
                }
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);

                holder.tag_layout.addView(add_tag);
            }
        } else {
            // Reached for a row with no tags, or for a row longer than array_size, and shows
            // array_size placeholders. If array_size is 0, the tag line stays empty.
            for (int i = 0; i < array_size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(5, 0, 5, 0);

                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(params);
                add_tag.setText("-");
                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7f);
                } else {
                    add_tag.setTextSize(14f);
                }
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);

                holder.tag_layout.addView(add_tag);
            }
        }

        // Match the title width to the wider of the title and the tag row
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    // Only the visible title, step_title here and step_title_large below, is
                    // measured and resized.
                    int tag_layout_width = holder.tag_layout.getWidth();
                    int step_title_width = holder.step_title.getWidth();

                    if (tag_layout_width >= step_title_width) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tag_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(step_title_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params);
                    }

                }
            });
        } else {
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int tag_layout_width = holder.tag_layout.getWidth();
                    int step_title_width = holder.step_title_large.getWidth();

                    if (tag_layout_width >= step_title_width) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tag_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(step_title_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params);
                    }
                }
            });
        }

    }


    /**
     * Ids equal positions, so they shift when a row is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every position is its own view type, so holders are never reused across positions.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


}
