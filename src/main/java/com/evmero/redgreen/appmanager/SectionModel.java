/*
 * Pairs a section label with its list of app records; the getters return the stored references
 * without copying or null checks.
 */
package com.evmero.redgreen.appmanager;

import com.evmero.redgreen.model.CleanAppDB;

import java.util.List;

public class SectionModel {

    private String sectionLabel;
    private List<CleanAppDB> itemList;

    public SectionModel(String sectionLabel, List<CleanAppDB> itemList) {
        this.sectionLabel = sectionLabel;
        this.itemList = itemList;
    }


    public List<CleanAppDB> getItemArrayList() {
        return itemList;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

}
