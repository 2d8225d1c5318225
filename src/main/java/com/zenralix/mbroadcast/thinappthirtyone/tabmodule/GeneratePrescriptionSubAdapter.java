/*
 * Shows the entries of one prescription section as rows, and picks the row type from data_type.
 * "Medicine" rows turn each JSON group of steps into a nested GeneratePrescriptionSub2Adapter.
 * "Vaccine" rows show dose details from VaccineSubList. "Health" rows show a tag title and
 * description. Any other value shows template alias names. When prescription_size is "small", rows
 * use the regular views and long-press menus; any other size uses the _large views and plain-click
 * menus. Delete actions remove the entry from the caller's list and from the offline copy that
 * Util saves under the parent row index main_list_position, then notify the parent
 * GeneratePrescriptionAdapter. Edit actions hand this adapter to TabPrescriptionFragment, and
 * update_template and update_heath_tag write the new values back to both copies.
 */
package com.zenralix.mbroadcast.thinappthirtyone.tabmodule;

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

import com.zenralix.mbroadcast.thinappthirtyone.AppGlobals;
import com.zenralix.mbroadcast.thinappthirtyone.R;
import com.zenralix.mbroadcast.thinappthirtyone.datamodels.VaccineSubList;
import com.zenralix.mbroadcast.thinappthirtyone.utilities.Util;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one entry of the list that matches data_type. The parent row in
 * GeneratePrescriptionAdapter is identified by main_list_position.
 */
public class GeneratePrescriptionSubAdapter extends RecyclerView.Adapter<GeneratePrescriptionSubAdapter.ViewHolder> {
    private Context context;
    /**
     * Medicine groups: each JSONArray is one group of step objects, and each step holds
     * step_title, step_id and a selected_tag array.
     */
    private ArrayList<JSONArray> data;
    /**
     * Template entries, used when data_type is none of Medicine, Vaccine or Health.
     */
    private ArrayList<TabDataModal> data2;
    /**
     * Health tag entries, used when data_type is "Health".
     */
    private ArrayList<TabDataModal> data3;
    /**
     * Vaccine doses, used when data_type is "Vaccine"; every delete menu works on the caller's
     * list through this reference.
     */
    private ArrayList<VaccineSubList> _listDataHeader;
    /**
     * Holds only the nested adapter made by the latest Medicine bind; each such bind replaces it.
     */
    private GeneratePrescriptionSub2Adapter generatePrescriptionSub2Adapter;
    private LayoutInflater layoutInflater;
    String data_type, category_id, sub_category_id;
    private ArrayList<JSONArray> mArrayList;
    String show_step_title = "NO";
    /**
     * Set by the edit actions to the position being edited, just before the fragment is called.
     */
    int template_position;
    String prescription_size;
    TabPrescriptionFragment tabPrescriptionFragment;
    /**
     * Index of the parent row. It is used to notify the parent adapter and to index the offline
     * prescription data, so both must use the same ordering.
     */
    int main_list_position;
    /**
     * The parent RecyclerView, polled through isComputingLayout before a deferred removal runs.
     */
    RecyclerView main_recyclerview;
    /**
     * Shared by all binds; a later bind that sets is_notify replaces both the handler and the
     * runnable.
     */
    Handler handler;
    Runnable runnable;
    GeneratePrescriptionAdapter generatePrescriptionAdapter;
    ArrayList<ArrayList> tag_arraylist_list = new ArrayList<>();
    /**
     * Set by a Medicine bind when its group's first step has no selected tags. It is read at the
     * end of the same bind to schedule the removal.
     */
    boolean is_notify = false;
    /**
     * The group that the deferred runnable removes from data.
     */
    JSONArray empty_group;

