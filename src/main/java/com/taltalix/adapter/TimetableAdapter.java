/*
 * Lists a day's timetable entries, binding each to a row with its period, start time, class and
 * subject. The caller loads the list with clear and addAll and then notifies. Only the options
 * button reacts to taps, passing the entry and its current adapter position to the listener.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.TimetableEntry;

import java.util.ArrayList;
import java.util.List;

/** The periods of a day: period number, start time, class and subject, and the options button. */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v, TimetableEntry timetableEntry, int pos);
    }

    private final ItemClickListener listener;
    private final ArrayList<TimetableEntry> items = new ArrayList<>();

    public TimetableAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Removes the rows; the caller notifies. */
    public void clear() {
        // Neither this nor addAll notifies; the caller notifies once after both, so the
        // RecyclerView sees the swap as one change.
        items.clear();
    }

    /** Appends the rows; the caller notifies. */
    public void addAll(List<TimetableEntry> entries) {
        items.addAll(entries);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final TimetableEntry entry = items.get(position);
        // String.valueOf makes the period show as text; an int passed straight to setText would be
        // looked up as a string resource id.
        holder.txtPeriod.setText(String.valueOf(entry.getPeriod()));
        // A null start time is set as "" so that a recycled row clears the previous entry's time.
        holder.txtTime.setText(entry.getStartTime() == null ? "" : entry.getStartTime());
        holder.txtClassName.setText(entry.getClassName());
        holder.txtSubject.setText(entry.getSubjectName());
        // entry and holder are final so the anonymous class can use them; the position is read at
        // click time so it matches the row's current place.
        holder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, entry, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtPeriod;
        final TextView txtTime;
        final TextView txtClassName;
        final TextView txtSubject;
        final View imgMenu;

        ViewHolder(View view) {
            super(view);
            txtPeriod = view.findViewById(R.id.txtPeriod);
            txtTime = view.findViewById(R.id.txtTime);
            txtClassName = view.findViewById(R.id.txtClassName);
            txtSubject = view.findViewById(R.id.txtSubject);
            imgMenu = view.findViewById(R.id.img_menu);
        }
    }
}
