/*
 * Shows the device's apps in a sectioned grid, grouped by the age of each app's stored date with
 * favourites first, and lets the user favourite or uninstall an app by long-pressing it and
 * dragging it onto one of two action icons. The lists come from DatabaseHandler through loadApps,
 * which fills an empty database in the background with InsertTask; setupSectionedGrid then splits
 * them into five sections for SectionRecyclerViewAdapter. Uninstalls go through the system
 * uninstaller with request code 1020, and onActivityResult reloads the data when one succeeds.
 * Constants.Favourite_Apps_List holds the favourite package names that the drag, click and result
 * handlers all read and change. Sort and auto-clean choices live in the shared preferences opened
 * by loadPreferences, which must run before either dialog opens; when the service opens the
 * screen, a horizontal strip also lists apps stored under the batteryUsage key, kept in step with
 * removals by CleanReceiver.
 */
package com.evmero.redgreen.appmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.BaseActivity;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.awsmodels.AppManagerAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.ApplicationInfoData;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.ComparatorMethod;
import com.evmero.redgreen.model.Response_New;
import com.evmero.redgreen.model.Unsecure_Response;
import com.evmero.redgreen.retrofit.ApiClient;
import com.evmero.redgreen.retrofit.ApiInterface;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.PrefManager;
import com.evmero.redgreen.utility.Utility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own drag listener for the two action icons and as the animation, item and drop
 * listener handed to each SectionRecyclerViewAdapter it builds, so the adapter's callbacks arrive
 * in longClickEnabled, onItemClick, deleteItem and itemDrop below.
 */
