/*
 * Clean-up gadget: when tapped, it ends background processes through system classes reached by
 * reflection, animates a circular progress indicator down and back up, and shows a toast with the
 * memory result. CleanTask does the work on a worker thread and posts each progress step and the
 * final message to progressHandler. That handler updates the bar, the label and the toast on its
 * own thread. The cleaning flag ties the click listener, the task and the handler together so that
 * one run happens at a time. Touch feedback darkens the icon while it is pressed.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.util.ReflectionHelper;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.Logger;

import java.lang.reflect.Method;

public class GadgetClearView extends FrameLayout implements View.OnTouchListener {

    private static final int MSG_ANIMATE_PROGRESS = 2001;

    private static final int MSG_SHOW_RESULT = 2002;

    private static final String TAG = "GadgetClearView";

    /**
     * Format string with two placeholders, filled with the two amounts that formatMemory produces
     * in showResult.
     */
    public String resultFormat;

    public String emptyMessage;

    public ImageView icon;

    /**
     * Baseline in the units of getFreeMemory; CleanTask compares the free memory measured after
     * clean-up against it.
     */
    public int initialFreeMemory;

    public int memoryCap;

    public TextView label;

    public CircleProgressBar progressBar;

    public Context context;

    public View rootView;

    /**
     * Set to true by the click listener and by CleanTask, and cleared only in progressHandler once
     * the result toast is shown.
     */
    boolean cleaning = false;

    public GadgetClearView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.ms_gadget_clear_button, this, true);

    }

    public GadgetClearView(final Context context) {
        this(context, null);
    }

    public GadgetClearView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static Drawable loadDrawable(Context launcher, int id) {
        return launcher.getResources().getDrawable(id);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing darkens the icon with a MULTIPLY color filter; up, cancel and outside
                // each clear it again.
                setFilter(this.icon);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                ImageView child = this.icon;
                Drawable background = child.getBackground();
                if (background != null) {
                    background.clearColorFilter();
                }
                Drawable imageDrawable = child.getDrawable();
                if (imageDrawable != null) {
                    imageDrawable.clearColorFilter();
                }
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                ImageView iconView = this.icon;
                Drawable bg = iconView.getBackground();
                if (bg != null) {
                    bg.clearColorFilter();
                }
                Drawable drawable = iconView.getDrawable();
                if (drawable != null) {
                    drawable.clearColorFilter();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setFilter(ImageView icon) {
        Drawable background = icon.getBackground();
        if (background != null) {
            background.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        }
        Drawable drawable = icon.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        }
    }

    public TextView getLabel() {
        return this.label;
    }

    public final void updateLabel() {
        // Integer percent of max, truncated: a progress of 300 with a max of 1000 gives "30%". Max
        // must be non-zero, or the integer division throws.
        int percent = this.progressBar.getProgress() * 100 / this.progressBar.getMax();
        this.label.setText(percent + "%");
    }

    public int getFreeMemory() {
        // Divides by 1048576 (2^20) and truncates to int; a failed lookup yields 0.
        return (int) (getHardwareFreeMemory() / 1048576L);
    }

    private long getHardwareFreeMemory() {
        Class<?> hardwareInfo = null;
        long freeMemmory = 0;
        try {
            // The hardware-info class is loaded by name and its static method is called by
            // reflection. If the class or method is missing, the exception is printed and 0 is
            // returned.
            hardwareInfo = Class.forName("miui.util.HardwareInfo");
            freeMemmory = ((Long) ReflectionHelper
                    .invokeStaticMethod(hardwareInfo, "getFreeMemory", null, null)).longValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeMemmory;
    }

    public long getTotalPhysicalMemory() {
        Class<?> hardwareInfo = null;
        long totalPhysicalMemory = 0;
        try {
            hardwareInfo = Class.forName("miui.util.HardwareInfo");
            totalPhysicalMemory = (Long) ReflectionHelper.invokeStaticMethod(hardwareInfo,
                    "getTotalPhysicalMemory",
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalPhysicalMemory;
    }

    /**
     * Values under 1024 print with "M", larger ones with "G" and one decimal unless whole: 512
     * gives "512M", 2048 gives "2G" and 1536 gives "1.5G". String.format uses the default locale,
     * so the decimal mark can differ.
     */
    private static String formatMemory(long size) {
        if (size < 1024) {
            return size + "M";
        }
        float gb = size / 1024f;
        if (gb == (int) gb) {
            return String.format("%.0fG", gb);
        }
        return String.format("%.1fG", gb);
    }

    /**
     * Tries one system process-manager call first. If any step of that reflective call fails, it
     * falls back to a second clean-up call, and failures are only logged.
     */
    private static void killProcesses() {
        try {
            Class<?> configClass = Class.forName("miui.process.ProcessConfig");
            Object config = configClass.getDeclaredConstructor(int.class).newInstance(2);
            Class<?> managerClass = Class.forName("miui.process.ProcessManager");
            Method killMethod = managerClass.getDeclaredMethod("kill", configClass);
            killMethod.invoke(managerClass, config);
        } catch (Exception e) {
            Logger.error(TAG, "ProcessManager failed", e);
            try {
                Class<?> whetstoneClass = Class.forName("com.miui.whetstone.WhetstoneManager");
                Method cleanMethod = whetstoneClass.getDeclaredMethod("deepClean",
                        Class.forName("com.miui.whetstone.WhetstoneConfig"));
                cleanMethod.invoke(whetstoneClass, new Object[] { null });
            } catch (Exception e2) {
                Logger.error(TAG, "Whetstone failed", e2);
            }
        }
    }

    /**
     * Runs on the worker thread and posts one progress value per 16 ms sleep. The number of steps
     * is |end - start| / 60 with integer division. From 600 to 0 with step -60, it posts 540, 480
     * and so on down to 0 in ten steps. From 0 to 330 with step 60, it posts five values ending at
     * 300. An interrupt stops the loop early.
     */
    private static void animateProgress(GadgetClearView clearView, int start, int end, int step) {
        final int N = 60;
        int delta = Math.abs(end - start) / N;
        for (int i = 0; i < delta; i++) {
            start += step;
            try {
                Message message = clearView.progressHandler.obtainMessage();
                message.what = MSG_ANIMATE_PROGRESS;
                message.arg1 = start;
                clearView.progressHandler.sendMessage(message);
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException", e);
                return;
            }
        }
    }

    /**
     * A positive count produces the formatted result message, while zero or a negative count gives
     * emptyMessage; progressHandler shows the toast.
     */
    private static void showResult(GadgetClearView clearView, int count, int free) {
        String message = count > 0 ?
                String.format(clearView.resultFormat, formatMemory(count),
                        formatMemory(free)) : clearView.emptyMessage;
        Message msg = clearView.progressHandler.obtainMessage();
        msg.what = MSG_SHOW_RESULT;
        msg.obj = message;
        clearView.progressHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that creates the view, not on the worker thread that posts them.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ANIMATE_PROGRESS:
                    progressBar.setProgress(msg.arg1);
                    updateLabel();
                    break;
                case MSG_SHOW_RESULT:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // Clearing the flag here re-enables the click listener only once the result
                    // toast has been shown.
                    cleaning = false;
                    break;
                default:
                    break;
            }
        }
    };

    final class CleanTask implements Runnable {
        @Override
        public final void run() {
            cleaning = true;

            // Snapshot of the bar's position before clean-up; it is the start of the downward
            // animation and also feeds the value passed to showResult.
            int progress = progressBar.getProgress();
            killProcesses();
            animateProgress(GadgetClearView.this, progress, 0, -60);

            int freeMemory = getFreeMemory();
            // Baseline minus the free memory measured now: a baseline of 1500 and a current 1200
            // give 300, which is the target of the upward animation.
            int count = initialFreeMemory - freeMemory;
            animateProgress(GadgetClearView.this, 0, count, 60);

            showResult(GadgetClearView.this, progress - count, freeMemory);
        }

    }
}
