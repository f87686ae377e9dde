package com.taltalix.adapter;

/**
 * The tiles of a titled section of the dashboard (main modules, analysis, generals, cards). A click
 * reports the tile's root view, id {@code layoutMain}.
 */
public class DashboardSectionAdapter extends DashboardAdapter {

    public DashboardSectionAdapter(OnItemClickListener listener) {
        super(listener);
    }
}
