/*
 * Plain holder for the usage row's values. The adapter uses percentage to set the progress bar,
 * and uses remaining days and current monthly usage in the status text. A monthly maximum of 0
 * makes the adapter choose its unlimited wording.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.adapter.CellMenuRowItem;

public class SettingUsageCellItem extends CellMenuRowItem {
    private int percentage;
    private int remainDays;
    private long monthUsageMax;
    private long monthUsageCurrent;

    public int getPercentage() {
        return percentage;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public void setMonthUsageMax(long monthUsageMax) {
        this.monthUsageMax = monthUsageMax;
    }

    public long getMonthUsageMax() {
        return monthUsageMax;
    }

    public void setMonthUsageCurrent(long monthUsageCurrent) {
        this.monthUsageCurrent = monthUsageCurrent;
    }

    public long getMonthUsageCurrent() {
        return monthUsageCurrent;
    }
}