    /**
     * Stores the lists as given, without copying them, so removals here also change the caller's
     * lists. data_type and prescription_size must be non-null, because every bind and getItemCount
     * call equalsIgnoreCase on them.
     */
    public GeneratePrescriptionSubAdapter(Context context, ArrayList<TabDataModal> data3, ArrayList<JSONArray> data, ArrayList<TabDataModal> data2, TabPrescriptionFragment tabPrescriptionFragment, ArrayList<VaccineSubList> _listDataHeader, String data_type, int main_list_position, String prescription_size, RecyclerView main_recyclerview, GeneratePrescriptionAdapter generatePrescriptionAdapter, String category_id, String sub_category_id) {
        this.data = data;
        this.data2 = data2;
        this.data3 = data3;
        this._listDataHeader = _listDataHeader;
        this.main_list_position = main_list_position;
        this.generatePrescriptionAdapter = generatePrescriptionAdapter;
        mArrayList = data;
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
     * One layout holds every variant (template, vaccine, health, nested list, each with a _large
     * twin), and bind toggles which of them are visible. Width is forced to match the parent and
     * height to wrap content.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup mParent, int mViewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mView = mInflater.inflate(R.layout.generate_prescription_sub_item, mParent, false);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder mViewHolder = new ViewHolder(mView);
        return mViewHolder;
    }

