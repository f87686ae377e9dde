/*
 * Shows DashboardItem tiles, each with an icon resource, a title and an unread badge. setItems
 * only swaps the list, so the caller notifies. Binding shows the badge for counts above zero and
 * caps it at "9+". A tap hands the bound item to OnItemClickListener; no position is passed.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.DashboardItem;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's tiles: icon, title and, when there is something unread, its count. */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, DashboardItem item);
    }

    private final OnItemClickListener listener;
    private final List<DashboardItem> items = new ArrayList<>();

    public DashboardAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the tiles; the caller notifies. */
    public void setItems(List<DashboardItem> menuItems) {
        // The items are copied into the adapter's own list, so later changes to menuItems do not
        // show.
        items.clear();
        items.addAll(menuItems);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DashboardItem item = items.get(position);
        holder.imgMenuIcon.setImageResource(item.getIcon());
        holder.txtMenuTitle.setText(item.getTitle());
        if (item.getUnreadCount() > 0) {
            // A count of 5 shows "5", while 12 shows "9+".
            holder.txtMenuCount.setText(item.getUnreadCount() > 9 ? "9+" : String.valueOf(item.getUnreadCount()));
            holder.txtMenuCount.setVisibility(View.VISIBLE);
        } else {
            // Zero or a negative count hides the badge. It is set on every bind so a reused tile
            // does not keep an old badge.
            holder.txtMenuCount.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is the one captured at bind time.
                listener.onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgMenuIcon;
        final TextView txtMenuTitle;
        final TextView txtMenuCount;

        ViewHolder(View view) {
            super(view);
            imgMenuIcon = view.findViewById(R.id.imgMenuIcon);
            txtMenuTitle = view.findViewById(R.id.txtMenuTitle);
            txtMenuCount = view.findViewById(R.id.txtMenuCount);
        }
    }
}
