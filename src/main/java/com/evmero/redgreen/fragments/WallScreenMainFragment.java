/*
 * Runs a four-page feature tutorial. It pairs a ViewPager of image pages with a title, two text
 * views, a center image and dot indicators that describe the selected page. onViewCreated wires
 * things in a fixed order: setupViewPager finds the pager, installs WallPagerAdapter and calls
 * bindViews, and only then can the swipe and indicator listeners use those fields. It then starts
 * a background thread that asks the UI thread to advance one page per tick. The static
 * Constants.STOP_TUTORIALS_AUTO_SWIPE flag links the two: starting auto-swipe sets it true, any
 * indicator tap or accepted swipe sets it false, and while it is false the auto-swipe runnable
 * changes nothing.
 */
package com.evmero.redgreen.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.OnSwipeTouchListener;

public class WallScreenMainFragment extends Fragment {

    ViewPager viewPager;
    WallPagerAdapter pagerAdapter;
    /**
     * Dots for pages 0 to 3. indicator5 is made visible only on API 22 and below, and only the
     * step-3 auto-swipe branch sets its image.
     */
    ImageView indicator1, indicator2, indicator3, indicator4, indicator5;

    TextView titleText, bodyText, descText;
    ImageView centerImage;
    /**
     * Kept as a field so onDestroyView can interrupt it.
     */
    Thread autoSwipeThread;
    /**
     * Next page the auto-swipe runnable will show. Only that runnable reads or changes it, always
     * on the UI thread. onViewCreated does not reset it, so a recreated view on the same instance
     * resumes from the stored value.
     */
    int autoSwipeStep = 0;
    /**
     * Read by WallPagerAdapter.getCount. The adapter constructor overwrites this 5 with 4, so the
     * pager reports four pages.
     */
    public int totalPage = 5;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Turns on AppCompat's process-wide support for loading vector drawables through resource
        // calls such as setImageResource, before any image in this layout is set.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.wall_scree_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // setupViewPager must come first. It assigns viewPager and, through bindViews, the
        // indicator and text fields that the two listener setups dereference; reversing the order
        // would throw NullPointerException.
        setupViewPager();
        setSwipeListener();
        setClickListeners();
        // Without an activity the thread could not post to the UI thread, so auto-swipe is skipped
        // entirely.
        if (getActivity() != null) {
            // Re-arms the shared static flag so auto-advance runs for this view even if an earlier
            // tap or swipe cleared it.
            Constants.STOP_TUTORIALS_AUTO_SWIPE = true;
            // Runs for the life of the view: it ends when onDestroyView interrupts it or when the
            // fragment no longer has an activity. Each tick waits 2000 ms, so pages 0 to 3 are shown
            // at about 2, 4, 6 and 8 seconds.
            autoSwipeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            // The interrupt from onDestroyView usually lands here, throwing
                            // InterruptedException and ending the loop. An interrupt that arrives
                            // between sleeps is caught by the while test instead.
                            Thread.sleep(2000);
                            if (getActivity() == null)
                                return;
                            // Every view and field update is posted to the main thread, so the
                            // worker itself only calls getActivity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Branches are tried in order. Each branch that shows a page
                                    // falls through to the increment, while the final else returns
                                    // without incrementing, so once the flag is false or the step
                                    // passes 3, later ticks change nothing. Example: at step 2
                                    // with the flag true, it shows the battery page and leaves the
                                    // step at 3. The step-100 branch does nothing but still
                                    // reaches the increment.
                                    if (autoSwipeStep == 100) {

                                    } else if (Constants.STOP_TUTORIALS_AUTO_SWIPE && autoSwipeStep == 0) {
                                        indicator1.setImageResource(R.drawable.fill_circle_white_color);
                                        indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                                        viewPager.setCurrentItem(0);
                                        showAppManagerInfo();

                                    } else if (Constants.STOP_TUTORIALS_AUTO_SWIPE && autoSwipeStep == 1) {
                                        indicator2.setImageResource(R.drawable.fill_circle_white_color);
                                        indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                                        viewPager.setCurrentItem(1);
                                        showSpeedBoosterInfo();

                                    } else if (Constants.STOP_TUTORIALS_AUTO_SWIPE && autoSwipeStep == 2) {
                                        indicator3.setImageResource(R.drawable.fill_circle_white_color);
                                        indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                                        viewPager.setCurrentItem(2);
                                        showSaveBatteryInfo();

                                    } else if (Constants.STOP_TUTORIALS_AUTO_SWIPE && autoSwipeStep == 3) {
                                        indicator4.setImageResource(R.drawable.fill_circle_white_color);
                                        indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                                        indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                                        // Only this path resets indicator5; showPage and the tap
                                        // handlers leave it as it is.
                                        indicator5.setImageResource(R.drawable.fill_circle_aash_color);
                                        viewPager.setCurrentItem(3);
                                        showAppLockInfo();

                                    } else {
                                        return;
                                    }
                                    autoSwipeStep++;
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };

