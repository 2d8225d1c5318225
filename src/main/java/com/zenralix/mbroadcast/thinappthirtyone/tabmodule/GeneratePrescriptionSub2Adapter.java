/*
 * Binds a list of TabDataModal rows into a grid where each row shows a step title followed by its
 * tags. Because a delete removes the same index from every row, tags act as columns across rows.
 * array_size holds the widest row's tag count and sets how many cells each row draws, and shorter
 * rows are padded with "-" cells. Tapping a tag in a full-width row offers a delete, after which
 * the owning GeneratePrescriptionSubAdapter is asked to rebind its item at second_position.
 * prescription_size picks a small or large style for both the title and the tag text.
 */
package com.zenralix.mbroadcast.thinappthirtyone.tabmodule;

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

import com.zenralix.mbroadcast.thinappthirtyone.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSub2Adapter extends RecyclerView.Adapter<GeneratePrescriptionSub2Adapter.ViewHolder> {

    /**
     * The rows shown; this is the caller's list itself, so a delete changes the JSONArrays the
     * caller also holds.
     */
    private ArrayList<TabDataModal> data;
    /**
     * The same list object as data, not a copy.
     */
    private ArrayList<TabDataModal> mArrayList;
    private LayoutInflater layoutInflater;
    private Context context;
    int first_position, second_position;
    RecyclerView main_recyclerview;
    int main_list_position;
    GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    /**
     * "small", compared ignoring case, selects step_title and 7 sp cells; any other value selects
     * step_title_large and 14 sp cells; null would throw at the first bind.
     */
    String prescription_size;
    /**
     * The widest tag count seen. It is recomputed only when row 0 binds, is never lowered there,
     * and is set back to 0 only by a delete.
     */
    int array_size = 0;

    public GeneratePrescriptionSub2Adapter(Context context,
                                           ArrayList<TabDataModal> data,
                                           GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter,
                                           int first_position,
                                           int second_position,
                                           String prescription_size,
                                           GeneratePrescriptionAdapter generatePrescriptionAdapter,
                                           RecyclerView main_recyclerview, int main_list_position) {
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
    public GeneratePrescriptionSub2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.generate_priscription_sub2_item, parent, false);
        // Replaces the inflated root's params with wrap-content in both directions, so each row
        // sizes to its title and cells whatever the layout file gave its root.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder viewholder = new GeneratePrescriptionSub2Adapter.ViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Only one of the two title views is visible per bind; the other is set GONE so a recycled
        // holder never shows both.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.step_title.setVisibility(View.VISIBLE);
            holder.step_title_large.setVisibility(View.GONE);
            holder.step_title.setText(data.get(position).getStep_title());
        } else {
            holder.step_title_large.setVisibility(View.VISIBLE);
            holder.step_title.setVisibility(View.GONE);
            holder.step_title_large.setText(data.get(position).getStep_title());
        }
        // Only binding row 0 rescans every row; rows bound later reuse the value. The inner loop
        // repeats one check, so the effect is a maximum: tag counts 3, 2 and 0 give array_size 3.
        // Since a larger existing value is kept, an older maximum stays until a delete resets it.
        if (position == 0) {
            for (int k = 0; k < data.size(); k++) {
                JSONArray tags_list = data.get(k).getTags_list();
                for (int index = 0; index < tags_list.length(); index++) {
                    if (array_size <= tags_list.length()) {
                        array_size = tags_list.length();
                    }
                }
            }
        }

        // Cells are rebuilt on every bind; without clearing, a rebind would append a second set
        // after the first.
        holder.tag_layout.removeAllViews();
        // With counts 3, 2, 0 and array_size 3, row 0 takes the first branch, row 1 the second
        // with one dash, and row 2 the last. A row longer than array_size also falls to the last
        // branch and shows only dashes.
        JSONArray tags_list = data.get(position).getTags_list();
        // There are three cases. A row at the full count shows its tags in order, each with a
        // delete popup. A shorter row shows its tags in order, then "-" padding. An empty row
        // shows array_size dashes.
        if (tags_list.length() > 0 && tags_list.length() == array_size) {
            try {
                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 5 px each side between neighbouring cells.
                    params.setMargins(5, 0, 5, 0);
                    JSONObject jsonObject = tags_list.getJSONObject(i);
                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    add_tag.setText(jsonObject.optString("tag_title"));
                    if (prescription_size.equalsIgnoreCase("small")) {
                        // setTextSize(float) takes sp, so cells are 7 sp in the small style and 14
                        // sp otherwise.
                        add_tag.setTextSize(7);
                    } else {
                        add_tag.setTextSize(14);
                    }
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // The id is the tag's index in its row; the delete handler reads it back as
                    // the index to remove, so it must match the JSONArray position.
                    add_tag.setId(i);

                    holder.tag_layout.addView(add_tag);

                    add_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(context, add_tag);
                            //Inflating the Popup using xml file
                            popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());

                            Menu menu = popup.getMenu();
                            MenuItem action_template_edit = menu.findItem(R.id.action_template_edit);
                            MenuItem action_template_delete = menu.findItem(R.id.action_template_delete);

                            // Only the delete entry is offered: the inflated menu's edit entry is
                            // hidden and delete gets the medicine wording.
                            action_template_edit.setVisible(false);
                            action_template_delete.setTitle(context.getString(R.string.delete_medicine));

                            //registering popup with OnMenuItemClickListener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.action_template_delete) {
                                        // Removes the same index from every row so the columns
                                        // stay aligned. A row with no element at that index loses
                                        // nothing, since JSONArray.remove returns null there.
                                        int data_size = data.size();
                                        for (int subIndex = 0; subIndex < data_size; subIndex++) {

                                            // JSONArray.remove(int) exists only from API 19, so on
                                            // older devices nothing is removed, yet the reset and
                                            // refresh below still run.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                data.get(subIndex).getTags_list().remove(add_tag.getId());
                                            }
                                        }

                                        // Reset so the next bind of row 0 rebuilds the maximum
                                        // from the shortened lists; otherwise the old count would
                                        // remain a floor and every row would be padded to it.
                                        array_size = 0;

                                        // This adapter itself is not notified; the redraw depends
                                        // on the parent adapter rebinding its item at
                                        // second_position.
                                        generatePrescriptionSubAdapter.notifyItemChanged(second_position);
                                        return true;
                                    } else {
                                        // Any other item is also reported as handled, so the popup
                                        // closes without further handling.
                                        return true;
                                    }
                                }
                            });
                            popup.show();//showing popup menu
                        }
                    });
                }
            } catch (JSONException e) {
                // getJSONObject throws when an element is not an object; the rest of this row's
                // tags are then skipped.
                e.printStackTrace();
            }
        } else if (tags_list.length() > 0 && tags_list.length() < array_size) {

            ArrayList<TextView> add_tag_list = new ArrayList<>();
            // Dash cells needed to reach array_size: array_size 3 with 2 tags gives 1.
            int count = array_size - tags_list.length();
            try {
                for (int i = 0; i < tags_list.length(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 0, 5, 0);
                    JSONObject jsonObject = tags_list.getJSONObject(i);
                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(params);
                    add_tag.setText(jsonObject.optString("tag_title"));

                    if (prescription_size.equalsIgnoreCase("small")) {
                        add_tag.setTextSize(7);
                    } else {
                        add_tag.setTextSize(14);
                    }

                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // Here the id comes from "template_id" rather than the index (0 when it is
                    // missing or not numeric), and these tags get no delete popup.
                    add_tag.setId(jsonObject.optInt("template_id"));

                    holder.tag_layout.addView(add_tag);
                }

            } catch (JSONException e) {
                // After an exception the padding loop still runs, so the row can show fewer cells
                // than array_size.
                e.printStackTrace();
            }
            for (int k = 0; k < count; k++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                TextView text_view = new TextView(context);
                text_view.setLayoutParams(params);
                text_view.setText("-");

                if (prescription_size.equalsIgnoreCase("small")) {
                    text_view.setTextSize(7);
                } else {
                    text_view.setTextSize(14);
                }
                text_view.setTextColor(context.getResources().getColor(R.color.black));
                text_view.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(text_view);
            }
        } else {

            // A row with no tags draws array_size dashes; with array_size 0 it has no cells at
            // all.
            for (int i = 0; i < array_size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                TextView text_view = new TextView(context);
                text_view.setLayoutParams(params);
                text_view.setText("-");
                if (prescription_size.equalsIgnoreCase("small")) {
                    text_view.setTextSize(7);
                } else {
                    text_view.setTextSize(14);
                }


                text_view.setTextColor(context.getResources().getColor(R.color.black));
                text_view.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(text_view);
            }
        }
        if (prescription_size.equalsIgnoreCase("small")) {
            // Posting defers the width reads until the new cells have been laid out; read right
            // after addView they would give the previous or zero size. The title is widened to the
            // larger of the two widths, so tags at 120 px and a title at 80 px set the title to
            // 120 px.
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int tag_layout_width = holder.tag_layout.getWidth();
                    int step_title_width = holder.step_title.getWidth();
                    if (tag_layout_width >= step_title_width) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tag_layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(step_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(params);
                    }
                }
            });
        } else {
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int tag_layout_width = holder.tag_layout.getWidth();
                    // Same sizing as the small case, applied to the large title view.
                    int step_title_width = holder.step_title_large.getWidth();
                    if (tag_layout_width >= step_title_width) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tag_layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(step_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per TabDataModal; an empty list shows nothing and never binds row 0.
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot, not the row's content.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView's pool never hands a holder bound at
        // one position to another. onCreateViewHolder ignores the type.
        return position;
    }

    /**
     * Holds both title views and the container for the tag cells.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView step_title, step_title_large;
        LinearLayout auto_manage_layout, tag_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            step_title = (TextView) itemView.findViewById(R.id.step_title);
            step_title_large = (TextView) itemView.findViewById(R.id.step_title_large);
            tag_layout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            auto_manage_layout = (LinearLayout) itemView.findViewById(R.id.auto_manage_layout);
        }
    }

}
