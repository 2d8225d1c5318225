/*
 * Holds one prescription entry as plain fields and lists, with only getters and setters; template
 * and health-tag sub-entries use this same type, so entries nest. Util turns lists of these into
 * JSON text and back with Gson, so the field names are the saved keys.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

import com.selnero.doctor.sixhundredfourtytwo.datamodels.VaccineSubList;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One entry of the prescription being written: a category (with its medicine steps, vaccines,
 * health tags or templates), or one step, template or health tag inside it.
 */
public class TabDataModal {

    /**
     * pres_catg_name, pres_catg_id, pres_sub_catg_id, template_name and template_id have no setter
     * here; their values come from the saved JSON that Gson reads. step_id has a setter but no
     * getter.
     */
    private String pres_catg_name, pres_catg_id, pres_sub_catg_id, step_title, step_id, template_alias_name,
            template_name, template_id, tag_title, description;
    /**
     * These lists start empty, and Gson builds the entry through the no-argument constructor, so a
     * saved entry that lacks either key keeps an empty list rather than null.
     */
    private ArrayList<TabDataModal> template_array_list = new ArrayList<>(), health_array_list = new ArrayList<>();
    private ArrayList<VaccineSubList> vaccine_list = new ArrayList<>();
    /**
     * Util's adapter writes each JSONArray here into the saved text as raw JSON and reads it back
     * as a JSONArray. tags_list has no initial value, so it is null until set.
     */
    private ArrayList<JSONArray> arrayList = new ArrayList<>();
    private JSONArray tags_list;

    public String getPres_catg_name() {
        return pres_catg_name;
    }

    public String getPres_catg_id() {
        return pres_catg_id;
    }

    public String getPres_sub_catg_id() {
        return pres_sub_catg_id;
    }

    public ArrayList<TabDataModal> getTemplate_array_list() {
        // Returns the live list, so changes made through it change this entry directly; the setter
        // instead swaps in another list object.
        return template_array_list;
    }

    public void setTemplate_array_list(ArrayList<TabDataModal> template_array_list) {
        this.template_array_list = template_array_list;
    }

    public ArrayList<TabDataModal> getHealth_array_list() {
        return health_array_list;
    }

    public void setHealth_array_list(ArrayList<TabDataModal> health_array_list) {
        this.health_array_list = health_array_list;
    }

    public ArrayList<VaccineSubList> getVaccine_list() {
        return vaccine_list;
    }

    public void setVaccine_list(ArrayList<VaccineSubList> vaccine_list) {
        this.vaccine_list = vaccine_list;
    }

    public ArrayList<JSONArray> getArrayList() {
        return arrayList;
    }

    public String getStep_title() {
        return step_title;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public JSONArray getTags_list() {
        return tags_list;
    }

    public void setTags_list(JSONArray tags_list) {
        this.tags_list = tags_list;
    }

    public String getTemplate_alias_name() {
        return template_alias_name;
    }

    public void setTemplate_alias_name(String template_alias_name) {
        this.template_alias_name = template_alias_name;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getTag_title() {
        return tag_title;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
