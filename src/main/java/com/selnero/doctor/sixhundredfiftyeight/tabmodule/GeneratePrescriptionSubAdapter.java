/*
 * Builds the rows of one section of the tabbed prescription screen, and data_type picks what that
 * section holds: medicine groups, vaccine doses, health tags, or, for any other value, saved
 * templates. Medicine groups are JSON arrays of steps, and each is drawn through a nested
 * flow-layout list backed by GeneratePrescriptionSub2Adapter. Vaccine, health and template rows
 * each come in a small and a large variant, chosen by prescription_size. Deleting a row through
 * its popup menu changes the in-memory list, refreshes the parent GeneratePrescriptionAdapter,
 * then reloads the offline prescription data through Util, removes the same index from the entry
 * at main_list_position and saves it back. Edits go out through TabPrescriptionFragment, and
 * update_template and update_heath_tag write an edited row back to both the in-memory list and the
 * offline data.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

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

import com.selnero.doctor.sixhundredfiftyeight.AppGlobals;
import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.datamodels.VaccineSubList;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one row of the parent list, and main_list_position identifies that row. The
 * lists it shows are the caller's own objects, held by reference, so removals made here are
 * visible to whoever passed them in.
 */
public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder> {
    private Context context;
    /**
     * The handler and the runnable are set only when a Medicine bind finds an empty group. They
     * carry the deferred removal of that group.
     */
    Handler handler;
    Runnable runnable;

    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<ArrayList>();
    private  ArrayList<JSONArray> mArrayList;
    private ArrayList<JSONArray> data1;
    private ArrayList<VaccineSubList> _listDataHeader;
    private LayoutInflater layoutInflater;
    private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    /**
     * Template rows, read only when data_type matches none of "Medicine", "Vaccine" or "Health".
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tag rows, read only when data_type is "Health".
     */
    private ArrayList<TabDataModal> health_data;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    /**
     * Index of this section both in the parent adapter and in the offline prescription list. It is
     * used for notifyItemChanged on the parent and for list_data.get when saving deletes and
     * edits.
     */
    int main_list_position;
    /**
     * Compared case-insensitively with "small". Any other value, null excepted, selects the large
     * layouts.
     */
    String prescription_size;
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Records the row whose edit was started from a popup menu, just before the fragment's edit
     * dialog is opened.
     */
    int template_position;
    String category_id,sub_category_id;

    RecyclerView main_recyclerview;

    /**
     * Chooses the row kind, compared case-insensitively, both in onBindViewHolder and in
     * getItemCount. The two must agree, or the count would come from a different list than the one
     * being bound.
     */
    String data_type;
    String show_step_title="NO";
    /**
     * is_notify and empty_group are fields, so they live between binds. Each Medicine bind that
     * reaches the selected_tag check sets is_notify to true or false.
     */
    boolean is_notify = false;
    JSONArray empty_group;
    /**
     * Stores references only and inflates nothing. list_data feeds both data1 and mArrayList, and
     * list_data1 becomes data2.
     */
    public GeneratePrescriptionSubAdapter(Context context, ArrayList<TabDataModal> health_data,ArrayList<JSONArray> list_data, ArrayList<TabDataModal> list_data1,
                                          TabPrescriptionFragment tabPrescriptionFragment, ArrayList<VaccineSubList> listDataHeader,
                                          String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview,
                                          GeneratePrescriptionAdapter generatePrescriptionAdapter, String category_id,String sub_category_id) {


        // data1 and mArrayList refer to the same list, so a group removed from one is gone from the other.
        this.data1 = list_data;
        this.data2 = list_data1;
        this.health_data = health_data;
        this._listDataHeader = listDataHeader;
        this.main_list_position = main_list_position;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        this.mArrayList = list_data;
        this.prescription_size = prescription_size;
        this.tabPrescriptionFragment = tabPrescriptionFragment;
        this.context = context;
        this.data_type = data_type;
        this.category_id = category_id;
        this.sub_category_id = sub_category_id;

        this.main_recyclerview = main_recyclerview;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, which holds the views of all variants.
        // onBindViewHolder hides the variants a row does not need.
        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_sub_item, parent, false);
        // The inflated view gets RelativeLayout params with full width and content height,
        // replacing the params produced by inflating against parent.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The Medicine branch hides the template and vaccine containers and shows only the nested
        // tag list.
        if(data_type.equalsIgnoreCase("Medicine")) {

            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);

            // One TabDataModal per step of this group, handed to the nested adapter.
            ArrayList<TabDataModal> tags_list = new ArrayList<>();

            JSONArray jsonArray = data1.get(position);

            // Each step supplies step_title and step_id, which become empty strings when missing,
            // and its selected_tag array. A step without a selected_tag array throws in
            // getJSONArray before tags_list.add, so that step is left out and the loop continues.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = null;

                TabDataModal parentObj=null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    parentObj=new TabDataModal();



                    parentObj.setStep_title(jsonObject.optString("step_title"));
                    parentObj.setStep_id(jsonObject.optString("step_id"));
                    parentObj.setTags_list(jsonObject.getJSONArray("selected_tag"));
                    tags_list.add(parentObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            try {
                // Only the first step's selected_tag decides. An empty one takes this group out of
                // data1 (the same list as mArrayList) once the layout pass is over.
                if(jsonArray.getJSONObject(0).getJSONArray("selected_tag").length() == 0){
                    empty_group = jsonArray;
                    is_notify = true;
                }
                else {
                    is_notify=false;
                    // A new nested adapter is built on every bind. It receives this adapter, the
                    // parent row index and this group's position, so its rows can refer back to
                    // both levels.
                    generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context, tags_list, this,
                            main_list_position, position,prescription_size, generatePrescriptionAdapter, main_recyclerview, main_list_position);
                    holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        else if(data_type.equalsIgnoreCase("Vaccine")){

            // The Vaccine branch reads _listDataHeader and hides the template containers and the
            // nested medicine list.
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            if(prescription_size.equalsIgnoreCase("small")) {
                // The separator under a dose is hidden only for the last row. With 3 doses,
                // position 2 gives size 3 == 2 + 1, so its vaccine_view is GONE, while positions 0
                // and 1 keep it.
                if (_listDataHeader.size() == position + 1) {
                    holder.vaccine_view.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view.setVisibility(View.VISIBLE);
                }
                holder.rlLayout.setVisibility(View.VISIBLE);
                // The label picks the color of the circle behind the icon. A label other than the
                // five names leaves the background as it was.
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
                // The vaccine type picks the dropper or the syringe icon. Any other type leaves
                // the image unchanged.
                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg.setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild.setText(this._listDataHeader.get(position).getDose_name());
                holder.due_date.setText("Due- " + this._listDataHeader.get(position).getLabel_vac_date());
                holder.givendate.setText("Given- " + this._listDataHeader.get(position).getLabel_given_date());
                holder.subtitle.setText(this._listDataHeader.get(position).getDue_date());


                // In the small layout the menu opens on a long press. The large layout below opens
                // it on a plain click.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The popup is anchored to holder.template even in this vaccine row. It
                        // reuses the template menu with its edit item hidden and its delete item
                        // retitled.
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();
                        MenuItem item1 = menu.findItem(R.id.action_template_edit);
                        MenuItem item2 = menu.findItem(R.id.action_template_delete);
                        item1.setVisible(false);
                        item2.setTitle(context.getString(R.string.delete_vaccination));

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getItemId() == R.id.action_template_delete) {


                                    // position is the value captured when this row was bound. The
                                    // same index is removed first from _listDataHeader and then
                                    // from the saved vaccine list, so the delete only lines up if
                                    // both lists keep the same order.
                                    _listDataHeader.remove(position);
                                    // This refreshes the whole parent adapter, which rebuilds the
                                    // section and its rows from the shortened list.
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    // This reloads the offline prescription list, edits the entry
                                    // for this section and saves it back, so the deletion survives
                                    // outside this adapter's memory.
                                    ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<VaccineSubList> vaccine_list = list_data.get(main_list_position).getVaccine_list();
                                    vaccine_list.remove(position);

                                    list_data.get(main_list_position).setVaccine_list(vaccine_list);

                                    Util.tab_save_prescription_offline_data(list_data, context);

                                    return true;
                                }

                                else{
                                    // Any other menu item is consumed without action.
                                    return true;
                                }
                            }
                        });

                        popup.show();
                        // Returning true consumes the long press, so no ordinary click is
                        // dispatched afterwards.
                        return true;
                    }
                });
            } else{


                // The large vaccine layout mirrors the small one, using the _large views, the same
                // label and type mapping and the same last-row separator rule.
                if (_listDataHeader.size() == position + 1) {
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
                holder.txtListChild_large.setText(this._listDataHeader.get(position).getDose_name());
                holder.due_date_large.setText("Due- " + this._listDataHeader.get(position).getLabel_vac_date());
                holder.givendate_large.setText("Given- " + this._listDataHeader.get(position).getLabel_given_date());
                holder.subtitle_large.setText(this._listDataHeader.get(position).getDue_date());

                // A plain click opens the same delete-only menu. A click listener has no return
                // value, so nothing needs consuming.
                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();
                        MenuItem item1 = menu.findItem(R.id.action_template_edit);
                        MenuItem item2 = menu.findItem(R.id.action_template_delete);
                        item1.setVisible(false);
                        item2.setTitle(context.getString(R.string.delete_vaccination));

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getItemId() == R.id.action_template_delete) {


                                    // This delete follows the same order as the small layout:
                                    // remove from the in-memory list, refresh the parent, then
                                    // remove the same index from the saved list and save it.
                                    _listDataHeader.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<VaccineSubList> vaccine_list = list_data.get(main_list_position).getVaccine_list();
                                    vaccine_list.remove(position);

                                    list_data.get(main_list_position).setVaccine_list(vaccine_list);

                                    Util.tab_save_prescription_offline_data(list_data, context);

                                    return true;
                                }

                                else{
                                    return true;
                                }
                            }
                        });

                        popup.show();
                    }
                });
            }
        }

        else if (data_type.equalsIgnoreCase("Health")) {

            // The Health branch takes each row's title and description from health_data, showing
            // the small or the large container and hiding the other.
            if (prescription_size.equalsIgnoreCase("small")) {

                // The separator is hidden only under the final tag, under the same size ==
                // position + 1 rule as the vaccine rows.
                if (health_data.size() == position + 1) {
                    holder.health_view.setVisibility(View.GONE);
                } else {
                    holder.health_view.setVisibility(View.VISIBLE);
                }
                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);

                holder.health_title.setText(health_data.get(position).getTag_title());
                holder.health_description.setText(health_data.get(position).getDescription());

                // Long press opens the tag menu, with both edit and delete available.
                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {

                                    case R.id.action_tag_edit:

                                        // This adapter is passed to the fragment's dialog together
                                        // with the row index and the list, so the edited values
                                        // can come back through update_heath_tag.
                                        template_position = position;
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, health_data, GeneratePrescriptionSubAdapter.this);

                                        return true;

                                    case R.id.action_tag_delete:
                                        // Unlike the vaccine and template deletes, this refreshes
                                        // only this section's row in the parent, through
                                        // notifyItemChanged(main_list_position). That row then
                                        // rebinds with the shortened health_data.
                                        health_data.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                        // This mirrors the removal in the saved health list of
                                        // this section, by the same index, before writing it back.
                                        ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> health_list = list_data.get(main_list_position).getHealth_array_list();
                                        health_list.remove(position);

                                        list_data.get(main_list_position).setHealth_array_list(health_list);

                                        Util.tab_save_prescription_offline_data(list_data, context);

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

                if (health_data.size() == position + 1) {
                    holder.health_view_large.setVisibility(View.GONE);
                } else {
                    holder.health_view_large.setVisibility(View.VISIBLE);
                }

                holder.health_layout.setVisibility(View.GONE);
                holder.health_layout_large.setVisibility(View.VISIBLE);

                holder.health_title_large.setText(health_data.get(position).getTag_title());
                holder.health_description_large.setText(health_data.get(position).getDescription());

                holder.health_layout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The large health layout opens the same tag menu on a plain click and
                        // carries out the same edit and delete steps as the small one.
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_tags_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {

                                    case R.id.action_tag_edit:

                                        template_position = position;
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, health_data, GeneratePrescriptionSubAdapter.this);

                                        return true;

                                    case R.id.action_tag_delete:
                                        // This has the same effect as the small-layout delete:
                                        // in-memory removal, a parent row refresh, then the same
                                        // index removed from the saved data.
                                        health_data.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                        ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> health_list = list_data.get(main_list_position).getHealth_array_list();
                                        health_list.remove(position);

                                        list_data.get(main_list_position).setHealth_array_list(health_list);

                                        Util.tab_save_prescription_offline_data(list_data, context);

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

        }

        else {

            // Any data_type other than the three names is shown as a template row, with its text
            // taken from data2's alias name.
            if (prescription_size.equalsIgnoreCase("small")) {

                holder.template_layout.setVisibility(View.VISIBLE);
                holder.template_layout_large.setVisibility(View.GONE);
                // The separator is hidden only under the last template, for example the third row
                // of three.
                if (data2.size() == position + 1) {
                    holder.template_view.setVisibility(View.GONE);
                } else {
                    holder.template_view.setVisibility(View.VISIBLE);
                }
                holder.template.setText(data2.get(position).getTemplate_alias_name());

                // Long press on the small template text opens the full template menu with edit and
                // delete.
                holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(context, holder.template);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                        Menu menu = popup.getMenu();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {

                                    case R.id.action_template_edit:

                                        template_position = position;
                                        // The template's name is put into AppGlobals before
                                        // edit_template is called, and edit_template receives the
                                        // template id, the row index, the "Prescription" type,
                                        // this adapter and the category ids.
                                        AppGlobals.template_name = data2.get(position).getTemplate_name();
                                        tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this,
                                                category_id, sub_category_id);


                                        return true;

                                    case R.id.action_template_delete:
                                        // Removes the template from data2, refreshes the whole
                                        // parent adapter, then drops the same index from the saved
                                        // template list of this section.
                                        data2.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();

                                        ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> template_list = list_data.get(main_list_position).getTemplate_array_list();
                                        template_list.remove(position);

                                        list_data.get(main_list_position).setTemplate_array_list(template_list);

                                        Util.tab_save_prescription_offline_data(list_data, context);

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
                // The large variant shows the alias with three leading spaces. Its click listener
                // is attached after this if/else.
                holder.template_layout.setVisibility(View.GONE);
                holder.template_layout_large.setVisibility(View.VISIBLE);
                if (data2.size() == position + 1) {
                    holder.template_view_large.setVisibility(View.GONE);
                } else {
                    holder.template_view_large.setVisibility(View.VISIBLE);
                }
                holder.template_large.setText("   " + data2.get(position).getTemplate_alias_name());
            }
            // Template rows never show the medicine list or the vaccine containers, whichever size
            // is in use.
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            // This listener is attached in both the small and the large case, but in the small
            // case template_layout_large is GONE, so it cannot be reached there.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, holder.template);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.tab_template_menu, popup.getMenu());
                    Menu menu = popup.getMenu();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {

                                case R.id.action_template_edit:

                                    template_position = position;
                                    // This does the same edit steps as the long-press menu: store
                                    // the template name globally, then ask the fragment to open
                                    // the editor for this row.
                                    AppGlobals.template_name = data2.get(position).getTemplate_name();
                                    tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this,
                                            category_id, sub_category_id);


                                    return true;

                                case R.id.action_template_delete:
                                    // This deletes the same way as the small-layout menu, first in
                                    // memory, then in the offline data of this section.
                                    data2.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> template_list = list_data.get(main_list_position).getTemplate_array_list();
                                    template_list.remove(position);

                                    list_data.get(main_list_position).setTemplate_array_list(template_list);

                                    Util.tab_save_prescription_offline_data(list_data, context);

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

        // Only the Medicine branch sets this flag, when the first step has no selected tags. It
        // then posts the removal of the empty group and a refresh of this adapter's row in the
        // parent list.
        if(is_notify){

            // Refresh the parent row once the main list is no longer computing its layout
            handler = new Handler();
            // While the main list is still computing its layout, the runnable re-posts itself and
            // tries again on a later turn of the message loop. Changing adapter data during a
            // RecyclerView layout pass raises an IllegalStateException.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(!main_recyclerview.isComputingLayout()){
                        // This removes the first group in data1 equal to the stored empty group,
                        // and so from mArrayList as well, then rebinds this section's parent row,
                        // which recreates this adapter's rows without that group.
                        data1.remove(empty_group);
                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                    }
                    else{

                        handler.post(runnable);
                    }
                }
            };
            // A Handler created without a looper posts to the current thread's looper, which is
            // the UI thread while binding.
            handler.post(runnable);

        }
    }

    /**
     * Item ids simply equal positions, so an id does not follow an item when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, and RecyclerView reuses a holder only within its type.
     * The holder built for position 3 is therefore only ever rebound to position 3, so
     * visibilities and backgrounds set for another row's kind are never carried over.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The count comes from the same list the bind branch reads. A Health section with 4 tags gives
     * 4 rows, and a Medicine section gives one row per JSON group in data1.
     */
    @Override
    public int getItemCount() {
        return
            data_type.equalsIgnoreCase("Medicine")?
                    data1.size() :
            data_type.equalsIgnoreCase("Vaccine")?
                    _listDataHeader.size() :
            data_type.equalsIgnoreCase("Health") ?
                    health_data.size():
                    data2.size();
    }


    /**
     * Holds the views of every row variant, whether medicine, vaccine, health or template and
     * whether small or large, all taken from the one shared layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView health_title, health_description, health_title_large, health_description_large;

        TextView template;
        TextView template_large;
        TextView txtListChild,txtListChild_large,due_date,due_date_large,givendate,subtitle,givendate_large,subtitle_large;
        ImageView vaccineimg,vaccineimg_large;
        LinearLayout llimg,llimg_large;

        RelativeLayout template_layout,template_layout_large,rlLayout,rlLayout_large, health_layout, health_layout_large;
        RecyclerView gen_pres_sub_list;
        View template_view,template_view_large,vaccine_view,vaccine_view_large, health_view, health_view_large;

        public ViewHolder(View itemView) {
            super(itemView);


            health_title = itemView.findViewById(R.id.health_title);
            health_description = itemView.findViewById(R.id.health_description);
            health_title_large = itemView.findViewById(R.id.health_title_large);
            health_description_large = itemView.findViewById(R.id.health_description_large);

            health_layout = itemView.findViewById(R.id.health_layout);
            health_layout_large = itemView.findViewById(R.id.health_layout_large);

            template_layout = itemView.findViewById(R.id.template_layout);
            template_layout_large = itemView.findViewById(R.id.template_layout_large);
            rlLayout = itemView.findViewById(R.id.rlLayout);
            rlLayout_large = itemView.findViewById(R.id.rlLayout_large);
            template = itemView.findViewById(R.id.template);
            template_large = itemView.findViewById(R.id.template_large);

            gen_pres_sub_list = itemView.findViewById(R.id.gen_pres_sub_list);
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

            // Each holder's nested medicine list gets its own flow layout manager, which wraps
            // chips left-aligned onto new lines. Auto-measure lets the nested list size itself to
            // its content inside the parent row.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setAlignment(Alignment.LEFT);
            gen_pres_sub_list.setLayoutManager(flowLayoutManager);
        }
    }

    /**
     * Sets the new alias on the in-memory template, rebinds that one row, then writes the same
     * alias into the saved template list of this section. list_position must index both lists
     * identically. Only alias_name is stored.
     */
    public  void update_template(int list_position, String name, String alias_name){

        data2.get(list_position).setTemplate_alias_name(alias_name);
        notifyItemChanged(list_position);

        ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> template_list = list_data.get(main_list_position).getTemplate_array_list();
        template_list.get(list_position).setTemplate_alias_name(alias_name);

        list_data.get(main_list_position).setTemplate_array_list(template_list);

        Util.tab_save_prescription_offline_data(list_data, context);

    }

    /**
     * Updates title and description on the in-memory health tag and rebinds its row, then makes
     * the same change in the offline health list of this section and saves it. A list_position
     * outside either list throws IndexOutOfBoundsException.
     */
    public  void update_heath_tag(int list_position, String title, String description){

        health_data.get(list_position).setTag_title(title);
        health_data.get(list_position).setDescription(description);
        notifyItemChanged(list_position);

        ArrayList<TabDataModal> list_data = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> health_list = list_data.get(main_list_position).getHealth_array_list();
        health_list.get(list_position).setDescription(description);
        health_list.get(list_position).setTag_title(title);

        list_data.get(main_list_position).setHealth_array_list(health_list);

        Util.tab_save_prescription_offline_data(list_data, context);

    }

}
