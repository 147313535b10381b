/*
 * Serializable top-level page model holding a count and an ordered list of Menu entries, with a
 * print routine that dumps both to the debug log.
 */
package com.minelix.solo.hifi.data;

import com.minelix.library.basis.Log;

import java.io.Serializable;
import java.util.List;

public class FirstPage implements Serializable {
    private static final String TAG = "FirstPage";
    private int COUNT;
    private List<Menu> menus;

    public int getCOUNT() {
        return this.COUNT;
    }

    public void setCOUNT(int COUNT) {
        this.COUNT = COUNT;
    }

    public List<Menu> getMenus() {
        return this.menus;
    }

    public void setMenus(List<Menu> menu) {
        this.menus = menu;
    }

    public void print() {
        Log.d(TAG, "FirstPage[");
        Log.d(TAG, "COUNT=" + this.COUNT);
        Log.d(TAG, "menu[");
        // Throws NullPointerException if menus was never set; each menu logs its own lines between
        // the bracket markers.
        for (Menu menu : this.menus) {
            menu.print();
        }
        Log.d(TAG, "\\menu]");
        Log.d(TAG, "\\FirstPage]");
    }
}
