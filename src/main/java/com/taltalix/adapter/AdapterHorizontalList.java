/*
 * Binds WeekDay items to a horizontal RecyclerView, one TextView cell each showing the day name
 * above the day. A day counts as chosen when its day field equals its date field. setItems scrolls
 * the RecyclerView passed to the constructor to that day, and binding paints it white on the theme
 * colour. Taps reach DayClickListener with the item and its current adapter position; the adapter
 * itself never changes which day is chosen.
 */
package com.taltalix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.WeekDay;
import com.taltalix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** The week strip: one cell per day, the chosen day highlighted. */
public class AdapterHorizontalList extends RecyclerView.Adapter<AdapterHorizontalList.ViewHolder> {

    public interface DayClickListener {
        void onDayClick(View v, WeekDay item, int position);
    }

    private final Context context;
    /**
     * Kept only so setItems can scroll to the chosen day.
     */
    private final RecyclerView recyclerView;
    private final DayClickListener listener;
    /**
     * Owned by the adapter: setItems copies the given days in rather than keeping the caller's
     * list.
     */
    private final ArrayList<WeekDay> items = new ArrayList<>();

    public AdapterHorizontalList(Context context, RecyclerView recyclerView, DayClickListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /** Replaces the days and scrolls the strip to the chosen one. */
    public void setItems(List<WeekDay> days) {
        items.clear();
        items.addAll(days);
        notifyDataSetChanged();
        for (int i = 0; i < items.size(); i++) {
            // Each match scrolls, so when several days match, the last one decides where the strip
            // ends up.
            if (items.get(i).day.equals(items.get(i).date)) {
                recyclerView.scrollToPosition(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_week_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final WeekDay item = items.get(position);
        holder.txtDate.setText(item.dayName + "\n" + item.day);
        // Checked on every bind because holders are reused; without the else branch a recycled
        // cell would keep the highlight of the day it showed before.
        if (item.day.equals(item.date)) {
            holder.txtDate.setTextColor(Color.WHITE);
            holder.txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
        } else {
            holder.txtDate.setTextColor(AppUtils.getColor(context, R.color.theme_primary));
            holder.txtDate.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows later moves; it is
                // RecyclerView.NO_POSITION (-1) if the row has gone.
                listener.onDayClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDate;

        ViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }
}
