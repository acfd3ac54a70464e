/*
 * Draws a horizontal selector with a fixed number of evenly spaced steps: a row of text labels, a
 * track with a tick at each step, and a round thumb that the user taps or drags. Styled attributes
 * set sizes and colors once in the constructor. onMeasure then derives the track geometry (minX,
 * maxX, stepWidth, trackY), which drawing, touch handling and setSelectedIndex all depend on.
 * During a gesture thumbX follows the finger freely; on release it snaps to the nearest tick and
 * animates there, and the listener receives the committed index. getConfigBuilder copies the
 * current settings into a reused SeekBarConfigBuilder.
 */
package com.miui.home.settings.customize.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.util.ScreenUtils;

public class SeekBarSelector extends View {

private SeekBarConfigBuilder configBuilder;

/**
 * Center x of the thumb in view pixels. Touch handling, the snap animation, setSelectedIndex and
 * onMeasure write it, and onDraw reads it.
 */
private float thumbX;

/**
 * Vertical center line shared by the track, the ticks and the thumb; set in onMeasure.
 */
private float trackY;
private float minX;
private float maxX;

private Paint paint;

private int activeColor;
private int inactiveColor;

private int textSize;

private String[] labels;


private int labelSpacing;


private int thumbRadius;


private int thumbColor;

private int thumbShadowColor;

private boolean hasThumbShadow;


private int trackColor;
private Rect textBounds;
private float trackLength;
private int selectedIndex;
/**
 * Horizontal distance between neighbouring ticks; it stays zero until the first measure pass.
 */
private float stepWidth;
private int trackWidth;
private int stepCount;
private int horizontalPadding;
private int initialIndex;
private int disabledActiveColor;
private int disabledSelectedColor;
private int disabledThumbColor;
private int disabledThumbShadowColor;
private int disabledTrackColor;
private int mode;
private OnProgressChangedListener listener;


/**
 * Set on ACTION_DOWN when the touch lands inside the thumb circle, or on ACTION_MOVE once the
 * finger travels more than 100 px horizontally. The thumb follows the finger only while this is
 * true.
 */
boolean isDragging; 
/**
 * True when ACTION_DOWN falls within the content area widened by 100 px on each side. It keeps the
 * gesture consumed without moving the thumb.
 */
boolean isTouchInBounds;
float touchDownX;

public SeekBarSelector(Context context) {
this(context, null);
}

public SeekBarSelector(Context context, AttributeSet attrs) {
this(context, attrs, 0);
}

public SeekBarSelector(Context context, AttributeSet attrs, int defStyleAttr) {
super(context, attrs, defStyleAttr);

// Attributes are read by index with fallbacks, so each value below has a default when the layout
// leaves it out.
TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSelector, defStyleAttr, 0);

stepCount = a.getInteger(3, 3);


initialIndex = a.getInteger(4, 1);


selectedIndex = initialIndex;

activeColor = a.getColor(1, ContextCompat.getColor(context, R.color.blue_A1));
inactiveColor = a.getColor(0, ContextCompat.getColor(context, R.color.alpha70black));

textSize = a.getDimensionPixelSize(6, ScreenUtils.getDefaultTextSizePx());

labelSpacing = a.getDimensionPixelSize(7, ScreenUtils.dpToPx(12.0F));

mode = a.getInteger(5, 1);

thumbRadius = a.getDimensionPixelSize(9, ScreenUtils.dpToPx(12.0F));
thumbColor = a.getColor(8, ContextCompat.getColor(context, R.color.white));

hasThumbShadow = a.getBoolean(11, false);

thumbShadowColor = a.getColor(10, ContextCompat.getColor(context, R.color.alpha10black));

trackColor = a.getColor(12, ContextCompat.getColor(context, R.color.seek_bar_selector_track));

trackWidth = a.getDimensionPixelSize(14, ScreenUtils.dpToPx(1.0F));

horizontalPadding = a.getDimensionPixelSize(13, ScreenUtils.dpToPx(20.0F));

final int labelsArrayId = a.getResourceId(2, 0);
if (labelsArrayId > 0) {
labels = getResources().getStringArray(labelsArrayId);
}

a.recycle();

// The disabled colors come only from resources and cannot be set through attributes.
disabledActiveColor = ContextCompat.getColor(context, R.color.selector_item_disabled);
disabledSelectedColor = ContextCompat.getColor(context, R.color.selector_item_selected_disabled);

disabledThumbColor = ContextCompat.getColor(context, R.color.selector_thumb_disabled);
disabledThumbShadowColor = ContextCompat.getColor(context, R.color.selector_thumb_shadow_disabled);

disabledTrackColor = ContextCompat.getColor(context, R.color.selector_track_disabled);

paint = new Paint();
paint.setAntiAlias(true);
// Round caps give the track and tick lines rounded ends.
paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
// Centered alignment makes the x passed to drawText the middle of each label, so each label sits
// centered over its tick.
paint.setTextAlign(Paint.Align.CENTER);

textBounds = new Rect();

// A negative step count falls back to three steps.
if (stepCount < 0) {
stepCount = 3;

} 

// The initial index is clamped into 0..stepCount-1; for example, 5 with three steps becomes 2 and
// -1 becomes 0.
if (initialIndex < 0) {
initialIndex = 0;

} else if (initialIndex >= stepCount) {
initialIndex = stepCount - 1;

}
selectedIndex = initialIndex;
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
super.onMeasure(widthMeasureSpec, heightMeasureSpec);

// Label height is measured from the first label, or from this sample text when no labels are set.
// The result fixes the label row height used in the layout below.
String longestLabel = "XL";
if (labels != null && labels.length > 0) {
longestLabel = labels[0];

}

paint.setTextSize(textSize);
paint.getTextBounds(longestLabel, 0, longestLabel.length(), textBounds);

// The minimum height stacks the label row, the spacing below it, the full thumb diameter and the
// vertical padding. Taking the max below lets the view grow beyond the height the parent offered.
int minHeight = (thumbRadius * 2)
+ textBounds.height()
+ labelSpacing
+ getPaddingTop()
+ getPaddingBottom();

int resolvedSuggestedHeight = Math.max(resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec), minHeight);

setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolvedSuggestedHeight);

// Worked example: width 400, no padding, horizontalPadding 20 and three steps give minX 20, maxX
// 380, trackLength 360, stepWidth 180, and ticks at 20, 200 and 380.
minX = getPaddingLeft() + horizontalPadding;

maxX = getMeasuredWidth() - getPaddingRight() - horizontalPadding;

trackLength = maxX - minX;


// Dividing by stepCount - 1 places the first and last ticks exactly at minX and maxX.
stepWidth = trackLength * 1.f / (stepCount - 1);

// Offsetting by one radius puts the thumb's top edge at the bottom of the label spacing.
trackY = getPaddingTop() + textBounds.height() + labelSpacing + thumbRadius;

// Recomputing thumbX from selectedIndex keeps the thumb on its tick after a resize. It also
// corrects a position set by setSelectedIndex before the first measure.
thumbX = minX + (selectedIndex * stepWidth);
}

@Override
protected void onDraw(Canvas canvas) {
super.onDraw(canvas);

float top = getPaddingTop();

paint.setTextSize(textSize);
float labelX, labelY;


// Each step reads its label through getLabel, so a step without a label draws an empty string.
for (int index = 0; index < stepCount; index++) {
labelX = minX + (stepWidth * index);

String label = getLabel(index);

if (isEnabled()) {
paint.setColor(index == selectedIndex ? activeColor : inactiveColor);

} else {
paint.setColor(index == selectedIndex ? disabledSelectedColor : disabledActiveColor);

}


// Each label is measured on its own, so its baseline sits its own text height below the top
// padding.
paint.getTextBounds(label, 0, label.length(), textBounds);

labelY = top + textBounds.height();
canvas.drawText(label, labelX, labelY, paint);
}

float trackStartX = minX;
float trackEndY = trackY;



paint.setColor(isEnabled() ? trackColor : disabledTrackColor);
paint.setStrokeWidth(trackWidth);
canvas.drawLine(trackStartX, trackEndY, maxX, trackEndY, paint);

paint.setColor(isEnabled() ? trackColor : disabledTrackColor);
paint.setStrokeWidth(trackWidth);
float tickEndY = trackEndY;

for (int index = 0; index < stepCount; index++) {
float x = minX + (stepWidth * index);

// Ticks rise 10 px above the track line and end on it.
float startY = tickEndY - 10;

float endY = tickEndY;

canvas.drawLine(x, startY, x, endY, paint);
}


float thumbY = trackEndY;


// The shadow is a full-radius circle drawn first. The thumb on top is 2 px smaller, so the shadow
// shows as a ring around it.
if (hasThumbShadow) {
paint.setColor(isEnabled() ? thumbShadowColor : disabledThumbShadowColor);

canvas.drawCircle(
thumbX + 0,
thumbY + 0,
thumbRadius,
paint
);
}


paint.setColor(isEnabled() ? thumbColor : disabledThumbColor);

canvas.drawCircle(
thumbX,
thumbY,
thumbRadius - 2,
paint
);
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
super.onSizeChanged(w, h, oldw, oldh);

// Posting defers requestLayout until the current layout pass has finished, so a fresh measure
// rebuilds the track geometry for the new size.
post(this::requestLayoutSafely);
}

