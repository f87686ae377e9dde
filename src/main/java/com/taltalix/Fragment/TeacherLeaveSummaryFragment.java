/*
 * Shows the shared plain layout through the Fragment constructor and adds no behaviour beyond its
 * TAG.
 */
package com.taltalix.Fragment;

import androidx.fragment.app.Fragment;

import com.taltalix.R;

public class TeacherLeaveSummaryFragment extends Fragment {

    public static final String TAG = "TeacherLeaveSummaryFragment";

    public TeacherLeaveSummaryFragment() {
        super(R.layout.fragment_plain);
    }
}
