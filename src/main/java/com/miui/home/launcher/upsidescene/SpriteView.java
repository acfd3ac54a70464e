package com.miui.home.launcher.upsidescene;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteType;

/**
 * Holds the view of one sprite on a FreeLayout. State 0 is normal use; in state 1 (edit mode) a
 * tap selects the sprite for the scene's edit bar, and the selected sprite is framed.
 */
public final class SpriteView extends FrameLayout {
    /** The sprite under the finger while a touch is going on in edit mode. */
    private static SpriteView sTouchedSprite;
    private final SpriteData spriteData;
    private final SceneScreen sceneScreen;
    private View contentView;
    private int state;
    private final Paint framePaint = new Paint();

    public SpriteView(Context context, SpriteData spriteData, SceneScreen sceneScreen, View contentView) {
        super(context);
        this.spriteData = spriteData;
        this.sceneScreen = sceneScreen;
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFF0099FF);
        setContent(contentView);
        setClickable(isInteractive());
    }

    /**
     * The view that shows the sprite: the gadget or app widget it names, or a FreeButton for the
     * other types. Null when the gadget or widget cannot be made.
     */
    public static View createContentView(SpriteData spriteData, SceneScreen sceneScreen, Context context) {
        SpriteType type = spriteData.getType();
        if (type.typeId == SpriteType.TYPE_GADGET) {
            Launcher launcher = sceneScreen.getLauncher();
            CellSpan info = GadgetFactory.getGadgetInfo(((SpriteType.GadgetType) type).getGadgetId());
            if (launcher == null || info == null) {
                return null;
            }
            Gadget gadget = GadgetFactory.createGadget(launcher, info);
            if (gadget != null) {
                gadget.onCreate();
            }
            return gadget;
        }
        if (type.typeId == SpriteType.TYPE_APP_WIDGET) {
            int appWidgetId = ((SpriteType.AppWidgetType) type).getAppWidgetId();
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            if (info == null || sceneScreen.getAppWidgetHost() == null) {
                return null;
            }
            return sceneScreen.getAppWidgetHost().createView(context, appWidgetId, info);
        }
        return new FreeButton(context, spriteData, sceneScreen);
    }

    public static void resetTouchState() {
        sTouchedSprite = null;
    }

    private void setContent(View view) {
        removeAllViews();
        contentView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public SpriteData getSpriteData() {
        return spriteData;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Decoration sprites do nothing and take no taps.
     */
    public boolean isInteractive() {
        return spriteData.getType().typeId != SpriteType.TYPE_NONE;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void updateState(int state) {
        setState(state);
        invalidate();
    }

    /**
     * Builds the content again, for a sprite whose type or settings changed. A gadget that goes
     * away is told it was removed.
     */
    public void refresh() {
        if (contentView instanceof Gadget) {
            ((Gadget) contentView).onRemoved();
        }
        View view = createContentView(spriteData, sceneScreen, getContext());
        setContent(view);
        if (state == 1) {
            onEnterEditMode();
        }
        invalidate();
    }

    /**
     * In edit mode the content takes no touches; they come to this view, which selects.
     */
    public void onEnterEditMode() {
        if (contentView != null) {
            contentView.setEnabled(false);
        }
    }

    void onExitEditMode() {
        if (contentView != null) {
            contentView.setEnabled(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return state == 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sTouchedSprite = this;
                return true;
            case MotionEvent.ACTION_UP:
                if (sTouchedSprite == this) {
                    sceneScreen.selectSprite(this);
                }
                resetTouchState();
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (state == 1 && sceneScreen.selectedSprite == this) {
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}