            autoSwipeThread.start();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was created without an activity, because then no thread was started.
        if (autoSwipeThread != null)
            autoSwipeThread.interrupt();
    }

    /**
     * Binds the text, image and indicator views and fills in the text for the pager's current
     * page; viewPager must already be assigned. The text views are bound before the show call
     * because the show helpers write to them, while the indicators are not used by those helpers.
     */
    private void bindViews() {
        centerImage = (ImageView) getView().findViewById(R.id.centerImageView);
        titleText = (TextView) getView().findViewById(R.id.moduleTitleTv);
        bodyText = (TextView) getView().findViewById(R.id.threeLayoutTV1);
        descText = (TextView) getView().findViewById(R.id.descTextView);

        // Runs right after setupViewPager sets item 0, so this normally picks the app manager
        // text. Any other index leaves the layout's own text.
        if (viewPager.getCurrentItem() == 0)
            showAppManagerInfo();
        else if (viewPager.getCurrentItem() == 1)
            showSpeedBoosterInfo();
        else if (viewPager.getCurrentItem() == 2)
            showSaveBatteryInfo();
        else if (viewPager.getCurrentItem() == 3)
            showAppLockInfo();

        indicator1 = (ImageView) getView().findViewById(R.id.btn1);
        // Starts with the first dot highlighted to match page 0; the other dots keep whatever
        // image the layout gives them.
        indicator1.setImageResource(R.drawable.fill_circle_white_color);
        indicator2 = (ImageView) getView().findViewById(R.id.btn2);
        indicator3 = (ImageView) getView().findViewById(R.id.btn3);
        indicator4 = (ImageView) getView().findViewById(R.id.btn4);
        indicator5 = (ImageView) getView().findViewById(R.id.btn5);
        // On API 22 and below a fifth dot is shown, but it has no click handler.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            indicator5.setVisibility(View.VISIBLE);
    }

    /**
     * Each tap clears the auto-swipe flag before showing its page, so the next auto tick returns
     * early instead of moving the pager away from the chosen page. The four bodies repeat
     * showPage's cases 0 to 3.
     */
    private void setClickListeners() {
        indicator1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.STOP_TUTORIALS_AUTO_SWIPE = false;
                indicator1.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(0);
                showAppManagerInfo();
            }
        });

        indicator2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.STOP_TUTORIALS_AUTO_SWIPE = false;

                indicator2.setImageResource(R.drawable.fill_circle_white_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(1);
                showSpeedBoosterInfo();
            }
        });
        indicator3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.STOP_TUTORIALS_AUTO_SWIPE = false;

                indicator3.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(2);
                showSaveBatteryInfo();
            }
        });
        indicator4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.STOP_TUTORIALS_AUTO_SWIPE = false;

                indicator4.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(3);
                showAppLockInfo();
            }
        });
    }

    /**
     * Each show helper fills the title, both text views and the center image for one page. The
     * NullPointerException catch covers a detached fragment, where getActivity() returns null, and
     * views not yet bound. In that case the page is left partly updated or untouched, and the
     * trace is printed.
     */
    private void showAppManagerInfo() {
        try {
            titleText.setText("APP MANAGER");
            bodyText.setText(getActivity().getResources().getString(R.string.tutorial_app_manager_desc));
            descText.setText(getActivity().getResources().getString(R.string.tutorial_app_manager));
            centerImage.setImageResource(R.drawable.welcome_appmanager);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showSpeedBoosterInfo() {
        try {
            titleText.setText("SPEED BOOSTER");
            bodyText.setText(getActivity().getResources().getString(R.string.tutorial_speed_booster_desc));
            descText.setText(getActivity().getResources().getString(R.string.tutorial_Speed_Booster));
            centerImage.setImageResource(R.drawable.ws_speed_booster);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showSaveBatteryInfo() {
        try {
            titleText.setText("SAVE BATTERY");
            bodyText.setText(getActivity().getResources().getString(R.string.tutorial_save_battery_desc));
            descText.setText(getActivity().getResources().getString(R.string.tutorial_Save_Battery));
            centerImage.setImageResource(R.drawable.ws_save_battery);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showAppLockInfo() {
        try {
            titleText.setText("APPLOCK");
            bodyText.setText(getActivity().getResources().getString(R.string.tutorial_app_lock_desc));
            descText.setText(getActivity().getResources().getString(R.string.tutorial_App_Lock));
            centerImage.setImageResource(R.drawable.ws_applock);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gesture callbacks come from OnSwipeTouchListener. Each accepted swipe clears the auto-swipe
     * flag and moves one page through showPage, which also updates the dots and text. SuppressLint
     * silences the lint warning about a touch listener that does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSwipeListener() {
        viewPager.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                // Lower bound check: a right swipe on page 0 is ignored. Example: on page 2 it
                // shows page 1.
                if ((viewPager.getCurrentItem() - 1) >= 0) {
                    Constants.STOP_TUTORIALS_AUTO_SWIPE = false;
                    showPage(viewPager.getCurrentItem() - 1);
                }
            }

            @Override
            public void onSwipeLeft() {
                // Below API 23 the upper bound is the constant 5; on newer versions it is the
                // pager's current child view count. In both branches a request for page 4 or
                // higher matches no case in showPage, so on the last page a left swipe only clears
                // the flag.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (viewPager.getCurrentItem() < 5) {
                        Constants.STOP_TUTORIALS_AUTO_SWIPE = false;
                        showPage(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    if (viewPager.getCurrentItem() < viewPager.getChildCount()) {
                        Constants.STOP_TUTORIALS_AUTO_SWIPE = false;
                        showPage(viewPager.getCurrentItem() + 1);
                    }
                }
            }

            @Override
            public void onSwipeBottom() {
                // A downward swipe changes neither the page nor the auto-swipe flag.
                Toast.makeText(getActivity(), "bottom", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Uses getView(), so it relies on being called from onViewCreated, after the layout is
     * attached. The child fragment manager makes the page fragments belong to this fragment rather
     * than to the activity.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) getView().findViewById(R.id.imageviewPager);
        pagerAdapter = new WallPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        bindViews();
    }

    /**
     * Sets the dots, pager position and text for positions 0 to 3; any other position matches no
     * case and changes nothing. It does not touch the auto-swipe flag or autoSwipeStep, so callers
     * clear the flag themselves.
     */
    private void showPage(int position) {
        switch (position) {
            case 0:
                indicator1.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(0);
                showAppManagerInfo();
                break;
            case 1:
                indicator2.setImageResource(R.drawable.fill_circle_white_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(1);
                showSpeedBoosterInfo();
                break;
            case 2:
                indicator3.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                indicator4.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(2);
                showSaveBatteryInfo();
                break;
            case 3:
                indicator4.setImageResource(R.drawable.fill_circle_white_color);
                indicator2.setImageResource(R.drawable.fill_circle_aash_color);
                indicator3.setImageResource(R.drawable.fill_circle_aash_color);
                indicator1.setImageResource(R.drawable.fill_circle_aash_color);
                viewPager.setCurrentItem(3);
                showAppLockInfo();
                break;
        }
    }

    /**
     * A non-static inner class so it can read and overwrite the enclosing totalPage.
     * FragmentPagerAdapter calls getItem only when it has no fragment already stored for that
     * position.
     */
    class WallPagerAdapter extends FragmentPagerAdapter {
        public WallPagerAdapter(FragmentManager fm) {
            super(fm);
            // Lowers the page count from 5 to 4 before the pager first calls getCount, matching
            // the four cases in getItem.
            totalPage = 4;
        }

        @Override
        public int getCount() {
            return totalPage;
        }

        @Override
        public Fragment getItem(int i) {
            // The plain Fragment is the result for positions outside 0 to 3, which a count of 4
            // never requests.
            Fragment fragment = new Fragment();
            Bundle bundle = new Bundle();
            switch (i) {
                case 0:
                    // Each page's argument under the key "images" equals its position, and
                    // WallScreenImageFragment receives it through setArguments below.
                    bundle.putInt("images", 0);
                    fragment = new WallScreenImageFragment();
                    break;
                case 1:
                    bundle.putInt("images", 1);
                    fragment = new WallScreenImageFragment();
                    break;

                case 2:
                    bundle.putInt("images", 2);
                    fragment = new WallScreenImageFragment();
                    break;


                case 3:
                    bundle.putInt("images", 3);
                    fragment = new WallScreenImageFragment();
                    break;
            }
            // The arguments are attached after the switch, so every branch, including the default,
            // gets a bundle.
            fragment.setArguments(bundle);
            return fragment;
        }
    }

}
