/*
 * Describes one cell: display text, image, links, table id, detail text, type and analytics name.
 * Each instance is filled either from JSON through the @SerializedName keys or through the
 * convenience constructors. It implements Parcelable by hand, and writeToParcel writes nine fields
 * in an order that the Parcel constructor reads back identically. The fragment reference is
 * transient and left out of the Parcel, so it is null after JSON parsing or a Parcel round trip
 * and must be set again with setFragment.
 */
package com.gt.service.servicemodel;

import android.app.Fragment;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cell implements Parcelable {

    @SerializedName("cell_text")
    private String cellText;

    @SerializedName("cell_image")
    private String cellImage;

    @SerializedName("url")
    private String url;

    @SerializedName("relative_url")
    private String relativeUrl;

    @SerializedName("table_id")
    private String tableId;

    @SerializedName("detail_text")
    private String detailText;
    
	/**
	 * When the key is absent from the JSON, type keeps the int default 0.
	 */
	@Expose
	@SerializedName("type")
	private int type;
	
	@Expose
	@SerializedName("analitics_data")
	private String analyticsName;
    
    private String parentCellText;

    /**
     * The transient modifier keeps Gson from reading or writing this field, and writeToParcel also
     * leaves it out.
     */
    private transient Fragment fragment;

    public Cell() {
    }

    /**
     * Sets parentCellText to "global-table" because no parent text is passed; relativeUrl,
     * detailText, type and analyticsName stay at their defaults.
     */
    public Cell(String cellText, String cellImage, String url, String tableId, Fragment fragment) {
        this.cellText = cellText;
        this.cellImage = cellImage;
        this.url = url;
        this.tableId = tableId;
        this.fragment = fragment;
        this.parentCellText = "global-table";
    }

    /**
     * Chains to the five-argument constructor, then overwrites the "global-table" default with the
     * given parent text, even when that text is null.
     */
    public Cell(String cellText, String cellImage, String url, String tableId, Fragment fragment,
                String parentCellText) {
        this(cellText, cellImage, url, tableId, fragment);

        this.parentCellText = parentCellText;
    }

	/**
	 * Adds analyticsName on top of the six-argument form; apart from this extra, the three
	 * constructors assign the same fields.
	 */
	public Cell(String cellText, String cellImage, String url, String tableId, Fragment fragment, String parentCellText, String analyticsName) {
		this(cellText, cellImage, url, tableId, fragment, parentCellText);
		this.analyticsName = analyticsName;
	}

    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        @Override
        public Cell createFromParcel(Parcel in) {
            return new Cell(in);
        }

        @Override
        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };

    /**
     * The order must match writeToParcel exactly: six strings, the int type, then analyticsName
     * and parentCellText. Fragment is not read and stays null.
     */
    protected Cell(Parcel in) {
        cellText = in.readString();
        cellImage = in.readString();
        url = in.readString();
        relativeUrl = in.readString();
        tableId = in.readString();
        detailText = in.readString();
		type = in.readInt();
		analyticsName = in.readString();
        parentCellText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cellText);
        dest.writeString(cellImage);
        dest.writeString(url);
        dest.writeString(relativeUrl);
        dest.writeString(tableId);
        dest.writeString(detailText);
		dest.writeInt(type);
		dest.writeString(analyticsName);
        dest.writeString(parentCellText);
    }

    public String getCellText() {
        return cellText;
    }

    public void setCellText(String cellText) {
        this.cellText = cellText;
    }

    public String getCellImage() {
        return cellImage;
    }

    public void setCellImage(String cellImage) {
        this.cellImage = cellImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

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
	
    public String getParentCellText() {
        return parentCellText;
    }

    public void setParentCellText(String parentCellText) {
        this.parentCellText = parentCellText;
    }
    
	public String getAnalyticsName() {
		return analyticsName;
	}
	
	public void setAnalyticsName(String analyticsName) {
		this.analyticsName = analyticsName;
	}
}
