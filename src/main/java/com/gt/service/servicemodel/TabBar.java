/*
 * Describes one tab: its url, image, name, relative url, analytics text, cells, table id and an
 * int type. Gson fills the exposed fields from their JSON keys, and the fields can move between
 * components as a Parcelable. The attached Fragment is transient and never written to the parcel.
 * A fragment set through the seven-argument constructor or setFragment is therefore lost whenever
 * the object is rebuilt from JSON or from a parcel.
 */
package com.gt.service.servicemodel;

import android.app.Fragment;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabBar implements Parcelable {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("bar_image")
    private String barImage;

    @Expose
    @SerializedName("bar_name")
    private String barName;

    @Expose
    @SerializedName("relative_url")
    private String relativeUrl;

    /**
     * The JSON key is spelled analitics_data. Renaming it to match the field would stop Gson from
     * filling this value.
     */
    @Expose
    @SerializedName("analitics_data")
    private String analyticsName;

    @Expose
    @SerializedName("Cells")
    private List<Cell> cells;

    @Expose
    @SerializedName("table_id")
    private String tableId;

    @Expose
    @SerializedName("type")
    private int type;

    /**
     * Lives only in this instance: Gson skips transient fields, and writeToParcel leaves it out.
     */
    private transient Fragment fragment;

    public TabBar() {
    }

    /**
     * Leaves relativeUrl null and type 0, because neither is a parameter.
     */
    public TabBar(String url, String barImage, String barName,
                  String analyticsName, List<Cell> cells, String tableId) {

        this.url = url;
        this.barImage = barImage;
        this.barName = barName;
        this.analyticsName = analyticsName;
        this.cells = cells;
        this.tableId = tableId;
    }


    public TabBar(String url, String barImage, String barName, String analyticsName, List<Cell> cells,
                  String tableId, Fragment fragment) {
        // Reuses the six-argument constructor, then attaches the fragment, which no serialized
        // form keeps.
        this(url, barImage, barName, analyticsName, cells, tableId);
        this.fragment = fragment;
    }


    /**
     * relativeUrl is read fourth, between barName and analyticsName. This matches writeToParcel,
     * not the constructor's parameter order, and the two methods must keep agreeing.
     */
    protected TabBar(Parcel in) {
        url = in.readString();
        barImage = in.readString();
        barName = in.readString();
        relativeUrl = in.readString();
        analyticsName = in.readString();
        cells = in.createTypedArrayList(Cell.CREATOR);
        tableId = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(barImage);
        dest.writeString(barName);
        dest.writeString(relativeUrl);
        dest.writeString(analyticsName);
        dest.writeTypedList(cells);
        dest.writeString(tableId);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabBar> CREATOR = new Creator<TabBar>() {
        @Override
        public TabBar createFromParcel(Parcel in) {
            return new TabBar(in);
        }

        @Override
        public TabBar[] newArray(int size) {
            return new TabBar[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBarImage() {
        return barImage;
    }

    public void setBarImage(String barImage) {
        this.barImage = barImage;
    }

    public String getBarName() {
        return barName;
    }

    public void setBarName(String barName) {
        this.barName = barName;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Null after any rebuild from a parcel or JSON until setFragment is called again.
     */
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
