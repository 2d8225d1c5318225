/*
 * Renders the child rows of one row in an outer prescription list, with data_type choosing the
 * source: "Medicine" uses the JSON step groups in data, "Vaccine" uses _listDataHeader, "Health"
 * uses data3, and any other value uses the templates in data2. Each Medicine group is converted
 * into TabDataModal steps and handed to a nested GeneratePrescriptionSub2Adapter. The other kinds
 * fill either the compact or the large variant of one shared item layout, depending on
 * prescription_size. Deleting from a popup menu removes the row from the in-memory list and the
 * same index from the offline copy stored through Util under main_list_position, then refreshes
 * the parent GeneratePrescriptionAdapter. update_template and update_heath_tag write an edited
 * alias or tag into both copies in the same way.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfourtytwo.AppGlobals;
import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfourtytwo.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder>{

    private LayoutInflater layoutInflater;

    private Context context;
    /**
     * Vaccine rows, read only when data_type is "Vaccine"; its order must match the stored vaccine
     * list of the parent row, because deletes remove the same index from both.
     */
    private ArrayList<VaccineSubList> _listDataHeader;
    /**
     * Always the same list object as data, so it sees every removal made through data.
     */
    private ArrayList<JSONArray> mArrayList;
    private ArrayList<JSONArray> data;
    /**
     * Template rows shown for any data_type that is not Medicine, Vaccine or Health; indexes here
     * must line up with the stored template list.
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tag rows; indexes here must line up with the stored health list of the parent row.
     */
    private ArrayList<TabDataModal> data3;
    private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    String show_step_title = "NO";
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Row index saved when the user chooses edit from a template or health popup.
     */
    int template_position;

    /**
     * Index of the parent row, both in the outer adapter and in the stored offline list that
     * deletes and updates read and rewrite.
     */
    int main_list_position;

    /**
     * "small" (any letter case) selects the compact views; every other value selects the large
     * ones.
     */
    String prescription_size;

    /**
     * Compared case-insensitively in both onBindViewHolder and getItemCount, so the row count and
     * the binding always use the same source list.
     */
    String data_type;
    String category_id;
    String sub_category_id;
    /**
     * handler and runnable carry the deferred removal of an empty medicine group until the outer
     * list is no longer laying out.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Written only by the Medicine branch, but read after every bind.
     */
    boolean is_notify = false;
    /**
     * The group whose first step had no selected tags; removed later by identity from data.
     */
    JSONArray empty_group;
    /**
     * The outer list, polled with isComputingLayout before the parent adapter is notified.
     */
    RecyclerView main_recyclerview;



    /**
     * data and mArrayList are set to the same list passed in. A group removed from one after
     * onBindViewHolder is also gone from the other and the caller's list.
     */
    public GeneratePrescriptionSubAdapter(Context context, ArrayList<TabDataModal> data3, ArrayList<JSONArray> data, ArrayList<TabDataModal> data2, TabPrescriptionFragment tabPrescriptionFragment, ArrayList<VaccineSubList> listDataHeader, String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview,GeneratePrescriptionAdapter generatePrescriptionAdapter, String category_id, String sub_category_id) {
        this.data = data;
        this.data2 = data2;
        this.data3 = data3;
        this._listDataHeader = listDataHeader;
        this.main_list_position = main_list_position;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        this.mArrayList = data;
        this.prescription_size = prescription_size;
        this.tabPrescriptionFragment = tabPrescriptionFragment;
        this.context = context;
        this.data_type = data_type;
        this.category_id = category_id;
        this.sub_category_id = sub_category_id;
        this.main_recyclerview = main_recyclerview;

        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public GeneratePrescriptionSubAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.generate_prescription_sub_item, parent, false);

        // Replaces the inflated params with full width and content height so each row spans the
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {




        // Medicine: the template and vaccine views are hidden and only the nested step list is
        // shown.
        if(data_type.equalsIgnoreCase("Medicine")) {

            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);

            // The local list named data shadows the field; jsona still comes from the field, which
            // holds one JSON array per group.
            JSONArray jsona = data.get(position);
            ArrayList<TabDataModal> data = new ArrayList<>();


            // Each element becomes one step. optString gives "" for a missing title or id, while a
            // missing selected_tag throws, so only that step is skipped. Example: a group of three
            // steps where the second lacks selected_tag yields a list of two.
            for(int i = 0; i < jsona.length(); i++) {

                try {
                    JSONObject jsonobj = jsona.getJSONObject(i);
                    TabDataModal tabDataModal = new TabDataModal();
                    tabDataModal.setStep_title(jsonobj.optString("step_title"));
                    tabDataModal.setStep_id(jsonobj.optString("step_id"));
                    tabDataModal.setTags_list(jsonobj.getJSONArray("selected_tag"));
                    data.add(tabDataModal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // An empty selected_tag on the first step takes this group out of the outer list
                // this adapter counts, once the layout pass is over. mArrayList points to the same
                // list, and the parent row is then refreshed. An empty jsona throws JSONException here, which is
                // caught, so is_notify keeps whatever the previous bind left.
                if(jsona.getJSONObject(0).getJSONArray("selected_tag").length()==0){
                    empty_group = jsona;
                    is_notify = true;
                }else{
                    is_notify = false;
                    // A new nested adapter is built on every bind with the step list from above,
                    // this adapter, and the parent and group indexes; the field keeps only the
                    // latest one.
                    generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context, data, this, main_list_position, position, prescription_size, generatePrescriptionAdapter, main_recyclerview, main_list_position);
                    holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(data_type.equalsIgnoreCase("Vaccine")) {
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            if(prescription_size.equalsIgnoreCase("small")) {

                // The divider is hidden under the last row only. Example: with 3 vaccines,
                // position 2 satisfies 3 == 2 + 1, so its divider is GONE.
                if(_listDataHeader.size()==position+1)
                    holder.vaccine_view.setVisibility(View.GONE);
                else
                    holder.vaccine_view.setVisibility(View.VISIBLE);

                holder.rlLayout.setVisibility(View.VISIBLE);

                // Label picks the coloured circle. A label outside these five sets no background,
                // so the view keeps whatever it had.
                if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY"))
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED"))
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN"))
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW"))
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK"))
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.black_circle));

                // ORAL shows a dropper and INJECTABLE a syringe; any other type leaves the image
                // unchanged.
                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL"))
                    holder.vaccineimg.setImageResource(R.drawable.dropper);
                else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE"))
                    holder.vaccineimg.setImageResource(R.drawable.vaccine);



                holder.txtListChild.setText(_listDataHeader.get(position).getDose_name());
                // Prefixes the two formatted dates; subtitle shows the raw due date.
                holder.due_date.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle.setText(_listDataHeader.get(position).getDue_date());


                // Compact mode opens the menu on long press. The popup is anchored on
                // holder.template, and the shared template menu is reused with edit hidden and
                // delete relabelled for vaccines.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu_model = popup.getMenu();
                        MenuItem itemEdit = menu_model.findItem(R.id.action_template_edit);
                        MenuItem itemDelete = menu_model.findItem(R.id.action_template_delete);
                        itemEdit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_template_delete:
                                        // position is the index captured at bind time. The parent
                                        // adapter is refreshed in full, so the rows bind again
                                        // with new indexes.
                                        _listDataHeader.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();
                                        // Loads the stored list, removes the same index from the
                                        // vaccine list of parent row main_list_position, then
                                        // writes the whole list back. The in-memory and stored
                                        // lists must therefore stay in the same order.
                                        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<VaccineSubList> vaccine_offline_list = arraylist.get(main_list_position).getVaccine_list();
                                        vaccine_offline_list.remove(position);
                                        arraylist.get(main_list_position).setVaccine_list(vaccine_offline_list);
                                        Util.tab_save_prescription_offline_data(arraylist, context);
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
            }else {

                if(_listDataHeader.size()==position+1)
                    holder.vaccine_view_large.setVisibility(View.GONE);
                else
                    holder.vaccine_view_large.setVisibility(View.VISIBLE);

                holder.rlLayout_large.setVisibility(View.VISIBLE);

                if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY"))
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED"))
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN"))
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW"))
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                else if(_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK"))
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.black_circle));

                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL"))
                    holder.vaccineimg_large.setImageResource(R.drawable.dropper);
                else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE"))
                    holder.vaccineimg_large.setImageResource(R.drawable.vaccine);



                holder.txtListChild_large.setText(_listDataHeader.get(position).getDose_name());
                holder.due_date_large.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate_large.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle_large.setText(_listDataHeader.get(position).getDue_date());


                // Large mode opens the same menu on a single tap instead of a long press.
                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu_model = popup.getMenu();
                        MenuItem itemEdit = menu_model.findItem(R.id.action_template_edit);
                        MenuItem itemDelete = menu_model.findItem(R.id.action_template_delete);
                        itemEdit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_template_delete:
                                        // Same delete sequence as compact mode: memory first, then
                                        // the parent refresh, then the stored copy at the same
                                        // index.
                                        _listDataHeader.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();
                                        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<VaccineSubList> vaccine_offline_list = arraylist.get(main_list_position).getVaccine_list();
                                        vaccine_offline_list.remove(position);
                                        arraylist.get(main_list_position).setVaccine_list(vaccine_offline_list);
                                        Util.tab_save_prescription_offline_data(arraylist, context);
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

        }else if(data_type.equalsIgnoreCase("Health")) {
            // Health: unlike the other branches, this one does not hide the template, vaccine or
            // nested-list views.
            if (prescription_size.equalsIgnoreCase("small")) {

                // Divider hidden under the last tag only, as for vaccines.
                if(data3.size()==position+1){
                    holder.health_view.setVisibility(View.GONE);
                }else{
                    holder.health_view.setVisibility(View.VISIBLE);
                }

                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);
                holder.health_title.setText(data3.get(position).getTag_title());
                holder.health_description.setText(data3.get(position).getDescription());



                // Long press offers the tag menu with both delete and edit.
                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu_model = popup.getMenu();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:
                                        // After removing the tag, only the parent row at
                                        // main_list_position is notified, which rebinds this list
                                        // through the parent.
                                        data3.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                        // Removes the same index from the stored health list of
                                        // this parent row and saves the whole list.
                                        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> Health_Array_list = arraylist.get(main_list_position).getHealth_array_list();
                                        Health_Array_list.remove(position);
                                        arraylist.get(main_list_position).setHealth_array_list(Health_Array_list);
                                        Util.tab_save_prescription_offline_data(arraylist, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        // Edit records the index and opens the tag dialog in
                                        // "UPDATE" mode with data3 and this adapter, so an edit
                                        // can reach update_heath_tag with that index.
                                        template_position =position;
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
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
            }else {

                // Large mode: same divider rule and same menu, opened by a single tap.
                if(data3.size()==position+1){
                    holder.health_view_large.setVisibility(View.GONE);
                }else{
                    holder.health_view_large.setVisibility(View.VISIBLE);
                }


                holder.health_layout.setVisibility(View.GONE);
                // Swaps visibility so that only the large health layout shows.
                holder.health_layout_large.setVisibility(View.VISIBLE);
                holder.health_title_large.setText(data3.get(position).getTag_title());
                holder.health_description_large.setText(data3.get(position).getDescription());

                holder.health_layout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu_model = popup.getMenu();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_tag_delete:
                                        // Same delete sequence as compact mode, keyed by the same
                                        // captured position.
                                        data3.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> Health_Array_list = arraylist.get(main_list_position).getHealth_array_list();
                                        Health_Array_list.remove(position);
                                        arraylist.get(main_list_position).setHealth_array_list(Health_Array_list);
                                        Util.tab_save_prescription_offline_data(arraylist, context);
                                        return true;
                                    case R.id.action_tag_edit:
                                        template_position = position;
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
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
        }else {
            if (prescription_size.equalsIgnoreCase("small")) {
                holder.template_layout.setVisibility(View.VISIBLE);
                holder.template_layout_large.setVisibility(View.GONE);

                // Divider hidden under the last template only. Example: 1 template at position 0
                // gives 1 == 0 + 1, so no divider is shown.
                if(data2.size()==position+1)
                    holder.template_view.setVisibility(View.GONE);
                else
                    holder.template_view.setVisibility(View.VISIBLE);


                // Shows the alias; long press opens the menu with both edit and delete.
                holder.template.setText(data2.get(position).getTemplate_alias_name());
                holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu_model = popup.getMenu();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_template_delete:
                                        // Removes the template from data2, refreshes the whole
                                        // parent adapter, then removes the same index from the
                                        // stored template list and saves.
                                        data2.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();
                                        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> template_Array_list = arraylist.get(main_list_position).getTemplate_array_list();
                                        template_Array_list.remove(position);
                                        arraylist.get(main_list_position).setTemplate_array_list(template_Array_list);
                                        Util.tab_save_prescription_offline_data(arraylist, context);
                                        return true;
                                    case R.id.action_template_edit:
                                        template_position = position;
                                        // The template name is placed in AppGlobals before
                                        // edit_template is called, which receives the template id,
                                        // the row index, the "Prescription" type and both category
                                        // ids.
                                        AppGlobals.template_name = data2.get(position).getTemplate_name();
                                        tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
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
            }else {
                holder.template_layout.setVisibility(View.GONE);
                holder.template_layout_large.setVisibility(View.VISIBLE);

                if(data2.size()==position+1)
                    holder.template_view_large.setVisibility(View.GONE);
                else
                    holder.template_view_large.setVisibility(View.VISIBLE);

                // Large mode shows the same alias with three leading spaces.
                holder.template_large.setText("   "+data2.get(position).getTemplate_alias_name());
            }

            // Hides the medicine and vaccine views for both sizes.
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            // Set after the size branch, so this tap listener is attached in both modes; the popup
            // anchors on holder.template as in the other menus.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, holder.template);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                    Menu menu_model = popup.getMenu();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_template_delete:
                                    // Same delete path as the long-press menu above: data2 first,
                                    // then the parent refresh, then the stored copy.
                                    data2.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                    ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> template_Array_list = arraylist.get(main_list_position).getTemplate_array_list();
                                    template_Array_list.remove(position);
                                    arraylist.get(main_list_position).setTemplate_array_list(template_Array_list);
                                    Util.tab_save_prescription_offline_data(arraylist, context);
                                    return true;
                                case R.id.action_template_edit:
                                    template_position = position;
                                    AppGlobals.template_name = data2.get(position).getTemplate_name();
                                    tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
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
        // The removal cannot run inside onBindViewHolder, because it changes the list this adapter
        // counts and notifies the parent while the outer list is still binding.
        if(is_notify){
            // Keep re-posting until the parent list has finished its layout pass
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    // Notifying a RecyclerView adapter while that list computes its layout raises
                    // an IllegalStateException, so the change waits until the layout pass is over.
                    if (!main_recyclerview.isComputingLayout()) {
                        data.remove(empty_group);
                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                    } else {
                        // The runnable field is read when this line runs, so if a later bind
                        // replaced it, the newer runnable is the one that is posted again.
                        handler.post(runnable);
                    }
                }
            };
            // new Handler() attaches to the looper of the thread running the bind, so the check
            // runs on that thread after the current work.
            handler.post(runnable);
        }
    }

    @Override
    public int getItemCount() {
        if(data_type.equalsIgnoreCase("Medicine"))
            return data.size();
        else if(data_type.equalsIgnoreCase("Vaccine"))
            return _listDataHeader.size();
        else if (data_type.equalsIgnoreCase("Health"))
            return data3.size();
        else
            return data2.size();
    }

    /**
     * Looks up the views of every variant once per holder; onBindViewHolder only toggles
     * visibility and fills text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView template,health_description,health_title, txtListChild,due_date,givendate,subtitle,
                template_large,health_description_large,health_title_large, txtListChild_large,due_date_large,
                givendate_large,subtitle_large;
        RecyclerView gen_pres_sub_list;
        RelativeLayout rlLayout,rlLayout_large,health_layout,health_layout_large,template_layout,template_layout_large;
        LinearLayout llimg,llimg_large;
        View template_view,vaccine_view,health_view,template_view_large,vaccine_view_large,health_view_large;
        ImageView vaccineimg,vaccineimg_large;

        public ViewHolder(View view) {
            super(view);
            health_description = (TextView) view.findViewById(R.id.health_description);
            health_description_large = (TextView) view.findViewById(R.id.health_description_large);
            health_title = (TextView) view.findViewById(R.id.health_title);
            health_title_large = (TextView) view.findViewById(R.id.health_title_large);
            health_layout = (RelativeLayout) view.findViewById(R.id.health_layout);
            health_layout_large = (RelativeLayout) view.findViewById(R.id.health_layout_large);
            template_layout = (RelativeLayout) view.findViewById(R.id.template_layout);
            template_layout_large = (RelativeLayout) view.findViewById(R.id.template_layout_large);
            rlLayout = (RelativeLayout) view.findViewById(R.id.rlLayout);
            rlLayout_large = (RelativeLayout) view.findViewById(R.id.rlLayout_large);
            template = (TextView) view.findViewById(R.id.template);
            template_large = (TextView) view.findViewById(R.id.template_large);
            gen_pres_sub_list = (RecyclerView) view.findViewById(R.id.gen_pres_sub_list);
            txtListChild = (TextView) view.findViewById(R.id.lblListItem);
            txtListChild_large = (TextView) view.findViewById(R.id.lblListItem_large);
            // These lookups use the generic findViewById, so the target field type sets the view
            // type without a cast.
            due_date =  view.findViewById(R.id.due_date);
            due_date_large =  view.findViewById(R.id.due_date_large);
            givendate =  view.findViewById(R.id.givendate);
            subtitle =  view.findViewById(R.id.subtitle);
            givendate_large =  view.findViewById(R.id.givendate_large);
            subtitle_large =  view.findViewById(R.id.subtitle_large);
            llimg = view.findViewById(R.id.llimg);
            llimg_large = view.findViewById(R.id.llimg_large);
            vaccineimg = view.findViewById(R.id.vaccineimg);
            vaccineimg_large = view.findViewById(R.id.vaccineimg_large);
            template_view = view.findViewById(R.id.template_view);
            template_view_large = view.findViewById(R.id.template_view_large);
            vaccine_view = view.findViewById(R.id.vaccine_view);
            vaccine_view_large = view.findViewById(R.id.vaccine_view_large);
            health_view = view.findViewById(R.id.health_view);
            health_view_large = view.findViewById(R.id.health_view_large);
            // The nested step list wraps its items left to right, and auto-measure lets it grow to
            // the height its content needs.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setAlignment(Alignment.LEFT);
            gen_pres_sub_list.setLayoutManager(flowLayoutManager);
        }

    }

    /**
     * position is a row index into data2 and into the stored template list of this parent row.
     * Only the alias name changes, both in memory and in storage.
     */
    public void update_template(int position, String template_name, String template_alias_name) {
        // Writes the alias into the row and rebinds only that row of this adapter.
        data2.get(position).setTemplate_alias_name(template_alias_name);
        notifyItemChanged(position);
        // Loads the stored list, changes the alias at the same index in the template list of
        // parent row main_list_position, and saves the whole list.
        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> template_Array_list = arraylist.get(main_list_position).getTemplate_array_list();
        template_Array_list.get(position).setTemplate_alias_name(template_alias_name);
        arraylist.get(main_list_position).setTemplate_array_list(template_Array_list);
        Util.tab_save_prescription_offline_data(arraylist, context);
    }

    /**
     * template_position indexes both data3 and the stored health list of this parent row. Title
     * and description change in both places, and only this adapter's row is rebound, not the
     * parent row.
     */
    public void update_heath_tag(int template_position, String tag_title,String description) {
        data3.get(template_position).setTag_title(tag_title);
        data3.get(template_position).setDescription(description);
        notifyItemChanged(template_position);
        // The stored copy is read and written back in full, so the tag at this index must exist in
        // storage as well as in data3.
        ArrayList<TabDataModal> arraylist = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> Health_Array_list = arraylist.get(main_list_position).getHealth_array_list();
        Health_Array_list.get(template_position).setDescription(description);
        Health_Array_list.get(template_position).setTag_title(tag_title);
        arraylist.get(main_list_position).setHealth_array_list(Health_Array_list);
        Util.tab_save_prescription_offline_data(arraylist, context);
    }
}
