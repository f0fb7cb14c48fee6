/*
 * Shows the detail list for one cleaning category, chosen by the "position" extra: background
 * apps, memory/RAM, junk files or browser history (positions 0 to 3). onCreate reads that extra
 * and pulls the matching list from the AppData singleton into models or junkItems. It hands that
 * list to a SaveBatteryAdapter, then calls updateHeader, which works out a whole-number amount and
 * a unit string and animates them into the header. The clean button's listener forwards those two
 * fields, the category and any size extra received to SpeedBoosterCleanAnimActivity. Two
 * static-style bitmap helpers turn a drawable resource into a bitmap and crop a bitmap to a
 * circle.
 */
package com.evmero.redgreen.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.SaveBatteryAdapter;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.ExplosionField;

import java.util.List;

public class SpeedBoosterInsideViewActivity extends BaseActivity {

    /**
     * Header views bound by initViews; updateHeader writes the animated amount, the units and the
     * category label into them.
     */
    TextView totalHeaderSizeText;
    TextView unitsText;
    TextView moduleNameText;
    RelativeLayout headerLayout;
    RecyclerView recyclerView;
    /**
     * Row data for positions 0, 1 and 3, taken from AppData; junkItems holds the rows for position
     * 2 instead, and whichever was not set is passed to the adapter as null.
     */
    List<SaveBatteryModel> models;
    List<JunkItems> junkItems;
    /**
     * Adapter view type: 1003 for position 1, 1004 for position 2, and the default 0 for every
     * other position.
     */
    int viewType;
    /**
     * Size strings received as the "size1" and "size2" extras for positions 1 and 2, kept only so
     * the clean button can pass them on.
     */
    String memorySize;
    String junkSize;
    /**
     * Stays -1 when the launching intent has no extras, in which case no list is loaded and the
     * clean button starts nothing.
     */
    int position = -1;

    /**
     * Set by updateHeader and forwarded as the "range2" and "units" extras: a list size with empty
     * units for positions 0 and 3, the integer part of a formatted size for 1 and 2.
     */
    int amount;
    String units;

    /**
     * Rasterises a drawable resource into an ARGB_8888 bitmap at its intrinsic size, so the
     * drawable must report a positive width and height or Bitmap.createBitmap throws.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Below Lollipop the drawable is wrapped for compat tinting and mutated so changes to it
        // do not reach other users of the same cached resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Fills models or junkItems from AppData for positions 0 to 3; any other position leaves both
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void loadData() {

        // Binds the header views, so this must run before updateHeader. onCreate only calls it for
        // positions 0 to 3; for any other position updateHeader binds them itself.
        initViews();
        Animation pop_in = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        Animation pop_out = AnimationUtils.loadAnimation(this, R.anim.pop_out);

        AnimationSet popAnimation = new AnimationSet(true);

        popAnimation.addAnimation(pop_in);
        popAnimation.addAnimation(pop_out);

        if (position == 0) {
            models = AppData.getInstance().getSaveBatteryBackgroundApps();
        }
        if (position == 1) {
            models = AppData.getInstance().getSaveBatteryCPUCooler();
        }
        if (position == 2) {
            junkItems = AppData.getInstance().getJunk();
        }
        if (position == 3) {
            models = AppData.getInstance().getBrowserHistory();
        }
    }

    /**
     * Attaches an ExplosionField to this activity's window and looks up the header views.
     */
    private void initViews() {
        ExplosionField.attach2Window(this);
        totalHeaderSizeText = findViewById(R.id.totalHeaderSize);
        unitsText = findViewById(R.id.unitsTv);
        moduleNameText = findViewById(R.id.moduleName);
        headerLayout = findViewById(R.id.headerlayout);

    }

