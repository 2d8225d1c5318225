/*
 * Shows one section of a parent prescription row as a nested list. data_type chooses what each
 * item is: a Medicine group of steps, a Vaccine dose, a Health tag, or, for any other value, a
 * template. prescription_size "small" selects the compact views with long-press menus, and any
 * other value selects the large views with tap menus. A delete or edit changes the in-memory list,
 * refreshes a row (the parent row of GeneratePrescriptionAdapter, or an item of this adapter for
 * updates), and writes the same change into the offline list that Util loads and saves, found by
 * main_list_position and the item position. Medicine groups are drawn by
 * GeneratePrescriptionSub2Adapter, and a group whose first step has no selected tags is dropped
 * once the parent list has finished its layout pass.
 */
package com.selnero.doctor.sixhundredfiftythree.tabmodule;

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

import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftythree.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder> {

    /**
     * "small" picks the compact views in every branch, and any other value picks the large ones.
     * It is also passed on to each GeneratePrescriptionSub2Adapter.
     */
    String prescription_size;
    /**
     * Replaced on each Medicine bind whose group has tags, so it holds only the adapter from the
     * most recent such bind.
     */
    private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    /**
     * Medicine groups. Each JSONArray holds step objects read for step_title, step_id and
     * selected_tag.
     */
    private ArrayList<JSONArray> data;
    /**
     * Template items, counted and shown when data_type is none of Medicine, Vaccine or Health.
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tag items, used when data_type is Health.
     */
    private ArrayList<TabDataModal> data3;
    private LayoutInflater layoutInflater;
    private Context context;
    String data_type, category_id, sub_category_id;
    String show_step_title = "NO";
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    private ArrayList<JSONArray> mArrayList;
    private ArrayList<VaccineSubList> _listDataHeader;
    /**
     * Index of the parent row this section belongs to. It is used both to notify the parent
     * adapter and to index the offline list, so the two must line up.
     */
    int main_list_position;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Set to the item position just before an edit dialog is opened from a menu.
     */
    int template_position;
    /**
     * Only Medicine binds assign it. For other data types it keeps its initial false, so the
     * removal block at the end of a bind never runs for them.
     */
    boolean is_notify = false;
    /**
     * The exact group object taken from data that the posted task removes from mArrayList.
     */
    JSONArray empty_group;
    /**
     * The parent list. The removal task checks its isComputingLayout before touching the data.
     */
    RecyclerView main_recyclerview;
    Runnable runnable;
    Handler handler;

    /**
     * jsonArray is stored as both data and mArrayList, so they are one list. A group removed from
     * mArrayList is gone from data and the Medicine row count drops. The other lists are kept by
     * reference, so removals here change the caller's lists too.
     */
    public GeneratePrescriptionSubAdapter(Context mContext, ArrayList<TabDataModal> health_array_list, ArrayList<JSONArray> jsonArray, ArrayList<TabDataModal> template_array_list, TabPrescriptionFragment tabPrescriptionFragment, ArrayList<VaccineSubList> vaccineArrayList, String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview, GeneratePrescriptionAdapter generatePrescriptionAdapter, String category_id, String sub_category_id) {
        this.data = jsonArray;
        this.data2 = template_array_list;
        this.data3 = health_array_list;
        _listDataHeader = vaccineArrayList;
        this.main_list_position = main_list_position;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        this.mArrayList = jsonArray;
        this.prescription_size = prescription_size;
        this.tabPrescriptionFragment = tabPrescriptionFragment;
        this.context = mContext;
        this.data_type = data_type;
        this.category_id = category_id;
        this.sub_category_id = sub_category_id;
        this.main_recyclerview = main_recyclerview;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout holds the views for every data type, and each bind shows only the ones its
        // branch needs.
        View v = LayoutInflater.from(context).inflate(R.layout.generate_prescription_sub_item, parent, false);

        // The item takes the full parent width and wraps its content height, whatever params the
        // inflated root had.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        v.setLayoutParams(layoutParams);
        return new ViewHolder(v);
    }

    /**
     * Picks a branch by data_type, the same choice getItemCount makes, so position_main indexes
     * the list that gave the count. Click listeners capture position_main as it was at bind time.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position_main) {

        if (data_type.equalsIgnoreCase("Medicine")) {

            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);
            // Step models for this group, built fresh on each bind and handed to the nested
            // adapter.
            ArrayList<TabDataModal> tabItemArrayList = new ArrayList<>();

            final JSONArray json = data.get(position_main);
            // If a step has no selected_tag array, getJSONArray throws and that step is logged and
            // skipped. Missing step_title or step_id becomes an empty string through optString.
            for (int j = 0; j < json.length(); j++) {
                try {
                    JSONObject r = json.getJSONObject(j);

                    TabDataModal tabItem = new TabDataModal();

                    tabItem.setStep_title(r.optString("step_title"));

                    tabItem.setStep_id(r.optString("step_id"));

                    tabItem.setTags_list(r.getJSONArray("selected_tag"));

                    tabItemArrayList.add(tabItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Only the first step decides the outcome. If its tag list is empty, this group is
                // taken out of the Medicine list and the parent row is refreshed below. An empty json
                // array makes getJSONObject(0) throw; that is caught here, and is_notify keeps
                // whatever value the previous bind left.
                if (json.getJSONObject(0).getJSONArray("selected_tag").length() == 0) {
                    // Removed from data as well (same list) once the layout pass is over, so after
                    // the parent refresh this adapter reports one item less.
                    empty_group = json;
                    is_notify = true;
                } else {
                    is_notify = false;

                    // The nested adapter gets this adapter, the parent adapter, the parent list
                    // and both positions, so it can work on this group and its parent row.
                    generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context, tabItemArrayList, this, main_list_position, position_main, prescription_size, generatePrescriptionAdapter, main_recyclerview, main_list_position);
                    holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);

                }
            } catch (JSONException e) {
                e.printStackTrace();

            }


        } else if (data_type.equalsIgnoreCase("Vaccine")) {
            // A vaccine item hides the template and medicine views. The small or large vaccine
            // layout is then shown below.
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            if (prescription_size.equalsIgnoreCase("small")) {
                // The divider under the last dose is hidden. For example, with 3 doses, position 2
                // gives 3 == 2 + 1, so vaccine_view is GONE, while positions 0 and 1 keep it.
                if (_listDataHeader.size() == (position_main + 1)) {
                    holder.vaccine_view.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view.setVisibility(View.VISIBLE);
                }
                holder.rlLayout.setVisibility(View.VISIBLE);
                // The label picks the colour of the circle background. A label outside these five
                // leaves whatever background the view already had.
                if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                // ORAL shows a dropper and INJECTABLE shows a syringe image. Any other type leaves
                // the image unchanged.
                if (_listDataHeader.get(position_main).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position_main).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg.setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild.setText(_listDataHeader.get(position_main).getDose_name());
                // Due and given dates get fixed prefixes, and the subtitle shows the raw due date.
                holder.due_date.setText("Due- " + _listDataHeader.get(position_main).getLabel_vac_date());
                holder.givendate.setText("Given- " + _listDataHeader.get(position_main).getLabel_given_date());
                holder.subtitle.setText(_listDataHeader.get(position_main).getDue_date());

                // In the compact layout, a long press opens the menu. Returning true marks the
                // press as handled.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The popup is anchored to holder.template and reuses the template menu,
                        // relabelled for vaccines.
                        PopupMenu popup = new PopupMenu(context, holder.template);

                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        MenuItem delete_menu = menu.findItem(R.id.action_template_delete);
                        MenuItem edit_menu = menu.findItem(R.id.action_template_edit);

                        // Only the delete entry is offered for a vaccine.
                        edit_menu.setVisible(false);

                        delete_menu.setTitle(context.getString(R.string.delete_vaccination));

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.action_template_delete) {

                                    // The dose is removed from the shown list first, and the whole
                                    // parent adapter is refreshed. Then the same index is removed
                                    // from the freshly loaded offline list, which is saved back.
                                    _listDataHeader.remove(position_main);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                    // This relies on the offline list having the same parent order
                                    // and the same vaccine order as the shown lists. Otherwise a
                                    // different dose is removed from storage.
                                    ArrayList<VaccineSubList> vac_array_list = tabDataModalArrayList.get(main_list_position).getVaccine_list();
                                    vac_array_list.remove(position_main);
                                    tabDataModalArrayList.get(main_list_position).setVaccine_list(vac_array_list);

                                    Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                        });
                        popup.show();
                        return true;
                    }
                });


            } else {
                // The large layout mirrors the compact one, but a plain tap opens the menu instead
                // of a long press.
                if (_listDataHeader.size() == (position_main + 1)) {
                    holder.vaccine_view_large.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view_large.setVisibility(View.VISIBLE);
                }

                holder.rlLayout_large.setVisibility(View.VISIBLE);
                if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                } else if (_listDataHeader.get(position_main).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                if (_listDataHeader.get(position_main).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg_large.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position_main).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg_large.setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild_large.setText(_listDataHeader.get(position_main).getDose_name());
                holder.due_date_large.setText("Due- " + _listDataHeader.get(position_main).getLabel_vac_date());
                holder.givendate_large.setText("Given- " + _listDataHeader.get(position_main).getLabel_given_date());
                holder.subtitle_large.setText(_listDataHeader.get(position_main).getDue_date());

                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The anchor and the menu are the same as in the compact vaccine layout.
                        // This handler returns nothing because onClick is void.
                        PopupMenu popup = new PopupMenu(context, holder.template);

                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        MenuItem delete_menu = menu.findItem(R.id.action_template_delete);
                        MenuItem edit_menu = menu.findItem(R.id.action_template_edit);

                        edit_menu.setVisible(false);

                        delete_menu.setTitle(context.getString(R.string.delete_vaccination));

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.action_template_delete) {

                                    // The delete steps are the same as in the compact layout:
                                    // remove from memory, refresh the parent, then update and save
                                    // the offline copy at the same indexes.
                                    _listDataHeader.remove(position_main);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                    ArrayList<VaccineSubList> vac_array_list = tabDataModalArrayList.get(main_list_position).getVaccine_list();
                                    vac_array_list.remove(position_main);
                                    tabDataModalArrayList.get(main_list_position).setVaccine_list(vac_array_list);

                                    Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                        });
                        popup.show();
                    }
                });

            }

        } else if (data_type.equalsIgnoreCase("Health")) {
            // A Health item shows a title and description. The compact and large layouts are
            // switched against each other here.
            if (prescription_size.equalsIgnoreCase("small")) {

                // This is the same last-item divider rule as for vaccines, applied to data3.
                if (data3.size() == (position_main + 1)) {
                    holder.health_view.setVisibility(View.GONE);
                } else {
                    holder.health_view.setVisibility(View.VISIBLE);
                }

                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);
                holder.health_title.setText(data3.get(position_main).getTag_title());
                holder.health_description.setText(data3.get(position_main).getDescription());

                // A long press offers delete and edit for the tag.
                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        PopupMenu popup = new PopupMenu(context, holder.template);

                        popup.getMenuInflater().inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:

                                        // Only the parent row is rebound, which rebuilds this
                                        // section with the shorter list.
                                        data3.remove(position_main);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                        ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                        // The tag at the same index is removed from the stored
                                        // parent row and saved back.
                                        ArrayList<TabDataModal> health_array_list = tabDataModalArrayList.get(main_list_position).getHealth_array_list();
                                        health_array_list.remove(position_main);

                                        tabDataModalArrayList.get(main_list_position).setHealth_array_list(health_array_list);

                                        Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        // Edit opens the fragment's dialog in UPDATE mode with the
                                        // position, the list and this adapter. update_heath_tag
                                        // writes such a change back.
                                        template_position = position_main;
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position_main, data3, GeneratePrescriptionSubAdapter.this);
                                        return true;

                                    default:
                                        return true;
                                }
                            }
                        });
                        popup.show();

                        return true;
                    }
                });


            } else {
                // The large health layout works like the compact one but opens its menu on a tap.
                if (data3.size() == (position_main + 1)) {
                    holder.health_view_large.setVisibility(View.GONE);
                } else {
                    holder.health_view_large.setVisibility(View.VISIBLE);
                }

                holder.health_layout.setVisibility(View.GONE);
                holder.health_layout_large.setVisibility(View.VISIBLE);

                holder.health_title_large.setText(data3.get(position_main).getTag_title());
                holder.health_description_large.setText(data3.get(position_main).getDescription());

                holder.health_layout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);

                        popup.getMenuInflater().inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:

                                        // This is the same delete as in the compact layout: the
                                        // in-memory list, the parent row, then the offline copy.
                                        data3.remove(position_main);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                        ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                        ArrayList<TabDataModal> health_array_list = tabDataModalArrayList.get(main_list_position).getHealth_array_list();
                                        health_array_list.remove(position_main);

                                        tabDataModalArrayList.get(main_list_position).setHealth_array_list(health_array_list);

                                        Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        template_position = position_main;
                                        // The fragment's UPDATE dialog is opened with the same
                                        // arguments as in the compact layout.
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position_main, data3, GeneratePrescriptionSubAdapter.this);
                                        return true;

                                    default:
                                        return true;
                                }
                            }
                        });
                        popup.show();
                    }
                });

            }


        } else {
            // This is the template branch, taken for every data_type other than Medicine, Vaccine
            // and Health.
            if (prescription_size.equalsIgnoreCase("small")) {
                holder.template_layout.setVisibility(View.VISIBLE);
                holder.template_layout_large.setVisibility(View.GONE);

                // The divider is hidden under the last template. For example, with 2 templates,
                // position 1 hides it.
                if (data2.size() == (position_main + 1)) {
                    holder.template_view.setVisibility(View.GONE);
                } else {
                    holder.template_view.setVisibility(View.VISIBLE);
                }

                // The alias name is shown, not the template name.
                holder.template.setText(data2.get(position_main).getTemplate_alias_name());

                holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);

                        popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.action_template_edit:

                                        template_position = position_main;

                                        // The template name is placed in AppGlobals before
                                        // edit_template is called.
                                        AppGlobals.template_name = data2.get(position_main).getTemplate_name();

                                        // Edit passes the template id, this position, the
                                        // "Prescription" type, this adapter and both category ids
                                        // to the fragment.
                                        tabPrescriptionFragment.edit_template(data2.get(position_main).getTemplate_id(), position_main, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                        return true;
                                    case R.id.action_template_delete:

                                        // Delete removes the template from the shown list,
                                        // refreshes the whole parent adapter, and then removes the
                                        // same index from the stored parent row.
                                        data2.remove(position_main);

                                        generatePrescriptionAdapter.notifyDataSetChanged();

                                        ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                        ArrayList<TabDataModal> template_array_list = tabDataModalArrayList.get(main_list_position).getTemplate_array_list();
                                        template_array_list.remove(position_main);
                                        tabDataModalArrayList.get(main_list_position).setTemplate_array_list(template_array_list);

                                        Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                        return true;
                                    default:
                                        return true;
                                }
                            }
                        });
                        popup.show();
                        return true;
                    }
                });
            } else {
                holder.template_layout.setVisibility(View.GONE);
                holder.template_layout_large.setVisibility(View.VISIBLE);

                if (data2.size() == (position_main + 1)) {
                    holder.template_view_large.setVisibility(View.GONE);
                } else {
                    holder.template_view_large.setVisibility(View.VISIBLE);
                }

                // The large layout shows the alias after three leading spaces.
                holder.template_large.setText("   " + data2.get(position_main).getTemplate_alias_name());
            }

            // These lines hide the medicine list and both vaccine layouts for both sizes. The
            // health layouts are not touched here.
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);

            holder.rlLayout_large.setVisibility(View.GONE);

            // This tap listener is set on template_large whatever the size. In the compact size
            // its layout is hidden, so only the long-press menu above is reachable there.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, holder.template);

                    popup.getMenuInflater().inflate(R.menu.tab_template_menu, popup.getMenu());
                    Menu menu = popup.getMenu();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.action_template_edit:

                                    template_position = position_main;

                                    // This is the same edit path as the compact long-press menu:
                                    // the name goes into AppGlobals, then the fragment opens the
                                    // editor.
                                    AppGlobals.template_name = data2.get(position_main).getTemplate_name();

                                    tabPrescriptionFragment.edit_template(data2.get(position_main).getTemplate_id(), position_main, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                    return true;
                                case R.id.action_template_delete:

                                    // This is the same delete path as the compact menu: remove
                                    // from the shown list, refresh the parent, then update and
                                    // save the offline copy.
                                    data2.remove(position_main);

                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

                                    ArrayList<TabDataModal> template_array_list = tabDataModalArrayList.get(main_list_position).getTemplate_array_list();
                                    template_array_list.remove(position_main);
                                    tabDataModalArrayList.get(main_list_position).setTemplate_array_list(template_array_list);

                                    Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });
                    popup.show();
                }
            });
        }

        // Re-post until the parent list is out of its layout pass, then remove the empty group and
        // refresh the parent row.
        if (is_notify) {
            // The Handler is tied to the looper of the thread running the bind. Each run either
            // removes the group or posts itself again for a later turn of that looper.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!main_recyclerview.isComputingLayout()) {
                        // The group is removed by object, not by index, so earlier removals that
                        // shift positions do not change which group goes. Because mArrayList and
                        // data are the same list, getItemCount drops by one.
                        mArrayList.remove(empty_group);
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
     * The count comes from the list that matches data_type, the same choice onBindViewHolder
     * makes.
     */
    @Override
    public int getItemCount() {
        if (data_type.equalsIgnoreCase("Medicine")) {
            return data.size();
        } else if (data_type.equalsIgnoreCase("Vaccine")) {
            return _listDataHeader.size();
        } else if (data_type.equalsIgnoreCase("Health")) {
            return data3.size();
        } else {
            return data2.size();
        }
    }

    /**
     * Sets the alias on the shown template and rebinds just that item. Then it sets the same alias
     * at the same indexes in the loaded offline list and saves it. For example, main_list_position
     * 0 and template_position 2 update offline row 0, template 2. The template_name argument is
     * not read.
     */
    public void update_template(int template_position, String template_name, String alias_name) {
        data2.get(template_position).setTemplate_alias_name(alias_name);
        this.notifyItemChanged(template_position);

        ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

        ArrayList<TabDataModal> template_array_list = tabDataModalArrayList.get(main_list_position).getTemplate_array_list();
        template_array_list.get(template_position).setTemplate_alias_name(alias_name);
        tabDataModalArrayList.get(main_list_position).setTemplate_array_list(template_array_list);

        Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);

    }

    /**
     * Updates the title and description on the shown health tag and rebinds that item. Then it
     * writes both values into the stored parent row at the same index and saves the list.
     */
    public void update_heath_tag(int template_position, String tag_title, String description) {
        data3.get(template_position).setTag_title(tag_title);
        data3.get(template_position).setDescription(description);

        this.notifyItemChanged(template_position);

        ArrayList<TabDataModal> tabDataModalArrayList = Util.get_tab_save_prescription_offline_data(context);

        ArrayList<TabDataModal> health_array_list = tabDataModalArrayList.get(main_list_position).getHealth_array_list();
        health_array_list.get(template_position).setDescription(description);
        health_array_list.get(template_position).setTag_title(tag_title);

        tabDataModalArrayList.get(main_list_position).setHealth_array_list(health_array_list);

        Util.tab_save_prescription_offline_data(tabDataModalArrayList, context);

    }

    /**
     * The id is the position, so an item's id changes when earlier items are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type. RecyclerView therefore reuses a holder only for the
     * same position index, which limits stale listeners and visibilities from other items.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up every view for all four data types and both sizes once. The bind then chooses which
     * ones to show and fill.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView health_description, health_description_large, health_title, health_title_large;
        TextView template, template_large;
        TextView txtListChild, txtListChild_large;
        RecyclerView gen_pres_sub_list;
        RelativeLayout template_layout, health_layout, template_layout_large, health_layout_large;
        RelativeLayout rlLayout, rlLayout_large;
        LinearLayout llimg, llimg_large;

        ImageView vaccineimg, vaccineimg_large;

        TextView due_date, due_date_large;
        TextView givendate, subtitle;
        TextView givendate_large, subtitle_large;


        View health_view, health_view_large;
        View template_view, template_view_large;
        View vaccine_view, vaccine_view_large;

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

            // The nested medicine list flows its items into wrapping rows, aligned left.
            final FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

            // Auto-measure lets the nested list size itself to its content inside the parent row.
            flowLayoutManager.setAutoMeasureEnabled(true);

            flowLayoutManager.setAlignment(Alignment.LEFT);

            gen_pres_sub_list.setLayoutManager(flowLayoutManager);

        }


    }
}
