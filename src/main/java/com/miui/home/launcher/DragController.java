/*
 * Runs the launcher's drag and drop. Starting a drag turns each source view into a DragView,
 * bundles them in a DragObject session, and marks the drag started. While that drag is active,
 * touch events are intercepted: they move the drag views, hit-test the registered drop targets,
 * drive enter, over and exit callbacks, and arm delayed edge auto-scroll through a Handler-posted
 * runnable. On release, dropAt offers the session to the chosen target until the session reports
 * no further drop, then tells the drag source, and endDrag clears the session. Programmatic drags
 * pair startDrag with drop and skip the drag state listener callbacks.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.drag.DragOptions;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.TouchInterceptor;
import com.miui.home.launcher.widget.NoSpaceToast;

import java.util.ArrayList;
import java.util.Iterator;

public final class DragController implements TouchInterceptor {
    /**
     * The same list object is handed to every new session as its cancelListeners, so later
     * additions are visible to a running drag.
     */
    ArrayList<CancelListener> dragLocationListeners;
    /**
     * Searched from last to first in findDropTarget, so where targets overlap, the one added later
     * wins.
     */
    ArrayList<DropTarget> dropTargets;
    /**
     * Guards only the programmatic startDrag/drop pair; it is separate from isDragStarted, which
     * tracks every drag.
     */
    boolean dragInProgress;
    /**
     * Set for each drag and cleared in notifyDragEnded. While it marks a system drag, isDragging
     * reports true and onInterceptTouch lets events pass.
     */
    DragOptions dragOptions;
    /**
     * Passed to hideSoftInputFromWindow whenever a drag starts.
     */
    IBinder WindowToken;
    /**
     * Its width sets where the right edge scroll zone begins.
     */
    View anchorView;
    View dragSourceView;
    /**
     * Touch-down point in clamped raw screen coordinates; an automatic drag overwrites it with the
     * dragged view's own location before the view's offsets are computed.
     */
    int downX;
    int downY;
    private AutoScrollRunnable scrollRunnable;
    private Handler handler;
    /**
     * Scratch buffer shared by startDrag, onDragMove, dropAt and the pointer-down handling; each
     * caller must read it before the next call refills it.
     */
    private final int[] tmpLocation;
    /**
     * Pointer id of a second finger, or -1 when there is none.
     */
    private int activePointerId;
    private ArrayList<DragStateListener> dragStateListeners;
    private Launcher launcher;
    /**
     * Non-null only from a successful startDrag until endDrag.
     */
    private DragObject dragSession;
    /**
     * Previous drag point, used to add up how far the finger has travelled.
     */
    private int[] lastTouchLocation;
    /**
     * True while an optional start condition is still unmet: listeners have not been told yet, and
     * a release in this state cancels instead of dropping.
     */
    private boolean delayDragStart;
    private InputMethodManager inputMethodManager;
    /**
     * 0 while outside an edge scroll zone, 1 once a zone has been entered; a new scroll can only
     * be armed after cancelScroll or a touch-down resets it to 0.
     */
    private int scrollState;
    /**
     * Screen that receives edge auto-scroll for the current drag, or null.
     */
    private ScreenDragListener scrollTarget;
    /**
     * Finger path length in pixels since the drag began; each auto-scroll step resets it, so
     * another step needs fresh movement beyond the touch slop.
     */
    private int totalMovement;
    private boolean dragCancelled;
    private Rect tmpRect;
    /**
     * Screen target found under a second finger; it receives that finger's down, move and up.
     */
    private ScreenDragListener touchScrollTarget;
    /**
     * When set and containing the drag point, edge scrolling is skipped.
     */
    private RectF dragBounds;
    boolean isDragStarted;
    /**
     * Target that last received onDragEnter; it must get onDragExit before another target is
     * entered.
     */
    DropTarget currentDropTarget;

    /**
     * The context is cast to Launcher, so it must be one. The no-argument Handler binds to the
     * looper of the constructing thread, and all scroll callbacks run there.
     */
    public DragController(Context launcher) {
        this.tmpRect = new Rect();
        this.tmpLocation = new int[2];
        this.dropTargets = new ArrayList<>();
        this.dragStateListeners = new ArrayList<>();
        this.dragLocationListeners = new ArrayList<>();
        this.scrollState = 0;
        this.activePointerId = -1;
        this.scrollRunnable = new AutoScrollRunnable();
        this.totalMovement = 0;
        this.lastTouchLocation = new int[2];
        this.dragCancelled = false;
        this.dragInProgress = false;
        this.launcher = (Launcher) launcher;
        this.handler = new Handler();
    }

    /**
     * Returns an array the same length as items; a null item, or one with no icon view, leaves a
     * null slot. For example, {a, null, c} with both icons present gives {iconA, null, iconC}, and
     * both icons are prepared for dragging.
     */
    static ShortcutIcon[] createDragObjects(ShortcutInfo[] items) {
        int index;
        ShortcutIcon[] icons = new ShortcutIcon[items.length];
        index = 0;
        while(true) {
            if(index >= items.length) {
                return icons;
            }

            if(items[index] != null) {
                ShortcutIcon icon = items[index].getIconView();
                if(icon != null) {
                    icons[index] = icon;
                    icons[index].prepareForDrag();
                }
            }

            ++index;
        }
    }

    /**
     * Runs a programmatic drag and drops it straight onto the given target, with no touch
     * involved.
     */
    public final void startDragTo(View[] views, CellContainer[] containers, DropTarget dropTarget, int dragAction, int dragMode) {
        this.startDrag(views, containers, dragAction, dragMode);
        this.drop(dropTarget);
    }

    /**
     * Entry point for programmatic drags: the views' own positions act as the touch point, there
     * is no animation, and each view keeps its drag-layer scale (-1). Empty input quietly returns;
     * a second call before drop throws.
     */
    public final void startDrag(View[] views, CellContainer[] containers, int dragAction, int dragMode) {
        if(this.dragInProgress) {
            throw new RuntimeException("can\'t auto drag again");
        }

        if(views == null || containers == null || views.length <= 0 || containers.length <= 0) {
            return;
        }

        this.startDrag(views, false, 0f, containers, dragAction, dragMode, true, -1f, new DragOptions());
        this.dragInProgress = true;
    }

    /**
     * The flag is cleared before dropping. Because a target is given, the -1, -1 coordinates go
     * into the session unchanged and no hit test runs.
     */
    public final void drop(DropTarget dropTarget) {
        if(!this.dragInProgress) {
            throw new RuntimeException("can\'t drop without drag started");
        }

        this.dragInProgress = false;
        this.dropAt(-1f, -1f, dropTarget);
        this.endDrag();
    }

    /**
     * Wraps the drawable in a throwaway ImageView, sized to the drawable bounds and laid out at
     * left, top, so it can be located and drawn like any real view.
     */
    public final boolean startDragDrawable(Drawable drawable, boolean animate, ItemInfo info, int left, int top, float rotation, CellContainer container) {
        ViewHolder holder = new ViewHolder(this.launcher);
        holder.setImageDrawable(drawable);
        Rect bounds = drawable.copyBounds();
        holder.setMeasuredDimensionPub(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        holder.layout(left, top, bounds.width() + left, bounds.height() + top);
        holder.setTag(info);
        // A trial render; if no bitmap can be made for the holder, no drag starts.
        if(DragController.createDragBitmap(holder) == null) {
            return false;
        }

        // Action 2 matches no case in createDragView, so the temporary holder is left untouched.
        return this.startDrag(new View[]{holder}, animate, rotation, new CellContainer[]{container}, 2, 1, false, -1f, new DragOptions());
    }

    /**
     * Single-view touch drag: animated, mode 1, scale taken from the drag layer, no rotation.
     */
    public final boolean startDrag(View view, CellContainer container, int dragAction, DragOptions options) {
        return this.startDrag(new View[]{view}, true, 0f, new CellContainer[]{container}, dragAction, 1, false, -1f, options);
    }

    /**
     * Returns false, with no state changed, when a drag is already started or the views are empty
     * or contain null. Otherwise it builds the session, records the start point and sets
     * isDragStarted.
     */
    public final boolean startDrag(View[] views, boolean animate, float rotation, CellContainer[] containers, int dragAction, int dragMode, boolean isAutoDrag, float scale, DragOptions options) {
        if(this.isDragStarted || views.length <= 0) {
            return false;
        }

        if(CollectionUtils2.hasNullElement(views)) {
            return false;
        }

        // A single container is shared by every view; otherwise containers must pair with views
        // one to one. For example, three views with two containers is rejected.
        if(containers != null && containers.length > 1 && containers.length != views.length) {
            return false;
        }

        this.launcher.dragLayer.setClipForDragging(null);
        this.dragOptions = options;
        // The condition is asked with zero movement; if it is already satisfied, the drag starts
        // at once.
        this.delayDragStart = this.dragOptions.startCondition != null && !this.dragOptions.startCondition.isSatisfied(0.0);
        if(this.inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager)this.launcher.getSystemService("input_method");
        }

        this.inputMethodManager.hideSoftInputFromWindow(this.WindowToken, 0);
        boolean isMultiDrag = views.length > 1;
        DragView[] dragViews = new DragView[views.length];
        // Views are handled from last to first, so the first view's DragView is created and shown
        // last; each one is shown at the touch point.
        for(int i = views.length - 1; i >= 0; --i) {
            int[] location = this.tmpLocation;
            // Fills location with the view's top-left in drag-layer coordinates and returns the
            // view's scale there.
            float viewScale = this.launcher.dragLayer.getLocationInDragLayer(views[i], location, true);
            if(isAutoDrag) {
                this.downX = location[0];
                this.downY = location[1];
            }

            // A scale of -1 means no fixed scale was given, so the drag-layer scale is used.
            float dragScale = scale == -1f ? viewScale : scale;
            dragViews[i] = this.createDragView(views[i], location, animate, dragScale, rotation, dragAction, i, isAutoDrag, isMultiDrag, containers.length == 1 ? containers[0] : containers[i]);
            dragViews[i].show(this.downX, this.downY);
        }

        this.dragSession = new DragObject(dragViews, containers);
        this.dragSession.cancelListeners = this.dragLocationListeners;
        // The session's registration offset is taken from the first drag view only.
        this.dragSession.registrationX = dragViews[0].getRegistrationX();
        this.dragSession.registrationY = dragViews[0].getRegistrationY();
        this.dragSession.dragAction = dragAction;
        this.dragSession.dragMode = dragMode;
        this.dragSession.isAutoDrag = isAutoDrag;
        // An automatic drag is never delayed and never notifies listeners. A touch drag notifies
        // now, unless it is delayed, in which case onDragMove notifies once the condition is met.
        if(isAutoDrag) {
            this.delayDragStart = false;
        }
        else if(!this.delayDragStart) {
            this.notifyDragStarted(dragViews[0]);
        }

        // Movement is measured from the touch-down point, starting from zero.
        this.lastTouchLocation[0] = this.downX;
        this.lastTouchLocation[1] = this.downY;
        this.totalMovement = 0;
        this.isDragStarted = true;
        return true;
    }

    /**
     * Called once per drag, either right away or after the start condition is met. It tells
     * listeners, plays drag feedback, reports the start to the condition, clears the delay,
     * announces the item count and builds the preview from the first drag view.
     */
    private void notifyDragStarted(View dragView) {
        for(DragStateListener listener : this.dragStateListeners) {
            listener.onDragStart(this.dragSession);
        }

        LauncherConfig.performDragFeedback(MainApplication.getInstance());
        if(this.dragOptions.startCondition != null) {
            this.dragOptions.startCondition.onDragStart(true);
        }

        this.delayDragStart = false;
        // The announcement text is supplied through a lambda, so it is only built when it is
        // requested.
        LauncherUtils3.announceForAccessibility(() -> this.getDragAnnouncement());
        this.dragSession.dragPreview = DragViewFactory.create(dragView);
    }

    private String getDragAnnouncement() {
        // Plural chosen by the number of dragged views.
        return MainApplication.getInstance().getResources().getQuantityString(R.plurals.announce_for_drag, this.dragSession.dragViews.length);
    }

    private void notifyDragEnded() {
        // A drag that never left the delayed state reports false to its start condition.
        if(this.delayDragStart && this.dragOptions.startCondition != null) {
            this.dragOptions.startCondition.onDragStart(false);
        }

        this.delayDragStart = false;
        this.dragOptions = null;
        // Iterates a copy, so a listener may remove itself during onDragEnd without breaking the
        // loop.
        Iterator<DragStateListener> iterator = new ArrayList<>(this.dragStateListeners).iterator();
        while(iterator.hasNext()) {
            iterator.next().onDragEnd(this.dragSession);
        }
    }

    /**
     * Builds the floating view for one source view and changes the source according to dragAction:
     * 0 detaches it, 1 hides it but keeps its layout space, 3 dims it to 0.2 alpha and hides it
     * from accessibility, and any other value leaves it as is.
     */
    private DragView createDragView(View view, int[] location, boolean animate, float scale, float rotation, int dragAction, int index, boolean isAutoDrag, boolean isMultiDrag, CellContainer container) {
        view.setPressed(false);
        // A tag that is not an ItemInfo gives the drag view a null info.
        ItemInfo info = (ItemInfo) (view.getTag() instanceof ItemInfo ? view.getTag() : null);
        if(info != null) {
            // An unsaved app entry is dragged as a newly created shortcut
            if(info.id == -1L && info instanceof AppInfo) {
                ShortcutInfo shortcut = ((AppInfo) info).copy();
                info = shortcut;
                shortcut.isCreatedForDrag = true;
            }

            // The position the item has before the drag is stored as its original position.
            info.setOriginalPosition(info.getPosition());
        }

        switch(dragAction) {
            case 0: {
                if(view.getParent() != null) {
                    view.clearAnimation();
                    ((ViewGroup) view.getParent()).removeView(view);
                }

                break;
            }
            case 1: {
                view.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                view.setAlpha(0.2f);
                view.setImportantForAccessibility(2);
                break;
            }
            default: {
                break;
            }
        }

        // Registration is where the finger sits inside the view. For example, a touch at 300,500
        // on a view at 260,440 gives 40,60. In a multi-view touch drag it is the view centre
        // instead (60,30 for a 120x60 view). The raw offset is still passed to DragView
        // separately.
        int registrationX = this.downX - location[0];
        int registrationY = this.downY - location[1];
        if(isMultiDrag && !isAutoDrag) {
            registrationX = view.getMeasuredWidth() / 2;
            registrationY = view.getMeasuredHeight() / 2;
        }

        return new DragView(this.launcher.dragLayer, view, animate, info, this.downX - location[0], this.downY - location[1], this.downX, this.downY, registrationX, registrationY, scale, rotation, index, isMultiDrag, container);
    }

    public final boolean isDragging() {
        // Also true during a system drag, even when no drag has been started here.
        return this.isDragStarted || this.dragOptions != null && this.dragOptions.isSystemDrag;
    }

    /**
     * Draws the view at 1:1 into an ARGB_8888 bitmap of its current size. It returns null when no
     * bitmap could be created. It uses the one static canvas, so calls must not overlap across
     * threads.
     */
    public static Bitmap createDragBitmap(View view) {
        view.clearFocus();
        Bitmap bitmap = LauncherUtils3.createBitmapSafely(Math.round(view.getWidth() * 1.0f), Math.round(1.0f * view.getHeight()), Bitmap.Config.ARGB_8888);
        if(bitmap != null) {
            Canvas canvas = DragController.sCanvas;
            int saved = canvas.save();
            canvas.setBitmap(bitmap);
            canvas.scale(1.0f, 1.0f);
            view.draw(canvas);
            // Detaching the bitmap stops the shared canvas from holding on to it after the call.
            canvas.setBitmap(null);
            canvas.restoreToCount(saved);
        }

        return bitmap;
    }

    /**
     * Pending auto-scroll is stopped first. A started drag then leaves its hovered target, is
     * marked cancelled and reported to its source with a null target, before the usual cleanup.
     */
    public final void cancelDrag() {
        this.cancelScrollCallback();
        if(this.isDragStarted) {
            if(currentDropTarget != null) {
                this.currentDropTarget.onDragExit(this.dragSession);
            }

            this.dragSession.setCancelled(true);
            this.dragSession.getDragSource().onDropCompleted(null, dragSession);
        }

        this.endDrag();
    }

    private void cancelScrollCallback() {
        this.handler.removeCallbacks(scrollRunnable);
    }

    /**
     * Safe to call more than once, because the isDragStarted check lets only the first call act;
     * listeners hear of the end only for touch drags.
     */
    final void endDrag() {
        if(this.isDragStarted) {
            this.isDragStarted = false;
            if(!this.dragSession.isAutoDrag) {
                this.notifyDragEnded();
            }

            this.dragSession = null;
        }
    }

    /**
     * Sends onDragExit to the hovered drop target and forgets it; the touch scroll target is not
     * changed.
     */
    private void clearTouchScrollTarget() {
        if(this.currentDropTarget != null) {
            this.currentDropTarget.onDragExit(this.dragSession);
            this.currentDropTarget = null;
        }
    }

    /**
     * Handles each move. It repositions the drag views and the no-space toast, updates the hovered
     * target, accumulates movement, may start a delayed drag, then manages edge auto-scroll and
     * second-finger forwarding.
     */
    final void onDragMove(int x, int y, MotionEvent event) {
        DragObject session = this.dragSession;
        for(DragView dragView : session.dragViews) {
            dragView.move(x, y);
        }

        // Keep the "no space" hint centered above the first drag view
        NoSpaceToast toast = session.noSpaceToast;
        View firstView = session.dragViews[0];
        // For example, with the first view at translationX 100 and 120 wide, and the toast 80
        // wide, the toast goes to 100 + 60 - 40 = 120.
        toast.setTranslationX(firstView.getTranslationX() + firstView.getMeasuredWidth() / 2 - toast.getMeasuredWidth() / 2);
        toast.setTranslationY(firstView.getTranslationY() - toast.marginBottom - toast.getMeasuredHeight());
        int[] location = this.tmpLocation;
        // The session's x, y become the point relative to the hit target, not to the screen.
        DropTarget dropTarget = this.findDropTarget(x, y, location);
        this.dragSession.x = location[0];
        this.dragSession.y = location[1];
        DropTarget outerTarget;
        if(dropTarget != null) {
            // When there is a delegate, it takes the drag callbacks and the outer target is kept
            // only for scrolling.
            DropTarget delegate = dropTarget.getDropTargetDelegate(this.dragSession);
            if(delegate != null) {
                outerTarget = dropTarget;
                dropTarget = delegate;
            }
            else {
                outerTarget = null;
            }

            if(dropTarget.acceptDrop(this.dragSession)) {
                // Enter fires only when the accepting target changes, and only after the previous
                // target has exited; onDragOver fires on every move.
                if(this.currentDropTarget != dropTarget) {
                    this.clearTouchScrollTarget();
                    dropTarget.onDragEnter(this.dragSession);
                    this.currentDropTarget = dropTarget;
                }

                dropTarget.onDragOver(this.dragSession);
            }
            else {
                this.clearTouchScrollTarget();
            }
        }
        else {
            this.clearTouchScrollTarget();
            outerTarget = null;
        }

        boolean insideBounds = this.dragBounds != null ? this.dragBounds.contains(x, y) : false;
        int touchSlop = ViewConfiguration.get(this.launcher).getScaledWindowTouchSlop();
        // Adds the straight-line distance of this step, truncated to int. For example, going from
        // 100,100 to 103,104 adds 5.
        this.totalMovement = (int) (this.totalMovement + Math.sqrt(Math.pow(this.lastTouchLocation[0] - x, 2.0) + Math.pow(this.lastTouchLocation[1] - y, 2.0)));
        this.lastTouchLocation[0] = x;
        this.lastTouchLocation[1] = y;
        if(this.delayDragStart && this.dragOptions.startCondition != null && this.dragOptions.startCondition.isSatisfied(this.totalMovement)) {
            this.notifyDragStarted(this.dragSession.dragViews[0]);
        }

        // The inner target is preferred as the scroll screen when it can scroll; otherwise the
        // outer one is used.
        ScreenDragListener screenTarget = outerTarget instanceof ScreenDragListener ? ((ScreenDragListener)outerTarget) : ((ScreenDragListener)null);
        if(dropTarget instanceof ScreenDragListener) {
            screenTarget = ((ScreenDragListener)dropTarget);
        }

        // Returns, leaving scroll state as it was, only when the screen differs from the current
        // scroll target, a hit target exists but rejects the drop, and any outer target rejects
        // too. With no hit target at all, execution continues and scrolling is cancelled.
        int targetRejects = dropTarget != null && !dropTarget.acceptDrop(this.dragSession) ? 1 : 0;
        int outerRejects = outerTarget != null && outerTarget.acceptDrop(this.dragSession) ? 0 : 1;
        if(screenTarget != this.scrollTarget && targetRejects != 0 && outerRejects != 0) {
            return;
        }

        // Switching screens makes the old one leave its scroll area before the new one is adopted.
        if(screenTarget != null) {
            if(this.scrollTarget == null) {
                this.scrollTarget = screenTarget;
            }
            else if(this.scrollTarget != screenTarget) {
                this.cancelScroll();
                this.scrollTarget = screenTarget;
            }
        }
        else {
            this.cancelScroll();
            this.scrollTarget = null;
        }

        if(this.scrollTarget == null) {
            return;
        }

        // Scroll the screens when the drag enters the left or right edge zone
        int scrollZone = this.scrollTarget.getScrollZone();
        // The left zone arms only once per entry and only after the finger has travelled more than
        // the window touch slop. If the screen agrees, the first scroll comes after 1000 ms and
        // the runnable then repeats every 800 ms. If it refuses, scrollState stays 1 and nothing
        // is posted.
        if(!insideBounds && x < scrollZone) {
            if(this.scrollState == 0 && totalMovement > touchSlop) {
                this.scrollState = 1;
                if(scrollTarget.onEnterScrollArea(x, y, 0)) {
                    this.scrollRunnable.scrollDirection = 0;
                    this.cancelScrollCallback();
                    this.handler.postDelayed(this.scrollRunnable, 1000L);
                    return;
                }
            }
        }
        else if(!insideBounds && x > this.anchorView.getWidth() - scrollZone) {
            if(this.scrollState == 0 && totalMovement > touchSlop) {
                this.scrollState = 1;
                if(this.scrollTarget.onEnterScrollArea(x, y, 1)) {
                    this.scrollRunnable.scrollDirection = 1;
                    this.cancelScrollCallback();
                    this.handler.postDelayed(this.scrollRunnable, 1000L);
                    return;
                }
            }
        }
        else {
            // Leaving a zone that was entered cancels scrolling and stops this move's handling.
            if(this.scrollState == 1) {
                this.cancelScroll();
                return;
            }

            // Only a positive pointer id whose pointer index is above 0 counts; otherwise the id
            // is dropped. A second finger more than 1 px away from the drag x cancels pending
            // scroll, and its motion is forwarded.
            if(event != null && this.activePointerId > 0) {
                if(event.findPointerIndex(this.activePointerId) > 0) {
                    if(Math.abs(x - event.getX(event.findPointerIndex(this.activePointerId))) > 1f) {
                        this.cancelScrollCallback();
                        if(this.touchScrollTarget != null) {
                            touchScrollTarget.onSecondaryPointerMove(event, this.activePointerId);
                            return;
                        }
                    }
                }
                else {
                    this.activePointerId = -1;
                }
            }
        }
    }

    /**
     * While a drag started here is active, every event is consumed and returns true. Otherwise
     * nothing is intercepted. Raw coordinates are clamped to the screen.
     */
    @Override
    public final boolean onInterceptTouch(MotionEvent event) {
        View anchor = this.anchorView;
        if(this.isDragStarted && this.dragOptions != null && !this.dragOptions.isSystemDrag) {
            int action = event.getAction();
            int x = DragController.clampToRange((int) event.getRawX(), LauncherConfig.getScreenWidth());
            int y = DragController.clampToRange((int) event.getRawY(), LauncherConfig.getScreenHeight());
            // The masked action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, 5
            // pointer down, 6 pointer up.
            switch(action & 255) {
                case 0: {
                    this.downX = x;
                    this.downY = y;
                    // A touch-down inside an edge zone of the current scroll screen arms scrolling
                    // at once; one between the zones resets the state.
                    if(this.scrollTarget != null) {
                        int scrollZone = this.scrollTarget.getScrollZone();
                        if(x >= scrollZone && x <= anchor.getWidth() - scrollZone) {
                            this.scrollState = 0;
                            break;
                        }

                        this.scrollState = 1;
                        this.cancelScrollCallback();
                        this.handler.postDelayed(this.scrollRunnable, 1000L);
                    }

                    break;
                }
                case 1: {
                    // A final move at the release point makes the hovered target match where the
                    // drop happens, before the drop and cleanup run.
                    this.onDragMove(x, y, event);
                    this.cancelScrollCallback();
                    if(this.isDragStarted) {
                        this.onDragEnd((float) x, (float) y);
                    }

                    this.endDrag();
                    break;
                }
                case 2: {
                    this.onDragMove(x, y, event);
                    break;
                }
                case 3: {
                    this.cancelDrag();
                    break;
                }
                case 5: {
                    // Bits 8 to 15 hold the pointer index. For example, action 0x0105 is a pointer
                    // down for index 1.
                    int pointerIndex = (action & 65280) >> 8;
                    int pointerX = DragController.clampToRange((int) event.getX(pointerIndex), LauncherConfig.getScreenWidth());
                    int pointerY = DragController.clampToRange((int) event.getY(pointerIndex), LauncherConfig.getScreenHeight());
                    int touchSlop = ViewConfiguration.get(this.launcher).getScaledTouchSlop();
                    // A second finger within touch slop of the left or right screen edge is
                    // ignored.
                    if(pointerX > touchSlop && pointerX < LauncherConfig.getScreenWidth() - touchSlop) {
                        this.activePointerId = event.getPointerId(pointerIndex);
                        // Overwrites tmpLocation; only the returned target is used here.
                        DropTarget pointerTarget = this.findDropTarget(pointerX, pointerY, this.tmpLocation);
                        if(pointerTarget != null && pointerTarget instanceof ScreenDragListener) {
                            this.touchScrollTarget = (ScreenDragListener)pointerTarget;
                            this.touchScrollTarget.onSecondaryPointerDown(event, this.activePointerId);
                        }
                    }

                    break;
                }
                case 6: {
                    // The finger lifting is reported to the touch scroll target before its id is
                    // forgotten.
                    if(this.activePointerId >= 0) {
                        if(this.touchScrollTarget != null) {
                            this.touchScrollTarget.onSecondaryPointerUp(event, this.activePointerId);
                        }

                        this.activePointerId = -1;
                    }

                    break;
                }
                default: {
                    break;
                }
            }

            return true;
        }

        return false;
    }

    final void onDragEnd(float x, float y) {
        // While dragging is disabled, a release is treated as a cancel, as is the release of a
        // drag that never really started (the finger did not move far enough).
        if(this.launcher.isWorkspaceLocked() || this.delayDragStart) {
            this.cancelDrag();
            return;
        }

        this.dropAt(x, y, null);
    }

    /**
     * Finds where the session lands. With no target given, it hit-tests x, y and stores relative
     * coordinates; with a target, it stores x, y unchanged. A delegate replaces the target, and
     * the drag source is told the result even when nothing was hit.
     */
    private void dropAt(float x, float y, DropTarget dropTarget) {
        if(this.dragSession == null) {
            return;
        }

        DropTarget target;
        if(dropTarget == null) {
            int[] location = this.tmpLocation;
            target = this.findDropTarget((int) x, (int) y, location);
            this.dragSession.x = location[0];
            this.dragSession.y = location[1];
        }
        else {
            this.dragSession.x = (int) x;
            this.dragSession.y = (int) y;
            target = dropTarget;
        }

        if(target != null && target.getDropTargetDelegate(this.dragSession) != null) {
            target = target.getDropTargetDelegate(this.dragSession);
        }

        if(target != null) {
            target.onDropStart(this.dragSession);
            boolean success;
            // The target is offered the session again for as long as moveToNextDrop, given the
            // last result, reports another drop; a refused offer counts as a failure.
            do {
                if(target.acceptDrop(this.dragSession)) {
                    if(this.dragSession.getDragInfo() != null) {
                        this.dragSession.getDragInfo().prepareDrop();
                    }

                    success = target.onDrop(this.dragSession);
                    ItemInfo info = this.dragSession.getDragInfo();
                    if(info != null && info.isNewInstalled() && success) {
                        LauncherAppState.getInstance(MainApplication.getInstance()).newInstallHandler.onItemDropped((ShortcutInfo) info);
                    }

                    if(success && this.dragSession.shouldAnnounceDrop()) {
                        // The session's own drop text wins over the target's announcer.
                        if(!TextUtils.isEmpty(this.dragSession.dropAnnounceText)) {
                            LauncherUtils3.announceForAccessibility(() -> this.getDropAnnouncement());
                        }
                        else if(target.getOnDropAnnounce() != null) {
                            // target is reassigned earlier, so the lambda needs this unchanging
                            // copy.
                            DropTarget announceTarget = target;
                            LauncherUtils3.announceForAccessibility(() -> this.getDropAnnouncementFor(announceTarget));
                        }
                    }
                }
                else {
                    success = false;
                }
            }
            while(this.dragSession.moveToNextDrop(success));

            this.dragSession.setCancelled(false);
            target.onDropEnd();
            // The drop target exits here. The check below exits the hovered target only if it is a
            // different one, so no target exits twice.
            target.onDragExit(this.dragSession);
            this.dragSession.onDropFinished();
        }
        else {
            this.dragSession.setCancelled(false);
        }

        if(this.dragSession.getDragSource() != null) {
            this.dragSession.getDragSource().onDropCompleted(target, this.dragSession);
        }

        if(target != this.currentDropTarget) {
            this.clearTouchScrollTarget();
        }
    }

    private String getDropAnnouncement() {
        return MainApplication.getInstance().getResources().getString(R.string.announce_for_drop, this.dragSession.dropAnnounceText);
    }

    private String getDropAnnouncementFor(DropTarget dropTarget) {
        return MainApplication.getInstance().getResources().getString(R.string.announce_for_drop, dropTarget.getOnDropAnnounce().getDropAnnounce(dragSession));
    }

    /**
     * Returns the last-registered enabled, shown target whose scaled hit view contains x, y, and
     * writes the point relative to it into resultCoordinates. It returns null when drop targets
     * are disabled or nothing matches.
     */
    private DropTarget findDropTarget(int x, int y, int[] resultCoordinates) {
        if(this.launcher.isDropTargetsDisabled()) {
            return null;
        }

        Rect hitRect = this.tmpRect;
        ArrayList<DropTarget> targets = this.dropTargets;
        for(int i = targets.size() - 1; i >= 0; --i) {
            DropTarget target = targets.get(i);
            if(target.isDropEnabled()) {
                View targetView = (View) target;
                if(targetView.isShown()) {
                    // Only the size of this rectangle is used; its position is replaced by the
                    // drag-layer location.
                    target.getHitView().getHitRect(hitRect);
                    float scale = this.launcher.dragLayer.getLocationInDragLayer(target.getHitView(), resultCoordinates, false);
                    hitRect.set(resultCoordinates[0], resultCoordinates[1], (int) (resultCoordinates[0] + hitRect.width() * scale), (int) (resultCoordinates[1] + hitRect.height() * scale));
                    if(hitRect.contains(x, y)) {
                        // Convert to coordinates relative to the unscaled target
                        float shrink = 1f - scale;
                        // For example, with scale 0.8, a target 100 wide at x 200 and a touch at
                        // 250: 200 - 100 * 0.2 / 2 = 190, so the relative x is 60.
                        resultCoordinates[0] = (int) (resultCoordinates[0] - targetView.getWidth() * shrink / 2f);
                        resultCoordinates[1] = (int) (resultCoordinates[1] - targetView.getHeight() * shrink / 2f);
                        resultCoordinates[0] = x - resultCoordinates[0];
                        resultCoordinates[1] = y - resultCoordinates[1];
                        return target;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets the zone state, drops any pending scroll step and tells the scroll screen it has left
     * the scroll area.
     */
    private void cancelScroll() {
        this.scrollState = 0;
        this.cancelScrollCallback();
        if(this.scrollTarget != null) {
            this.scrollTarget.onExitScrollArea();
        }
    }

    public final void addDragStateListener(DragStateListener dragStateListener) {
        this.dragStateListeners.add(dragStateListener);
    }

    public final void removeDragStateListener(DragStateListener dragStateListener) {
        this.dragStateListeners.remove(dragStateListener);
    }

    /**
     * A target added last is checked first when targets overlap.
     */
    public final void addDropTarget(DropTarget target) {
        this.dropTargets.add(target);
    }

    /**
     * The index sets its priority: higher indices are hit-tested earlier.
     */
    public final void insertDropTarget(int index, DropTarget target) {
        this.dropTargets.add(index, target);
    }

    public final void removeDropTarget(DropTarget target) {
        this.dropTargets.remove(target);
        // A removed target that is being hovered gets onDragExit, so it does not keep hover state.
        if(this.isDragStarted && this.currentDropTarget == target) {
            this.currentDropTarget.onDragExit(this.dragSession);
            this.currentDropTarget = null;
        }
    }

    /**
     * Keeps a coordinate inside 0 to range - 1. For example, -5 gives 0, and 1080 with a range of
     * 1080 gives 1079.
     */
    static int clampToRange(int value, int range) {
        if(value < 0) {
            return 0;
        }

        if(value >= range) {
            return range - 1;
        }

        return value;
    }

    /**
     * onDragStart fires when a touch drag actually starts, which may be after a delay; onDragEnd
     * fires from endDrag for touch drags only.
     */
    public interface DragStateListener {
        void onDragStart(DragObject dragObject);

        void onDragEnd(DragObject dragObject);
    }

    /**
     * Scrolls one page and reposts itself every 800 ms. It stops when the scroll target is
     * cleared, the drag ends, the callback is removed, or the target is neither a thumbnail view
     * nor a workspace that is currently unlocked.
     */
    final class AutoScrollRunnable implements Runnable {
        /**
         * 0 scrolls left; any other value scrolls right.
         */
        int scrollDirection;

        @Override
        public final void run() {
            if(DragController.this.scrollTarget != null && DragController.this.isDragStarted && (DragController.this.scrollTarget instanceof WorkspaceThumbnailView || !DragController.this.launcher.isWorkspaceLocked() && DragController.this.scrollTarget instanceof Workspace)) {
                if(scrollDirection == 0) {
                    DragController.this.scrollTarget.scrollLeft();
                }
                else {
                    DragController.this.scrollTarget.scrollRight();
                }

                // After each page, movement starts again from zero.
                DragController.this.totalMovement = 0;
                DragController.this.handler.postDelayed(DragController.this.scrollRunnable, 800L);
            }
        }
    }

    @SuppressLint(value={"AppCompatCustomView"})
    class ViewHolder extends ImageView {
        public ViewHolder(Context context) {
            super(context);
        }

        public void setMeasuredDimensionPub(int measuredWidth, int measuredHeight) {
            super.setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    interface LocationListener2 {
        void getLocation(int[] location);
    }

    interface CancelListener {
        void onCancel();
    }


	/**
	 * Shared by every createDragBitmap call, which saves and restores its state around each use.
	 */
	private static Canvas sCanvas = new Canvas();
}
