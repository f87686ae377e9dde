/*
 * Binds homework items to rows: typeIcon picks the icon from the work's type, the title falls back
 * to the header, the due date goes through DateUtils, and only works flagged as previous show an
 * approval icon. Pages are appended with addItems and the caller notifies. A tap reports the work
 * with its current adapter position.
 */
package com.taltalix.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.HomeworkItem;
import com.taltalix.utils.DateUtils;

import java.util.ArrayList;

/**
 * The rows of a work list: the type's icon, title, subject and due date; the works of the
 * previous-works list also show their approval state.
 */
public class PreviousWorkAdapterNew extends RecyclerView.Adapter<PreviousWorkAdapterNew.ViewHolder> {

    public interface OnWorkClickListener {
        void onWorkClick(View view, HomeworkItem item, int position);
    }

    private final OnWorkClickListener listener;
    private final ArrayList<HomeworkItem> items = new ArrayList<>();

    public PreviousWorkAdapterNew(OnWorkClickListener listener) {
        this.listener = listener;
    }

    /** Appends a page of rows; the caller notifies. */
    public void addItems(ArrayList<HomeworkItem> works) {
        items.addAll(works);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeworkItem work = items.get(position);
        holder.imgType.setImageResource(typeIcon(work));
        // TextUtils.isEmpty is true for both null and "", so in either case the header is shown
        // instead.
        holder.txtTitle.setText(TextUtils.isEmpty(work.getTitle()) ? work.getHeader() : work.getTitle());
        holder.txtSubject.setText(work.getSubject());
        String due = DateUtils.convert("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd, yyyy");
        // When the conversion yields null or "", the date line is blank rather than showing the
        // due-on text with nothing in it; otherwise the converted value fills the work_due_on
        // format.
        holder.txtDate.setText(TextUtils.isEmpty(due) ? "" : holder.itemView.getContext().getString(R.string.work_due_on, due));
        if (work.isPreviousWork()) {
            // Status 1 picks the approved icon, 2 picks the not-approved icon, and any other
            // value, such as 0 or 3, picks the waiting icon.
            holder.imgStatus.setImageResource(work.getApprovalStatus() == 1 ? R.drawable.ic_approved
                    : work.getApprovalStatus() == 2 ? R.drawable.ic_not_approved : R.drawable.ic_waiting);
            holder.imgStatus.setVisibility(View.VISIBLE);
        } else {
            // Hiding it here matters because holders are recycled: a row that last showed a
            // previous work would otherwise keep its status icon.
            holder.imgStatus.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> listener.onWorkClick(v, work, holder.getAdapterPosition()));
    }

    /** The icon the legend of the list gives the work's type. */
    private static int typeIcon(HomeworkItem work) {
        // equalsIgnoreCase on the literal also matches "test" or "TEST". A null type matches
        // neither literal, so it gets the homework icon. Tests get the colored icon only when they
        // are previous works.
        if ("Test".equalsIgnoreCase(work.getType())) {
            return work.isPreviousWork() ? R.drawable.ic_test_color : R.drawable.ic_test;
        }
        if ("Assignment".equalsIgnoreCase(work.getType())) {
            return R.drawable.ic_assignment;
        }
        return R.drawable.ic_homework;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgType;
        final TextView txtTitle;
        final TextView txtSubject;
        final TextView txtDate;
        final ImageView imgStatus;

        ViewHolder(View view) {
            super(view);
            imgType = view.findViewById(R.id.imgWorkType);
            txtTitle = view.findViewById(R.id.txtWorkTitle);
            txtSubject = view.findViewById(R.id.txtWorkSubject);
            txtDate = view.findViewById(R.id.txtWorkDate);
            imgStatus = view.findViewById(R.id.imgWorkStatus);
        }
    }
}
