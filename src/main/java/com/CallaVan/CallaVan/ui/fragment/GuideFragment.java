/*
 * Inflates the fragment_guide layout without attaching it to the container, then runs ButterKnife
 * binding on the fragment; no bound fields are declared here.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class GuideFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the attaching to the fragment manager, which adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
}
