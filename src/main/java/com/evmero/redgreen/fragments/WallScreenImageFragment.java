/*
 * Builds its view entirely in code, one full-size ImageView, and picks the drawable from the page
 * index in its arguments.
 */
package com.evmero.redgreen.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmero.redgreen.R;

/**
 * One page of the tutorial pager: the picture of the feature the "images" argument names,
 * 0 app manager, 1 speed booster, 2 save battery, 3 app lock.
 */
public class WallScreenImageFragment extends Fragment {

    /**
     * The array order is the page order, so a new page needs its drawable appended here at the
     * matching index.
     */
    private static final int[] IMAGES = {
            R.drawable.welcome_appmanager,
            R.drawable.ws_speed_booster,
            R.drawable.ws_save_battery,
            R.drawable.ws_applock
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no arguments, or no "images" key, the page is 0, because getInt returns 0 for a
        // missing key.
        int page = getArguments() != null ? getArguments().getInt("images") : 0;
        // An index outside the array leaves the ImageView empty instead of throwing.
        if (page >= 0 && page < IMAGES.length) {
            imageView.setImageResource(IMAGES[page]);
        }
        return imageView;
    }
}