    /**
     * Replays the slide-in layout animation on the list, then sets amount, units and the category
     * label for the current position and starts the header animation. Positions 0 and 3 count list
     * entries; positions 1 and 2 format a byte total and split it back into number and unit.
     */
    private void updateHeader(RecyclerView recyclerView) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.anim_from_right_sb));
        recyclerView.scheduleLayoutAnimation();

        if (headerLayout == null) {
            initViews();
        }
        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        String formatSize = "";
        if (position == 0) {
            models = AppData.getInstance().getSaveBatteryBackgroundApps();
            if (models != null) {
                amount = models.size();
            }
            units = "";
            moduleNameText.setText("Apps");
        } else if (position == 1) {

            // With a null or empty list nothing is computed, so amount and units keep their
            // earlier values.
            if ((AppData.getInstance().getSaveBatteryCPUCooler() != null) && (!AppData.getInstance().getSaveBatteryCPUCooler().isEmpty())) {
                // Each entry's size is treated as megabytes: the total is multiplied by 1024 *
                // 1024 before formatting, so a total of 3 becomes 3,145,728 bytes.
                long size = 0;
                for (SaveBatteryModel saveBatteryModel : AppData.getInstance().getSaveBatteryCPUCooler()) {
                    size += saveBatteryModel.getSize();
                }
                // Upper-casing turns "kB" into "KB", the comma-to-dot swap lets Double.parseDouble
                // read decimal-comma locales, and the no-break space becomes a plain one, so "1,5
                // GB" becomes "1.5 GB".
                formatSize = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(getApplicationContext(), size * 1024 * 1024)).toUpperCase().replace(',', '.').replace('\u00a0', ' ');
                try {
                    // Every unit ends in "B", so kB, MB and GB must be tested before the bare "B"
                    // branch. For example, "1.5 GB" parses to 1.5, giving amount 1 and units "
                    // GB".
                    if (formatSize.contains("KB")) {
                        String result = formatSize.replace("KB", "");
                        double value = Double.parseDouble(result);
                        // The cast truncates, so 1.9 MB yields amount 1.
                        amount = (int) value;
                        units = " KB";
                    } else if (formatSize.contains("MB")) {
                        String result = formatSize.replace("MB", "");
                        double value = Double.parseDouble(result);
                        amount = (int) value;
                        units = " MB";
                    } else if (formatSize.contains("GB")) {
                        String result = formatSize.replace("GB", "");
                        double value = Double.parseDouble(result);
                        amount = (int) value;
                        units = " GB";
                    } else {
                        String result = formatSize.replace("B", "");
                        double value = Double.parseDouble(result);
                        amount = (int) value;
                        units = " B";
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; amount and units keep their earlier values.
                    e.printStackTrace();
                }
            }
            moduleNameText.setText("Memory/RAM");
        } else if (position == 2) {
            // The junk total goes to the formatter as a byte count, without the megabyte scaling
            // used for position 1, and is then split with the same unit rules.
            formatSize = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(getApplicationContext(), AppData.getInstance().getJunkData())).toUpperCase().replace(',', '.').replace('\u00a0', ' ');
            try {
                if (formatSize.contains("KB")) {
                    String result = formatSize.replace("KB", "");
                    double value = Double.parseDouble(result);
                    amount = (int) value;
                    units = " KB";
                } else if (formatSize.contains("MB")) {
                    String result = formatSize.replace("MB", "");
                    double value = Double.parseDouble(result);
                    amount = (int) value;
                    units = " MB";
                } else if (formatSize.contains("GB")) {
                    String result = formatSize.replace("GB", "");
                    double value = Double.parseDouble(result);
                    amount = (int) value;
                    units = " GB";
                } else {
                    String result = formatSize.replace("B", "");
                    double value = Double.parseDouble(result);
                    amount = (int) value;
                    units = " B";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            moduleNameText.setText("Junk Files");
        } else if (position == 3) {
            models = AppData.getInstance().getBrowserHistory();
            if (models != null) {
                amount = models.size();
            }
            units = "";
            moduleNameText.setText("Browser History");
        }
        // Runs once amount and units are final; for a position outside 0 to 3 on first call amount
        // is still 0 and units still null.
        Utility.animation(Color.GRAY, Color.RED, 0, amount, headerLayout, totalHeaderSizeText, units);
        unitsText.setText(units);
    }

    /**
     * Crops a bitmap to a circle on a square canvas whose side is the shorter edge. An
     * anti-aliased filled oval is drawn first, and SRC_IN then keeps source pixels only where that
     * oval is opaque. The source is offset by length minus each dimension, so a 200x100 input
     * gives length 100, a draw starting at x = -100, and keeps the right-hand 100x100 square. The
     * input is recycled, so callers must not use it afterwards.
     */
    protected Bitmap getCircularBitmap(Bitmap bitmap) {

        int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint p = new Paint();
        p.setAntiAlias(true);
        Rect rect = new Rect(0, 0, length, length);
        RectF rectF = new RectF(rect);
        canvas.drawOval(rectF, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, length - bitmap.getWidth(),
                length - bitmap.getHeight(), p);
        bitmap.recycle();

        return output;
    }

    /**
     * Builds the toolbar, reads position, binds the list and loads the category's data before
     * creating the adapter once and filling the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_booster_list_view_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.Memory_Ram));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // With extras but no "position" key, getInt returns 0, which selects background apps.
        if (bundle != null) position = bundle.getInt("position");

        recyclerView = findViewById(R.id.speed_booster_recycler_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        if (position == 0) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Background_apps));
            models = AppData.getInstance().getSaveBatteryBackgroundApps();
            loadData();
        }
        // For position 1 the header size comes from AppData in updateHeader, while the "size1"
        // extra is only stored for the clean button.
        if (position == 1) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Memory_Ram));
            loadData();
            models = AppData.getInstance().getSaveBatteryCPUCooler();
            // Not null here: position can only be 1 when a bundle was present.
            Bundle rec = getIntent().getExtras();
            memorySize = rec.getString("size1");
            Spannable unitSpan = new SpannableString(" MB");
            unitSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.white)), 0, unitSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewType = 1003;
        }
        if (position == 2) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Junk_Data));
            loadData();
            viewType = 1004;

            junkItems = AppData.getInstance().getJunk();
            Bundle rec = getIntent().getExtras();
            junkSize = rec.getString("size2");
        }
        if (position == 3) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Browser_History));
            loadData();
            models = AppData.getInstance().getBrowserHistory();

        }

        SaveBatteryAdapter mAdapter = new SaveBatteryAdapter(SpeedBoosterInsideViewActivity.this, models, viewType, junkItems);
        recyclerView.setAdapter(mAdapter);
        updateHeader(recyclerView);

        Button cleanButton = findViewById(R.id.speed_booster_clean_btn);

        // Opens the clean animation screen in a new task, marked as launched from this view rather
        // than the main button. Positions 0 to 3 add amount and units, positions 1 and 2 also pass
        // their stored size string, and position 0 passes the current background-app count as a
        // string. Position 4 sends only the position; any other value starts nothing.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpeedBoosterInsideViewActivity.this, SpeedBoosterCleanAnimActivity.class);
                intent.putExtra("mainbutton", false);
                intent.putExtra("speedboosterinsideview", true);
                if(position == 0) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", position);
                    intent.putExtra("range2", amount);
                    intent.putExtra("units", units);
                    intent.putExtra("size0",""+AppData.getInstance().getSaveBatteryBackgroundApps().size());
                    startActivity(intent);
                }
                if(position == 1){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position",position);
                    intent.putExtra("size1",memorySize);
                    intent.putExtra("range2", amount);
                    intent.putExtra("units", units);
                    startActivity(intent);
                }
                if (position == 2){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position",position);
                    intent.putExtra("size2",junkSize);
                    intent.putExtra("range2", amount);
                    intent.putExtra("units", units);
                    startActivity(intent);
                }
                if(position == 3) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", position);
                    intent.putExtra("range2", amount);
                    intent.putExtra("units", units);
                    startActivity(intent);
                }
                if(position == 4){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The toolbar's up arrow is handled as a back press; other items go to the superclass.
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
