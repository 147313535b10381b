/*
 * Serializable menu entry describing one section: its id, name, type, display order, slider and
 * tag ids, and a list of SliderContent items. It has plain accessors, plus a print routine that
 * FirstPage.print calls for each menu.
 */
package com.minelix.solo.hifi.data;

import com.minelix.library.basis.Log;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {
    /**
     * Shares the "FirstPage" tag, so menu lines appear under the same log filter as the page that
     * prints them.
     */
    private static final String TAG = "FirstPage";
    private int displayorder;
    private int menuid;
    private String menuname;
    private String menutype;
    private List<SliderContent> sliderContent;
    private int sliderid;
    private int tagid;

    /**
     * The accessor is camel-cased while the field stays displayorder; code that matches by field
     * name must use the lowercase form.
     */
    public int getDisplayOrder() {
        return this.displayorder;
    }

    public void setDisplayOrder(int displayorder) {
        this.displayorder = displayorder;
    }

    public int getMenuid() {
        return this.menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public String getMenuname() {
        return this.menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getMenutype() {
        return this.menutype;
    }

    public void setMenutype(String menutype) {
        this.menutype = menutype;
    }

    public List<SliderContent> getSliderContent() {
        return this.sliderContent;
    }

    public void setSliderContent(List<SliderContent> sliderContent) {
        this.sliderContent = sliderContent;
    }

    public int getSliderid() {
        return this.sliderid;
    }

    public void setSliderid(int sliderid) {
        this.sliderid = sliderid;
    }

    public int getTagid() {
        return this.tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    /**
     * Logs only menuname and sliderid; the other fields are not printed.
     */
    public void print() {
        Log.d(TAG, "Menu[");
        Log.d(TAG, "menuname=" + this.menuname);
        Log.d(TAG, "sliderid=" + this.sliderid);
        Log.d(TAG, "\\Menu]");
    }
}
