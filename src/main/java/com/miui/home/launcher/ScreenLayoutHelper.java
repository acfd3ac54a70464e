package com.miui.home.launcher;

/**
 * Applies a new home grid size to the pages already built: every page takes the cell counts of
 * the current config, and with relayout the workspace and the hotseat are laid out again.
 */
public final class ScreenLayoutHelper {
    private final Launcher launcher;

    public ScreenLayoutHelper(Launcher launcher) {
        this.launcher = launcher;
    }

    public void invalidateLayout(boolean relayout) {
        Workspace workspace = launcher.workspace;
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            workspace.getCellLayoutAt(i).setGridSize(LauncherConfig.getCellCountX(), LauncherConfig.getCellCountY());
        }
        if (relayout) {
            workspace.requestLayout();
            launcher.hotSeats.requestLayout();
        }
    }
}
