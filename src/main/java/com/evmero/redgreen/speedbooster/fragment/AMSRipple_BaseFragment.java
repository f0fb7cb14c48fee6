package com.evmero.redgreen.speedbooster.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the speed booster fragments: keeps the host's context while attached and the intent a
 * fragment prepares for the screen it opens next.
 */
public class AMSRipple_BaseFragment extends Fragment {

    protected Context mContext;
    protected Intent mIntent;

    // onAttach(Context) is called from Android 6 on only; this form on every version.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
