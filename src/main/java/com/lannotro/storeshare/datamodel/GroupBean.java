/*
 * Holds one named group of FileBean entries with its count, value and type, through plain getters
 * and setters that do no checks.
 */
package com.lannotro.storeshare.datamodel;

import java.util.List;

public class GroupBean {
    /**
     * Set on its own and not derived from group_data, so it matches the list size only if the
     * caller keeps them in step.
     */
    private int group_count;
    private String group_name;
    private String group_value;
    private String group_type;
    private List<FileBean> group_data;

    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_value() {
        return group_value;
    }

    public void setGroup_value(String group_value) {
        this.group_value = group_value;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public List<FileBean> getGroup_data() {
        return group_data;
    }

    /**
     * Keeps the given list itself, so later changes to it are seen through getGroup_data.
     */
    public void setGroup_data(List<FileBean> group_data) {
        this.group_data = group_data;
    }
}
