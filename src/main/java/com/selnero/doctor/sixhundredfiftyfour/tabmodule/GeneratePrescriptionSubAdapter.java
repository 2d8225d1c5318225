/*
 * Shows one section of a prescription inside a row of GeneratePrescriptionAdapter, choosing by
 * data_type whether its rows are medicine groups, vaccines, health notes or templates, each drawn
 * in a small or large layout picked by prescription_size. The parent adapter builds it with the
 * lists to show and its own row index main_list_position, and getItemCount and onBindViewHolder
 * pick the same list for the same data_type. Medicine groups are handed on to a nested
 * GeneratePrescriptionSub2Adapter, while the other kinds get a popup menu. Deleting from that menu
 * removes the item from the shown list, notifies the parent adapter, then removes the same index
 * from the list fetched through Util and hands that list back to Util. The update_ methods edit
 * both lists at one index in the same way, so the shown list and the fetched list must keep the
 * same order.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftyfour.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list field refers to the list object the caller passed in, not a copy, so a removal made
 * here also changes the list seen by the parent adapter or fragment that holds it.
 */
public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder> {

    /**
     * Parent adapter. Deletions and empty-group removal notify it rather than this adapter, so the
     * whole parent row, or the whole parent list, is bound again.
     */
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    /**
     * Medicine groups, one per row. Each JSONArray holds step objects whose step_title, step_id
     * and selected_tag are read when the row is bound.
     */
    private ArrayList<JSONArray> data;
    private ArrayList<JSONArray> mArrayList;
    /**
     * Template rows, shown when data_type matches none of Medicine, Vaccine or Health, and edited
     * in place by update_template.
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tags carrying a title and description, shown for the Health type and edited in place
     * by update_heath_tag.
     */
    private ArrayList<TabDataModal> data3;
    String show_step_title = "NO";
    private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<ArrayList>();
    String data_type;
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Set to the row index whenever an edit menu item is picked.
     */
    int template_position;
    /**
     * Vaccine rows for the Vaccine type. Its size also decides which row is last and so has no
     * divider.
     */
    private ArrayList<VaccineSubList> _listDataHeader;
    private Context context;
    /**
     * Shared across binds because it is a field. A Medicine bind sets it and the end of
     * onBindViewHolder reads it in that same call.
     */
    boolean is_notify = false;
    /**
     * The medicine group found to have no selected tags. It is kept by reference so the posted
     * runnable can remove exactly that array from data.
     */
    JSONArray empty_group;
    /**
     * Index of the parent row that owns this adapter. It addresses both parent notifications and
     * the entry in the list fetched through Util.
     */
    int main_list_position;
    /**
     * "small" (case ignored) picks the compact layouts, opened with long press. Any other value
     * picks the large layouts, opened with a plain tap.
     */
    String prescription_size;
    /**
     * Parent RecyclerView, checked with isComputingLayout before the data of the parent row is
     * changed.
     */
    RecyclerView main_recyclerview;
    /**
     * Created during a bind, so it posts to the thread that binds, which is the main thread for
     * RecyclerView.
     */
    Handler handler;
    Runnable runnable;
    String category_id, sub_category_id;
    private LayoutInflater layoutInflater;

    /**
     * Only stores its arguments. Counting and binding read only the list that matches data_type,
     * so the lists for the other types may be placeholders.
     */
    public GeneratePrescriptionSubAdapter(Context context, ArrayList<TabDataModal> data3, ArrayList<JSONArray> data, ArrayList<TabDataModal> data2, TabPrescriptionFragment tabPrescriptionFragment, ArrayList<VaccineSubList> listDataHeader, String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview, GeneratePrescriptionAdapter generatePrescriptionAdapter, String category_id, String sub_category_id) {
        this.data = data;
        this.data2 = data2;
        this.data3 = data3;
        this._listDataHeader = listDataHeader;
        this.main_list_position = main_list_position;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        this.mArrayList = data;
        // mArrayList is the same list object as data, so a group removed from data is gone from it too.
        this.prescription_size = prescription_size;
        this.tabPrescriptionFragment = tabPrescriptionFragment;
        this.context = context;
        this.data_type = data_type;
        this.category_id = category_id;
        this.sub_category_id = sub_category_id;
        this.main_recyclerview = main_recyclerview;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView pools holders by
     * type, so a recycled holder is only handed back for the same position, never for another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The id equals the position, so once an earlier row is removed, every later row takes a
     * different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the view itself. The parent is still
        // passed so the inflater can resolve layout attributes against it.
        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_sub_item, parent, false);

        // Replaces the inflated params with RelativeLayout params: full width, and height that
        // follows the content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Medicine rows hide every template and vaccine layout and show only the nested list of
        // steps.
        if (data_type.equalsIgnoreCase("Medicine")) {
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);
            // Turns each step object of the group into a TabDataModal for the nested adapter.
            ArrayList<TabDataModal> data_list = new ArrayList<>();
            JSONArray jsonArray = data.get(position);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject data_object = jsonArray.getJSONObject(i);
                    TabDataModal tabDataModal = new TabDataModal();
                    // optString yields an empty string rather than throwing when step_title or
                    // step_id is missing.
                    tabDataModal.setStep_title(data_object.optString("step_title"));
                    tabDataModal.setStep_id(data_object.optString("step_id"));

                    // getJSONArray throws when selected_tag is missing or not an array. Because
                    // the add comes after it, such a step is left out of data_list and the loop
                    // goes on with the next one.
                    tabDataModal.setTags_list(data_object.getJSONArray("selected_tag"));
                    data_list.add(tabDataModal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If the first step has no selected tags, this medicine group is taken out of the list
            // once the layout pass is over, and is_notify is raised. If the array is empty or its
            // first object lacks selected_tag, the JSONException skips both branches and
            // is_notify keeps its value from the previous bind, because it is a field.
            try {
                if (jsonArray.getJSONObject(0).getJSONArray("selected_tag").length() == 0) {
                    empty_group = jsonArray;
                    is_notify = true;
                } else {
                    is_notify = false;

                    // The nested adapter gets this adapter, the parent adapter, the parent row
                    // index (passed twice), this row's position and the size setting. A new one is
                    // built on every bind of a group that has tags.
                    generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context, data_list, this, main_list_position, position, prescription_size, generatePrescriptionAdapter, main_recyclerview, main_list_position);
                    holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (data_type.equalsIgnoreCase("Vaccine")) {
            // Vaccine rows hide the template layouts and the nested medicine list, then show
            // either the small or the large vaccine layout.
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            if (prescription_size.equalsIgnoreCase("small")) {
                // The divider under a row is hidden only for the last vaccine. With three
                // vaccines, position 2 gives size 3 == 2 + 1 and hides it, while positions 0 and 1
                // show it.
                if (_listDataHeader.size() == (position + 1)) {
                    holder.vaccine_view.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view.setVisibility(View.VISIBLE);
                }
                holder.rlLayout.setVisibility(View.VISIBLE);
                // The label, with case ignored, picks the colour of the circle. A label matching
                // none of the five leaves whatever background the view already had.
                if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                // ORAL shows the dropper icon and INJECTABLE the syringe icon. Any other type
                // keeps the current image.
                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg.setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild.setText(_listDataHeader.get(position).getDose_name());
                // The labels get fixed prefixes. A null date from the model is shown as the text
                // "null" through string concatenation.
                holder.due_date.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle.setText(_listDataHeader.get(position).getDue_date());
                // In the small layout the vaccine menu opens on long press. Returning true
                // consumes the press so no click follows.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The popup is anchored to the template title view of this holder, even
                        // though this is a vaccine row.
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu_options = popup.getMenu();
                        MenuItem action_template_edit = menu_options.findItem(R.id.action_template_edit);
                        MenuItem action_template_delete = menu_options.findItem(R.id.action_template_delete);

                        // Reuses the template menu. Edit is hidden and delete is renamed, so only
                        // deletion is offered for vaccines.
                        action_template_edit.setVisible(false);
                        action_template_delete.setTitle(context.getString(R.string.delete_vaccination));
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.action_template_delete) {
                                    // The deletion runs in this order: remove from the shown list,
                                    // refresh the whole parent list, then remove the same index
                                    // from the vaccine list of the parent row in the list fetched
                                    // through Util, and hand it back to
                                    // Util.tab_save_prescription_offline_data.
                                    _listDataHeader.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                    ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                    // Index main_list_position and index position must point at
                                    // the same vaccine in both lists. If the two lists differ in
                                    // length or order, a different entry is removed, or remove
                                    // throws IndexOutOfBoundsException.
                                    ArrayList<VaccineSubList> temp_array_list = save_prescription_modal_main.get(main_list_position).getVaccine_list();
                                    temp_array_list.remove(position);
                                    save_prescription_modal_main.get(main_list_position).setVaccine_list(temp_array_list);
                                    Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                    return true;
                                } else
                                    return true;
                            }
                        });
                        //displaying the popup
                        popup.show();
                        return true;
                    }
                });
            } else {
                // Large layout: the same dividers, colours, icons and texts as the small one,
                // written into the _large views.
                if (_listDataHeader.size() == (position + 1)) {
                    holder.vaccine_view_large.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view_large.setVisibility(View.VISIBLE);
                }
                holder.rlLayout_large.setVisibility(View.VISIBLE);
                if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                } else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg_large.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg_large.setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild_large.setText(_listDataHeader.get(position).getDose_name());
                holder.due_date_large.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate_large.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle_large.setText(_listDataHeader.get(position).getDue_date());
                // In the large layout a plain tap opens the menu.
                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu_options = popup.getMenu();
                        MenuItem action_template_edit = menu_options.findItem(R.id.action_template_edit);
                        MenuItem action_template_delete = menu_options.findItem(R.id.action_template_delete);

                        action_template_edit.setVisible(false);
                        action_template_delete.setTitle(context.getString(R.string.delete_vaccination));
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.action_template_delete) {
                                    // Same deletion as the small layout: the shown list, then a
                                    // full parent refresh, then the same index in the list handed
                                    // back to Util.
                                    _listDataHeader.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                    ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<VaccineSubList> temp_array_list = save_prescription_modal_main.get(main_list_position).getVaccine_list();
                                    temp_array_list.remove(position);
                                    save_prescription_modal_main.get(main_list_position).setVaccine_list(temp_array_list);
                                    Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                    return true;
                                } else
                                    return true;
                            }
                        });
                        //displaying the popup
                        popup.show();

                    }
                });
            }

        } else if (data_type.equalsIgnoreCase("Health")) {
            // Health rows switch between the small and large health layouts. The last row hides
            // its divider, with the same size check as vaccines.
            if (prescription_size.equalsIgnoreCase("small")) {
                if (data3.size() == (position + 1)) {
                    holder.health_view.setVisibility(View.GONE);
                } else {
                    holder.health_view.setVisibility(View.VISIBLE);
                }
                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);
                holder.health_title.setText(data3.get(position).getTag_title());
                holder.health_description.setText(data3.get(position).getDescription());

                // The long-press menu offers delete and edit for the tag.
                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.tab_tags_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:
                                        // Unlike vaccines and templates, only the owning parent
                                        // row is notified, so just that row is bound again with
                                        // its shortened health list.
                                        data3.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                        ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                        // The health list of the parent row in the list from Util
                                        // loses the same index, and is then set back and handed to
                                        // Util.
                                        ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getHealth_array_list();
                                        temp_array_list.remove(position);
                                        save_prescription_modal_main.get(main_list_position).setHealth_array_list(temp_array_list);
                                        Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        template_position = position;
                                        // Edit passes the shown list, the row position and this
                                        // adapter to the fragment. update_heath_tag below writes a
                                        // new title and description at a given position into both
                                        // lists.
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
                                        return true;

                                    default:
                                        return true;
                                }

                            }
                        });
                        //displaying the popup
                        popup.show();
                        return true;
                    }
                });
            } else {
                // Large health layout, opened with a plain tap, with the same menu actions as the
                // small layout.
                if (data3.size() == (position + 1)) {
                    holder.health_view_large.setVisibility(View.GONE);
                } else {
                    holder.health_view_large.setVisibility(View.VISIBLE);
                }
                holder.health_layout.setVisibility(View.GONE);
                holder.health_layout_large.setVisibility(View.VISIBLE);
                holder.health_title_large.setText(data3.get(position).getTag_title());
                holder.health_description_large.setText(data3.get(position).getDescription());

                holder.health_layout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.tab_tags_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:
                                        data3.remove(position);
                                        // Only the parent row is rebound after the tag is removed,
                                        // as in the small layout.
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                        ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getHealth_array_list();
                                        temp_array_list.remove(position);
                                        save_prescription_modal_main.get(main_list_position).setHealth_array_list(temp_array_list);
                                        Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        template_position = position;
                                        // Same edit hand-off as the small layout.
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
                                        return true;

                                    default:
                                        return true;
                                }

                            }
                        });
                        //displaying the popup
                        popup.show();

                    }
                });
            }
        } else {
            // Any other data_type is treated as templates held in data2.
            if (prescription_size.equalsIgnoreCase("small")) {
                holder.template_layout.setVisibility(View.VISIBLE);
                holder.template_layout_large.setVisibility(View.GONE);
                // Hides the divider under the last template, as in the other branches.
                if (data2.size() == (position + 1)) {
                    holder.template_view.setVisibility(View.GONE);
                } else {
                    holder.template_view.setVisibility(View.VISIBLE);
                }
                // The small layout shows the alias name, which update_template rewrites.
                holder.template.setText(data2.get(position).getTemplate_alias_name());
                // In the small layout the menu opens on long press of the title itself.
                holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_template_delete:
                                        // Delete removes the template from data2, refreshes the
                                        // whole parent list, then removes the same index from the
                                        // template list of the parent row in the list from Util
                                        // before handing it back.
                                        data2.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();
                                        ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getTemplate_array_list();
                                        temp_array_list.remove(position);
                                        save_prescription_modal_main.get(main_list_position).setTemplate_array_list(temp_array_list);
                                        Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                        return true;
                                    case R.id.action_template_edit:
                                        template_position = position;
                                        // The template name goes into a global in AppGlobals
                                        // before the fragment is asked to edit, so it must be set
                                        // before edit_template is called.
                                        AppGlobals.template_name = data2.get(position).getTemplate_name();
                                        // The fragment receives the template id, the row position,
                                        // the fixed type "Prescription", this adapter and the
                                        // category ids given to the constructor.
                                        tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                        return true;

                                    default:
                                        return true;
                                }
                            }
                        });

                        //displaying the popup
                        popup.show();
                        return true;
                    }
                });
            } else {
                // The large layout shows its own title view and divider.
                holder.template_layout.setVisibility(View.GONE);
                holder.template_layout_large.setVisibility(View.VISIBLE);
                if (data2.size() == (position + 1)) {
                    holder.template_view_large.setVisibility(View.GONE);
                } else {
                    holder.template_view_large.setVisibility(View.VISIBLE);
                }
                // Three spaces are put before the alias.
                holder.template_large.setText("   " + data2.get(position).getTemplate_alias_name());

            }
            // Templates never show the nested medicine list or the vaccine layouts, whatever the
            // size.
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            // This listener is attached for both sizes. A plain tap on the large title opens the
            // same delete and edit menu that the small title opens on long press.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, holder.template);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_template_delete:
                                    // Same delete steps as the long-press menu: data2, a full
                                    // parent refresh, then the same index in the list handed back
                                    // to Util.
                                    data2.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                    ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getTemplate_array_list();
                                    temp_array_list.remove(position);
                                    save_prescription_modal_main.get(main_list_position).setTemplate_array_list(temp_array_list);
                                    Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
                                    return true;
                                case R.id.action_template_edit:
                                    template_position = position;
                                    // As in the small layout, the global template name is set
                                    // before edit_template runs.
                                    AppGlobals.template_name = data2.get(position).getTemplate_name();
                                    tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                    return true;

                                default:
                                    return true;
                            }
                        }
                    });

                    //displaying the popup
                    popup.show();

                }
            });
        }

        // When the Medicine branch has found an empty group, it is removed and the parent row is
        // rebound so this adapter is rebuilt with its new size. RecyclerView throws if its data
        // changes or it is notified while it is computing layout, so the runnable posts itself
        // again until layout has finished and only then removes and notifies.
        if (is_notify) {
            // A new Handler and Runnable replace the fields on every bind that finds an empty
            // group. The runnable posts the field runnable again, not itself.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {

                    if (!main_recyclerview.isComputingLayout()) {
                        // JSONArray does not override equals, so the group is matched by
                        // reference. If it is already gone, remove returns false and the parent
                        // row is still notified.
                        data.remove(empty_group);
                        // Rebinding the parent row lets it pass the shorter data list to a new sub
                        // adapter, which is why only this row is notified.
                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                    } else {
                        handler.post(runnable);
                    }
                }
            };
            handler.post(runnable);


        }
    }

    /**
     * Uses the same data_type checks as onBindViewHolder, so the count always matches the list
     * that bind reads. An unknown type falls back to the templates in data2.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (data_type.equalsIgnoreCase("Medicine")) {
            size = data.size();
        } else if (data_type.equalsIgnoreCase("Vaccine")) {
            size = _listDataHeader.size();
        } else if (data_type.equalsIgnoreCase("Health")) {
            size = data3.size();
        } else {
            size = data2.size();
        }
        return size;
    }

    /**
     * One holder looks up the views for every row kind. Each bind then sets the visibility of the
     * ones its type needs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout template_layout, template_layout_large, rlLayout, rlLayout_large, health_layout, health_layout_large;
        TextView template, template_large, health_title, health_title_large, health_description, health_description_large;
        RecyclerView gen_pres_sub_list;
        TextView txtListChild, txtListChild_large, due_date, due_date_large, givendate, givendate_large, subtitle, subtitle_large;
        LinearLayout llimg, llimg_large;
        ImageView vaccineimg, vaccineimg_large;
        View template_view, template_view_large, vaccine_view, vaccine_view_large, health_view, health_view_large;

        public ViewHolder(View itemView) {
            super(itemView);
            health_description = (TextView) itemView.findViewById(R.id.health_description);
            health_description_large = (TextView) itemView.findViewById(R.id.health_description_large);
            health_title = (TextView) itemView.findViewById(R.id.health_title);
            health_title_large = (TextView) itemView.findViewById(R.id.health_title_large);
            health_layout = (RelativeLayout) itemView.findViewById(R.id.health_layout);
            health_layout_large = (RelativeLayout) itemView.findViewById(R.id.health_layout_large);
            template_layout = (RelativeLayout) itemView.findViewById(R.id.template_layout);
            template_layout_large = (RelativeLayout) itemView.findViewById(R.id.template_layout_large);
            rlLayout = (RelativeLayout) itemView.findViewById(R.id.rlLayout);
            rlLayout_large = (RelativeLayout) itemView.findViewById(R.id.rlLayout_large);
            template = (TextView) itemView.findViewById(R.id.template);
            template_large = (TextView) itemView.findViewById(R.id.template_large);
            gen_pres_sub_list = (RecyclerView) itemView.findViewById(R.id.gen_pres_sub_list);
            txtListChild = (TextView) itemView.findViewById(R.id.lblListItem);
            txtListChild_large = (TextView) itemView.findViewById(R.id.lblListItem_large);
            due_date = (TextView) itemView.findViewById(R.id.due_date);
            due_date_large = (TextView) itemView.findViewById(R.id.due_date_large);
            givendate = (TextView) itemView.findViewById(R.id.givendate);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            givendate_large = (TextView) itemView.findViewById(R.id.givendate_large);
            subtitle_large = (TextView) itemView.findViewById(R.id.subtitle_large);
            llimg = (LinearLayout) itemView.findViewById(R.id.llimg);
            llimg_large = (LinearLayout) itemView.findViewById(R.id.llimg_large);
            vaccineimg = (ImageView) itemView.findViewById(R.id.vaccineimg);
            vaccineimg_large = (ImageView) itemView.findViewById(R.id.vaccineimg_large);
            template_view = itemView.findViewById(R.id.template_view);
            template_view_large = itemView.findViewById(R.id.template_view_large);
            vaccine_view = itemView.findViewById(R.id.vaccine_view);
            vaccine_view_large = itemView.findViewById(R.id.vaccine_view_large);
            health_view = itemView.findViewById(R.id.health_view);
            health_view_large = itemView.findViewById(R.id.health_view_large);
            // Items of the nested medicine list run left to right and wrap onto new lines.
            // Auto-measure lets that list take the height of its content inside a row whose height
            // follows the content.
            FlowLayoutManager manager = new FlowLayoutManager();
            manager.setAutoMeasureEnabled(true);
            manager.setAlignment(Alignment.LEFT);
            gen_pres_sub_list.setLayoutManager(manager);
        }
    }

    /**
     * The alias is set from description in the shown list, and only that row is notified. Then the
     * same index in the template list of the parent row in the list from Util gets the same alias,
     * and the list is handed back to Util. For position 2, both data2[2] and the entry at index 2
     * of that template list receive the new alias.
     */
    public void update_template(int position, String template_name, String description) {
        data2.get(position).setTemplate_alias_name(description);
        notifyItemChanged(position);
        // Both lists are indexed by the same position, so an out-of-range position throws
        // IndexOutOfBoundsException before anything is handed to Util.
        ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getTemplate_array_list();
        temp_array_list.get(position).setTemplate_alias_name(description);
        save_prescription_modal_main.get(main_list_position).setTemplate_array_list(temp_array_list);
        Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
    }

    /**
     * Sets title and description on the health tag at position in data3, notifies that one row,
     * then writes the same two values into the health list of the parent row in the list from Util
     * and hands it back.
     */
    public void update_heath_tag(int position, String title, String description) {
        data3.get(position).setTag_title(title);
        data3.get(position).setDescription(description);
        notifyItemChanged(position);
        // The list from Util is written at the same index as data3, so the two must keep the same
        // order for the edit to land on the same tag.
        ArrayList<TabDataModal> save_prescription_modal_main = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> temp_array_list = save_prescription_modal_main.get(main_list_position).getHealth_array_list();
        temp_array_list.get(position).setDescription(description);
        temp_array_list.get(position).setTag_title(title);
        save_prescription_modal_main.get(main_list_position).setHealth_array_list(temp_array_list);
        Util.tab_save_prescription_offline_data(save_prescription_modal_main, context);
    }
}
