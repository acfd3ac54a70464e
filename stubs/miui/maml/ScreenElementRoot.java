// Stand-in for the host ROM's MAML theme engine (screen root), which no registry serves here: this host has no theme
// engine, so a screen never loads, has no elements or attributes, and draws nothing.
package miui.maml;

import android.graphics.Canvas;

import miui.maml.elements.ScreenElement;

public class ScreenElementRoot {
    private final ScreenContext context;

    public interface OnHoverChangeListener {
    }

    public interface OnExternCommandListener {
    }

    public ScreenElementRoot(ScreenContext context) {
        this.context = context;
    }

    public ScreenContext getContext() {
        return context;
    }

    public boolean load() {
        return false;
    }

    public void loadConfig() {
    }

    public void init() {
    }

    public void tick(long currentTime) {
    }

    public void render(Canvas canvas) {
    }

    public void finish() {
    }

    public void onCommand(String command) {
    }

    public void setConfig(String config) {
    }

    public void setScaleByDensity(boolean scaleByDensity) {
    }

    public void setDefaultFramerate(float framerate) {
    }

    public void requestUpdate() {
    }

    public String getRawAttr(String name) {
        return null;
    }

    public ScreenElement findElement(String name) {
        return null;
    }

    public void setOnHoverChangeListener(OnHoverChangeListener listener) {
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
    }
}
