/*
 * Describes a table of Cell entries that Gson fills from the JSON keys table_name, table_id,
 * analytics_name and Cells, and that can move between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel use the same field order. The cell list is written as a
 * typed list and rebuilt through Cell.CREATOR.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubTable implements Parcelable {

    @SerializedName("table_name")
    private String tableName;

    @SerializedName("table_id")
    private String tableId;

    @SerializedName("analytics_name")
    private String analyticsName;

    @SerializedName("Cells")
    private List<Cell> cellList;

    protected SubTable(Parcel in) {
        tableName = in.readString();
        tableId = in.readString();
        analyticsName = in.readString();
        // A null cellList written by writeTypedList comes back as null here, not as an empty list.
        cellList = in.createTypedArrayList(Cell.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tableName);
        dest.writeString(tableId);
        dest.writeString(analyticsName);
        dest.writeTypedList(cellList);
    }

    public SubTable() {
    }

    /**
     * The id comes before the name, the reverse of the field order. analyticsName is left null.
     */
    public SubTable(String tableId, String tableName, List<Cell> cellList) {
        this.tableId = tableId;
        this.tableName = tableName;
        this.cellList = cellList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it also change this table.
     */
    public List<Cell> getCellList() {
        return cellList;
    }

    public void setCellList(List<Cell> cellList) {
        this.cellList = cellList;
    }

    public static final Creator<SubTable> CREATOR = new Creator<SubTable>() {
        @Override
        public SubTable createFromParcel(Parcel in) {
            return new SubTable(in);
        }

        @Override
        public SubTable[] newArray(int size) {
            return new SubTable[size];
        }
    };
}
