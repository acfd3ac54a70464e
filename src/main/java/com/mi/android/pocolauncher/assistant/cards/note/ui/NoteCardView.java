/*
 * Shows a saved note on a card and edits it in a full-width dialog. Tapping the note text, or the
 * header while the note is empty, calls loadData, which builds the dialog once and reopens the
 * same one later; onDialogShow copies the stored text into the editor. A global-layout listener on
 * the dialog window watches the visible frame and resizes the editor panel when the soft keyboard
 * appears or goes. Closing the dialog reads the editor back, writes it to SharedPrefs under the
 * key the constructor reads, refreshes the card and sends an analytics event.
 */
package com.mi.android.pocolauncher.assistant.cards.note.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.home.launcher.util.ScreenUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NoteCardView extends BaseView implements View.OnClickListener {
    private TextView noteText;
    private Dialog editDialog;

    /**
     * Created on the first open and then kept, so the same instance can be removed again in
     * loadData and onUpdate.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    private WindowManager windowManager;

    private ScrollView editorPanel;
    
    private String noteContent;
    
    /**
     * Last keyboard state seen by onKeyboardLayoutChanged; it lets the panel be resized only when
     * that state flips.
     */
    private boolean keyboardVisible = false;
    
    /**
     * Display height read in bindHeaderViews; it sizes the dialog and is the base of the keyboard
     * ratio, so both uses need bindHeaderViews to have run first.
     */
    private int screenHeight;
    
    public NoteCardView(Context context) {
        this(context, null);
    }

    public NoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getContext();
        // Restores the text saved by onDialogDismiss; an absent key yields the empty string, which
        // makes the card expandable.
        noteContent = SharedPrefs.getString("card_data_note_str", "");
    }

    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();
        noteText = (TextView) this.findViewById(R.id.notes_text);
        noteText.setOnClickListener(this::onSettingsClick);
        
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
        super.onHide();
    }

    @Override
    public final void onClose() {
        super.onClose();
    }

    @Override
    public final void updateHeaderState() {
        LinearLayout mHeader = (LinearLayout) findViewById(R.id.card_header);
        if (isExpandable()) {
            // With an empty note the header opens the editor; once text exists the header click is
            // removed and only the note text opens it.
            mHeader.setOnClickListener(this::onHeaderClick);
        } else {
            mHeader.setOnClickListener(null);
        }

        initContent();
    }
    
    /**
     * Returns true only for a null or empty note.
     */
    @Override
    public final boolean isExpandable() {
        if(TextUtils.isEmpty(noteContent)) {
            return true;
        }
        return false;
    }
    
    @Override
    public View getContentView() {
        return noteText;
    }
    
    @Override
    public final void onReset() {
        if(editDialog != null) {
            // Cancelling also dismisses the dialog, so both onDialogCancel and onDialogDismiss run
            // and the text typed so far is saved.
            editDialog.cancel();
        }
    }

    @Override
    public final void onUpdate() {
        if (editDialog != null) {
            // Detaches the keyboard listener; loadData adds it again on the next open.
            editDialog.getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public final void onRefresh() {
    }
    
    @SensorsDataInstrumented
    private void onSettingsClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        loadData();
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        loadData();
    }

    /**
     * Returns focus for every cancel path here: the done button, onReset and a touch outside the
     * dialog.
     */
    private static void onDialogCancel(DialogInterface dialog) {
        AssistHolderController.getInstance().updateFocus(false);
    }

    private void onDialogDismiss(DialogInterface dialog) {
        // oldNote is read after noteContent is replaced, so both hold the edited text.
        noteContent = ((EditText) editDialog.findViewById(R.id.rich_editor)).getText().toString();
        String oldNote = noteContent;

        ViewGroup.LayoutParams layoutParams = getContentView().getLayoutParams();
        // Switches the content view back to wrap content so the card height follows the new text.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getContentView().setLayoutParams(layoutParams);
        // Re-checks expandability against the new text, so saving an empty note makes the header
        // clickable again.
        updateHeaderState();

        onDataLoaded(oldNote);
        getContext();
        SharedPrefs.putString("card_data_note_str", noteContent);

        Boolean status = TextUtils.isEmpty(oldNote);
        new StringBuilder().append("finishNoteEdit: ").append(status ? -1 : 1);
        // status is -1 when the saved note is empty and 1 otherwise.
        EventBuilder.create("MS_Note").addParam("status",status ? -1 : 1).send();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only the done button is wired to this listener; it cancels, which goes through the same
        // save path as a touch outside.
        if (v.getId() == R.id.note_done && editDialog != null) {
            editDialog.cancel();
        }
    }
    
    private void loadData() {
        // Marks the assistant as focused while editing; onDialogCancel clears it.
        AssistHolderController.getInstance().updateFocus(true);
        if (editDialog == null) {
            editDialog = new Dialog(getContext(), R.style.ms_style_card_note_dialog);
            editDialog.setCanceledOnTouchOutside(true);
            editDialog.setOnCancelListener(NoteCardView::onDialogCancel);
            editDialog.setOnDismissListener(this::onDialogDismiss);
            editDialog.setOnShowListener(this::onDialogShow);
            editDialog.getWindow().setContentView(R.layout.ms_layout_card_note_edit);
             
            editorPanel = (ScrollView) editDialog.getWindow().getDecorView().findViewById(R.id.editor_panel);
            
            editDialog.show();

            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = editDialog.getWindow().getAttributes();
            layoutParams.width = display.getWidth();
            // Example: a 2000 px screen with a 60 px status bar gives a dialog 1840 px tall.
            layoutParams.height = screenHeight - 100 - ScreenUtils.getStatusBarHeight(getContext());
            editDialog.getWindow().setAttributes(layoutParams);
            
            // Clearing these flags lets the dialog window take focus and input-method input, so
            // the editor can bring up the keyboard.
            editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // ADJUST_RESIZE shrinks the window's visible frame when the keyboard opens, which
            // onKeyboardLayoutChanged measures; ALWAYS_VISIBLE asks for the keyboard when the
            // window gains focus.
            editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            TextView doneView = (TextView) editDialog.findViewById(R.id.note_done);
            doneView.setOnClickListener(this);
        } else {
            editDialog.show();
        }

        // The listener held in this field is attached once per open, and onUpdate removes it.
        if (layoutListener == null) {
            layoutListener = this::onKeyboardLayoutChanged;
        }
        // Removing before adding keeps one registration when the dialog is reopened without
        // onUpdate running in between.
        editDialog.getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
        editDialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }
    
    private void onDialogShow(DialogInterface dialog) {
        EditText editor = (EditText) editDialog.findViewById(R.id.rich_editor);
        // Refills the editor from the stored note on every show, and puts the cursor at the end so
        // typing appends.
        editor.setText(noteContent);
        if(!TextUtils.isEmpty(noteContent)){
            editor.setSelection(noteContent.length());
        }
    }

    private void onKeyboardLayoutChanged() {
        Rect rect = new Rect();
        // Under ADJUST_RESIZE the visible display frame leaves out the area covered by the
        // keyboard.
        editDialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        
        int rectHeight = rect.bottom - rect.top;
        
        // the keyboard counts as shown when the visible frame is below 80% of the screen height
        boolean visible = (double) rectHeight / screenHeight < 0.8;
        
        // Layout passes fire often; returning here skips the resize unless the keyboard state
        // changed.
        if (visible == keyboardVisible) {
            return;
        }
        
        keyboardVisible = visible;
        
        ViewGroup.LayoutParams layoutParams = editorPanel.getLayoutParams();
        if (visible) {
            // Example: screenHeight 2000 and a visible frame of 1200 (ratio 0.6, keyboard shown)
            // with a 60 px status bar give a 940 px panel; with the keyboard hidden the panel is
            // 2000 - 400 - 60 = 1540 px.
            layoutParams.height = rectHeight - 200 - ScreenUtils.getStatusBarHeight(getContext());
        } else {
            layoutParams.height = screenHeight - 400 - ScreenUtils.getStatusBarHeight(getContext());
        }
        
        editorPanel.setLayoutParams(layoutParams);
    }

    @Override
    public final void onDataLoaded(Object info) {
        super.onDataLoaded(info);
        // Shows the current note on the card; the argument only goes to the base class.
        noteText.setText(noteContent);
    }
}
