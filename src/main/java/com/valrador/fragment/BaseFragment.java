/*
 * Gives every subclass a typed reference to the app-wide ValraDorApplication, taken from the
 * context in onAttach, before onCreateView and later callbacks use it.
 */
package com.valrador.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.valrador.ValraDorApplication;

public class BaseFragment extends Fragment {

    private String mClassName = this.getClass().getSimpleName();
    public ValraDorApplication application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        application = (ValraDorApplication) context.getApplicationContext();
    }
}
