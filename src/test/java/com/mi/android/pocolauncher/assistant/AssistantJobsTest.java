/*
 * Drives the launcher's assistant page, the screen left of the home screen, through swipes, clicks
 * and touches. Each test starts the launcher with LauncherStart, swipes right to reach the page,
 * and finds cards by class in its RecyclerView. Helpers read card class names, settings rows and
 * shortcut tiles, waiting with LauncherStart.waitUntil where results arrive later. Started
 * activities are read from shadows and built with Robolectric, and their results are handed back
 * with receiveResult. Card order and card state live in SharedPrefs, which some tests seed before
 * the launcher starts.
 */
package com.mi.android.pocolauncher.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.GlobalSearchManager;
import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.pocolauncher.assistant.cards.note.ui.NoteCardView;
import com.mi.android.pocolauncher.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.pocolauncher.assistant.cards.settings.CardSettingsActivity;
import com.mi.android.pocolauncher.assistant.cards.settings.CommonSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingsCardView;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.PickAppActivity;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortCutCardView;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.search.GlobalSearchActivity;
import com.mi.android.pocolauncher.assistant.search.GlobalSearchWebView;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.miui.home.R;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.MinusOneScreenView;
import com.miui.home.launcher.WithStandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The assistant screen left of the home screen: its holder, its cards in their order, the lifecycle reaching them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistantJobsTest extends WithStandInServer {
    /**
     * The running launcher; each helper reads its views or started intents, so every test sets it
     * before calling them.
     */
    private Launcher launcher;

    @Test
    public void swipeRightFromFirstPageShowsCardsInSavedOrderAndSwipeLeftLeaves() {
        // Seeds the saved card order before the launcher starts. Each entry is a card's preference
        // key, and the screen is expected to follow it between the search card at the top and the
        // settings card at the bottom.
        SharedPrefs.putString("settings_data", "[{\"prefKey\":\"key_note\"},{\"prefKey\":\"key_game\"},{\"prefKey\":\"key_shortcuts\"}]");
        launcher = LauncherStart.startLauncher();
        MinusOneScreenView pager = launcher.findViewById(R.id.minus_one_layer);
        ViewGroup container = launcher.findViewById(R.id.minus_container);
        // Screen 1 is the home screen, and screen 0 is the assistant page to its left.
        assertEquals(1, pager.getCurrentScreenIndex());
        PocoAssistHolderView holder = (PocoAssistHolderView) container.getChildAt(0);

        // Drags from x 100 to x 700, a rightward swipe that pages to the left.
        Finger.swipe(launcher, 100, 700);

        assertEquals(0, pager.getCurrentScreenIndex());
        assertEquals("[SearchCardView, NoteCardView, GameCard, ShortCutCardView, SettingsCardView]", cards().toString());
        // The show broadcast reached the holder: it took the focus.
        assertTrue(holder.isFocusableInTouchMode());

        Finger.swipe(launcher, 700, 100);

        assertEquals(1, pager.getCurrentScreenIndex());
        // Leaving the page takes the holder's focusability away again.
        assertFalse(holder.isFocusableInTouchMode());
    }

    @Test
    public void pausingTheLauncherClosesTheNoteEditorAndKeepsTheText() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        NoteCardView note = card(NoteCardView.class);
        note.findViewById(com.mi.android.pocolauncher.assistant.R.id.notes_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        ((EditText) editor.findViewById(com.mi.android.pocolauncher.assistant.R.id.rich_editor)).setText("buy milk");

        // Calls onPause on the launcher directly, without stopping it, so only the pause path
        // runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        // Runs what the pause posted; by then the editor is expected to be closed and its text
        // saved.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.isShowing());
        assertEquals("buy milk", ((TextView) note.findViewById(com.mi.android.pocolauncher.assistant.R.id.notes_text)).getText().toString());
        // The text is stored under card_data_note_str, so it outlives the closed dialog.
        assertEquals("buy milk", SharedPrefs.getString("card_data_note_str", null));
    }

    @Test
    public void searchCardOpensGlobalSearchWhereATypedWordsSuggestionIsSearched() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        SearchCardView search = card(SearchCardView.class);
        // Clears intents started while the page came up, so the next read returns only the intent
        // from the click below.
        drainStarted();

        search.findViewById(com.mi.android.pocolauncher.assistant.R.id.search_box).performClick();

        Intent open = shadowOf(launcher).getNextStartedActivity();
        // Resolves the intent through the package manager instead of reading its component, so the
        // check also holds for an intent that names no class.
        assertEquals(GlobalSearchActivity.class.getName(), launcher.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // Source 2 marks a start from the search card; a missing extra would read as the default
        // 0.
        assertEquals(2, open.getIntExtra("source", 0));
        GlobalSearchActivity page = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        // The keyboard's keys go to the focused view of the page.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("cricket".toCharArray())) {
            page.dispatchKeyEvent(key);
        }
        EditText input = page.findViewById(com.mi.android.pocolauncher.assistant.R.id.edit_text);
        RecyclerView suggestions = page.findViewById(com.mi.android.pocolauncher.assistant.R.id.search_recommend);
        // The suggestion rows are filled later, so the test waits until exactly two show; the
        // second one is tapped below.
        LauncherStart.waitUntil(() -> suggestions.getChildCount() == 2);
        assertEquals("cricket", input.getText().toString());
        assertTrue(input.isShown() && input.hasFocus() && suggestions.isShown());
        assertTrue(page.findViewById(com.mi.android.pocolauncher.assistant.R.id.btn_action).isShown());
        // Once text is typed, the history section is hidden and the action button is shown.
        assertFalse(page.findViewById(com.mi.android.pocolauncher.assistant.R.id.history_container).isShown());
        View schedule = suggestions.getChildAt(1);
        assertEquals("cricket schedule", ((TextView) schedule.findViewById(com.mi.android.pocolauncher.assistant.R.id.title)).getText().toString());

        // Taps at the center of the second suggestion, which is expected to open the results page
        // with that suggestion as the query.
        Finger.tap(page, Finger.center(schedule));

        Intent results = shadowOf(page).getNextStartedActivity();
        assertEquals(GlobalSearchWebView.class.getName(), launcher.getPackageManager().resolveActivity(results, 0).activityInfo.name);
        assertEquals("cricket schedule", results.getStringExtra("title"));
        // The space in the query is form-encoded as a plus in the URL; the URL doubles as the
        // failure message.
        assertTrue(results.getStringExtra("url"), results.getStringExtra("url").contains("cricket+schedule"));
    }

    @Test
    public void globalSearchOpenedWithoutExtrasShowsAndTakesTheSourceOfANewIntent() {
        launcher = LauncherStart.startLauncher();
        // The news page's search box opens the page with no extras.
        GlobalSearchManager.startSearchActivity(launcher);
        Intent plain = shadowOf(launcher).getNextStartedActivity();
        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class, plain).setup();
        assertTrue(controller.get().findViewById(com.mi.android.pocolauncher.assistant.R.id.edit_text).isShown());
        // With no source extra, the search engine keeps source 1.
        assertEquals(1, SearchEngineInfo.INSTANCE.getSearchSource());

        // A new intent to the running page carries source 2, and the shared SearchEngineInfo is
        // expected to take it.
        controller.newIntent(new Intent(plain).putExtra("source", 2));
        assertEquals(2, SearchEngineInfo.INSTANCE.getSearchSource());
    }

    @Test
    public void shortcutTileStartsItsApp() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        ShortCutCardView shortcuts = card(ShortCutCardView.class);
        RecyclerView tiles = shortcuts.findViewById(com.mi.android.pocolauncher.assistant.R.id.shortcut_recyclerview);
        // The card's apps are read on another thread.
        LauncherStart.waitUntil(() -> hasTile(tiles, "Settings"));
        View settings = tile(tiles, "Settings");
        drainStarted();

        settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.item_icon).performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Only the package of the started component is checked.
        assertEquals("com.android.settings", started.getComponent().getPackageName());
    }

    @Test
    public void noteCardEditedIsKept() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        card(NoteCardView.class).findViewById(com.mi.android.pocolauncher.assistant.R.id.notes_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(com.mi.android.pocolauncher.assistant.R.id.rich_editor)).setText("call mum");
        // The done button closes the editor and is expected to save the note.
        editor.findViewById(com.mi.android.pocolauncher.assistant.R.id.note_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isShowing());

        // The next start of the launcher shows the note again.
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        assertEquals("call mum", ((TextView) card(NoteCardView.class).findViewById(com.mi.android.pocolauncher.assistant.R.id.notes_text)).getText().toString());
    }

    @Test
    public void settingsCardOpensCardSettings() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        SettingsCardView settings = card(SettingsCardView.class);
        drainStarted();

        // The card's last child is the entry that opens the card settings.
        settings.getChildAt(settings.getChildCount() - 1).performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CardSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cardSettingsDragReordersTheCards() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        CardSettingsActivity settings = openCardSettings();
        ListView added = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added);
        // With no saved order, the added list starts as Shortcuts, Games, Notes.
        assertEquals("[Shortcuts, Games, Notes]", rows(added).toString());

        View handle = added.getChildAt(0).findViewById(com.mi.android.pocolauncher.assistant.R.id.drag);
        int[] from = Finger.center(handle);
        long down = SystemClock.uptimeMillis();
        Finger.touch(settings, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // The drag distance is taken from the laid-out row height, so it scales with the screen
        // density.
        int rowHeight = added.getChildAt(0).getHeight();
        for (int i = 1; i <= 10; i++) {
            // Ten moves take the finger 1.3 row heights down. With a 160-pixel row the total is
            // 160 * 13 / 10 = 208 and the first step is 20, which ends past the middle of the
            // second row.
            Finger.touch(settings, down, MotionEvent.ACTION_MOVE, from[0], from[1] + rowHeight * 13 / 10 * i / 10);
        }
        // Lifting at the last position drops the dragged Shortcuts row below Games.
        Finger.touch(settings, down, MotionEvent.ACTION_UP, from[0], from[1] + rowHeight * 13 / 10);

        assertEquals("[Games, Shortcuts, Notes]", rows(added).toString());
        // The new order reaches the launcher's page later, so the test waits until GameCard is the
        // second card.
        LauncherStart.waitUntil(() -> cards().indexOf("GameCard") == 1);
        assertEquals("[SearchCardView, GameCard, ShortCutCardView, NoteCardView, SettingsCardView]", cards().toString());
    }

    @Test
    public void cardSettingsRemoveTakesTheCardOffTheScreen() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        CardSettingsActivity settings = openCardSettings();
        ListView added = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added);
        ListView notAdded = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added_not);

        // The operate button on a row of the added list removes that card.
        row(added, "Notes").findViewById(com.mi.android.pocolauncher.assistant.R.id.btn_operate).performClick();

        assertEquals("[Shortcuts, Games]", rows(added).toString());
        assertEquals("[Notes]", rows(notAdded).toString());
        LauncherStart.waitUntil(() -> !cards().contains("NoteCardView"));
        assertEquals("[SearchCardView, ShortCutCardView, GameCard, SettingsCardView]", cards().toString());
    }

    @Test
    public void cardSettingsAddPutsTheCardOnTheScreen() {
        // The note card was removed earlier (state 3: off).
        SharedPrefs.putInt("key_note", 3);
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        assertEquals("[SearchCardView, ShortCutCardView, GameCard, SettingsCardView]", cards().toString());
        CardSettingsActivity settings = openCardSettings();
        ListView added = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added);
        ListView notAdded = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added_not);

        // On a row of the not-added list, the same button adds the card back at the end of the
        // added list.
        row(notAdded, "Notes").findViewById(com.mi.android.pocolauncher.assistant.R.id.btn_operate).performClick();

        assertEquals("[Shortcuts, Games, Notes]", rows(added).toString());
        assertEquals("[]", rows(notAdded).toString());
        LauncherStart.waitUntil(() -> cards().contains("NoteCardView"));
        assertEquals("[SearchCardView, ShortCutCardView, GameCard, NoteCardView, SettingsCardView]", cards().toString());
    }

    @Test
    public void shortcutSettingsPickAnAppAddsItsTile() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        ShortCutCardView card = card(ShortCutCardView.class);
        RecyclerView tiles = card.findViewById(com.mi.android.pocolauncher.assistant.R.id.shortcut_recyclerview);
        drainStarted();
        // The card's gear opens the shortcut settings.
        card.findViewById(com.mi.android.pocolauncher.assistant.R.id.header_setting).performClick();
        // The intent started by the gear is built straight into a ShortcutSettingActivity.
        ShortcutSettingActivity settings = Robolectric.buildActivity(ShortcutSettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView all = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.all_recyclerview);
        // Waits for more than one row, since the list ends with the picker button.
        LauncherStart.waitUntil(() -> all.getChildCount() > 1);

        // The last row of the list is the button that opens the app picker.
        all.getChildAt(all.getChildCount() - 1).performClick();
        // The picker is started for a result, so its intent comes from the for-result queue.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        PickAppActivity picker = Robolectric.buildActivity(PickAppActivity.class, pick.intent).setup().get();
        RecyclerView apps = picker.findViewById(com.mi.android.pocolauncher.assistant.R.id.all_app_recycle_view);
        LauncherStart.waitUntil(() -> apps.getChildCount() > 0);
        row(apps, "Camera").performClick();
        // Hands the picker's result code and intent back to the settings screen, as if the picker
        // had finished.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        LauncherStart.waitUntil(() -> hasTile(tiles, "Camera"));
        // Clears earlier intents, so the next read is the Camera tile's launch.
        drainStarted();
        tile(tiles, "Camera").findViewById(com.mi.android.pocolauncher.assistant.R.id.item_icon).performClick();
        assertEquals("com.android.camera2", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void cardDetailScreenRemovesTheCard() {
        launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        CardSettingsActivity settings = openCardSettings();
        ListView added = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added);
        ListView notAdded = settings.findViewById(com.mi.android.pocolauncher.assistant.R.id.list_added_not);

        View notes = row(added, "Notes");
        // An item click on the row, not on its button, opens the card's detail screen for a
        // result, with the card's key as setting_type.
        added.performItemClick(notes, added.indexOfChild(notes), 0);
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("key_note", open.intent.getStringExtra("setting_type"));
        CommonSettingActivity detail = Robolectric.buildActivity(CommonSettingActivity.class, open.intent).setup().get();
        assertEquals("Notes", ((TextView) detail.findViewById(com.mi.android.pocolauncher.assistant.R.id.tv_setting_name)).getText().toString());
        detail.findViewById(com.mi.android.pocolauncher.assistant.R.id.tv_setting_rm).performClick();
        // After the removal, the manage button offers to add the card back.
        assertEquals(detail.getString(com.mi.android.pocolauncher.assistant.R.string.ms_setting_btn_add),
                ((TextView) detail.findViewById(com.mi.android.pocolauncher.assistant.R.id.btn_setting_manage)).getText().toString());
        // The result is RESULT_CANCELED with no data, yet the lists below change, so the removal
        // reaches them without depending on the result.
        shadowOf(settings).receiveResult(open.intent, Activity.RESULT_CANCELED, null);

        assertEquals("[Shortcuts, Games]", rows(added).toString());
        assertEquals("[Notes]", rows(notAdded).toString());
        LauncherStart.waitUntil(() -> !cards().contains("NoteCardView"));
    }

    // ---- helpers ----

    private CardSettingsActivity openCardSettings() {
        // Opens the card settings through the settings card's last child and builds the activity
        // from the intent it starts.
        SettingsCardView card = card(SettingsCardView.class);
        drainStarted();
        card.getChildAt(card.getChildCount() - 1).performClick();
        return Robolectric.buildActivity(CardSettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static List<String> rows(ListView list) {
        // Runs pending main-looper work first so adapter changes show up as child rows; only rows
        // laid out as children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.mi.android.pocolauncher.assistant.R.id.name)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(com.mi.android.pocolauncher.assistant.R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the rows that are present.
        throw new AssertionError(name + " not in " + rows(list));
    }

    private RecyclerView cardList() {
        ViewGroup container = launcher.findViewById(R.id.minus_container);
        // The holder is the container's first child, and it holds the card list.
        return container.getChildAt(0).findViewById(com.mi.android.pocolauncher.assistant.R.id.card_list);
    }

    private List<String> cards() {
        RecyclerView list = cardList();
        // Waits for at least one laid-out card, then names each card by its class's simple name in
        // screen order.
        LauncherStart.waitUntil(() -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(list.getChildAt(i).getClass().getSimpleName());
        }
        return names;
    }

    /**
     * Returns the first laid-out card of the given class, and fails if none shows.
     */
    private <T extends View> T card(Class<T> type) {
        RecyclerView list = cardList();
        LauncherStart.waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return type.cast(list.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void drainStarted() {
        // Each call to getNextStartedActivity removes one intent, and it returns null once the
        // queue is empty.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }
    }

    /**
     * Turns the AssertionError thrown by tile into false, so this can serve as a waitUntil
     * condition.
     */
    private static boolean hasTile(RecyclerView tiles, String title) {
        try {
            tile(tiles, title);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static View row(RecyclerView apps, String label) {
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView text = apps.getChildAt(i).findViewById(com.mi.android.pocolauncher.assistant.R.id.item_text);
            // The null check skips rows without an item_text view.
            if (text != null && label.contentEquals(text.getText())) {
                return apps.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in the picker");
    }

    private static View tile(RecyclerView tiles, String title) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView label = tiles.getChildAt(i).findViewById(com.mi.android.pocolauncher.assistant.R.id.function_name);
            // The null check skips tiles without a function_name label.
            if (label != null && title.contentEquals(label.getText())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError(title + " tile not shown");
    }
}