    /**
     * Branches first on data_type and then on prescription_size. Each branch shows its own views
     * and hides the ones it does not use, fills text and images from the matching list, and
     * attaches a popup menu. A Medicine group with no tags on its first step is removed after
     * layout ends, through the handler block at the end.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Medicine rows show only the nested flow list of step tags.
        if (data_type.equalsIgnoreCase("Medicine")) {
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.VISIBLE);
            // Builds one TabDataModal per step. A step without selected_tag throws, is logged and
            // skipped, so a group of 3 steps where step 2 lacks the array gives a list of 2.
            ArrayList<TabDataModal> tab_data = new ArrayList<>();
            JSONArray array = data.get(position);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);

                    TabDataModal tabDataModal = new TabDataModal();
                    tabDataModal.setStep_title(object.optString("step_title"));
                    tabDataModal.setStep_id(object.optString("step_id"));
                    // getJSONArray throws where optString would not, and that is what lets this
                    // step be skipped when selected_tag is missing.
                    tabDataModal.setTags_list(object.getJSONArray("selected_tag"));

                    tab_data.add(tabDataModal);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            try {
                // An empty selected_tag on the first step takes this group out of the data list
                // once the layout pass is over. That list is the caller's list too, since it is not
                // copied here. getItemCount then drops by one, and the parent row is notified again
                // below. An empty array throws from
                // getJSONObject(0); the catch handles it, and is_notify keeps its value from the
                // previous bind.
                if (array.getJSONObject(0).getJSONArray("selected_tag").length() == 0) {
                    empty_group = array;
                    is_notify = true;
                } else {
                    is_notify = false;
                    // The nested adapter gets this adapter, the parent row index and this group's
                    // index. The parent index is passed twice, in the fourth and last arguments.
                    generatePrescriptionSub2Adapter = new GeneratePrescriptionSub2Adapter(context, tab_data, this, main_list_position, position, prescription_size, generatePrescriptionAdapter, main_recyclerview,main_list_position);
                    holder.gen_pres_sub_list.setAdapter(generatePrescriptionSub2Adapter);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (data_type.equalsIgnoreCase("Vaccine")) {
            holder.template_layout.setVisibility(View.GONE);
            holder.template_layout_large.setVisibility(View.GONE);
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            // Any prescription_size other than "small", in any letter case, takes the large branch
            // below.
            if (prescription_size.equalsIgnoreCase("small")) {
                // The separator is hidden under the last row only. For 3 doses, positions 0 and 1
                // show it and position 2 hides it.
                if (_listDataHeader.size() == position + 1) {
                    holder.vaccine_view.setVisibility(View.GONE);
                } else {
                    holder.vaccine_view.setVisibility(View.VISIBLE);
                }
                holder.rlLayout.setVisibility(View.VISIBLE);


                // Maps the label to a circle drawable without regard to case. A label outside
                // these five leaves the background as it already was.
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

                // ORAL shows the dropper icon and INJECTABLE the vaccine icon. Any other type
                // leaves the image unchanged.
                if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("ORAL")) {
                    holder.vaccineimg.setImageResource(R.drawable.dropper);
                } else if (_listDataHeader.get(position).getVac_type().equalsIgnoreCase("INJECTABLE")) {
                    holder.vaccineimg.setImageResource(R.drawable.vaccine);
                }

                holder.txtListChild.setText(_listDataHeader.get(position).getDose_name());

                // The due and given dates get text prefixes, while subtitle shows the raw due date
                // from getDue_date.
                holder.due_date.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle.setText(_listDataHeader.get(position).getDue_date());

                // In small mode a long press opens the menu; the large branch uses a plain click
                // instead.
                holder.rlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The menu is anchored to holder.template, which stays hidden in vaccine
                        // rows.
                        PopupMenu popupMenu = new PopupMenu(context, holder.template);
                        popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());
                        Menu menu = popupMenu.getMenu();
                        final MenuItem itemEdit = menu.findItem(R.id.action_template_edit);
                        final MenuItem itemDelete = menu.findItem(R.id.action_template_delete);
                        // Only delete is offered for a dose, with its title replaced by the
                        // vaccination string.
                        itemEdit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_template_delete) {
                                    // The dose is removed from the shared list first, and the
                                    // whole parent adapter is refreshed so that the row and its
                                    // count rebind. The offline copy is then changed at the same
                                    // position, so both lists must keep the same order. `position`
                                    // is the value captured when this row was bound.
                                    _listDataHeader.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    // Loads the saved prescription data, removes the dose from the
                                    // vaccine list of parent row main_list_position, and saves the
                                    // whole structure back.
                                    ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);

                                    ArrayList<VaccineSubList> vaccineSubList = offline_prescription_data.get(main_list_position).getVaccine_list();
                                    vaccineSubList.remove(position);
                                    offline_prescription_data.get(main_list_position).setVaccine_list(vaccineSubList);
                                    Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                    return true;
                                }
                                // Any other menu item is consumed without any action.
                                return true;
                            }
                        });
                        popupMenu.show();
                        return true;
                    }
                });
            } else {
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

                holder.txtListChild_large.setText(_listDataHeader.get(position).getDose_name());

                holder.due_date_large.setText("Due- " + _listDataHeader.get(position).getLabel_vac_date());
                holder.givendate_large.setText("Given- " + _listDataHeader.get(position).getLabel_given_date());
                holder.subtitle_large.setText(_listDataHeader.get(position).getDue_date());
                // In large mode a single click opens the dose menu.
                holder.rlLayout_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context, holder.template);
                        popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());
                        Menu menu = popupMenu.getMenu();
                        final MenuItem itemEdit = menu.findItem(R.id.action_template_edit);
                        final MenuItem itemDelete = menu.findItem(R.id.action_template_delete);
                        itemEdit.setVisible(false);
                        itemDelete.setTitle(context.getString(R.string.delete_vaccination));
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_template_delete) {
                                    // Same order as the small delete: shared list, full parent
                                    // refresh, then the offline vaccine list at the same position.
                                    _listDataHeader.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();

                                    ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<VaccineSubList> vaccineSubList = offline_prescription_data.get(main_list_position).getVaccine_list();
                                    vaccineSubList.remove(position);
                                    offline_prescription_data.get(main_list_position).setVaccine_list(vaccineSubList);
                                    Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                    return true;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });

            }


        } else if (data_type.equalsIgnoreCase("Health")) {
            if (prescription_size.equalsIgnoreCase("small")) {
                // Hides the separator under the last health tag, as in the vaccine branch.
                if (data3.size() == position + 1) {
                    holder.health_view.setVisibility(View.GONE);
                } else {
                    holder.health_view.setVisibility(View.VISIBLE);
                }
                holder.health_layout.setVisibility(View.VISIBLE);
                holder.health_layout_large.setVisibility(View.GONE);

                holder.health_title.setText(data3.get(position).getTag_title());
                holder.health_description.setText(data3.get(position).getDescription());

                holder.health_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context, holder.template);
                        popupMenu.getMenuInflater().inflate(R.menu.tab_tags_menu, popupMenu.getMenu());
                        Menu menu = popupMenu.getMenu();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_tag_delete) {
                                    // A health delete refreshes only the parent row through
                                    // notifyItemChanged(main_list_position), not the whole parent
                                    // adapter. The offline health list is then changed at the same
                                    // position.
                                    data3.remove(position);
                                    generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                    ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> tag_arraylist = offline_prescription_data.get(main_list_position).getHealth_array_list();
                                    tag_arraylist.remove(position);
                                    offline_prescription_data.get(main_list_position).setHealth_array_list(tag_arraylist);
                                    Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                    return true;
                                } else if (menuItem.getItemId() == R.id.action_tag_edit) {

                                    // Edit opens the fragment's health tag dialog in "UPDATE" mode
                                    // with this position, the list and this adapter.
                                    // update_heath_tag writes the dialog's result to both copies.
                                    template_position = position;
                                    tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
                                    return true;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                        return true;
                    }
                });
            } else {
                // Large health layout: the same fields and menu as small mode, but opened with a
                // click.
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
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context, holder.template);
                        popupMenu.getMenuInflater().inflate(R.menu.tab_tags_menu, popupMenu.getMenu());
                        Menu menu = popupMenu.getMenu();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_tag_delete) {
                                    // Same delete order as the small health menu.
                                    data3.remove(position);
                                    generatePrescriptionAdapter.notifyItemChanged(main_list_position);
                                    ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> tag_arraylist = offline_prescription_data.get(main_list_position).getHealth_array_list();
                                    tag_arraylist.remove(position);
                                    offline_prescription_data.get(main_list_position).setHealth_array_list(tag_arraylist);
                                    Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                    return true;
                                } else if (menuItem.getItemId() == R.id.action_tag_edit) {

                                    template_position = position;
                                    tabPrescriptionFragment.add_health_tag_dialog("UPDATE", position, data3, GeneratePrescriptionSubAdapter.this);
                                    return true;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
            }

        } else {
            // Template rows: every data_type other than Medicine, Vaccine and Health ends up here.
            if (prescription_size.equalsIgnoreCase("small")) {
                holder.template_layout.setVisibility(View.VISIBLE);
                holder.template_layout_large.setVisibility(View.GONE);

                // Hides the separator under the last template, so 4 templates show separators
                // under positions 0 to 2.
                if (data2.size() == position + 1) {
                    holder.template_view.setVisibility(View.GONE);
                } else {
                    holder.template_view.setVisibility(View.VISIBLE);
                }
                // The row shows the alias name; the real template name is used only when editing.
                holder.template.setText(data2.get(position).getTemplate_alias_name());

                holder.template.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context, holder.template);
                        popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());
                        Menu menu = popupMenu.getMenu();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.action_template_delete) {
                                    // Removes the template from data2, refreshes the whole parent
                                    // adapter, then removes the same position from the offline
                                    // template list of parent row main_list_position and saves it.
                                    data2.remove(position);
                                    generatePrescriptionAdapter.notifyDataSetChanged();
                                    ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
                                    ArrayList<TabDataModal> template_arraylist = offline_prescription_data.get(main_list_position).getTemplate_array_list();
                                    template_arraylist.remove(position);
                                    offline_prescription_data.get(main_list_position).setTemplate_array_list(template_arraylist);
                                    Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                    return true;
                                } else if (menuItem.getItemId() == R.id.action_template_edit) {

                                    template_position = position;
                                    // The template name is stored in AppGlobals before
                                    // edit_template runs, so it is available globally during the
                                    // edit. The fragment also gets the template id, this position,
                                    // the category ids and this adapter.
                                    AppGlobals.template_name = data2.get(position).getTemplate_name();
                                    tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                    return true;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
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
                // The large variant pads the alias with three leading spaces.
                holder.template_large.setText("   " + data2.get(position).getTemplate_alias_name());
            }
            // Applies to template rows in both sizes, so the nested list and vaccine layouts never
            // show here.
            holder.gen_pres_sub_list.setVisibility(View.GONE);
            holder.rlLayout.setVisibility(View.GONE);
            holder.rlLayout_large.setVisibility(View.GONE);

            // Attached in both size modes. In small mode template_layout_large is hidden, so in
            // practice only large rows respond to this click.
            holder.template_large.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, holder.template);
                    popupMenu.getMenuInflater().inflate(R.menu.tab_template_menu, popupMenu.getMenu());
                    Menu menu = popupMenu.getMenu();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.action_template_delete) {
                                // Same delete path as the small template menu: data2, full parent
                                // refresh, then the offline template list at the same position.
                                data2.remove(position);
                                generatePrescriptionAdapter.notifyDataSetChanged();
                                ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
                                ArrayList<TabDataModal> template_arraylist = offline_prescription_data.get(main_list_position).getTemplate_array_list();
                                template_arraylist.remove(position);
                                offline_prescription_data.get(main_list_position).setTemplate_array_list(template_arraylist);
                                Util.tab_save_prescription_offline_data(offline_prescription_data, context);
                                return true;
                            } else if (menuItem.getItemId() == R.id.action_template_edit) {

                                template_position = position;
                                AppGlobals.template_name = data2.get(position).getTemplate_name();
                                tabPrescriptionFragment.edit_template(data2.get(position).getTemplate_id(), position, "Prescription", GeneratePrescriptionSubAdapter.this, category_id, sub_category_id);
                                return true;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }


        // Retry removing the empty group and notifying the parent adapter until its RecyclerView
        // has finished laying out
        if (is_notify) {
            // The removal is posted instead of run inline, because data backs getItemCount and the
            // parent may still be laying out. Each run checks the parent RecyclerView and reposts
            // itself until the layout pass has ended.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!main_recyclerview.isComputingLayout()) {
                        // Removes the empty group from the caller's list and then rebinds the
                        // parent row, which brings the new count into effect.
                        data.remove(empty_group);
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
     * Returning the position as the view type gives every row its own type, so a holder is never
     * reused at another position. Five rows give types 0 to 4.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The id is the position itself, so a row's id changes whenever earlier rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the list with the same data_type checks, in the same order, as onBindViewHolder; the
     * fallback is the template list data2.
     */
    @Override
    public int getItemCount() {

        // For Medicine the count falls by one after a deferred removal of an empty group has run.
        if (data_type.equalsIgnoreCase("Medicine"))
            return data.size();
        else if (data_type.equalsIgnoreCase("Vaccine"))
            return _listDataHeader.size();
        else if (data_type.equalsIgnoreCase("Health"))
            return data3.size();
        else
            return data2.size();
    }

