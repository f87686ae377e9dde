/*
 * Shows ClassModel cells in a grid as "name-section", or the name alone when the section is empty.
 * It remembers the tapped position in selectedPosition and marks that cell through the view's
 * selected state. A tap stores the position, redraws all cells and then calls the listener with
 * it. clearSelection resets the mark to none.
 */
package com.taltalix.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.ClassModel;

import java.util.ArrayList;

/** The cells of the class grid; the class last tapped stays marked. */
public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, ClassModel classModel, int position);
    }

    private final ItemClickListener listener;
    private final ArrayList<ClassModel> items = new ArrayList<>();
    /**
     * -1 means no cell is marked. setItems leaves this untouched, so the same index stays marked
     * after new cells arrive unless clearSelection is called.
     */
    private int selectedPosition = -1;

    public ClassListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the cells. */
    public void setItems(ArrayList<ClassModel> classes) {
        items.clear();
        items.addAll(classes);
        notifyDataSetChanged();
    }

    /** Unmarks the class last tapped. */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ClassModel classModel = items.get(position);
        // For example name "5" with section "A" shows "5-A"; an empty or null section shows only
        // "5".
        holder.txtClassName.setText(TextUtils.isEmpty(classModel.getSection()) ? classModel.getName()
                : classModel.getName() + "-" + classModel.getSection());
        // Set on every bind, true or false, so a recycled cell never keeps a stale mark.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is stored before the redraw so the rebind marks the new cell and
            // unmarks the old one; the listener is called after.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onItemClick(v, classModel, selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtClassName;

        ViewHolder(View view) {
            super(view);
            txtClassName = view.findViewById(R.id.txtClassName);
        }
    }
}
