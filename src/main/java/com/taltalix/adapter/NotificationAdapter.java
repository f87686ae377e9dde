/*
 * Keeps a growing list of notifications that pages append to and single updates replace by id, and
 * binds each to a row whose title weight and background follow its read flag. A tap sends the
 * view, the item, its current adapter position and false to the listener. Every list change except
 * clear leaves the notifying to the caller.
 */
package com.taltalix.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.NotificationItem;

import java.util.ArrayList;

/** The rows of the notification list; unread rows stand out in bold on a tinted background. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, NotificationItem item, int position, boolean longClick);
    }

    private final OnItemClickListener listener;
    private final ArrayList<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends a page of rows; the caller notifies. */
    public void addItems(ArrayList<NotificationItem> page) {
        items.addAll(page);
    }

    /** Puts the item in the place of the row with its id; the caller notifies. */
    public void updateItem(NotificationItem item) {
        // The loop does not stop at the first match, so every row with the same id gets the new
        // item; when no row matches, nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
            }
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtMessage.setText(item.getMessage());
        holder.txtDate.setText(item.getDate());
        // Both styles are set explicitly because holders are recycled: a holder that showed a bold
        // unread row keeps its bold title unless a read row sets it back to normal, and the
        // background works the same way.
        holder.txtTitle.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                item.isRead() ? R.color.notification_read : R.color.notification_unread));
        // The position is read at tap time, not taken from the bind, so rows shifted after binding
        // report where they are now; it can be RecyclerView.NO_POSITION (-1) when the holder no
        // longer has a position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, item, holder.getAdapterPosition(), false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtMessage;
        final TextView txtDate;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtMessage = view.findViewById(R.id.txtMessage);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }
}
