package com.taltalix.adapter;

/** The tiles of the dashboard's sub-module row. */
public class DashboardSubAdapter extends DashboardAdapter {

    public DashboardSubAdapter(OnItemClickListener listener) {
        super(listener);
    }
}