private void requestLayoutSafely() {
requestLayout();
}

@Override
public boolean onTouchEvent(MotionEvent e) {
if (!isEnabled()) {
return false;
}

switch (e.getActionMasked()) {
case MotionEvent.ACTION_DOWN: {
// Stops parents such as scrolling containers from taking the gesture away while the finger is
// down.
getParent().requestDisallowInterceptTouchEvent(true);

isDragging = isEnabled() && (Math.pow(e.getX() - thumbX, 2) + Math.pow(e.getY() - trackY, 2)) <= Math.pow(thumbRadius, 2);

isTouchInBounds = isEnabled() && e.getX() >= (getPaddingLeft() - 100)
&& e.getX() <= (getMeasuredWidth() - getPaddingRight() + 100)
&& e.getY() >= (getPaddingTop() - 100)
&& e.getY() <= (getMeasuredHeight() - getPaddingBottom() + 100);

touchDownX = e.getX();

// Snaps thumbX to the tick nearest the touch point straight away, so a tap without movement ends
// on that tick.
thumbX = nearestTickX(e.getX());



} break;

case MotionEvent.ACTION_UP:
case MotionEvent.ACTION_CANCEL: {
getParent().requestDisallowInterceptTouchEvent(false);

// On release the thumb snaps to its nearest tick. selectedIndex is taken from that snapped x, so
// the index and the final position agree.
float finalX = nearestTickX(thumbX);

selectedIndex = nearestTickIndex(finalX);

// Posting starts the animation after this event is processed. The listener receives the committed
// index right away, before the thumb reaches its tick.
post(() -> animateThumbTo(finalX));

if (listener != null) {
listener.onProgressCommitted(getSelectedIndex());

}

} break;

case MotionEvent.ACTION_MOVE: {
// A horizontal travel of more than 100 px turns any gesture into a drag, even one that did not
// start on the thumb.
if ((Math.abs(e.getX() - touchDownX)) > 100) {
isTouchInBounds = false;
isDragging = true;
}

if (isDragging) {
thumbX = e.getX();

// The thumb is kept between the first and last tick.
if (thumbX < minX) {
thumbX = minX;

}

if (thumbX > maxX) {
thumbX = maxX;

}

invalidate();

// The index is recomputed on every move, so onProgressChanged may be called many times with the
// same index.
selectedIndex = nearestTickIndex(thumbX);


if (listener != null) {
listener.onProgressChanged(getSelectedIndex());

}
}

} break;
}

// Returning true keeps the gesture's later events coming to this view; otherwise the default View
// handling decides.
return isDragging || isTouchInBounds || super.onTouchEvent(e);
}


// Returns the x position of the tick closest to the given x.
private float nearestTickX(float x) {
float resultX = 0;
// The input is first clamped to the track, then ticks are tested from the left and the first
// within half a step wins. Example: minX 60, stepWidth 100 and x 215 test 60 (155 away), 160 (55
// away), then 260 (45 away), so the result is 260.
x = Math.max(minX, Math.min(x, maxX));

for (int index = 0; index <= stepCount; index++) {
resultX = (index * stepWidth) + minX;

if ((resultX <= x && (x - resultX) <= (stepWidth / 2))
|| (resultX > x && (resultX - x) <= (stepWidth / 2))) {
break;
}
}

return resultX;
}

// Returns the index of the tick closest to the given x.
private int nearestTickIndex(float x) {
// Integer division gives the tick at or left of x, and the remainder says how far past it x lies.
// Example: minX 60, stepWidth 100 and x 215 give index 1 with remainder 55, which is over half a
// step, so the result is 2. A remainder of exactly half a step rounds down.
int resultIndex = (int) ((x - minX) / stepWidth);
float remainder = (x - minX) % stepWidth;

if (remainder <= (stepWidth / 2)) {
return resultIndex;

}

resultIndex++;
return resultIndex;
}

