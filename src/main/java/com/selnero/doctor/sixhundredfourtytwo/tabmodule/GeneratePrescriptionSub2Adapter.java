/*
 * Lays out the steps of one prescription entry as rows of a grid. Each row shows a step title and
 * a line of tag cells, padded with "-" cells so every row has array_size cells, the largest tag
 * count among the rows. array_size is worked out when position 0 binds and is kept in a field that
 * later binds share. Tapping a cell in a full-length row offers a delete that removes that column
 * index from every row's tags, resets array_size and asks the owning
 * GeneratePrescriptionSubAdapter to rebind item second_position. After each bind the title is
 * widened to match the tag line.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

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

import com.selnero.doctor.sixhundredfourtytwo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSub2Adapter extends RecyclerView.Adapter<GeneratePrescriptionSub2Adapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The step rows; each row's getTags_list JSONArray supplies its cells and is edited in place
     * by delete.
     */
    private ArrayList<TabDataModal> data;
    private ArrayList<TabDataModal> mArrayList;
    String prescription_size;
    GeneratePrescriptionSubAdapter generatePrescriptionSubAdapter;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    /**
     * second_position is the item of generatePrescriptionSubAdapter that is rebound after a
     * delete.
     */
    int first_position, second_position;
    int main_list_position;
    RecyclerView main_recyclerview;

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

    @Override
    public GeneratePrescriptionSub2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.generate_priscription_sub2_item, parent, false);
        // Both dimensions wrap content, so a row sizes itself to its title and tag cells.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * The largest tag count seen so far, used as the column count for every row. It is raised when
     * position 0 binds and lowered only by delete, which resets it to 0.
     */
    int array_size = 0;

    @Override
    public void onBindViewHolder(final GeneratePrescriptionSub2Adapter.ViewHolder holder, final int position) {
        // Each bind sets the visibility of both title views, so only the one for the current size
        // shows.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.step_title.setVisibility(View.VISIBLE);
            holder.step_title_large.setVisibility(View.GONE);
            holder.step_title.setText(data.get(position).getStep_title());
        } else {
            holder.step_title_large.setVisibility(View.VISIBLE);
            holder.step_title.setVisibility(View.GONE);
            holder.step_title_large.setText(data.get(position).getStep_title());
        }

        // Binding position 0 raises array_size to the longest tag list among all rows; for rows
        // with 2, 3 and 1 tags it becomes 3. Rows with no tags skip the inner loop, and a value
        // already above every length is kept.
        if (position == 0) {
            for (int i = 0; i < data.size(); i++) {
                JSONArray tag_arraylist = data.get(i).getTags_list();

                for (int j = 0; j < tag_arraylist.length(); j++) {
                    if (array_size <= tag_arraylist.length()) {
                        array_size = tag_arraylist.length();
                    }
                }
            }
        }

        // Cells from the previous bind are cleared first, because the tag line is rebuilt on each
        // bind.
        holder.tag_layout.removeAllViews();
        JSONArray tag_arraylist = data.get(position).getTags_list();

        // A row with exactly array_size tags adds them in array order, as shorter rows do. Each
        // cell's id is its index in the JSON array, and delete uses that id.
        if (tag_arraylist.length() > 0 && tag_arraylist.length() == array_size) {
            try {
                for (int j = 0; j < tag_arraylist.length(); j++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, 5 on each side, so the gap between cells does not
                    // scale with screen density.
                    lp.setMargins(5, 0, 5, 0);

                    JSONObject jsonobject = tag_arraylist.getJSONObject(j);
                    final TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(lp);
                    add_tag.setText(jsonobject.optString("tag_title"));
                    if (prescription_size.equalsIgnoreCase("small")) {
                        // setTextSize takes scaled pixels: 7 in small mode and 14 otherwise, as
                        // for every cell in this adapter.
                        add_tag.setTextSize(7);
                    } else {
                        add_tag.setTextSize(14);
                    }
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    add_tag.setId(j);
                    holder.tag_layout.addView(add_tag);

                    add_tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared template menu is reused with edit hidden and delete
                            // retitled for a medicine.
                            PopupMenu popup = new PopupMenu(context, add_tag);
                            popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                            Menu popUpMenu = popup.getMenu();
                            MenuItem action_template_edit = popUpMenu.findItem(R.id.action_template_edit);
                            MenuItem action_template_delete = popUpMenu.findItem(R.id.action_template_delete);

                            action_template_edit.setVisible(false);
                            action_template_delete.setTitle(context.getString(R.string.delete_medicine));

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.action_template_delete) {
                                        // The cell's id, its index j, is removed from every row's
                                        // tags, so deleting the second cell of this row also drops
                                        // the second tag of every other row. JSONArray.remove
                                        // needs API 19, so on older systems no tag is removed.
                                        int data_size = data.size();
                                        for (int i = 0; i < data_size; i++) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                data.get(i).getTags_list().remove(add_tag.getId());
                                            }
                                        }
                                        // Resetting array_size lets the next position-0 bind
                                        // recount from the shortened lists; without it the old,
                                        // larger count would stay and rows would be padded with an
                                        // extra dash. The parent sub adapter then rebinds item
                                        // second_position.
                                        array_size=0;
                                        generatePrescriptionSubAdapter.notifyItemChanged(second_position);
                                        return true;
                                    } else {
                                        // Any other menu item is also reported as handled.
                                        return true;
                                    }
                                }
                            });
                            popup.show();
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag_arraylist.length() > 0 && tag_arraylist.length() < array_size) {
            // A row with fewer tags than array_size shows its tags with no tap handling, then
            // no_of_layout dash cells. With array_size 3 and one tag, that is one tag cell and two
            // dashes.
            ArrayList<String> template_arraylist = new ArrayList<>();
            int no_of_layout = array_size - tag_arraylist.length();


            try {
                for (int j = 0; j < tag_arraylist.length(); j++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 0, 5, 0);

                    JSONObject jsonobject = tag_arraylist.getJSONObject(j);
                    TextView add_tag = new TextView(context);
                    add_tag.setLayoutParams(lp);
                    add_tag.setText(jsonobject.optString("tag_title"));
                    if (prescription_size.equalsIgnoreCase("small")) {
                        add_tag.setTextSize(7);
                    } else {
                        add_tag.setTextSize(14);
                    }
                    add_tag.setTextColor(context.getResources().getColor(R.color.black));
                    add_tag.setGravity(Gravity.CENTER);
                    // The id is template_id, or 0 when it is missing or not an integer.
                    add_tag.setId(jsonobject.optInt("template_id"));
                    holder.tag_layout.addView(add_tag);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int j = 0; j < no_of_layout; j++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 0, 5, 0);
                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(lp);
                add_tag.setText("-");
                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7);
                } else {
                    add_tag.setTextSize(14);
                }
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(add_tag);
            }
        } else {

            // A row with no tags gets array_size dash cells. A row longer than array_size also
            // lands here and shows only dashes.
            for (int j = 0; j < array_size; j++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 0, 5, 0);
                TextView add_tag = new TextView(context);
                add_tag.setLayoutParams(lp);
                add_tag.setText("-");
                if (prescription_size.equalsIgnoreCase("small")) {
                    add_tag.setTextSize(7);
                } else {
                    add_tag.setTextSize(14);
                }
                add_tag.setTextColor(context.getResources().getColor(R.color.black));
                add_tag.setGravity(Gravity.CENTER);
                holder.tag_layout.addView(add_tag);
            }
        }


        // getWidth returns 0 before the row is laid out, so the widths are read in a runnable
        // posted to the tag line, which runs after layout. The title then gets the larger of the
        // two widths, so it is at least as wide as the tag line.
        if (prescription_size.equalsIgnoreCase("small")) {
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int layout_width = holder.tag_layout.getWidth();
                    int text_width = holder.step_title.getWidth();

                    if (layout_width >= text_width) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(text_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title.setLayoutParams(lp);
                    }

                }
            });
        } else {
            // The same width matching for the large title view.
            holder.tag_layout.post(new Runnable() {
                @Override
                public void run() {
                    int layout_width = holder.tag_layout.getWidth();
                    int text_width = holder.step_title_large.getWidth();

                    if (layout_width >= text_width) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(text_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.step_title_large.setLayoutParams(lp);
                    }

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a pooled holder is reused only for the same
        // position number.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tag_layout;
        LinearLayout auto_manage_layout;
        TextView step_title,step_title_large;

        public ViewHolder(View view) {
            super(view);
            step_title = (TextView) view.findViewById(R.id.step_title);
            step_title_large = (TextView) view.findViewById(R.id.step_title_large);
            tag_layout = (LinearLayout) view.findViewById(R.id.tag_layout);
            auto_manage_layout = (LinearLayout) view.findViewById(R.id.auto_manage_layout);

        }
    }

}
