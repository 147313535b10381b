/*
 * Keeps a bitmask of which search sources are shown, loads it from AppConfig at construction, and
 * on each change writes it back and then notifies registered listeners in the order they were
 * added. A state of 0 means no filter, so every is...Visible check and isVisible return true,
 * while isVisibleUi reports only bits actually set. Listeners receive the shared SearchFilter
 * object itself, not a copy.
 */
package com.minelix.solo.util;

import com.minelix.dms500.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterManager {

    private static final String TAG = "SearchFilterManager";

    /**
     * Mutators are protected, so code outside this package changes the state through the manager,
     * which persists and notifies.
     */
    public static class SearchFilter {
        private int state;
        // 设备
        public static final int BITMASK_DEVICE = 1;
        // 手机
        public static final int BITMASK_PHONE = 2;

        // HIFI音乐
        public static final int BITMASK_HIFI = 4;
        // 虾米音乐
        public static final int BITMASK_XIAMI = 8;
        // 喜马拉雅
        public static final int BITMASK_XIMALAYA = 16;
        // 统一外链
        public static final int BITMASK_IDADDY = 32;
        public int  getState() {
            return state;
        }

        protected void setState(int state) {
            this.state = state;
        }

        /**
         * Same as setState: replaces the whole mask.
         */
        protected void chooseState(int state) {
            this.state = state;
        }

        /**
         * Example: state 1 with BITMASK_PHONE gives 3; removeState(1) then leaves 2.
         */
        protected void addState(int state) {
            this.state = this.state | state;
        }

        protected void removeState(int state) {
            this.state = this.state & ~state;
        }

        protected void clearState() {
            this.state = 0;
        }

        public boolean isDeviceVisible() {
            return (state & BITMASK_DEVICE) != 0 || isAllVisible();
        }

        public boolean isPhoneVisible() {
            return (state & BITMASK_PHONE) != 0 || isAllVisible();
        }

        public boolean isHifiVisible() {
            return (state & BITMASK_HIFI) != 0 || isAllVisible();
        }

        public boolean isXiamiVisible() {
            return (state & BITMASK_XIAMI) != 0 || isAllVisible();
        }

        public boolean isXimalayaVisible() {
            return (state & BITMASK_XIMALAYA) != 0 || isAllVisible();
        }
        public boolean isIdaddyVisible() {
            return (state & BITMASK_IDADDY) != 0 || isAllVisible();
        }

        public boolean isVisible(int bitmask) {
            return (state & bitmask) != 0 || isAllVisible();
        }

        /**
         * Unlike isVisible, an empty state counts as nothing selected: with state 0,
         * isVisible(BITMASK_DEVICE) is true but this returns false.
         */
        public boolean isVisibleUi(int bitmask) {
            return (state & bitmask) != 0;
        }

        protected boolean isAllVisible() {
            return state == 0;
        }
    }

    public interface OnFilterChangeListener {
        public void onFilterChange(SearchFilter filter);
    }

    AppConfig mAppConfig = null;
    SearchFilter mSearchFilter = new SearchFilter();
    List<OnFilterChangeListener> mOnFilterChangeListenerList = new ArrayList<OnFilterChangeListener>();
    
    public SearchFilterManager(AppConfig appConfig) {
        mAppConfig = appConfig;
        mSearchFilter.setState(mAppConfig.getSearchFilter());
    }

    public SearchFilter getSearchFilter() {
        return mSearchFilter;
    }

    public void addOnFilterChangeListener(OnFilterChangeListener listener) {
        mOnFilterChangeListenerList.add(listener);
    }
    
    public void removeOnFilterChangeListener(OnFilterChangeListener listener) {
        mOnFilterChangeListenerList.remove(listener);
    }
    
    public void chooseState(int state) {
        mSearchFilter.chooseState(state);
        notifyListeners();
    }

    public void addState(int state) {
        mSearchFilter.addState(state);
        notifyListeners();
    }
    
    public void clearState() {
        mSearchFilter.clearState();
        notifyListeners();
    }

    public void removeState(int state) {
        mSearchFilter.removeState(state);
        notifyListeners();
    }
    
    /**
     * Saves before calling listeners, so a listener reading AppConfig sees the new value; null
     * entries are skipped.
     */
    private void notifyListeners() {
        mAppConfig.setSearchFilter(mSearchFilter.getState());
        for(OnFilterChangeListener l: mOnFilterChangeListenerList) {
            if(l != null)
                l.onFilterChange(mSearchFilter);
        }
    }
}