public class AppManagerGridActivity extends BaseActivity implements View.OnDragListener,
        AnimListener, ItemRecyclerViewAdapter.ItemListener, ItemDroppedListener  {

    /**
     * Replaced by every setupSectionedGrid call; the search filter, onActivityResult and sortApps
     * all act on whichever instance is current at that moment.
     */
    SectionRecyclerViewAdapter sectionAdapter;

    /**
     * Interpolator to be used in animations
     */
    public static final LogDecelerateInterpolator interpolator = new LogDecelerateInterpolator(60, 0);
    /**
     * Shared Prefs
     */
    SharedPreferences prefs;
    /**
     * One editor is kept for the activity's whole life and the dialogs write through it, so
     * loadPreferences must have run before any dialog opens.
     */
    SharedPreferences.Editor prefsEditor;
    
    /**
     * Dialog
     */
    Dialog sortDialog;

    /**
     * Drag Animation
     */
    ImageView deleteIcon, favoriteIcon;
    /**
     * Holds the delete and favourite icons; showActionButtons makes it visible and the end of the
     * hide animation makes it invisible again.
     */
    LinearLayout topView;
    AnimListener animListener;
    ItemRecyclerViewAdapter.ItemListener itemListener;

    /**
     * Permission dialog
     */
    Dialog permissionDialog;
    /**
     * Package of the last long-pressed item, set by longClickEnabled; on a drop, onDrag uninstalls
     * this package or toggles its favourite state.
     */
    String selectedPackage;

    /**
     * Holder of that item, set by longClickEnabled and by deleteItem; onDrag restyles it after a
     * favourite drop and onActivityResult hands it to the adapter with the delete status.
     */
    ItemRecyclerViewAdapter.ItemViewHolder selectedHolder;
    /**
     * Kept so the next onResume and onDestroy can unregister the receiver that is currently
     * registered.
     */
    BroadcastReceiver cleanReceiver;

    /**
     * Item Drop Listener
     */
    ItemDroppedListener dropListener;
    /**
     * Read from the launch extras; together with fromDataSecurity it makes back use the default
     * behaviour instead of the exit reveal or the Home screen.
     */
    boolean fromNotification;
    /**
     * Universal Dimensions
     */
    int screenHeight, screenWidth;
    /**
     * Control variables
     */
    boolean transitionNeeded;

    boolean fromDataSecurity;

    /**
     * Milliseconds taken to scale a dropped item back to full size in onDrag.
     */
    int itemAnimDuration = 200;
    /**
     * Gives the center for the enter and exit reveals; onResume hides it whenever no transition is
     * needed.
     */
    ImageView nextFab;
    /**
     * Animation related variables
     */
    RelativeLayout backgroundLayout;
    /**
     * Set only when transitionNeeded is true; onBackPressed removes transitionListener from it
     * before the exit animations run.
     */
    Transition sharedEnterTransition;
    Transition.TransitionListener transitionListener;
    /**
     * Rebuilt with five entries by each setupSectionedGrid call.
     */
    ArrayList<SectionModel> sections;
    SearchView searchView;
    TextView appsNotFoundText;

    /**
     * True only when the ComingFromService extra is set; only then is the battery strip filled and
     * shown.
     */
    boolean comingFromService;
    /**
     * Replaced in onCreate by the list stored under batteryUsage, which is null when nothing is
     * stored; the battery adapter and CleanReceiver both read this field directly rather than a
     * copy.
     */
    ArrayList<ApplicationInfoData> batteryApps = new ArrayList<>();
    RecyclerView batteryRecycler;
    TextView batteryUsageText;
    BatteryAppsAdapter batteryAdapter;
    /**
     * Battery entry whose uninstaller was opened last; CleanReceiver removes exactly this entry on
     * the next package removal broadcast.
     */
    ApplicationInfoData selectedApp;
    protected static final String RECYCLER_VIEW_TYPE = "recycler_view_type";
    Button removeFraudButton;
    PrefManager prefManager;

    /**
     * Launch extra passed unchanged to every SectionRecyclerViewAdapter this activity builds.
     */
    boolean cleanAppBackground;
    /**
     * Static, so it is shared by every instance; loadPreferences loads it with true as default and
     * the settings switch listener writes it back.
     */
    public static boolean isAskbeforeSelection;
    /**
     * Static auto-clean period in days, 7, 15 or 30 once a duration has been chosen;
     * loadPreferences sets -1 when none has been saved.
     */
    public static int dialogSettings;
    /**
     * Shared by all instances. uploadInstalledApps fills list, and unsecureappslist is replaced by
     * each server response.
     */
    public static ArrayList<AppLockAllAppsModel> list;
    public static ArrayList<Response_New> unsecureappslist = new ArrayList<>();

    /**
     * A new handler replaces this one on every loadApps call, so it stays null until the first
     * loadApps in onCreate.
     */
    DatabaseHandler dbHandler;
    /**
     * installedApps and favouriteApps are replaced by each loadApps call, while allApps keeps its
     * instance and is cleared and refilled with favourites followed by installed apps.
     */
    List<CleanAppDB> installedApps = new ArrayList<>();
    List<CleanAppDB> favouriteApps = new ArrayList<>();
    List<CleanAppDB> allApps = new ArrayList<>();
    /**
     * Keeps loadApps from starting more than one InsertTask for an empty database during the life
     * of this instance.
     */
    boolean insertTaskStarted;

    RecyclerView sectionRecyclerView;

    boolean showAskBeforeDelete = true;
    /**
     * -1 sorts by package and 1 by last use; loadPreferences and the sort dialog both overwrite it
     * with the saved value.
     */
    int sortType = -1;
    boolean sortAscending = true;
    /**
     * Index of the auto-clean period: 0 is a week, 1 fifteen days and 2 a month; the settings
     * dialog loads it from preferences with 2 as the default.
     */
    int autoCleanSetting = -1;
    /**
     * Milliseconds for the background reveal in setAnim and for the forward fab reveal in
     * animateReveal.
     */
    int revealDuration = 1300;

    /**
     * Wires the fraud button, reads the launch extras and may open the usage access dialog, then
     * runs setup in a fixed order: setupDisplayAndTransition first because it finds nextFab and
     * the background, loadPreferences before anything uses prefs, and loadApps before
     * setupSectionedGrid so the sections have data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager_grid);

        removeFraudButton = findViewById(R.id.removefraudappsbtn);
        appsNotFoundText = findViewById(R.id.apps_notfound);

        //Extras
        Bundle extras = getIntent().getExtras();

        prefManager = new PrefManager(this);

        // getBoolean yields false for a key that is absent, so every flag defaults to off when its
        // extra is missing.
        if (extras != null) {
            transitionNeeded = extras.getBoolean("isTransitionAnimationNeeded");
            fromNotification = extras.getBoolean("isFromNotification");
            fromDataSecurity = extras.getBoolean(Constants.isFromDataSecurity);

            try {
                comingFromService = extras.getBoolean("ComingFromService");
                cleanAppBackground = extras.getBoolean("CleanAppBackground");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // On a first launch with a network, the installed apps are uploaded and the fraud screen
        // opens from the upload callback; offline it shows only a toast. Later launches open the
        // fraud screen directly.
        removeFraudButton.setOnClickListener((view) -> {
            if (prefManager.isFirstTimeLaunch()) {

                if (Utility.isNetworkAvailable(this)) {
                    Utility.showProgress(AppManagerGridActivity.this, "Please Wait");
                    uploadInstalledApps();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection",
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Intent intent = new Intent(AppManagerGridActivity.this, RemoveFraudApplications.class);
                startActivity(intent);
            }
        });


        // The usage access dialog opens only when the usage list exists but is empty; a null list
        // skips it.
        if (Utility.getUsageStatsList(this) != null) {
            if (Utility.getUsageStatsList(this).isEmpty()) {
                homePermission();
            }
        }

        //Setup Display and Transition Animation requirements
        setupDisplayAndTransition();

        //Load Shared Preferences
        loadPreferences();

        //Setup Toolbar
        setupToolbar();

        //Load apps from DB
        loadApps();

        //Setup Sectioned Recycler View
        setupSectionedGrid();

        //Setup Search
        setupSearch();

        batteryRecycler = findViewById(R.id.batteryUsageApps);
        batteryUsageText = findViewById(R.id.battery_usage_text);

        if (comingFromService) {
            // getArrayList returns null when nothing is stored under the key, and
            // addDataToLinearLayout then leaves the strip without an adapter.
            batteryApps = getArrayList("batteryUsage");
            addDataToLinearLayout();
            batteryRecycler.setVisibility(View.VISIBLE);
            batteryUsageText.setVisibility(View.VISIBLE);
        } else {
            batteryRecycler.setVisibility(View.GONE);
            batteryUsageText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the entered event, registers the package receiver and rebuilds the grid on every
     * resume, so the sections reflect any database change made while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Firebase
        FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_entered),
                getResources().getString(R.string.te_appmanager_entered));

        if (!transitionNeeded)
            nextFab.setVisibility(View.INVISIBLE);

        //Setup clean receiver to listen for apps removal; the one of an earlier resume is dropped
        if (cleanReceiver != null)
            unregisterReceiver(cleanReceiver);
        cleanReceiver = new CleanReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");

        //Register clean receiver
        registerReceiver(cleanReceiver, intentFilter);

        setupSectionedGrid();
    }

    /**
     * Section Grid Setup
     */

    private void setupSectionedGrid() {
        // Rebuilds the whole grid with a new adapter on each call: favourites form section 0, and
        // each installed app falls into one of sections 1 to 4 by the whole days since its stored
        // date.
        deleteIcon = findViewById(R.id.img_delete);
        favoriteIcon = findViewById(R.id.img_favorite);
        topView = findViewById(R.id.top_view);

        deleteIcon.setOnDragListener(this);
        favoriteIcon.setOnDragListener(this);

        animListener = this;
        itemListener = this;
        dropListener = this;

        sectionRecyclerView = findViewById(R.id.sectioned_recycler_view);

        RelativeLayout appManagerEmptyScreen = findViewById(R.id.relativeLayout);

        sectionRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        sectionRecyclerView.setLayoutManager(linearLayoutManager);

        sectionRecyclerView.setAdapter(null);

        // The current time is formatted and parsed back with the same pattern, so both dates drop
        // their milliseconds and are compared at one-second precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sections = new ArrayList<>();

        List<CleanAppDB> sectionOne = new ArrayList<CleanAppDB>();
        List<CleanAppDB> sectionTwo = new ArrayList<CleanAppDB>();
        List<CleanAppDB> sectionThree = new ArrayList<CleanAppDB>();
        List<CleanAppDB> sectionFour = new ArrayList<CleanAppDB>();
        List<CleanAppDB> sectionFive = new ArrayList<CleanAppDB>();

        sectionOne.addAll(favouriteApps);
        // Not reset for each app: when a stored date fails to parse, that app takes the previous
        // app's day count, or -1 for the first app, which lands in section 1.
        long daysBetween = -1;
        for (int i = 0; i < installedApps.size(); i++) {
            String residentDate = installedApps.get(i).getDateTime();

            String systemDate = format.format(Calendar.getInstance().getTime());

            try {
                Date d1 = format.parse(residentDate);
                Date d2 = format.parse(systemDate);

                // For example, an app stored ten days and five hours ago gives a difference that
                // truncates to 10, which places it in section 2, the seven to fourteen day range.
                daysBetween = daysBetween(d1, d2);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The ranges are half-open: 7 goes to section 2, 15 to section 3, 30 and above to
            // section 4, and any negative count, such as for a stored date in the future, to
            // section 1.
            if (daysBetween < 7) {
                sectionTwo.add(installedApps.get(i));
            } else if (daysBetween >= 7 && daysBetween < 15) {
                sectionThree.add(installedApps.get(i));
            } else if (daysBetween >= 15 && daysBetween < 30) {
                sectionFour.add(installedApps.get(i));
            } else if (daysBetween >= 30) {
                sectionFive.add(installedApps.get(i));
            }
        }

        // All five sections are added in this order on every call, even when empty, with these
        // string ids handed to the adapter.
        sections.add(new SectionModel("0", sectionOne));
        sections.add(new SectionModel("1", sectionTwo));
        sections.add(new SectionModel("2", sectionThree));
        sections.add(new SectionModel("3", sectionFour));
        sections.add(new SectionModel("4", sectionFive));

        sectionAdapter = new SectionRecyclerViewAdapter(this, animListener, sections, itemListener, dropListener, cleanAppBackground);
        sectionRecyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Setup Search
     */

    private void setupSearch() {
        //Search
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The query callbacks below use sectionAdapter, so setupSectionedGrid must have run before
        // this search box receives any text.
        searchView = findViewById(R.id.searchEditText);

        EditText editTextView = searchView.findViewById(R.id.search_src_text);
        editTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background_color));

        searchView.setQueryHint("Search");

        // Runs on any focus change, gained or lost: the keyboard is hidden, and the not-found text
        // shows only when all four lists are empty.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (sections.size() == 0 && allApps.size() == 0 && favouriteApps.size() == 0 && installedApps.size() == 0) {
                    appsNotFoundText.setVisibility(View.VISIBLE);
                } else {
                    appsNotFoundText.setVisibility(View.GONE);
                }
            }
        });
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Both callbacks pass the text to the adapter's filter; returning false means the
            // listener does not claim the event, so the SearchView still performs its default
            // action.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                sectionAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                sectionAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    /**
     * Sort dialog
     */
        private void showSortDialog() {
        // Builds a new dialog on each opening and reloads the saved sort type and direction, so
        // the ticks and highlighted tabs match what was last stored rather than unsaved taps.
        sortDialog = new Dialog(this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.cleanapp_sorting_dialog);

        TextView dialogDone = sortDialog.findViewById(R.id.button_done);
        final TextView lastUsedButton = sortDialog.findViewById(R.id.last_used);
        final TextView nameButton = sortDialog.findViewById(R.id.name);
        final TextView ascendingButton = sortDialog.findViewById(R.id.ascending);
        final TextView descendingButton = sortDialog.findViewById(R.id.decending);

        ImageView nametick = sortDialog.findViewById(R.id.name_tick_image);
        ImageView lastUsedtick = sortDialog.findViewById(R.id.last_used_image);
        ImageView ascendingtick = sortDialog.findViewById(R.id.ascending_tick_image);
        ImageView descendingtick = sortDialog.findViewById(R.id.decending_tick_image);

        lastUsedButton.setVisibility(View.VISIBLE);

        sortDialog.show();

        // -1 ticks name and 1 ticks last used; the field's current value is the fallback when
        // nothing is stored.
        sortType = prefs.getInt(getResources().getString(R.string.cleanAppSortingInstalledType), sortType);

        if (sortType == -1) {
            highlightTab(nameButton, lastUsedButton);
            nametick.setVisibility(View.VISIBLE);
            lastUsedtick.setVisibility(View.GONE);
        } else if (sortType == 1) {
            highlightTab(lastUsedButton, nameButton);
            nametick.setVisibility(View.GONE);
            lastUsedtick.setVisibility(View.VISIBLE);
        }

        sortAscending = prefs.getBoolean(getResources().getString(R.string.cleanAppInstalledSorting), sortAscending);

        if (sortAscending) {
            highlightTab(ascendingButton, descendingButton);
            ascendingtick.setVisibility(View.VISIBLE);
            descendingtick.setVisibility(View.GONE);
        } else {
            highlightTab(descendingButton, ascendingButton);
            descendingtick.setVisibility(View.VISIBLE);
            ascendingtick.setVisibility(View.GONE);
        }

        // The tab taps change sortType and sortAscending at once but store nothing; a dialog
        // closed without Done leaves these fields changed in memory until the next opening or
        // loadPreferences reads the saved values back.
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortType = -1;

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_sorting_done_name_installed),
                        getResources().getString(R.string.te_appmanager_sorting_name_installed));

                highlightTab(nameButton, lastUsedButton);
                nametick.setVisibility(View.VISIBLE);
                lastUsedtick.setVisibility(View.GONE);

            }
        });

        lastUsedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortType = 1;

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_sorting_done_lastused_time_installed),
                        getResources().getString(R.string.te_appmanager_sorting_lastused_installed));

                highlightTab(lastUsedButton, nameButton);
                lastUsedtick.setVisibility(View.VISIBLE);
                nametick.setVisibility(View.GONE);

            }
        });

        ascendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortAscending = true;

                ascendingtick.setVisibility(View.VISIBLE);
                descendingtick.setVisibility(View.GONE);

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_sorting_done_ascending_installed),
                        getResources().getString(R.string.te_appmanager_sorting_ascending_installed));
                highlightTab(ascendingButton, descendingButton);
            }
        });
        descendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sortAscending = false;

                descendingtick.setVisibility(View.VISIBLE);
                ascendingtick.setVisibility(View.GONE);

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_sorting_done_descending_installed),
                        getResources().getString(R.string.te_appmanager_sorting_descending_installed));
                highlightTab(descendingButton, ascendingButton);
            }
        });

        sortDialog.show();
        // Done
        dialogDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_sorting_done_button_clicked_installed),
                        getResources().getString(R.string.te_appmanager_sorting_done_installed));

                // Both choices are committed before sortApps runs, so a reopened dialog or a new
                // instance of this screen reads them back.
                prefsEditor.putBoolean(getResources().getString(R.string.cleanAppInstalledSorting), sortAscending);
                prefsEditor.commit();

                prefsEditor.putInt(getResources().getString(R.string.cleanAppSortingInstalledType), sortType);
                prefsEditor.commit();

                sortDialog.dismiss();
                sortDialog = null;
                sortApps();

            }
        });

    }

    /**
     * Picks one of four orderings from sortType and sortAscending, applies it to favouriteApps and
     * installedApps, then tells the current adapter to redraw. A sortType other than -1 or 1
     * matches no branch, so only the redraw happens.
     */
    private void sortApps() {

        if (sortAscending && sortType == -1) {
            // Favourites are sorted only when there are some, while installed apps are sorted even
            // when the list is empty.
            if (favouriteApps.size() != 0) {
                ComparatorMethod.packageAscMethod(getApplicationContext(), favouriteApps);
            }

            ComparatorMethod.packageAscMethod(getApplicationContext(), installedApps);
        } else if (!sortAscending && sortType == -1) {
            if (favouriteApps.size() != 0) {
                ComparatorMethod.packageDescMethod(getApplicationContext(), favouriteApps);
            }

            ComparatorMethod.packageDescMethod(getApplicationContext(), installedApps);
        } else if (sortAscending && sortType == 1) {
            if (favouriteApps.size() != 0) {
                Collections.sort(favouriteApps, ComparatorMethod.lastUsedAscComparator);
            }
            Collections.sort(installedApps, ComparatorMethod.lastUsedAscComparator);
        } else if (!sortAscending && sortType == 1) {
            if (favouriteApps.size() != 0) {
                Collections.sort(favouriteApps, ComparatorMethod.lastUsedDescComparator);
            }
            Collections.sort(installedApps, ComparatorMethod.lastUsedDescComparator);
        }

        sectionRecyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * Styles one tab as selected and the other as unselected; only colours and backgrounds change,
     * not clickability.
     */
    private void highlightTab(TextView highlight, TextView disabled) {
        highlight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
        highlight.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));

        disabled.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disabled.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
    }

    /**
     * Makes all three duration tabs clickable again, undoing disableDurations, then styles the
     * first as selected and the other two as unselected with white text.
     */
    private void selectDuration(TextView highlight, TextView disabled, TextView disabled1) {
        highlight.setClickable(true);
        disabled.setClickable(true);
        disabled1.setClickable(true);

        highlight.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
        highlight.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));

        disabled.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disabled.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));

        disabled1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disabled1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
    }

    /**
     * Greys out all three duration tabs and makes them unclickable; the switch listener uses this
     * when auto-clean is turned off.
     */
    private void disableDurations(TextView one, TextView two, TextView three) {
        one.setClickable(false);
        two.setClickable(false);
        three.setClickable(false);

        one.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
        one.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));

        two.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        two.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));

        three.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        three.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
    }

    /**
     * Dialog for help and change popup settings of the app
     */

    public void cleanAppSettingsDialog(Context context, boolean isaskBeforeDelete) {

        // Builds a dialog that neither a touch outside nor back can cancel, so it closes only
        // through Done. The ticked period comes from the saved autoCleanSetting, 2 by default, and
        // a tick is shown only while the saved switch is on.
        final Dialog settings_dialog = new Dialog(this);
        settings_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settings_dialog.setContentView(R.layout.clean_app_settings_dlg);

        TextView dialogDone = settings_dialog.findViewById(R.id.btn_ok);

        settings_dialog.setCanceledOnTouchOutside(false);
        settings_dialog.setCancelable(false);

        autoCleanSetting = prefs.getInt(Constants.SAVED_AUTOCLEAN, 2);

        final TextView week = settings_dialog.findViewById(R.id.week);
        final TextView days = settings_dialog.findViewById(R.id.days);
        final TextView month = settings_dialog.findViewById(R.id.month);

        final ImageView weekTick = settings_dialog.findViewById(R.id.week_tick_image);
        final ImageView fifteenDaysTick = settings_dialog.findViewById(R.id.fifteen_days_tick_image);
        final ImageView monthTick = settings_dialog.findViewById(R.id.month_tick_image);
        final CheckBox checkbox = settings_dialog.findViewById(R.id.clenmemory_switch);

        checkbox.setChecked(prefs.getBoolean(Constants.CLEANAPP_SWITCH, true));

        settings_dialog.setCanceledOnTouchOutside(false);
        dialogDone.setEnabled(true);
        dialogDone.setTextColor(Color.WHITE);
        week.setEnabled(true);
        days.setEnabled(true);
        month.setEnabled(true);
        week.setTextColor(Color.WHITE);
        days.setTextColor(Color.WHITE);
        month.setTextColor(Color.WHITE);

        if (prefs.getBoolean(Constants.CLEANAPP_SWITCH, true)) {

            if (autoCleanSetting == 0) {
                weekTick.setVisibility(View.VISIBLE);
                fifteenDaysTick.setVisibility(View.GONE);
                monthTick.setVisibility(View.GONE);
                selectDuration(week, days, month);
            } else if (autoCleanSetting == 1) {
                weekTick.setVisibility(View.GONE);
                fifteenDaysTick.setVisibility(View.VISIBLE);
                monthTick.setVisibility(View.GONE);
                selectDuration(days, week, month);
            } else if (autoCleanSetting == 2) {
                weekTick.setVisibility(View.GONE);
                fifteenDaysTick.setVisibility(View.GONE);
                monthTick.setVisibility(View.VISIBLE);
                selectDuration(month, days, week);
            }
        } else {
            weekTick.setVisibility(View.GONE);
            fifteenDaysTick.setVisibility(View.GONE);
            monthTick.setVisibility(View.GONE);
        }

        // Each duration tap sets both the index and the day count that Done stores: week gives 0
        // and 7, fifteen days 1 and 15, month 2 and 30.
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekTick.setVisibility(View.VISIBLE);
                fifteenDaysTick.setVisibility(View.GONE);
                monthTick.setVisibility(View.GONE);
                autoCleanSetting = 0;
                dialogSettings = 7;

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_repeat_week),
                        getResources().getString(R.string.te_appmanager_autouninstall_1week));

                selectDuration(week, days, month);
            }
        });
        days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                weekTick.setVisibility(View.GONE);
                fifteenDaysTick.setVisibility(View.VISIBLE);
                monthTick.setVisibility(View.GONE);

                dialogSettings = 15;
                autoCleanSetting = 1;

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_repeat_biweek),
                        getResources().getString(R.string.te_appmanager_autouninstall_15days));
                selectDuration(days, week, month);

            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekTick.setVisibility(View.GONE);
                fifteenDaysTick.setVisibility(View.GONE);
                monthTick.setVisibility(View.VISIBLE);

                dialogSettings = 30;
                autoCleanSetting = 2;

                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_repeat_month),
                        getResources().getString(R.string.te_appmanager_autouninstall_1month));
                selectDuration(month, days, week);
            }
        });

        // Widens the dialog window to the full screen width while its height still follows the
        // content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = settings_dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        settings_dialog.show();

        // Done
        dialogDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_dialogue_done_button_clicked),
                        getResources().getString(R.string.te_appmanager_settings_done));

                // Done saves only while the switch is on; the off state is already committed by
                // the checkbox listener. A dialogSettings of zero or less takes the days of the
                // ticked duration. For example, the -1 default loaded when nothing was picked is
                // stored as 30, the month preselected.
                if (checkbox.isChecked()) {

                    prefsEditor.putInt(Constants.SAVED_AUTOCLEAN, autoCleanSetting);
                    prefsEditor.apply();

                    if (dialogSettings <= 0)
                        dialogSettings = autoCleanSetting == 0 ? 7 : autoCleanSetting == 1 ? 15 : 30;

                    prefsEditor.putInt(Constants.DIALOG_SETTING_INSTALLED, dialogSettings);

                    prefsEditor.putBoolean(Constants.CLEANAPP_STATE, true);
                    prefsEditor.apply();

                    prefsEditor.putBoolean(Constants.CLEANAPP_SWITCH, checkbox.isChecked());
                    prefsEditor.apply();
                }

                settings_dialog.dismiss();
            }
        });
        // Turning the switch on selects fifteen days, which Done then saves like a tapped duration.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings_dialog.setCanceledOnTouchOutside(false);

                dialogDone.setEnabled(true);
                dialogDone.setTextColor(Color.WHITE);

                week.setEnabled(true);
                days.setEnabled(true);
                month.setEnabled(true);

                week.setTextColor(Color.WHITE);
                days.setTextColor(Color.WHITE);
                month.setTextColor(Color.WHITE);

                if (checkbox.isChecked()) {

                    //Default selecting 15 days on switch on
                    autoCleanSetting = 1;
                    dialogSettings = 15;
                    weekTick.setVisibility(View.GONE);
                    fifteenDaysTick.setVisibility(View.VISIBLE);
                    monthTick.setVisibility(View.GONE);

                    FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_dialogue_switch_on),
                            getResources().getString(R.string.te_appmanager_automatically_uninstallapps_switch_on));
                     selectDuration(days, week, month);

                } else {

                    weekTick.setVisibility(View.GONE);
                    fifteenDaysTick.setVisibility(View.GONE);
                    monthTick.setVisibility(View.GONE);

                    FirebaseAnalyticsInstance.sendEvent(AppManagerGridActivity.this, getResources().getString(R.string.app_manager_auto_setting_dialogue_switch_off),
                            getResources().getString(R.string.te_appmanager_automatically_uninstallapps_switch_off));

                    disableDurations(week, days, month);
                }

                // Every switch change commits the switch state and the static isAskbeforeSelection
                // right away, whether or not Done is pressed later.
                prefsEditor.putBoolean(Constants.ASK_BEFORE_DELETE_INSTALLED, isAskbeforeSelection);
                prefsEditor.putBoolean(Constants.CLEANAPP_SWITCH, checkbox.isChecked());
                prefsEditor.commit();
            }
        });
    }

    /**
     * Action on item selection in option menu
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item still reaches the superclass call at the end, and its return value is
        // passed back.
        switch (item.getItemId()) {
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.app_manager_screen_back_button), getResources().getString(R.string.te_appmanager_screen_back_button));
                onBackPressed();
                break;
            case R.id.menu_settings:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.app_manager_installed_setting_dialogue_displayed),
                        getResources().getString(R.string.te_appmanager_installed_setting));
                cleanAppSettingsDialog(getApplicationContext(), showAskBeforeDelete);
                break;
            case R.id.action_sort:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.app_manager_installed_sorting_dialogue_displayed),
                        getResources().getString(R.string.te_appmanager_installed_sorting));
                showSortDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toolbar Setup
     */
    private void setupToolbar() {
        // setSupportActionBar must come first so getSupportActionBar returns this toolbar's bar;
        // the home button then arrives in onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Uninstall Package Method
     *
     * @param packageName Name of the package to uninstall
     * @param requestCode Request code to be used in onActivityResult
     */
    private void uninstallPackage(String packageName, int requestCode) {
        // EXTRA_RETURN_RESULT makes the system uninstaller report RESULT_OK or RESULT_CANCELED
        // back to onActivityResult. DELETING_PACKAGE_NAME is set before the launch because the
        // result carries no package: it names the package the result handler acts on.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra("packageName", packageName);

        // Request close uninstall window
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

        Constants.DELETING_PACKAGE_NAME = packageName;
        // Start activity for result
        startActivityForResult(intent, requestCode);
    }

    /**
     * Handler for a variety of intent results
     *
     * @param requestCode Request code
     * @param resultCode  Result coode
     * @param data        Intent
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1020 is the uninstall request from uninstallPackage; the package is taken from
        // Constants.DELETING_PACKAGE_NAME because the result intent is not read.
        if (requestCode == 1020) {
            String packageName = Constants.DELETING_PACKAGE_NAME;

            // A cancelled uninstall restores the item: the status passed is true when the database
            // lists the package as a favourite, and false otherwise or when no package is
            // recorded.
            if (resultCode == RESULT_CANCELED) {

                if (Constants.DELETING_PACKAGE_NAME != null && dbHandler.isAppInFavList(this, Constants.DELETING_PACKAGE_NAME)) {
                    sectionAdapter.setDeleteStatus(true, selectedHolder, packageName);
                } else {
                    sectionAdapter.setDeleteStatus(false, selectedHolder, packageName);
                }

            } else if (resultCode == RESULT_OK) {


                // On success the row is removed from the database and from the favourite names,
                // then loadApps and setupSectionedGrid rebuild the grid from the database.
                if (packageName != null) {
                    dbHandler.deleteApp(packageName);
                }

                sectionAdapter.setDeleteStatus(true, selectedHolder, packageName);
                Constants.Favourite_Apps_List.remove(packageName);
                sectionAdapter.notifyDataSetChanged();
                loadApps();
                setupSectionedGrid();
            }
        } else if (requestCode == Constants.HOME_RESULT_CODE) {

            // Returning from usage access settings clears both flags set by homePermission; the
            // installed apps are then loaded into the database unless the usage list exists and is
            // still empty.
            Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = false;
            Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER = false;

            if (Utility.getUsageStatsList(this) == null || !Utility.getUsageStatsList(this).isEmpty()) {
                InsertTask insertTask = new InsertTask();
                insertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * The adapter calls this on a long press: it records the item so the drop and result handlers
     * know what to act on, sets the star to match the package's favourite state, and reveals the
     * action icons.
     */
    @Override
    public void longClickEnabled(boolean isChecked, ItemRecyclerViewAdapter.ItemViewHolder holderback, String packageName) {
        this.selectedHolder = holderback;
        this.selectedPackage = packageName;

        if (Constants.Favourite_Apps_List.contains(packageName)) {
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_unfav));
        } else {
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
        }
        showActionButtons();
    }

    @Override
    public void onItemClick(String packageName, int isFavorite) {
        // isFavorite 1 marks the package as a favourite; any other value removes it. The database is
        // updated only when a handler exists, but the in-memory list always changes.
        if (dbHandler != null)
            dbHandler.dontDeleteApps(isFavorite, packageName);
        if (isFavorite == 1) {
            if (!Constants.Favourite_Apps_List.contains(packageName)) {
                Constants.Favourite_Apps_List.add(packageName);
            }
        } else {
            Constants.Favourite_Apps_List.remove(packageName);
        }
    }

    /**
     * The adapter calls this after a drop; it only hides the action icons, since the favourite and
     * uninstall work happens in onDrag.
     */
    @Override
    public void itemDrop() {
        hideActionButtons();
    }

    @Override
    public void itemDropCompleted(boolean manual, String packageName) {

    }

    /**
     * The holder is recorded before the uninstaller opens so onActivityResult can update that
     * item; 1020 is the request code onActivityResult expects.
     */
    @Override
    public void deleteItem(String packageName, ItemRecyclerViewAdapter.ItemViewHolder holderBack) {
        this.selectedHolder = holderBack;
        uninstallPackage(packageName, 1020);
    }

    /*   Drag and Drop Listeners
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Serves both action icons, and v tells which one. Events not listed, including
        // ACTION_DRAG_STARTED, reach the final return true, which keeps both views receiving the
        // rest of the drag.
        switch (event.getAction()) {

            // Entering either icon sets the same highlight background, and the star is refreshed
            // to match the package's current favourite state.
            case DragEvent.ACTION_DRAG_ENTERED:
                v.setBackgroundColor(Color.parseColor("#444567"));

                if (Constants.Favourite_Apps_List.contains(selectedPackage)) {
                    favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_unfav));
                } else {
                    favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                }
                v.invalidate();
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            // Leaving an icon restores its own background colour, one for the favourite icon and
            // another for the delete icon.
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getId() == favoriteIcon.getId()) {
                    v.setBackgroundColor(Color.parseColor("#009933"));
                    if (Constants.Favourite_Apps_List.contains(selectedPackage)) {
                        favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_unfav));
                    } else {
                        favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                    }
                } else {
                    v.setBackgroundColor(Color.parseColor("#e95045"));
                }
                v.invalidate();
                return true;
            case DragEvent.ACTION_DROP:

                if (v.getId() == favoriteIcon.getId()) {
                    v.setBackgroundColor(Color.parseColor("#009933"));

                    if (Constants.Favourite_Apps_List.contains(selectedPackage)) {
                        favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_unfav));
                    } else {
                        favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                    }
                } else {
                    v.setBackgroundColor(Color.parseColor("#e95045"));
                }

                // A drop on delete uninstalls only when both the holder and the package are known,
                // and it returns at once, so the favourite logic below never runs for it.
                if (v.getId() == deleteIcon.getId() && selectedHolder != null) {
                    if (selectedPackage != null) {
                        uninstallPackage(selectedPackage, 1020);
                        return true;
                    }
                }

                // A drop on the favourite icon toggles the package: a favourite is cleared with 0
                // in the database and list and its card gets the plain frame, while any other
                // package is saved with 1 and gets the selected frame with its star visible.
                // Nothing changes without a holder and a database handler.
                if (v.getId() == favoriteIcon.getId()) {

                    if (selectedHolder != null) {
                        if (dbHandler != null) {
                            if (Constants.Favourite_Apps_List.contains(selectedPackage)) {
                                dbHandler.dontDeleteApps(0, selectedPackage);
                                Constants.Favourite_Apps_List.remove(selectedPackage);

                                selectedHolder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);

                                // The item scales back to full size with the shared interpolator
                                // over itemAnimDuration milliseconds, and its delete and star
                                // buttons are then hidden.
                                selectedHolder.itemLayout.animate().setInterpolator(interpolator)
                                        .scaleY(1.0f).scaleX(1.0f)
                                        .setDuration(itemAnimDuration).start();

                                selectedHolder.favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                                selectedHolder.delete.setVisibility(View.INVISIBLE);
                                selectedHolder.favorite.setVisibility(View.INVISIBLE);
                            } else {
                                dbHandler.dontDeleteApps(1, selectedPackage);

                                if (!Constants.Favourite_Apps_List.contains(selectedPackage)) {
                                    Constants.Favourite_Apps_List.add(selectedPackage);
                                }
                                selectedHolder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);
                                selectedHolder.favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
                                selectedHolder.itemLayout.animate().setInterpolator(interpolator)
                                        .scaleY(1.0f).scaleX(1.0f)
                                        .setDuration(itemAnimDuration).start();
                                selectedHolder.delete.setVisibility(View.INVISIBLE);
                                selectedHolder.favorite.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
            default:
                break;
        }
        return true;
    }


    /**
     * FAB show action buttons Animation
     */

    void showActionButtons() {
        // The container is made visible before the reveals so the icons can draw; each reveal
        // grows a circle from the icon's center to half its larger side, for example from 0 to 48
        // for a 96 by 80 pixel icon.
        topView.setVisibility(View.VISIBLE);
        View del = deleteIcon;
        View fav = favoriteIcon;

        // get the center for the clipping circle
        int cx = (del.getMeasuredWidth()) / 2;
        int cy = (del.getMeasuredHeight()) / 2;

        int cx2 = (fav.getMeasuredWidth()) / 2;
        int cy2 = (fav.getMeasuredHeight()) / 2;

        // get the final radius for the clipping circle
        int finalRadius = Math.max(del.getWidth(), del.getHeight()) / 2;

        int finalRadius2 = Math.max(fav.getWidth(), fav.getHeight()) / 2;

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(del, cx, cy, 0, finalRadius);

        Animator anim2 = ViewAnimationUtils.createCircularReveal(fav, cx2, cy2, 0, finalRadius2);
        // make the view visible and start the animation
        del.setVisibility(View.VISIBLE);
        fav.setVisibility(View.VISIBLE);

        if (Constants.Favourite_Apps_List.contains(selectedPackage)) {
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_unfav));
        } else {
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_border_black_24dp));
        }

        anim.start();
        anim2.start();
    }

    /**
     * FAB hide action buttons animation
     */
    void hideActionButtons() {

        // Both icons shrink from half the delete icon's width to zero, since both use that radius,
        // and only the delete animation's end hides the two icons and their container.
        final View del = deleteIcon;
        final View fav = favoriteIcon;

        int cx = (del.getMeasuredWidth()) / 2;
        int cy = (del.getMeasuredHeight()) / 2;
        int cx2 = (fav.getMeasuredWidth()) / 2;
        int cy2 = (fav.getMeasuredHeight()) / 2;

        // get the initial radius for the clipping circle
        int initialRadius = del.getWidth() / 2;

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(del, cx, cy, initialRadius, 0);

        Animator anim2 = ViewAnimationUtils.createCircularReveal(fav, cx2, cy2, initialRadius, 0);

        // make the view invisible when the animation is done

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                del.setVisibility(View.INVISIBLE);
                fav.setVisibility(View.INVISIBLE);
                topView.setVisibility(View.INVISIBLE);
            }
        });

        // start the animation
        anim.start();
        anim2.start();

    }


    /**
     * Of the items handled here, every one is hidden except settings, including the sort item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem clean = menu.findItem(R.id.item1);
        clean.setVisible(false);

        MenuItem autoClean = menu.findItem(R.id.menu_auto_clean);
        autoClean.setVisible(false);

        MenuItem autoSpeedSetting = menu.findItem(R.id.menu_auto_speed_setting);
        autoSpeedSetting.setVisible(false);

        MenuItem autoSpeedMemory = menu.findItem(R.id.menu_auto_speed_memory);
        autoSpeedMemory.setVisible(false);

        MenuItem battery = menu.findItem(R.id.menu_save_battery_settings);
        battery.setVisible(false);

        MenuItem sort = menu.findItem(R.id.action_sort);
        sort.setVisible(false);

        MenuItem setting = menu.findItem(R.id.menu_settings);
        setting.setVisible(true);

        return true;
    }


    /**
     * Load users device details and insert into local db
     */

    public class InsertTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fills the database with the installed apps off the main thread; onPostExecute then
         * reloads the lists and rebuilds the grid on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            Utility.installedApps(getApplicationContext(), dbHandler);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the database is still empty, the loadApps call here starts no new task because
            // insertTaskStarted is already set.
            super.onPostExecute(result);

            //Database retrive and populate lists
            loadApps();

            //Setup Sectioned Recycler View
            setupSectionedGrid();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Utility.isProgressDialogShowing()) {
                        if (permissionDialog != null) {
                            if (permissionDialog.isShowing()) {
                            }
                        }
                    }
                }
            }, 5000);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utility.isProgressDialogShowing()) {
                if (permissionDialog != null) {
                    if (permissionDialog.isShowing()) {
                    }
                }
            }
        }

    }

    /**
     * Reads both lists fresh through a new DatabaseHandler, so database changes since the last
     * call show up; setupSectionedGrid must be called afterwards for the grid to redraw.
     */
    private void loadApps() {
        dbHandler = new DatabaseHandler(getApplicationContext());
        installedApps = dbHandler.getAllApps(getApplicationContext().getPackageManager());
        favouriteApps = dbHandler.getDontDeleteApps(getApplicationContext().getPackageManager());

        allApps.clear();
        allApps.addAll(favouriteApps);
        allApps.addAll(installedApps);

        // An empty database starts InsertTask once; it calls this method again when it finishes.
        if ((allApps == null || allApps.isEmpty()) && !insertTaskStarted) {
            insertTaskStarted = true;
            InsertTask insertTask = new InsertTask();
            insertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Favourite_Apps_List is rebuilt from the stored favourites, skipping repeats, so the
            // in-memory checks match the database; when the insert task starts instead, the list
            // is left as it was.
            Constants.Favourite_Apps_List.clear();

            if (favouriteApps != null) {
                for (CleanAppDB appDB : favouriteApps) {

                    String packageName = appDB.getPackageName();
                    if (!Constants.Favourite_Apps_List.contains(packageName)) {
                        Constants.Favourite_Apps_List.add(packageName);
                    }
                }
            }
        }
    }

    /**
     * Load user preferences
     */

    private void loadPreferences() {
        // Opens the app's private preferences and keeps one editor for the dialogs; the sort
        // fields fall back to their current values, -1 and true, when nothing is stored.
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // NOTIFY_INSTALLED is set to true each time this screen is created.
        prefsEditor.putBoolean(Constants.NOTIFY_INSTALLED, true);
        prefsEditor.apply();
        dialogSettings = prefs.getInt(Constants.DIALOG_SETTING_INSTALLED, -1);
        isAskbeforeSelection = prefs.getBoolean(Constants.ASK_BEFORE_DELETE_INSTALLED, true);
        sortType = prefs.getInt(getResources().getString(R.string.cleanAppSortingInstalledType), sortType);
        sortAscending = prefs.getBoolean(getResources().getString(R.string.cleanAppInstalledSorting), sortAscending);
    }

    /**
     * Setup Transition and Display animation and requirements
     */

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupDisplayAndTransition() {
        // In order to be able to manually render the activity in between the
        // transition, disable the default enter transition.
        getWindow().setEnterTransition(null);

        //Device display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen size in pixels is kept for setAnim, whose reveal radius is the screen
        // diagonal.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        nextFab = findViewById(R.id.next_fab);
        backgroundLayout = findViewById(R.id.bg_appManger);

        // With a shared element transition the background is revealed from the fab only when the
        // transition ends, while the fab shrinks away; without one the background shows at once
        // and the fab leaves the layout.
        if (transitionNeeded) {

            sharedEnterTransition = getWindow().getSharedElementEnterTransition();

            transitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    setAnim(backgroundLayout, true);

                    //Morph the fab into circle at the end
                    animateReveal(nextFab, false);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };
            sharedEnterTransition.addListener(transitionListener);

        } else {
            backgroundLayout.setVisibility(View.VISIBLE);
            nextFab.setVisibility(View.GONE);
        }

    }

    /**
     * Unregister clean receiver
     */

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from the latest onResume, since each resume has already dropped
        // the one before it.
        super.onDestroy();

        if (cleanReceiver != null)
            unregisterReceiver(cleanReceiver);
    }

    /**
     * Circular Reveal for transition and unreveal
     *
     * @param view           View to reveal
     * @param forwardReveal  Normal or reverse reveal
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setAnim(final View view, final boolean forwardReveal) {
        // get the center for the clipping circle
        int cx = nextFab.getWidth() / 2;
        int cy = nextFab.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(screenWidth, screenHeight);

        // The center is the fab's middle in its parent's coordinates, and the radius is the screen
        // diagonal, long enough to cover the screen from any point on it, for example about 2203
        // pixels on a 1080 by 1920 screen.
        Animator anim;

        int[] location = new int[2];
        nextFab.getLocationInWindow(location);

        // create the animator for this view (the start radius is zero)
        if (forwardReveal) {
            anim = ViewAnimationUtils.createCircularReveal(view, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), 0, finalRadius);
            // make the view visible and start the animation
            view.setVisibility(View.VISIBLE);

        } else {
            // The reverse reveal collapses toward the fab and hides the view only when it ends, so
            // the view stays visible while it shrinks.
            anim = ViewAnimationUtils.createCircularReveal(view, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), finalRadius, 0);

            // make the view invisible when the animation is done
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
        anim.setDuration(revealDuration);

        anim.start();
    }

    /**
     * Opened from data security or a notification, back behaves normally. Otherwise, on Lollipop
     * and later with a transition it runs the exit animations, which finish the activity when the
     * fab reveal ends; in every other case it starts HomeActivity.
     */
    @Override
    public void onBackPressed() {
        if (fromDataSecurity || fromNotification) {
            super.onBackPressed();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (transitionNeeded) {
                // The enter listener is removed first so its onTransitionEnd reveals cannot fire
                // during the exit animations.
                sharedEnterTransition.removeListener(transitionListener);
                setAnim(backgroundLayout, false);
                animateReveal(nextFab, true);
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Circular reveal about the view's own center with half the diagonal as radius, so the circle
     * reaches the corners: a 56 pixel square gives cx and cy of 28 and a radius of about 39.6.
     * Growing runs for revealDuration and then finishes the activity after its transition;
     * shrinking sets no duration and hides the view.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(final View myView, final boolean forwardReveal) {
        // get the center for the clipping circle
        int cx = myView.getWidth() / 2;
        int cy = myView.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        Animator anim;
        if (forwardReveal) {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.VISIBLE);
                    finishAfterTransition();
                }
            });
            anim.setDuration(revealDuration);

        } else {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            });
        }
        anim.start();
    }

    /**
     * Day difference between two dates
     *
     * @param startDate Start Date
     * @param endDate   End Date
     * @return No of Days
     */
    private long daysBetween(Date startDate, Date endDate) {
        // Whole days from startDate to endDate; TimeUnit truncates toward zero, so 6 days 23 hours
        // gives 6, and an endDate earlier than startDate gives zero or a negative count.
        long sd = startDate.getTime();
        long ed = endDate.getTime();
        long diff = ed - sd;
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public void addDataToLinearLayout() {
        // The adapter is built only when there are entries and reads batteryApps itself, so later
        // removals from that field show after notifyDataSetChanged; a null list leaves the adapter
        // unset.
        batteryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (batteryApps != null) {
            if (batteryApps.size() > 0) {
                batteryAdapter = new BatteryAppsAdapter();
                batteryRecycler.setAdapter(batteryAdapter);
            } else {
                batteryRecycler.setVisibility(View.GONE);
                batteryUsageText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows each battery entry's icon and label, loaded from its ApplicationInfo through the
     * package manager on every bind, with the delete button visible only for checked entries.
     */
    public class BatteryAppsAdapter extends RecyclerView.Adapter<BatteryAppsAdapter.AppViewHolder> {

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.battery_app_manager_view, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {

            holder.iconView.setImageDrawable(batteryApps.get(position).getApplicationInfo().loadIcon(getPackageManager()));
            holder.sizeView.setVisibility(View.GONE);
            holder.labelView.setText(batteryApps.get(position).getApplicationInfo().loadLabel(getPackageManager()));
            holder.deleteView.setVisibility(batteryApps.get(position).isChecked() ? View.VISIBLE : View.GONE);
            holder.deleteView.setOnClickListener(view -> uninstallItem(position, view));
        }

        /**
         * Records the entry as selectedApp for CleanReceiver, then opens the system uninstaller
         * without asking for a result, so a removal is seen only through the package broadcast.
         */
        private void uninstallItem(int position, View view) {
            selectedApp = batteryApps.get(position);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + batteryApps.get(position).getApplicationInfo().packageName));
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return batteryApps.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;
            final ImageView iconView;
            final TextView sizeView;
            public ImageView deleteView;

            AppViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.item_label);
                iconView = itemView.findViewById(R.id.item_icon);
                sizeView = itemView.findViewById(R.id.item_size);
                deleteView = itemView.findViewById(R.id.del);
                ImageView fav = itemView.findViewById(R.id.fav);
                // Each item is a square of getScreenWidth() divided by 2.8 and truncated; a usable
                // width of 990 pixels gives 353 pixels.
                int size = (int) (getScreenWidth() / 2.8);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            }
        }
    }

    /**
     * Full display width from the system resources minus twice ten_dp and twice _5sdp; for example
     * 1080 pixels minus 2 times 30 and 2 times 15 gives 990.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels -
                (getResources().getDimensionPixelSize(R.dimen.ten_dp) * 2) - (getResources().getDimensionPixelSize(R.dimen._5sdp) * 2);
    }

    /**
     * onResume registers a fresh instance for package added and removed broadcasts; the battery
     * strip is hidden once its last entry has been removed.
     */
    public class CleanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only removal is acted on, and only with a battery list: opened from the service with
            // none stored, it is null. The entry removed is the one last passed to uninstallItem,
            // not the package named in the broadcast.
            if (Objects.equals(intent.getAction(), "android.intent.action.PACKAGE_REMOVED") && batteryApps != null) {

                saveArrayList(batteryApps, "batteryUsage");
                batteryApps.remove(selectedApp);

                if (batteryApps.size() > 0) {
                    batteryAdapter.notifyDataSetChanged();
                } else {
                    batteryRecycler.setVisibility(View.GONE);
                    batteryUsageText.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
     * Get the Array List
     * */
    public ArrayList<ApplicationInfoData> getArrayList(String key) {
        // Reads the JSON stored under key and parses it as a list of ApplicationInfoData; a
        // missing key parses to null, and a parsed list is copied into a new ArrayList.
        SharedPreferences prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<List<ApplicationInfoData>>() {
        }.getType();
        final List<ApplicationInfoData> arrayItems = gson.fromJson(json, type);
        if (arrayItems != null)
            return new ArrayList<>(arrayItems);
        return null;
    }

    /*
     * Save the Array List
     * */
    public void saveArrayList(ArrayList<ApplicationInfoData> list, String key) {
        // Writes an empty string and then the JSON of list under key, each through its own editor
        // with apply.
        SharedPreferences prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefs.edit().putString(key, "").apply();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        prefs.edit().putString(key, json).apply();
    }

    public void homePermission() {

        // Opened from onCreate when the usage list is empty, and a touch outside cannot cancel it.
        // OK opens usage access settings for a result when some activity handles them, and starts
        // RedGreenService with the hint flag in either case.
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.usage_states_dialogue);
        permissionDialog.setCanceledOnTouchOutside(false);

        TextView okButton = permissionDialog.findViewById(R.id.ok);

        permissionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
        permissionDialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                permissionDialog.cancel();
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // These flags are set only when the settings screen exists, and
                    // onActivityResult clears them when its result returns.
                    Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = true;
                    Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER = true;
                    startActivityForResult(intent, Constants.HOME_RESULT_CODE);
                }

                Intent serviceIntent = new Intent(AppManagerGridActivity.this, RedGreenService.class);
                serviceIntent.putExtra(Constants.isFromHomeForHint, true);
                startService(serviceIntent);

            }
        });

        // Any cancel of this dialog, including by the back key, finishes the activity.
        permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        // Posts the favourite, installed and total counts while isAWSAppManagerScreen is set; the
        // flag is cleared first, so later pauses send nothing until it is set again, and an
        // offline pause clears it without sending.
        super.onPause();

        if (Constants.isAWSAppManagerScreen) {
            Constants.isAWSAppManagerScreen = false;

            AppManagerAWSDataModel appManagerAWSDataModel = new AppManagerAWSDataModel();

            appManagerAWSDataModel.setFavAppsCount(favouriteApps.size());
            appManagerAWSDataModel.setInstalledAppsCount(installedApps.size());
            appManagerAWSDataModel.setTotalAppsCount(allApps.size());

            if (Utility.isNetworkAvailable(AppManagerGridActivity.this)) {
                AWSRGPost awsrgPost = new AWSRGPost(AppManagerGridActivity.this, Constants.AWS_APPMANAGERDETAILS);
                awsrgPost.appManagerData(appManagerAWSDataModel);
            }

        }
    }
    public void uploadInstalledApps() {

        // The result is also kept in the static list field. Each entry is sent with an empty
        // appName and its package name only. Nothing is sent when the list is null or empty, and
        // the progress dialog then closes.
        list = Utility.installedApps(this);

        if (list != null && list.size() > 0) {
            JsonArray jsonArray = new JsonArray();

            for (int i = 0; i < list.size(); i++) {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("appName", "");
                jsonObject.addProperty("packageName", list.get(i).getItemPackageName());
                jsonArray.add(jsonObject);
            }
            // The request runs asynchronously, and the callbacks below close the progress dialog
            // that the fraud button opened.
            ApiInterface apiService = ApiClient.getnewClient().create(ApiInterface.class);
            Call<Unsecure_Response> call = apiService.storeinstalledapps(jsonArray);
            call.enqueue(new Callback<Unsecure_Response>() {
                @Override
                public void onFailure(Call<Unsecure_Response> call, Throwable t) {
                    // On failure only the progress dialog closes; the fraud screen does not open.
                    Log.e("TAG======>", "onResponse: fail");
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<Unsecure_Response> call, Response<Unsecure_Response> response) {
                    // Each entry the server returns is inserted into the fraud apps table.
                    // RemoveFraudApplications opens whether or not the body was null.
                    Unsecure_Response unsecureResponse = response.body();

                    if (unsecureResponse != null) {
                        unsecureappslist = unsecureResponse.response;

                        if (unsecureappslist != null && unsecureappslist.size() > 0) {
                            for (int i = 0; i < unsecureappslist.size(); i++) {
                                new UnsecureDBHandler(AppManagerGridActivity.this).insertCleanApp(unsecureappslist.get(i));

                            }
                        }
                    }

                    Intent intent = new Intent(AppManagerGridActivity.this, RemoveFraudApplications.class);
                    startActivity(intent);
                    Utility.dismissProgressDialog();
                }
            });
        } else {
            Utility.dismissProgressDialog();
        }
    }
}
