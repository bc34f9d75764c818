/*
 * context and activity are set in onAttach, which comes before onCreateView, so initViews can use
 * them.
 */
package com.sytavik.applock.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId() and hands the root to initViews(View).
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container; the container only supplies layout params.
        View root = inflater.inflate(getLayoutId(), container, false);
        // Runs on every onCreateView, so the views are bound again whenever the fragment's view is
        // recreated.
        initViews(root);
        return root;
    }
}
