/*
 * Gives subclass fragments two loading helpers: one toggles a progress bar inside a passed view,
 * the other creates, labels and shows a loading dialog.
 */
package com.dalvetia.dalvetia.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.view.LoadingProgressDialog;

public class BaseFragment extends Fragment {

    protected void showProgress(View v, boolean show) {
        if (v == null) return;
        // The view becomes visible in both cases and its error footer is hidden; show only toggles
        // the progress bar.
        v.setVisibility(View.VISIBLE);
        if (show) {
            v.findViewById(R.id.error_footer).setVisibility(View.GONE);
            v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.error_footer).setVisibility(View.GONE);
            v.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    protected Dialog showProgressDialog(String text) {
        Dialog mProgressDialog = LoadingProgressDialog.createDialog(getActivity(), 1);
        ((LoadingProgressDialog) mProgressDialog).setText(text);
        mProgressDialog.show();
        // Returned already showing; dismissing it is left to the caller.
        return mProgressDialog;
    }
}
