/*
 * Binds search results, which setItems replaces and clear empties, to rows with the name, class
 * and phone. The row, the phone text and three buttons share one click listener, so the receiver
 * tells them apart by the view passed in. The dot button instead goes through
 * AllStudentAdapterNew.showActions with the search_student_actions menu.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.Student;

import java.util.ArrayList;

/**
 * The rows of the student search. The row buttons report the row position; the dot button's menu
 * reports the chosen entry, 1 to 6, as the position.
 */
public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onItemAction(View view, Student item, int pos);
    }

    private final OnItemActionListener listener;
    private final ArrayList<Student> items = new ArrayList<>();

    public SearchStudentAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Replaces the rows; the caller notifies. */
    public void setItems(ArrayList<Student> students) {
        // Clearing before adding makes each search replace the previous rows; unlike clear, this
        // does not notify.
        items.clear();
        items.addAll(students);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = items.get(position);
        holder.txtName.setText(student.getName());
        holder.txtClass.setText(student.getClassName());
        holder.txtContactNumber.setText(student.getPhone());
        // Built once per bind and set on five views. The position is the adapter position at tap
        // time, or -1 when the holder has none.
        View.OnClickListener click = v -> listener.onItemAction(v, student, holder.getAdapterPosition());
        holder.itemView.setOnClickListener(click);
        holder.txtContactNumber.setOnClickListener(click);
        holder.btnNotice.setOnClickListener(click);
        holder.btnHomework.setOnClickListener(click);
        holder.btnAttendance.setOnClickListener(click);
        // The inner lambda only forwards the view, item and position that showActions reports, so
        // menu choices reach the same listener as the row buttons.
        holder.btnDot.setOnClickListener(v -> AllStudentAdapterNew.showActions(v, student, R.array.search_student_actions,
                (view, item, pos) -> listener.onItemAction(view, item, pos)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtClass;
        final TextView txtContactNumber;
        /**
         * Declared as View because only click listeners are set on these buttons and no
         * button-specific method is used.
         */
        final View btnNotice;
        final View btnHomework;
        final View btnAttendance;
        final View btnDot;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtClass = view.findViewById(R.id.txtClass);
            txtContactNumber = view.findViewById(R.id.txt_contactNumber);
            btnNotice = view.findViewById(R.id.btn_notice);
            btnHomework = view.findViewById(R.id.btn_homework);
            btnAttendance = view.findViewById(R.id.btn_attandance);
            btnDot = view.findViewById(R.id.btn_dot);
        }
    }
}
