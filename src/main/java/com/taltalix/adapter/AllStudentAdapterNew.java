/*
 * Holds Student rows in a list that addItems appends to and clearItems empties; each bound row
 * shows the name and the roll number. The row and four of its buttons share one listener that
 * passes along the tapped View. That View is all that tells these taps apart. The dot button calls
 * the static showActions, which builds a PopupMenu from a string array resource. It reports the
 * choice through the same listener, with the view the menu was anchored to.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a class's student list. The row buttons report the row position; the dot button's
 * menu reports the chosen entry, 1 to 7, as the position.
 */
public class AllStudentAdapterNew extends RecyclerView.Adapter<AllStudentAdapterNew.ViewHolder> {

    public interface OnStudentActionListener {
        void onStudentAction(View view, Student student, int pos);
    }

    private final OnStudentActionListener listener;
    /**
     * Owned by the adapter; addItems copies students in, and only clearItems removes them.
     */
    private final ArrayList<Student> items = new ArrayList<>();

    public AllStudentAdapterNew(OnStudentActionListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<Student> students) {
        // A null list adds nothing but still triggers a full redraw.
        if (students != null) {
            items.addAll(students);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = items.get(position);
        holder.txtName.setText(student.getName());
        holder.txtRollNo.setText(String.valueOf(student.getRollNo()));
        // The position is read when tapped, not when bound, so it stays right after moves and is
        // -1 if the row was removed. The same lambda serves the row and four buttons.
        View.OnClickListener click = v -> listener.onStudentAction(v, student, holder.getAdapterPosition());
        holder.itemView.setOnClickListener(click);
        holder.btnNotice.setOnClickListener(click);
        holder.btnHomework.setOnClickListener(click);
        holder.btnAttendance.setOnClickListener(click);
        holder.btnPhone.setOnClickListener(click);
        // The menu is built on each tap, from the student_actions array.
        holder.btnDot.setOnClickListener(v -> showActions(v, student, R.array.student_actions, listener));
    }

    /** Opens the dot button's menu; the chosen entry goes to the listener as its 1-based number. */
    static void showActions(View anchor, Student student, int titles, OnStudentActionListener listener) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        String[] actions = anchor.getResources().getStringArray(titles);
        for (int i = 0; i < actions.length; i++) {
            // Each entry gets id and order i + 1, so the third string in the array has id 3 and
            // sits third in the menu.
            popup.getMenu().add(Menu.NONE, i + 1, i + 1, actions[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The item id, not a row position, goes into pos, and the view passed is the anchor
            // button, so the receiver must tell menu choices from row taps by that view.
            listener.onStudentAction(anchor, student, item.getItemId());
            // Returning true marks the click as handled.
            return true;
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtRollNo;
        final View btnNotice;
        final View btnHomework;
        final View btnAttendance;
        final View btnPhone;
        final View btnDot;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtRollNo = view.findViewById(R.id.txtRollNo);
            btnNotice = view.findViewById(R.id.btn_notice);
            btnHomework = view.findViewById(R.id.btn_homework);
            btnAttendance = view.findViewById(R.id.btn_attandance);
            btnPhone = view.findViewById(R.id.imgPhone);
            btnDot = view.findViewById(R.id.btn_dot);
        }
    }
}
