/*
 * Lists the items of one speed-booster category chosen by the "position" extra, with a count or
 * size in the header and a footer label. onCreate picks the rows from the AppData singleton, fills
 * the header, and gives SaveBatteryAdapter either the model list or, for position 2, the junk list
 * with the model argument null.
 */
package com.evmero.redgreen.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.SaveBatteryAdapter;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.List;

public class SpeedBoosterListView extends BaseActivity {

    RecyclerView recyclerView;
    List<SaveBatteryModel> models;
    TextView sizeText;
    TextView headerFooterText;
    /**
     * Stays -1 without extras; then no branch runs and the adapter gets a null model list and view
     * type 0.
     */
    int position = -1;
    int viewType;
    /**
     * Memory size read from the "size" long extra for position 1 and shown with a white " MB"
     * suffix.
     */
    long size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_booster_list_view);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.speed_booster));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) position = bundle.getInt("position");

        recyclerView = findViewById(R.id.speed_booster_recycler_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        sizeText = findViewById(R.id.speed_booster_inner_list_size);
        headerFooterText = findViewById(R.id.speed_booster_header_footer_text);

        if (position == 0) {
            models = AppData.getInstance().getSaveBatteryBackgroundApps();
            sizeText.setText("" + AppData.getInstance().getSaveBatteryBackgroundApps().size());
            headerFooterText.setText(R.string.background_apps);
        } else if (position == 1) {
            models = AppData.getInstance().getSaveBatteryCPUCooler();
            // This count is overwritten a few lines on by the size from the extras, so only size
            // and unit remain visible.
            sizeText.setText("" + AppData.getInstance().getSaveBatteryCPUCooler().size());
            // Not null here, since position can only be 1 when the bundle existed.
            Bundle rec = getIntent().getExtras();
            size = rec.getLong("size");
            Spannable unitSpan = new SpannableString(" MB");
            // Colours the whole suffix white; for a size of 512 the header reads "512 MB".
            unitSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.white)), 0, unitSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeText.setText("" + size);
            sizeText.append(unitSpan);
            // Selects the adapter layout for memory rows; other positions keep the default 0.
            viewType = 1003;
            headerFooterText.setText(R.string.memory_boost);
        } else if (position == 2) {
            sizeText.setText("" + AppData.getInstance().getJunk().size());
            headerFooterText.setText(R.string.clear_browsing_history);
        }

        SaveBatteryAdapter mAdapter;
        // Junk rows are a different list type, so position 2 passes them in the last argument and
        // null for models.
        if (position != 2) {
            mAdapter = new SaveBatteryAdapter(SpeedBoosterListView.this, models, viewType, null);
        } else {
            mAdapter = new SaveBatteryAdapter(SpeedBoosterListView.this, null, viewType, AppData.getInstance().getJunk());
        }

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The toolbar's up arrow acts as a back press; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
