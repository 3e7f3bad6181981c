/*
 * Fragment that inflates the downloadexpression layout and passes the view to initview before
 * returning it to the framework.
 */
package com.almelix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.almelix.kafeiji.R;

public class downloadexpression extends Fragment {

    private Button btn_senddown;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself;
        // container only supplies layout parameters.
        View view = inflater.inflate(R.layout.downloadexpression, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
    }
}
