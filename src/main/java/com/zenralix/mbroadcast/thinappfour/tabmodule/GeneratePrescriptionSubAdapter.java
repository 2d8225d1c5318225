/*
 * Renders one row of the parent prescription list as a nested list whose content depends on
 * data_type: medicine step groups, vaccine entries, health tags, or saved templates. Medicine
 * groups come as JSON arrays and go to a nested GeneratePrescriptionSub2Adapter in a flow layout;
 * the other three kinds are bound directly from their model lists. prescription_size picks between
 * a compact and a large set of views inside the same inflated item. Popup-menu deletes change the
 * in-memory list, refresh the parent GeneratePrescriptionAdapter, and then rewrite the matching
 * sublist of the offline copy that Util loads and saves, indexed by main_list_position. Edits go
 * through TabPrescriptionFragment, and update_template and update_heath_tag write changed values
 * back into both copies.
 */
package com.zenralix.mbroadcast.thinappfour.tabmodule;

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

import com.zenralix.mbroadcast.thinappfour.AppGlobals;
import com.zenralix.mbroadcast.thinappfour.R;
import com.zenralix.mbroadcast.thinappfour.datamodels.VaccineSubList;
import com.zenralix.mbroadcast.thinappfour.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder> {
    /**
     * Medicine groups, one JSONArray of step objects per row; mArrayList refers to the same list
     * object.
     */
    private ArrayList<JSONArray> data;
    /**
     * Template rows, used when data_type is none of Medicine, Vaccine or Health.
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tag rows, used when data_type is Health.
     */
    private ArrayList<TabDataModal> data3;
    /**
     * Vaccine rows, used when data_type is Vaccine.
     */
    private ArrayList<VaccineSubList> _listDataHeader;
    String show_step_title = "NO";
     /**
      * Holds only the nested adapter built by the latest medicine bind; each bind replaces it.
      */
     private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Index of this row in the parent list; used both to refresh the parent row and to pick the
     * entry in the stored offline list whose sublist must be rewritten.
     */
    int main_list_position;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
     /**
      * data_type chooses the content kind for the whole adapter; the two category ids are only
      * forwarded to the template edit call.
      */
     String data_type,category_id,sub_category_id;
    /**
     * "small" (any case) selects the compact views; every other value selects the large views.
     */
    String prescription_size;
    private ArrayList<JSONArray> mArrayList;
    /**
     * Set to the row index just before an edit is started from a popup menu.
     */
    int template_position;
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Parent RecyclerView, polled through isComputingLayout before an empty medicine group is
     * taken out.
     */
    RecyclerView main_recyclerview;


    /**
     * Keeps references to the caller's lists rather than copies, so removals and edits made here
     * change the lists the parent adapter and fragment hold.
     */
    public GeneratePrescriptionSubAdapter(Context context, ArrayList<TabDataModal> data3, ArrayList<JSONArray> data,
                                          ArrayList<TabDataModal> data2, TabPrescriptionFragment tabPrescriptionFragment,
                                          ArrayList<VaccineSubList> _listDataHeader
            ,  String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview
            ,  GeneratePrescriptionAdapter generatePrescriptionAdapter,  String category_id,  String sub_category_id ) {
        this.data = data;
        this.data2 = data2;
        this.data3 = data3;
        this._listDataHeader = _listDataHeader;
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



    /**
     * One layout holds the views of all four kinds; onBindViewHolder decides which of them are
     * visible.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.generate_prescription_sub_item, parent, false);
        // Replaces the inflated params with match-parent width and wrap-content height, so every
        // row spans the parent's width whatever the layout file sets.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);

    }

     /**
      * State shared between onBindViewHolder and the posted runnable. Only the Medicine branch
      * sets it; because data_type never changes for an adapter, other kinds keep is_notify false
      * and post nothing.
      */
     boolean is_notify = false;
     JSONArray empty_group;
     /**
      * Branches on data_type, case-insensitive, in the order Medicine, Vaccine, Health, then
      * everything else as templates, and on prescription_size inside each branch but Medicine.
      * Because getItemViewType returns the position, a holder is only ever rebound to the position
      * it was created for.
      */
     @Override
    public void onBindViewHolder(ViewHolder holder, int position) {




        // Medicine rows show only the nested tag list; template and vaccine views are hidden for
        // both sizes.
        if (data_type.equalsIgnoreCase("Medicine")) {
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);
            JSONObject jsonObject;
            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);
            TabDataModal tabDataModal;
            // Builds one model per step carrying its title, id and selected_tag array.
            ArrayList<TabDataModal> tags_list = new ArrayList<>();

                // Indexes data directly, matching getItemCount, which returns data.size() for
                // Medicine.
                JSONArray data_array = data.get(position);
            for (int j = 0; j < data_array.length(); j++) {

                try {
                    // A step without selected_tag throws at getJSONArray, so that step is skipped
                    // and the loop goes on; for three steps where the second lacks the key,
                    // tags_list ends with two entries.
                    jsonObject = data_array.getJSONObject(j);
                    tabDataModal = new TabDataModal();

                    tabDataModal.setStep_title(jsonObject.optString("step_title"));
                    tabDataModal.setStep_id(jsonObject.optString("step_id"));

                    tabDataModal.setTags_list(jsonObject.getJSONArray("selected_tag"));
                    tags_list.add(tabDataModal);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

                try {

                    // The emptiness of the first step's selected_tag decides the whole row. If it
                    // is empty, the row's group is taken out of the backing list once the layout
                    // pass is over, and the parent row is refreshed then. An empty data_array makes
                    // getJSONObject(0) throw, which the catch below absorbs, so nothing is bound.
                    if (data_array.getJSONObject(0).getJSONArray("selected_tag").length() == 0) {
                        // data and mArrayList are the same list, so the removal takes it from both.
                        empty_group = data_array;
                        is_notify = true;
                    } else {
                        // Cleared so this bind posts no removal.
                        is_notify = false;
                        // The nested adapter gets this adapter, this row's index here, the parent
                        // row index, the size mode, and the parent adapter and RecyclerView.
                        generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context,
                                tags_list, this, main_list_position, position, prescription_size, generatePrescriptionAdapter,main_recyclerview,main_list_position);
                        holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } else if (data_type.equalsIgnoreCase("Vaccine")) {

            // Vaccine rows hide the template views and the nested list and show one vaccine entry.
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            if (prescription_size.equalsIgnoreCase("small")) {
                // The divider below an entry is hidden only for the last one; with three entries,
                // position 2 gives size 3 == 2 + 1, so its divider is hidden.
                if (_listDataHeader.size() == position + 1) {
                    holder.vaccine_view.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view.setVisibility(View.VISIBLE);
                }
                holder.rlLayout.setVisibility(View.VISIBLE);

                // The label picks the circle drawable, compared without case; a label matching
                // none of the five leaves the background as inflated.
                if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                // ORAL shows the dropper image, INJECTABLE the vaccine image; any other type
                // leaves the image as inflated.
                if(_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL") ){
                    holder.vaccineimg.setImageResource(R.drawable.dropper);

                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg. setImageResource(R.drawable.vaccine);
                }

                holder.txtListChild.setText(_listDataHeader.get(position).getDose_name());

                // Dates are shown behind fixed "Due- " and "Given- " prefixes; subtitle shows the
                // raw due date.
                holder.due_date.setText("Due- "+_listDataHeader.get(position).getLabel_vac_date());
                holder.givendate.setText("Given- "+_listDataHeader.get(position).getLabel_given_date());
                holder.subtitle.setText(_listDataHeader.get(position).getDue_date());

                // In compact mode a long press opens the menu, anchored to holder.template.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup_for_template =
                                new PopupMenu(context, holder.template);

                        popup_for_template.getMenuInflater().inflate(R.menu.tab_template_menu, popup_for_template.getMenu());
                        Menu menu = popup_for_template.getMenu();
                        final MenuItem itemedit = menu.findItem(R.id.action_template_edit);
                        final MenuItem itemDelete = menu.findItem(R.id.action_template_delete);
                        // Only delete is offered for vaccines, under a vaccination-specific title.
                        itemedit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.action_template_delete:

                                        // Removes by the position captured at bind time, refreshes
                                        // the whole parent list, then removes the same index from
                                        // the stored vaccine list of entry main_list_position and
                                        // saves it. Both lists must be in the same order for that
                                        // index to hit the same vaccine.
                                        _listDataHeader.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();

                                            ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                            ArrayList<VaccineSubList> sub_lists = tabDataModalsList.get(main_list_position).getVaccine_list();
                                            sub_lists.remove(position);
                                            tabDataModalsList.get(main_list_position).setVaccine_list(sub_lists);
                                            Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                        return true;

                                }
                                // Any other item id still reports the click as handled.
                                return true;
                            }
                        });
                        popup_for_template.show();
                        // Returning true consumes the long press.
                        return true;
                    }
                });

            } else {
                // Large mode repeats the compact vaccine binding on the _large views.
                if (_listDataHeader.size() == position + 1) {
                    holder.vaccine_view_large.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view_large.setVisibility(View.VISIBLE);
                }
                holder.rlLayout_large.setVisibility(View.VISIBLE);

                if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GRAY")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlegray));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("RED")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circlered));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("GREEN")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("YELLOW")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.yellow_circle));
                }else if (_listDataHeader.get(position).getLabel().equalsIgnoreCase("BLACK")) {
                    holder.llimg_large.setBackground(context.getResources().getDrawable(R.drawable.black_circle));
                }
                if(_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL") ){

                    holder.vaccineimg_large. setImageResource(R.drawable.dropper);

                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg_large. setImageResource(R.drawable.vaccine);
                }
                holder.txtListChild_large.setText(_listDataHeader.get(position).getDose_name());
                holder.due_date_large.setText("Due- "+_listDataHeader.get(position).getLabel_vac_date());
                holder.givendate_large.setText("Given- "+_listDataHeader.get(position).getLabel_given_date());
                holder.subtitle_large.setText(_listDataHeader.get(position).getDue_date());

                // In large mode a single tap, not a long press, opens the menu.
                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup_for_template =
                                new PopupMenu(context, holder.template);

                        popup_for_template.getMenuInflater().inflate(R.menu.tab_template_menu, popup_for_template.getMenu());
                        Menu menu = popup_for_template.getMenu();
                        final MenuItem itemedit = menu.findItem(R.id.action_template_edit);
                        final MenuItem itemDelete = menu.findItem(R.id.action_template_delete);
                        itemedit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.action_template_delete:

                                        // Same delete sequence as the compact case: memory, parent
                                        // refresh, then the stored copy at the same index.
                                        _listDataHeader.remove(position);
                                        generatePrescriptionAdapter.notifyDataSetChanged();

                                        ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<VaccineSubList> sub_lists = tabDataModalsList.get(main_list_position).getVaccine_list();
                                        sub_lists.remove(position);
                                        tabDataModalsList.get(main_list_position).setVaccine_list(sub_lists);
                                        Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                        return true;

                                }
                                return true;
                            }
                        });
                        popup_for_template.show();
                    }
                });
            }

        } else if (data_type.equalsIgnoreCase("Health")) {
            // Health rows show a title and description per tag from data3.
            if (prescription_size.equalsIgnoreCase("small")) {
                // Divider hidden only below the last health tag.
                if (data3.size() == position + 1) {
                    holder.health_view.setVisibility(View.GONE);
                } else {
                    holder.health_view.setVisibility(View.VISIBLE);
                }

                // Both size variants are set explicitly, so only one of them is visible.
                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);
                holder.health_title.setText(data3.get(position).getTag_title());
                holder.health_description.setText(data3.get(position).getDescription());
                // Compact mode opens the tag menu with a long press.
                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup_for_template =
                                new PopupMenu(context, holder.template);

                        popup_for_template.getMenuInflater().inflate(R.menu.tab_tags_menu, popup_for_template.getMenu());
                        Menu menu = popup_for_template.getMenu();
                        popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.action_tag_delete:

                                        // Unlike template and vaccine deletes, this refreshes only
                                        // the parent row at main_list_position rather than the
                                        // whole parent list.
                                        data3.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                            ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                            ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getHealth_array_list();
                                            // Removes the same index from the stored health list
                                            // of that parent entry, then saves the whole list.
                                            tabDataModalsList2.remove(position);
                                            tabDataModalsList.get(main_list_position).setHealth_array_list(tabDataModalsList2);
                                            Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                        return true;

                                    // Passes data3, the position and this adapter to the
                                    // fragment's dialog in UPDATE mode; update_heath_tag below is
                                    // where this class applies a changed title and description.
                                    case R.id.action_tag_edit:

                                        template_position = position;
                                         tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3,GeneratePrescriptionSubAdapter.this);
                                        return true;
                                }
                                return true;
                            }
                        });
                        popup_for_template.show();
                        return true;
                    }
                });
            } else {
                // Large health mode mirrors the compact one on the _large views, opened with a
                // single tap.
                if (data3.size() == position + 1) {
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
                        PopupMenu popup_for_template =
                                new PopupMenu(context, holder.template);

                        popup_for_template.getMenuInflater().inflate(R.menu.tab_tags_menu, popup_for_template.getMenu());
                        Menu menu = popup_for_template.getMenu();
                        popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {

                                    case R.id.action_tag_delete:

                                        // Same delete order as the compact health case.
                                        data3.remove(position);
                                        generatePrescriptionAdapter.notifyItemChanged(main_list_position);

                                            ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                            ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getHealth_array_list();
                                            tabDataModalsList2.remove(position);
                                            tabDataModalsList.get(main_list_position).setHealth_array_list(tabDataModalsList2);
                                            Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                        return true;

                                    case R.id.action_tag_edit:

                                        template_position = position;

                                        // Same UPDATE dialog call as the compact health case.
                                        tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3,GeneratePrescriptionSubAdapter.this);
                                        return true;
                                }
                                return true;
                            }
                        });
                        popup_for_template.show();
                    }
                });
            }
        } else {
             // Template rows show the template's alias name in the view set picked by
             // prescription_size.
             if (prescription_size.equalsIgnoreCase("small")) {
                 holder.template_layout.setVisibility(View.VISIBLE);
                 holder.template_layout_large.setVisibility(View.GONE);

                 // Divider hidden only below the last template.
                 if (data2.size() == position + 1) {
                     holder.template_view.setVisibility(View.GONE);
                 } else {
                     holder.template_view.setVisibility(View.VISIBLE);
                 }
                 holder.template.setText(data2.get(position).getTemplate_alias_name());
                 // Compact template rows open the template menu with a long press on the name.
                 holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View v) {
                         PopupMenu popup_for_template =
                                 new PopupMenu(context, holder.template);

                         popup_for_template.getMenuInflater().inflate(R.menu.tab_template_menu, popup_for_template.getMenu());
                         Menu menu = popup_for_template.getMenu();
                         popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                             @Override
                             public boolean onMenuItemClick(MenuItem item) {
                                 switch (item.getItemId()) {

                                     case R.id.action_template_delete:

                                         // Removes the template at the bound position, refreshes
                                         // the whole parent list, then removes the same index from
                                         // the stored template list of entry main_list_position
                                         // and saves.
                                         data2.remove(position);
                                         generatePrescriptionAdapter.notifyDataSetChanged();

                                             ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                             ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getTemplate_array_list();
                                             tabDataModalsList2.remove(position);
                                             tabDataModalsList.get(main_list_position).setTemplate_array_list(tabDataModalsList2);
                                             Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                         return true;

                                     case R.id.action_template_edit:

                                         template_position = position;

                                            // The template's name goes into a shared static before
                                            // edit_template is called.
                                            AppGlobals.template_name = data2.get(position).getTemplate_name();

                                          // Forwards the template id, row index, the
                                          // "Prescription" kind, this adapter and both category
                                          // ids; update_template is the method here that writes a
                                          // new alias back.
                                          tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(),position,
                                                 "Prescription",GeneratePrescriptionSubAdapter.this,category_id,sub_category_id);
                                         return true;
                                 }
                                 return true;
                             }
                         });
                         popup_for_template.show();
                         return true;
                     }
                 });

            } else {
                 holder.template_layout.setVisibility(View.GONE);
                 holder.template_layout_large.setVisibility(View.VISIBLE);

                 if (data2.size() == position + 1) {
                     holder.template_view_large.setVisibility(View.GONE);
                 } else {
                     holder.template_view_large.setVisibility(View.VISIBLE);
                 }
                // The large variant puts three spaces before the alias name.
                holder.template_large.setText("   " +data2.get(position).getTemplate_alias_name());
            }
            // For both sizes, template rows hide the nested medicine list and both vaccine
            // layouts.
            holder.gen_pres_sub_list.setVisibility(View.GONE);

            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            // Set in both sizes, but template_large is hidden in compact mode, so this tap menu is
            // only reachable in large mode.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup_for_template =
                            new PopupMenu(context, holder.template);

                    popup_for_template.getMenuInflater().inflate(R.menu.tab_template_menu, popup_for_template.getMenu());
                    Menu menu = popup_for_template.getMenu();
                    popup_for_template.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.action_template_delete:

                                    // Same delete order as the compact template case: memory, full
                                    // parent refresh, stored copy at the same index.
                                    data2.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                        ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);
                                        ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getTemplate_array_list();
                                        tabDataModalsList2.remove(position);
                                        tabDataModalsList.get(main_list_position).setTemplate_array_list(tabDataModalsList2);
                                        Util.tab_save_prescription_offline_data(tabDataModalsList, context);

                                    return true;

                                case R.id.action_template_edit:

                                    template_position = position;
                                    // Same shared-name assignment and edit call as in the compact
                                    // template menu.
                                    AppGlobals.template_name = data2.get(position).getTemplate_name();

                                    tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(),position,"Prescription",GeneratePrescriptionSubAdapter.this,category_id,sub_category_id);
                                    return true;
                            }
                            return true;
                        }
                    });
                    popup_for_template.show();
                }
            });
        }
          // Runs after any branch, but only the Medicine branch can have set is_notify.
          if (is_notify) {

              // A Handler made without a Looper posts to the thread running the bind, which for
              // adapters is the UI thread.
              handler = new Handler();
              runnable = new Runnable() {
                  public void run() {
                      // retry until the parent list has finished its layout pass
                      if (!main_recyclerview.isComputingLayout()) {
                          // Removes the group by the object kept in empty_group rather than by
                          // index, then refreshes this row in the parent list.
                          data.remove(empty_group);
                          generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                      } else {
                          // Reposting waits for a later message-loop turn and checks the layout
                          // state again.
                          handler.post(runnable);
                      }


                  }
              };
              handler.post(runnable);
          }
     }

    /**
     * Fields rather than locals, because the runnable reads the runnable field to post itself
     * again; each empty medicine bind replaces both.
     */
    Handler handler;
    Runnable runnable;

      /**
       * Follows the same four-way choice as onBindViewHolder; any data_type other than the first
       * three counts data2.
       */
      @Override
    public int getItemCount() {
          return data_type.equalsIgnoreCase("Medicine") ? data.size() : data_type.equalsIgnoreCase("Vaccine") ?
                  _listDataHeader.size() : data_type.equalsIgnoreCase("Health") ? data3.size() : data2.size();
    }
    /**
     * Sets the new alias on the in-memory template, redraws only that row, then writes the alias
     * into the stored template list of entry main_list_position at the same index and saves the
     * whole list.
     */
    public void update_template(int position,String template_name,String template_alias_name) {


        data2.get(position).setTemplate_alias_name(template_alias_name);
        notifyItemChanged(position);
        ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);

        ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getTemplate_array_list();
        tabDataModalsList2.get(position).setTemplate_alias_name(template_alias_name);
        tabDataModalsList.get(main_list_position).setTemplate_array_list(tabDataModalsList2);
        Util.tab_save_prescription_offline_data(tabDataModalsList, context);

    }
    /**
     * Sets title and description on the in-memory tag, redraws that row, then writes both into the
     * stored health list at the same index of entry main_list_position and saves.
     */
    public void update_heath_tag(int position, String tag_title, String description) {

        data3.get(position).setTag_title(tag_title);
        data3.get(position).setDescription(description);
        notifyItemChanged(position);
        ArrayList<TabDataModal> tabDataModalsList = Util.get_tab_save_prescription_offline_data(context);

        ArrayList<TabDataModal> tabDataModalsList2 = tabDataModalsList.get(main_list_position).getHealth_array_list();
        tabDataModalsList2.get(position).setDescription(description);
        tabDataModalsList2.get(position).setTag_title(tag_title);
        tabDataModalsList.get(main_list_position).setHealth_array_list(tabDataModalsList2);
        Util.tab_save_prescription_offline_data(tabDataModalsList, context);

    }


    /**
     * Ids equal the row index, so a row's id changes whenever rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a recycled holder can only be rebound to the
     * position it was built for; listeners and visibility set for row 3 never show up on row 5.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


     /**
      * Looks up the views of all four content kinds and both sizes once per holder.
      */
     public class ViewHolder extends RecyclerView.ViewHolder {

        TextView template, template_large, health_description, health_description_large,
                health_title, health_title_large;
        RecyclerView gen_pres_sub_list;
        RelativeLayout rlLayout, rlLayout_large, health_layout, health_layout_large, template_layout, template_layout_large;
        View template_view, vaccine_view, health_view, template_view_large, vaccine_view_large, health_view_large;
        TextView txtListChild, txtListChild_large, due_date, subtitle;
        TextView due_date_large, subtitle_large,givendate,givendate_large;
        LinearLayout llimg, llimg_large;
        ImageView vaccineimg, vaccineimg_large;
        public ViewHolder(View view) {
            super(view);
            health_description = (TextView) view.findViewById(R.id.health_description);
            health_description_large = (TextView) view.findViewById(R.id.health_description_large);
            health_title = (TextView) view.findViewById(R.id.health_title);
            health_title_large = (TextView) view.findViewById(R.id.health_title_large);
            health_layout = (RelativeLayout) view.findViewById(R.id.health_layout);
            health_layout_large = (RelativeLayout) view.findViewById(R.id.health_layout_large);
            template_layout  = (RelativeLayout) view.findViewById(R.id.template_layout);
            template_layout_large  = (RelativeLayout) view.findViewById(R.id.template_layout_large);
            rlLayout = (RelativeLayout) view.findViewById(R.id.rlLayout);
            rlLayout_large = (RelativeLayout) view.findViewById(R.id.rlLayout_large);
            template = (TextView) view.findViewById(R.id.template);
            template_large = (TextView) view.findViewById(R.id.template_large);
            gen_pres_sub_list = (RecyclerView) view.findViewById(R.id.gen_pres_sub_list);
            txtListChild = (TextView) view.findViewById(R.id.lblListItem);
            txtListChild_large = (TextView) view.findViewById(R.id.lblListItem_large);
            due_date = (TextView) view.findViewById(R.id.due_date);
            due_date_large = (TextView) view.findViewById(R.id.due_date_large);
            givendate = (TextView) view.findViewById(R.id.givendate);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            givendate_large = (TextView) view.findViewById(R.id.givendate_large);
            subtitle_large = (TextView) view.findViewById(R.id.subtitle_large);
            llimg = (LinearLayout) view.findViewById(R.id.llimg);
            llimg_large = (LinearLayout) view.findViewById(R.id.llimg_large);
            vaccineimg = (ImageView) view.findViewById(R.id.vaccineimg);
            vaccineimg_large = (ImageView) view.findViewById(R.id.vaccineimg_large);
            template_view = view.findViewById(R.id.template_view);
            template_view_large = view.findViewById(R.id.template_view_large);
            vaccine_view = view.findViewById(R.id.vaccine_view);
            vaccine_view_large = view.findViewById(R.id.vaccine_view_large);
            health_view = view.findViewById(R.id.health_view);
            health_view_large = view.findViewById(R.id.health_view_large);
            // The nested list lays its tag views out in left-aligned wrapping lines, with
            // auto-measure on so its height follows its content inside the row.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setAlignment(Alignment.LEFT);
            gen_pres_sub_list.setLayoutManager(flowLayoutManager);
        }
    }
}
