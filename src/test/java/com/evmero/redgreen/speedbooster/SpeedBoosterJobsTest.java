/*
 * Walks the Speed Booster screens under Robolectric. The home row opens the bubble screen, where
 * bubbles "0" to "5" each open a category, show a toast or start a clean. The list and clean
 * screens lead to SpeedBoosterSuccessActivity, which writes a CacheList row that lastSaving()
 * reads back. The menu's settings dialogs store auto-boost values that reappear when a dialog is
 * reopened. State passes between screens only through intents and the AppData singleton, so each
 * test fills AppData first and builds every next screen from the intent the previous one started,
 * with idle() driving the timed steps.
 */
package com.evmero.redgreen.speedbooster;

import static com.evmero.redgreen.HostDevice.app;
import static com.evmero.redgreen.HostDevice.bubble;
import static com.evmero.redgreen.HostDevice.idle;
import static com.evmero.redgreen.HostDevice.runUntil;
import static com.evmero.redgreen.HostDevice.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.HostDevice;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.SpeedBoosterCleanAnimActivity;
import com.evmero.redgreen.activity.SpeedBoosterInsideViewActivity;
import com.evmero.redgreen.activity.SpeedBoosterMainActivity;
import com.evmero.redgreen.activity.SpeedBoosterSuccessActivity;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.CacheList;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.speedbooster.view.CirclePackerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * Speed Booster jobs 1 to 3: the bubble screen, cleaning with its result, and the auto-boost
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedBoosterJobsTest {

    @Before
    public void setUp() {
        HostDevice.freshProcess();
    }

    @Test
    public void gameBoosterRowShowsTheBubblesWhichOpenTheirCategories() throws Exception {
        // One background app of size 120, so bubble "0" reads "1 Apps".
        SaveBatteryModel game = new SaveBatteryModel();
        game.setPackageName("com.example.game");
        game.setAppTitle("Game");
        game.setSize(120);
        AppData.getInstance().getSaveBatteryBackgroundApps().add(game);
        clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));
        // What the user allowed when the app asked.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The game booster row starts SpeedBoosterMainActivity, and its intent is reused to build
        // that screen.
        home.findViewById(R.id.speed_game_boosterlayout).performClick();
        Intent booster = shadowOf(home).getNextStartedActivity();
        assertEquals(SpeedBoosterMainActivity.class.getName(), booster.getComponent().getClassName());

        SpeedBoosterMainActivity activity = Robolectric.buildActivity(SpeedBoosterMainActivity.class, booster).setup().get();
        CirclePackerView packer = activity.findViewById(R.id.customView);
        runUntil(() -> bubble(packer, "5") != null);
        assertEquals("Background Apps", bubble(packer, "0").getTitle());
        assertEquals("1 Apps", bubble(packer, "0").getDesc());
        // The empty memory and junk bubbles read "0 B" and "0 KB".
        assertEquals("0 B", bubble(packer, "1").getDesc());
        assertEquals("0 KB", bubble(packer, "2").getDesc());

        tap(packer, bubble(packer, "0"));
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedBoosterInsideViewActivity.class.getName(), apps.getComponent().getClassName());
        // Bubble "0" opens the list screen with position 0, its own index.
        assertEquals(0, apps.getIntExtra("position", -1));

        tap(packer, bubble(packer, "3"));
        // With no history, bubble "3" only shows a toast and starts nothing.
        assertEquals("No History", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(packer, bubble(packer, "4"));
        Intent clipboardClean = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedBoosterCleanAnimActivity.class.getName(), clipboardClean.getComponent().getClassName());
        // Bubble "4" goes straight to the clean animation with position 4, skipping the list
        // screen.
        assertEquals(4, clipboardClean.getIntExtra("position", -1));

        activity.findViewById(R.id.speed_booster_clean_btn).performClick();
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedBoosterCleanAnimActivity.class.getName(), boost.getComponent().getClassName());
        // The main clean button uses position 101 with mainbutton true instead of a bubble index.
        assertEquals(101, boost.getIntExtra("position", -1));
        assertTrue(boost.getBooleanExtra("mainbutton", false));
    }

    @Test
    public void ramBubbleKeepsItsSizeWhenTheScreenIsRebuilt() throws Exception {
        SaveBatteryModel music = new SaveBatteryModel();
        music.setPackageName("com.example.music");
        music.setSize(120);
        AppData.getInstance().getSaveBatteryCPUCooler().add(music);
        // The memory bubble's text must equal 120 * 1024 * 1024 bytes formatted by Formatter.
        String ram = Formatter.formatShortFileSize(app(), 120L * 1024 * 1024);
        SpeedBoosterMainActivity activity = Robolectric.buildActivity(SpeedBoosterMainActivity.class).setup().get();
        runUntil(() -> bubble(activity.findViewById(R.id.customView), "1") != null);
        assertEquals(ram, bubble(activity.findViewById(R.id.customView), "1").getDesc());

        // As when the user comes back to it from the back stack.
        Fragment bubbles = activity.getFragmentManager().findFragmentById(R.id.body_fragment);
        // Detaching and attaching rebuild the fragment's views, so the CirclePackerView is looked
        // up again rather than reused.
        activity.getFragmentManager().beginTransaction().detach(bubbles).commitNow();
        activity.getFragmentManager().beginTransaction().attach(bubbles).commitNow();
        runUntil(() -> bubble(activity.findViewById(R.id.customView), "1") != null);
        assertEquals(ram, bubble(activity.findViewById(R.id.customView), "1").getDesc());
    }

    @Test
    public void advancedCleanOpensStorageSettingsAfterTheUserLeftTheScreen() throws Exception {
        // The service is enabled first, so the tap leads straight to the delayed storage settings
        // launch.
        HostDevice.enableFeedBackService();
        AppData.getInstance().setJunkData(4096);
        ActivityController<SpeedBoosterMainActivity> screen = Robolectric.buildActivity(SpeedBoosterMainActivity.class).setup();
        CirclePackerView packer = screen.get().findViewById(R.id.customView);
        runUntil(() -> bubble(packer, "5") != null);
        tap(packer, bubble(packer, "5"));
        // The screen is destroyed before the delay ends; the launch must still happen, so it is
        // read from the application context.
        screen.pause().stop().destroy();
        idle(1500);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void cleaningShowsAndRecordsWhatWasFreedThenDoneGoesHome() throws Exception {
        // 512,000 bytes are shown as "512" and " KB", yet the record holds 512 * 1024 = 524,288,
        // so the saving is rebuilt from the shown text in 1024-byte units.
        long junkBytes = 512000;
        String junkText = Formatter.formatShortFileSize(app(), junkBytes);
        AppData.getInstance().setJunk(Collections.singletonList(new JunkItems("com.example.game", "Game", null, junkBytes)));
        AppData.getInstance().setJunkData(junkBytes);

        // The junk bubble's intent: the category with its total and a Clean button.
        Intent junk = new Intent(app(), SpeedBoosterInsideViewActivity.class)
                .putExtra("mainbutton", false).putExtra("position", 2).putExtra("size2", junkText);
        SpeedBoosterInsideViewActivity list = Robolectric.buildActivity(SpeedBoosterInsideViewActivity.class, junk).setup().get();
        idle(1500);
        assertEquals("512", ((TextView) list.findViewById(R.id.totalHeaderSize)).getText().toString());
        assertEquals(" KB", ((TextView) list.findViewById(R.id.unitsTv)).getText().toString());

        list.findViewById(R.id.speed_booster_clean_btn).performClick();
        Activity cleaning = Robolectric.buildActivity(SpeedBoosterCleanAnimActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The junk list is emptied as soon as the clean screen is set up, before its animation
        // ends.
        assertTrue(AppData.getInstance().getJunk().isEmpty());
        // Idling for CLEAN_ANIMATION_DURATION lets the animation finish and start the success
        // screen.
        idle(SpeedBoosterCleanAnimActivity.CLEAN_ANIMATION_DURATION);
        Activity result = Robolectric.buildActivity(SpeedBoosterSuccessActivity.class,
                shadowOf(cleaning).getNextStartedActivity()).setup().get();
        assertEquals(junkText, ((TextView) result.findViewById(R.id.textViewTotalMB)).getText().toString());
        assertEquals("Residual Junk Files Cleaned", ((TextView) result.findViewById(R.id.textViewDown)).getText().toString());
        assertEquals(512 * 1024, lastSaving().getCacheClean());
        result.findViewById(R.id.buttonDoneSB).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Boost: every row in turn, Done only once all are shown.
        Intent boost = new Intent(app(), SpeedBoosterSuccessActivity.class).putExtra("position", 101)
                .putExtra("mainbutton", true).putExtra("size0", "3").putExtra("size1", "200").putExtra("size2", junkText);
        Activity boosted = Robolectric.buildActivity(SpeedBoosterSuccessActivity.class, boost).setup().get();
        // Done stays disabled while the rows are still being revealed about one per second.
        assertFalse(boosted.findViewById(R.id.buttonDoneSB).isEnabled());
        idle(1000);
        assertEquals("3 Apps Cleaned.", ((TextView) boosted.findViewById(R.id.textview_background)).getText().toString());
        idle(1000);
        // The size1 extra "200" is shown as "200MB" and recorded as a ramClean of 200.
        assertEquals("200MB Memory/RAM Cleaned.", ((TextView) boosted.findViewById(R.id.textview_ram)).getText().toString());
        assertEquals(200, lastSaving().getRamClean());
        assertFalse(boosted.findViewById(R.id.buttonDoneSB).isEnabled());
        // Two more seconds reach the final DEVICE BOOSTED state, after which Done goes home.
        idle(2000);
        assertEquals("DEVICE BOOSTED", ((TextView) boosted.findViewById(R.id.textViewBottom)).getText().toString());
        boosted.findViewById(R.id.buttonDoneSB).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(boosted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommaDecimalLocaleShowsAndRecordsTheSizesItFormats() throws Exception {
        // A German device formats "3,2 GB" and "1,5 MB".
        RuntimeEnvironment.setQualifiers("de-rDE");
        SaveBatteryModel game = new SaveBatteryModel();
        game.setPackageName("com.example.game");
        game.setAppTitle("Game");
        game.setSize(3072);
        AppData.getInstance().getSaveBatteryCPUCooler().add(game);
        SpeedBoosterInsideViewActivity memory = Robolectric.buildActivity(SpeedBoosterInsideViewActivity.class,
                new Intent(app(), SpeedBoosterInsideViewActivity.class).putExtra("position", 1).putExtra("size1", "3072")).setup().get();
        idle(1500);
        // 3072 MB appears as "3" and " GB": the header shows the number and the unit separately,
        // without decimals.
        assertEquals("3", ((TextView) memory.findViewById(R.id.totalHeaderSize)).getText().toString());
        assertEquals(" GB", ((TextView) memory.findViewById(R.id.unitsTv)).getText().toString());

        long junkBytes = 1500000;
        String junkText = Formatter.formatShortFileSize(app(), junkBytes);
        AppData.getInstance().setJunk(Collections.singletonList(new JunkItems("com.example.game", "Game", null, junkBytes)));
        AppData.getInstance().setJunkData(junkBytes);
        SpeedBoosterInsideViewActivity junk = Robolectric.buildActivity(SpeedBoosterInsideViewActivity.class,
                new Intent(app(), SpeedBoosterInsideViewActivity.class).putExtra("position", 2).putExtra("size2", junkText)).setup().get();
        idle(1500);
        assertEquals("1", ((TextView) junk.findViewById(R.id.totalHeaderSize)).getText().toString());
        assertEquals(" MB", ((TextView) junk.findViewById(R.id.unitsTv)).getText().toString());
        junk.findViewById(R.id.speed_booster_clean_btn).performClick();
        Activity cleaning = Robolectric.buildActivity(SpeedBoosterCleanAnimActivity.class,
                shadowOf(junk).getNextStartedActivity()).setup().get();
        idle(SpeedBoosterCleanAnimActivity.CLEAN_ANIMATION_DURATION);
        Activity result = Robolectric.buildActivity(SpeedBoosterSuccessActivity.class,
                shadowOf(cleaning).getNextStartedActivity()).setup().get();
        assertEquals(junkText, ((TextView) result.findViewById(R.id.textViewTotalMB)).getText().toString());
        // 1,500,000 bytes read "1,5 MB" on a German device; the header shows only "1", but the
        // record parses the comma decimal as 1.5 and stores 1.5 * 1024 * 1024 = 1,572,864.
        assertEquals((int) (1.5f * 1024 * 1024), lastSaving().getCacheClean());
    }

    @Test
    public void screensOpenedWithoutTheirListOrSizesStillShow() {
        // The list screen with no category: an empty header.
        Activity list = Robolectric.buildActivity(SpeedBoosterInsideViewActivity.class).setup().get();
        idle(1500);
        // Without a position extra, the header falls back to "0".
        assertEquals("0", ((TextView) list.findViewById(R.id.totalHeaderSize)).getText().toString());

        // All categories on the one-page result, paused and resumed.
        Robolectric.buildActivity(SpeedBoosterSuccessActivity.class, new Intent(app(), SpeedBoosterSuccessActivity.class)
                .putExtra("position", 101)).setup().pause().resume();

        // The memory category without its size.
        Activity ram = Robolectric.buildActivity(SpeedBoosterSuccessActivity.class, new Intent(app(), SpeedBoosterSuccessActivity.class)
                .putExtra("position", 1)).setup().get();
        // With position 1 and no size1, the text keeps its label without a number.
        assertEquals("Memory/RAM Cleaned.", ((TextView) ram.findViewById(R.id.textViewDown)).getText().toString());

        // Boost without the memory size: its row is ticked, 0 MB recorded.
        Activity boosted = Robolectric.buildActivity(SpeedBoosterSuccessActivity.class, new Intent(app(), SpeedBoosterSuccessActivity.class)
                .putExtra("position", 101).putExtra("mainbutton", true).putExtra("size0", "3")).setup().get();
        idle(2000);
        assertEquals(android.view.View.VISIBLE, boosted.findViewById(R.id.ramTickIv).getVisibility());
        // A missing size1 still ticks the RAM row and records a ramClean of 0.
        assertEquals(0, lastSaving().getRamClean());
    }

    @Test
    public void autoBoostSettingsAreStoredAndComeBackWhenReopened() {
        // As Splash sets them for 16 GB of storage.
        AppData.getInstance().setInternalStorage(16);
        AppData.getInstance().setDynamicJunkCacheMemorySize(500);
        AppData.getInstance().setDynamicMinJunkCacheMemorySize(100);
        AppData.getInstance().setDynamicMaxJunkCacheMemorySize(2000);
        SpeedBoosterMainActivity activity = Robolectric.buildActivity(SpeedBoosterMainActivity.class).setup().get();

        // openMenuEntry opens the settings menu's dialog and then the chosen entry's dialog, and
        // returns the latter.
        Dialog settings = openMenuEntry(activity, R.id.item_one);
        ((TimePicker) settings.findViewById(R.id.timePicker1)).setCurrentHour(7);
        ((TimePicker) settings.findViewById(R.id.timePicker1)).setCurrentMinute(30);
        dayToggle(settings, "Mon").setChecked(true);
        dayToggle(settings, "Sat").setChecked(false);
        ((RadioButton) settings.findViewById(R.id.repeat_cln_biweekly)).performClick();
        settings.findViewById(R.id.btn_ok).performClick();
        // OK stores the choices and closes the dialog.
        assertFalse(settings.isShowing());

        // Reopening must read back the stored hour, minute, days and repeat option.
        settings = openMenuEntry(activity, R.id.item_one);
        assertEquals(7, (int) ((TimePicker) settings.findViewById(R.id.timePicker1)).getCurrentHour());
        assertEquals(30, (int) ((TimePicker) settings.findViewById(R.id.timePicker1)).getCurrentMinute());
        assertTrue(dayToggle(settings, "Mon").isChecked());
        assertFalse(dayToggle(settings, "Sat").isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.repeat_cln_biweekly)).isChecked());
        // Opened with auto boost off, then switched on: the repeat options can be chosen again, the
        // stored one highlighted.
        ((CheckBox) settings.findViewById(R.id.clenmemory_switch1)).setChecked(false);
        settings.dismiss();
        settings = openMenuEntry(activity, R.id.item_one);
        ((CheckBox) settings.findViewById(R.id.clenmemory_switch1)).setChecked(true);
        // Unchecking and dismissing without OK leaves the stored values as they were, so when
        // switched on again the biweekly option is enabled and shown in the header colour.
        RadioButton biweekly = settings.findViewById(R.id.repeat_cln_biweekly);
        assertTrue(biweekly.isEnabled());
        assertEquals(ContextCompat.getColor(app(), R.color.speed_booster_header_background), biweekly.getCurrentTextColor());
        settings.dismiss();

        // Boost by memory: the limit must lie within the storage tier's 100 to 2000 MB.
        Dialog memory = openMenuEntry(activity, R.id.item_two);
        EditText limit = memory.findViewById(R.id.boost_memory_for_edittext);
        // The limit field starts from the dynamic size of 500.
        assertEquals("500", limit.getText().toString());
        ((CheckBox) memory.findViewById(R.id.clean_memory_switch_)).setChecked(true);
        // 2500 is above the maximum of 2000, so the dialog stays open with an error and the stored
        // maximum is unchanged.
        limit.setText("2500");
        memory.findViewById(R.id.btn_ok).performClick();
        assertTrue(memory.isShowing());
        assertEquals("Cache limit should be <= 2000", limit.getError().toString());
        assertEquals(2000, AppData.getInstance().getDynamicMaxJunkCacheMemorySize());
        limit.setText("1500");
        // 1500 lies within 100 to 2000, so it becomes the new dynamic maximum and the dialog
        // closes.
        memory.findViewById(R.id.btn_ok).performClick();
        assertFalse(memory.isShowing());
        assertEquals(1500, AppData.getInstance().getDynamicMaxJunkCacheMemorySize());

        memory = openMenuEntry(activity, R.id.item_two);
        assertEquals("1500", ((EditText) memory.findViewById(R.id.boost_memory_for_edittext)).getText().toString());
        assertTrue(((CheckBox) memory.findViewById(R.id.clean_memory_switch_)).isChecked());
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static Dialog openMenuEntry(Activity activity, int entry) {
        shadowOf(activity).clickMenuItem(R.id.menu_save_battery_settings);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws an AssertionError naming the day when no toggle has that on text, so a missing label
     * fails the test at once.
     */
    private static ToggleButton dayToggle(Dialog settings, String day) {
        android.view.ViewGroup week = settings.findViewById(R.id.weekGroup);
        for (int i = 0; i < week.getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) week.getChildAt(i);
            if (toggle.getTextOn().toString().equals(day)) {
                return toggle;
            }
        }
        throw new AssertionError(day);
    }

    private static CacheList lastSaving() {
        // Takes the last row of getAllCache as the latest saving; an empty table throws, since the
        // index would be -1.
        List<CacheList> savings = SavingDatabaseAdapter.getInstance().getAllCache();
        return savings.get(savings.size() - 1);
    }
}
