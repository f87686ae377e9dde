/*
 * Shows notices from a list that setItems replaces and addItems extends page by page, inflating
 * rows with the Context given at construction. Each row renders the description as HTML, and a tap
 * reports the notice with its current adapter position.
 */
package com.taltalix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.Notice;

import java.util.ArrayList;

/** The rows of a notice list: title, date and the start of the text. */
public class PreviousNoticeAdapter extends RecyclerView.Adapter<PreviousNoticeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Notice item, int position);
    }

    /**
     * Used only for inflating rows, in place of the parent's context.
     */
    private final Context context;
    private final OnItemClickListener listener;
    private final ArrayList<Notice> items = new ArrayList<>();

    public PreviousNoticeAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Replaces the rows; the caller notifies. */
    public void setItems(ArrayList<Notice> notices) {
        // Clearing first makes this a replacement, unlike addItems, which keeps the rows already
        // held.
        items.clear();
        items.addAll(notices);
    }

    /** Appends a page of rows; the caller notifies. */
    public void addItems(ArrayList<Notice> notices) {
        items.addAll(notices);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notice notice = items.get(position);
        holder.txtTitle.setText(notice.getTitle());
        holder.txtDate.setText(notice.getSelectedDate());
        // Html.fromHtml turns the markup into styled text; a null description sets an empty string
        // so that a recycled row does not keep the previous notice's text.
        holder.txtDescription.setText(notice.getDescription() == null ? "" : Html.fromHtml(notice.getDescription()));
        // The position is read when tapped, so it matches the row's place after any later
        // insertions or removals.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, notice, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtDate;
        final TextView txtDescription;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDate = view.findViewById(R.id.txtDate);
            txtDescription = view.findViewById(R.id.txtDescription);
        }
    }
}
