/*
 * Holds Teacher rows that addItems appends to and clear empties; each row shows the name and the
 * email text. The report and timetable buttons show only when isTeacher() is true and are hidden
 * otherwise. The row, the email text and both buttons share one listener that passes along the
 * tapped View and the position at tap time. That View is the only thing that tells the four taps
 * apart.
 */
package com.taltalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltalix.R;
import com.taltalix.model.Teacher;

import java.util.ArrayList;
import java.util.List;

/** The rows of the teacher and staff list; report and timetable are offered for teachers only. */
public class AllTeacherAdapter extends RecyclerView.Adapter<AllTeacherAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Teacher item, int position);
    }

    private final OnItemClickListener listener;
    private final ArrayList<Teacher> items = new ArrayList<>();

    public AllTeacherAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<Teacher> teachers) {
        // teachers must not be null; addAll throws on null, whereas AllStudentAdapterNew.addItems
        // skips a null list.
        items.addAll(teachers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Teacher teacher = items.get(position);
        holder.txtName.setText(teacher.getName());
        holder.txtEmail.setText(teacher.getEmail());
        // Visibility is set on every bind, in both directions, because holders are reused; a staff
        // row in a holder that last showed a teacher would otherwise keep the buttons.
        holder.btnReport.setVisibility(teacher.isTeacher() ? View.VISIBLE : View.GONE);
        holder.btnTimetable.setVisibility(teacher.isTeacher() ? View.VISIBLE : View.GONE);
        // The position is read when tapped, so it follows moves since binding and is -1 if the row
        // is gone.
        View.OnClickListener click = v -> listener.onItemClick(v, teacher, holder.getAdapterPosition());
        holder.itemView.setOnClickListener(click);
        holder.txtEmail.setOnClickListener(click);
        holder.btnReport.setOnClickListener(click);
        holder.btnTimetable.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtEmail;
        final View btnReport;
        final View btnTimetable;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtEmail = view.findViewById(R.id.txt_phone_number);
            btnReport = view.findViewById(R.id.imgReport);
            btnTimetable = view.findViewById(R.id.imgTimetable);
        }
    }
}