private void animateThumbTo(float finalX) {
// Moves under 20 px are applied at once without an animator. In this branch isDragging and
// isTouchInBounds keep their values until the next ACTION_DOWN sets them again.
boolean jumpToFinal = Math.abs(finalX - thumbX) < 20;

if (jumpToFinal) {
thumbX = finalX;

invalidate();

return;
}

AnimatorSet animatorSet = new AnimatorSet();
ValueAnimator thumbXAnimator = ValueAnimator.ofFloat(thumbX, finalX);

thumbXAnimator.setInterpolator(new LinearInterpolator());
thumbXAnimator.addUpdateListener(this::onThumbAnimationUpdate);

// The single linear animator runs for 100 ms and updates thumbX each frame through
// onThumbAnimationUpdate.
animatorSet.setDuration(100)
.playTogether(thumbXAnimator);

animatorSet.addListener(new AnimatorListenerAdapter() {

// Both end and cancel clear the gesture flags, so the flags are reset however the animation stops.
@Override
public final void onAnimationEnd(Animator animator) {
isDragging = false;
isTouchInBounds = false;

invalidate();
}

@Override
public final void onAnimationCancel(Animator animator) {
isDragging = false;
isTouchInBounds = false;

invalidate();
}
});

animatorSet.start();
}

private void onThumbAnimationUpdate(ValueAnimator a) {
thumbX = (float) a.getAnimatedValue();

invalidate();
}

public int getSelectedIndex() {
return selectedIndex;
}

/**
* Modifies the current selected index of the seek bar.
*
* @param index The new selected index you wish to set.  This value will
*              be clamped between zero and the total number of steps minus
*              one.
*/
public void setSelectedIndex(int index) {
if (index < 0) {
this.selectedIndex = 0;

} else if (index >= stepCount) {
this.selectedIndex = stepCount - 1;

} else {
this.selectedIndex = index;
}

// The thumb moves without animation and no listener is called. Before the first measure, minX and
// stepWidth are zero, and onMeasure later places the thumb from selectedIndex.
thumbX = minX + (stepWidth * this.selectedIndex);

invalidate();
}

/**
* Returns the label associated with the provided step index.
*
* @param index The step index you wish to retrieve the label of.
* @return The label associated with the provided step index.  If the
* provided index is out of bounds, or if no labels have been
* set, then an empty String will be returned.
*/
public final String getLabel(int index) {
if (index >= 0 && labels != null && index < labels.length) {
return labels[index];

} else {
return "";
}
}

/**
* Sets a listener to be notified while the thumb is dragged and when
* the touch gesture within the SeekBarSelector ends.
*
* @param listener the progress changed listener to be notified
*/
public void setOnProgressChangedListener(OnProgressChangedListener listener) {
this.listener = listener;
}

/**
* @return The {@link SeekBarConfigBuilder} instance holding the current
* configuration of this {@link SeekBarSelector}.
*/
public SeekBarConfigBuilder getConfigBuilder() {
// One builder is created lazily and reused. Each call overwrites its fields with the current
// values, and labels receives the same array reference rather than a copy.
if (configBuilder == null) {
configBuilder = new SeekBarConfigBuilder(this);
}

configBuilder.stepCount = stepCount;
configBuilder.initialIndex = initialIndex;
configBuilder.labels = labels;
configBuilder.activeColor = activeColor;
configBuilder.inactiveColor = inactiveColor;
configBuilder.textSize = textSize;
configBuilder.labelSpacing = labelSpacing;
configBuilder.mode = mode;
configBuilder.thumbRadius = thumbRadius;
configBuilder.thumbColor = thumbColor;
configBuilder.hasThumbShadow = hasThumbShadow;
configBuilder.thumbShadowColor = thumbShadowColor;
configBuilder.trackColor = trackColor;
configBuilder.trackWidth = trackWidth;
configBuilder.horizontalPadding = horizontalPadding;

return configBuilder;
}

@Override
protected Parcelable onSaveInstanceState() {
return super.onSaveInstanceState();
}

@Override
protected void onRestoreInstanceState(Parcelable state) {
super.onRestoreInstanceState(state);
}



/**
* Interface definition for a callback to be invoked when the
* SeekBarSelector's progress level changes.
*/
public interface OnProgressChangedListener {
/**
* Called while the thumb is being dragged.
*
* @param index The current selected index.
*/
void onProgressChanged(int index);

/**
* Called when a touch gesture on the SeekBarSelector ends.
*
* @param finalIndex The selected index at the end of the gesture.
*/
void onProgressCommitted(int finalIndex);
}
}
