/*
 * Feeds a RecyclerView from a list the adapter owns: addItems appends free-teacher entries and
 * refreshes, each bound row shows the name and a formatted periods line, and a tap hands the row's
 * view and entry to the listener given at construction.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.FreeTeacher;

import java.util.ArrayList;

/** The rows of the free-teacher list: the name and the free periods. */
public class FreeTeacherAdapter extends RecyclerView.Adapter<FreeTeacherAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, FreeTeacher item);
    }

    private final OnItemClickListener listener;
    private final ArrayList<FreeTeacher> items = new ArrayList<>();

    public FreeTeacherAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Empties the list; the caller notifies. */
    public void clearItems() {
        // Calling this and then addItems refreshes the list once, through the notifyDataSetChanged
        // in addItems.
        items.clear();
    }

    public void addItems(ArrayList<FreeTeacher> teachers) {
        // Appends rather than replaces, so two calls without clearItems between them show both
        // lists one after the other.
        items.addAll(teachers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FreeTeacher teacher = items.get(position);
        holder.txtName.setText(teacher.getName());
        // The free-periods value fills the format argument of the free_periods string resource.
        holder.txtPeriods.setText(holder.itemView.getContext().getString(R.string.free_periods, teacher.getFreePeriods()));
        // The lambda captures the entry bound here, so a recycled holder reports the teacher it
        // was last bound to.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, teacher));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtPeriods;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtPeriods = view.findViewById(R.id.txtPeriods);
        }
    }
}