    /**
     * Holds a regular and a _large reference for each visible element. Bind shows one set and
     * hides the other according to prescription_size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView template, template_large, txtListChild, due_date, due_date_large, givendate, subtitle, txtListChild_large, givendate_large, subtitle_large;
        RecyclerView gen_pres_sub_list;
        View template_view, vaccine_view, template_view_large, vaccine_view_large, health_view, health_view_large;
        RelativeLayout template_layout, template_layout_large, rlLayout, rlLayout_large, health_layout, health_layout_large;
        LinearLayout llimg, llimg_large;
        ImageView vaccineimg, vaccineimg_large;
        TextView health_title, health_description, health_title_large, health_description_large;

        public ViewHolder(View convertView) {
            super(convertView);
            health_description = convertView.findViewById(R.id.health_description);
            health_description_large = convertView.findViewById(R.id.health_description_large);
            health_title = convertView.findViewById(R.id.health_title);
            health_title_large = convertView.findViewById(R.id.health_title_large);
            health_layout = convertView.findViewById(R.id.health_layout);
            health_layout_large = convertView.findViewById(R.id.health_layout_large);
            template_layout = convertView.findViewById(R.id.template_layout);
            template_layout_large = convertView.findViewById(R.id.template_layout_large);
            rlLayout = convertView.findViewById(R.id.rlLayout);
            rlLayout_large = convertView.findViewById(R.id.rlLayout_large);
            template = convertView.findViewById(R.id.template);
            template_large = convertView.findViewById(R.id.template_large);
            gen_pres_sub_list = convertView.findViewById(R.id.gen_pres_sub_list);
            txtListChild = convertView.findViewById(R.id.lblListItem);
            txtListChild_large = convertView.findViewById(R.id.lblListItem_large);
            due_date = convertView.findViewById(R.id.due_date);
            due_date_large = convertView.findViewById(R.id.due_date_large);
            givendate = convertView.findViewById(R.id.givendate);
            subtitle = convertView.findViewById(R.id.subtitle);
            givendate_large = convertView.findViewById(R.id.givendate_large);
            subtitle_large = convertView.findViewById(R.id.subtitle_large);
            llimg = convertView.findViewById(R.id.llimg);
            llimg_large = convertView.findViewById(R.id.llimg_large);
            vaccineimg = convertView.findViewById(R.id.vaccineimg);
            vaccineimg_large = convertView.findViewById(R.id.vaccineimg_large);
            template_view = convertView.findViewById(R.id.template_view);
            template_view_large = convertView.findViewById(R.id.template_view_large);
            vaccine_view = convertView.findViewById(R.id.vaccine_view);
            vaccine_view_large = convertView.findViewById(R.id.vaccine_view_large);
            health_view = convertView.findViewById(R.id.health_view);
            health_view_large = convertView.findViewById(R.id.health_view_large);

            // Each holder's nested list gets a left-aligned FlowLayoutManager with auto-measure
            // on, so step tags wrap onto new lines and the row height follows its content.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(true);
            flowLayoutManager.setAlignment(Alignment.LEFT);
            gen_pres_sub_list.setLayoutManager(flowLayoutManager);
        }
    }

    /**
     * Called with the edited template's position. It sets the new alias in data2 and rebinds only
     * that row. It then loads the offline data, sets the same alias at the same position in the
     * template list of parent row main_list_position, and saves it.
     */
    public void update_template(int position, String template_name, String template_alias_name) {
        data2.get(position).setTemplate_alias_name(template_alias_name);
        notifyItemChanged(position);

        ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> template_arraylist = offline_prescription_data.get(main_list_position).getTemplate_array_list();
        template_arraylist.get(position).setTemplate_alias_name(template_alias_name);
        offline_prescription_data.get(main_list_position).setTemplate_array_list(template_arraylist);
        Util.tab_save_prescription_offline_data(offline_prescription_data, context);


    }


    /**
     * Called after the health tag dialog. It updates the title and description in data3 and
     * rebinds that row, then writes the same two values into the offline health list at the same
     * position and saves the whole structure.
     */
    public void update_heath_tag(int position, String title, String health_comment) {
        data3.get(position).setTag_title(title);
        data3.get(position).setDescription(health_comment);
        notifyItemChanged(position);

        ArrayList<TabDataModal> offline_prescription_data = Util.get_tab_save_prescription_offline_data(context);
        ArrayList<TabDataModal> tag_arraylist = offline_prescription_data.get(main_list_position).getHealth_array_list();
        tag_arraylist.get(position).setDescription(health_comment);
        tag_arraylist.get(position).setTag_title(title);
        offline_prescription_data.get(main_list_position).setHealth_array_list(tag_arraylist);
        Util.tab_save_prescription_offline_data(offline_prescription_data, context);
    }
}
