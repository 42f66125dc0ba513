/*
 * Holds the tab bar entries and sub-tables read from the "TabBar" and "SubTables" JSON keys, and
 * carries both lists through a Parcel in that order. The static getSubTableByTableId looks up a
 * sub-table by id. It searches the instance held by AppContext, not the object it is called on.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitalValues implements Parcelable {

    @SerializedName("TabBar")
    private List<TabBar> tabBarList;

    @SerializedName("SubTables")
    private List<SubTable> subTables;

    public static final Creator<InitalValues> CREATOR = new Creator<InitalValues>() {
        @Override
        public InitalValues createFromParcel(Parcel in) {
            return new InitalValues(in);
        }

        @Override
        public InitalValues[] newArray(int size) {
            return new InitalValues[size];
        }
    };

    /**
     * Reads tab bars before sub-tables to match writeToParcel; each list is rebuilt with its
     * element type's CREATOR.
     */
    protected InitalValues(Parcel in) {
        tabBarList = in.createTypedArrayList(TabBar.CREATOR);
        subTables = in.createTypedArrayList(SubTable.CREATOR);
    }

    /**
     * Returns the first SubTable whose id equals tableId, or null when tableId is null or nothing
     * matches. For example, with tables "a", "b" and "a", a lookup for "a" yields the first one.
     */
    public static SubTable getSubTableByTableId(String tableId){
        SubTable subTable = null;
        if(tableId != null){
            for(SubTable table : AppContext.getInstance().getAppInitialValues().getSubTables()){
                if(table.getTableId().equals(tableId)){
                    subTable =  table;
                    break;
                }
            }
        }
        return subTable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tabBarList);
        dest.writeTypedList(subTables);
    }

    public List<TabBar> getTabBarList() {
        return tabBarList;
    }

    public void setTabBarList(List<TabBar> tabBarList) {
        this.tabBarList = tabBarList;
    }

    public List<SubTable> getSubTables() {
        return subTables;
    }

    public void setSubTables(List<SubTable> subTables) {
        this.subTables = subTables;
    }
}
