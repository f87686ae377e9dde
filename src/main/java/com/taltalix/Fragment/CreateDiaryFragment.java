/*
 * Shows the shared plain layout, handed to the Fragment constructor, and adds nothing besides its
 * TAG.
 */
package com.taltalix.Fragment;

import androidx.fragment.app.Fragment;

import com.taltalix.R;

public class CreateDiaryFragment extends Fragment {

    public static final String TAG = "CreateDiaryFragment";

    public CreateDiaryFragment() {
        super(R.layout.fragment_plain);
    }
}
