/*
 * Shows the installed icon packs in a four-column grid and previews the chosen pack's icons in two
 * grids laid over a crop of the current wallpaper. onCreateView starts two RxJava loads on the io
 * scheduler, one for the wallpaper crop and one for the pack list, and receives their results on
 * the main thread; each handler returns early if the fragment is no longer added. Tapping a pack
 * updates the selected flags in packList and refills the preview lists. The apply button stores
 * the chosen package in preferences, closes the activity and asks the launcher to reload its
 * icons. A LauncherAppsCompat callback, registered on attach and removed on detach, adds or
 * removes list entries as packages are installed or removed, and every change to packList holds
 * its lock.
 */
package com.miui.home.settings.iconpack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.icon.IconPack;
import com.miui.home.launcher.pageindicators.CaretDrawable;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.LauncherConstants;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IconPackFragment extends Fragment {
    private static final String TAG = "IconPackFragment";
    private View rootView;
    private LinearLayout previewContainer;
    private GridView firstLineGrid;
    private IconPackPreviewAdapter firstLineAdapter;
    private GridView hotseatGrid;
    private IconPackPreviewAdapter hotseatAdapter;
    private RecyclerView thirdPartyRecycler;
    private IconPackAdapter iconPackAdapter;
    private ProgressBar loadingProgress;
    private ImageView arrowUp;
    private TextView applyButton;
    /**
     * IconPackManager fills this list in place and firstLineAdapter was built on this same list,
     * so a refresh only needs notifyDataSetChanged.
     */
    private List<IconPackManager.ResolvedItem> firstLinePreviews = new ArrayList<>();
    private List<IconPackManager.ResolvedItem> hotseatPreviews = new ArrayList<>();
    /**
     * Package of the pack currently picked in the list. It starts as the stored pack, and it is
     * what the apply button saves.
     */
    private String selectedPackage;
    /**
     * Created in onCreateView and used as the lock for every read and write, since load results,
     * clicks and app-change callbacks all touch it.
     */
    private List<IconPackManager.ComponentItem> packList;
    private AppChangedListener appChangedListener = new AppChangedListener();
    IconPackAdapter.OnItemClickListener itemClickListener = (view, position) -> {
        synchronized (packList) {
            IconPackManager.ComponentItem item = packList.get(position);
            selectedPackage = item.componentName.getPackageName();
            // Clicking this entry opens a store search instead of selecting a pack. If starting
            // the activity throws, the exception is caught and a toast is shown.
            if (selectedPackage.equals("com.more.icon.pack")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=icon pack"));
                    startActivity(intent);
                } catch (Exception e) {
                    LauncherUtils3.showToast(MainApplication.getDelegate(), R.string.can_not_open_market, 0);
                }
            } else {
                CheckBox checkBox = view.findViewById(R.id.state);
                // A click on an already checked item does nothing. Otherwise exactly the clicked
                // entry is marked selected, the grid redraws, and the previews reload for the new
                // package.
                if (!checkBox.isChecked()) {
                    int size = packList.size();
                    for (int i = 0; i < size; i++) {
                        if (i != position) {
                            packList.get(i).selected = false;
                        } else {
                            packList.get(i).selected = true;
                        }
                    }
                    iconPackAdapter.notifyDataSetChanged();
                    selectPackage(selectedPackage);
                }
            }
        }
    };
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public final void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            // The package is committed first so the reloads below read the new value.
            DefaultPrefManager.sInstance.putStringWithCommit("icon_pack_packagename", selectedPackage);
            // Choosing the launcher's own package resets the icon pack preferences; any other
            // package sets the flag that tells the launcher to apply a pack.
            if (selectedPackage.equals(LauncherConstants.LTV_LAUNCHER.getPackageName())) {
                IconPackManager.getInstance().resetIconPackPref();
            } else {
                DefaultPrefManager.sInstance.putBooleanWithCommit("apply_icon_pack", true);
            }
            // getActivity is null once the fragment is detached, and finishing is skipped then.
            if (getActivity() != null) {
                getActivity().finish();
            }
            Launcher launcher = MainApplication.getLauncher();
            // The launcher may not be running; its editing state and folder icons are updated only
            // when it is.
            if (launcher != null) {
                if (launcher.isEditingMode()) {
                    launcher.setState(7);
                }
                LauncherAppState.instance.folderHelper.reload();
            }
            LauncherAppState.instance.iconLoader.reloadIconPack();
            LauncherUtils3.showToast(MainApplication.getDelegate(), R.string.icon_pack_apply_successful, 0);
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherAppsCompat.getInstance(context).addCallback(appChangedListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From M on, onAttach(Context) already registered the callback.
        if (!LauncherUtils3.ATLEAST_MARSHMALLOW) {
            LauncherAppsCompat.getInstance(activity).addCallback(appChangedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.icon_pack_fragment, container, false);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.icon_pack);
        }

        previewContainer = rootView.findViewById(R.id.icon_pack_bg);
        firstLineGrid = rootView.findViewById(R.id.preview_first_line);
        hotseatGrid = rootView.findViewById(R.id.preview_hotseat);

        thirdPartyRecycler = rootView.findViewById(R.id.third_party_recycler);
        loadingProgress = rootView.findViewById(R.id.loading_list);

        arrowUp = rootView.findViewById(R.id.arrow_up);

        applyButton = rootView.findViewById(R.id.apply);
        CaretDrawable arrowDrawable = new CaretDrawable(MainApplication.getDelegate());
        arrowDrawable.setCaretProgress(-1);

        int colorResId = ThemeUtils.isDarkMode() ? R.color.workspace_icon_text_color_dark : R.color.workspace_icon_text_color;
        arrowDrawable.setColor(ContextCompat.getColor(MainApplication.getDelegate(), colorResId));
        arrowUp.setImageDrawable(arrowDrawable);

        int resId = SystemUtil.isLauncherInDarkMode() ? R.color.alpha20white : R.color.alpha20black;
        loadingProgress.setIndeterminateTintList(ContextCompat.getColorStateList(getActivity(), resId));

        // The wallpaper crop is built on an io thread and set as the preview background on the
        // main thread; a failure falls back to a plain color.
        Observable.<Drawable>create(emitter -> createWallpaperPreview(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> setPreviewBackground(drawable), e -> onPreviewLoadFailed(e));

        firstLineAdapter = new IconPackPreviewAdapter(firstLinePreviews);
        firstLineGrid.setAdapter(firstLineAdapter);

        hotseatAdapter = new IconPackPreviewAdapter(hotseatPreviews);
        hotseatGrid.setAdapter(hotseatAdapter);

        // selectPackage runs before packList exists, which works because it touches only the
        // preview lists and their adapters.
        selectedPackage = IconPackManager.getInstance().getIconPackPackageName();
        selectPackage(selectedPackage);

        packList = new ArrayList<>();
        iconPackAdapter = new IconPackAdapter(getActivity(), packList);
        iconPackAdapter.itemClickListener = itemClickListener;
        thirdPartyRecycler.setAdapter(iconPackAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(thirdPartyRecycler.getContext(), 4, GridLayoutManager.VERTICAL, false);
        thirdPartyRecycler.setLayoutManager(layoutManager);

        applyButton.setOnClickListener(applyClickListener);

        // The installed pack list loads in the background. The progress spinner stays visible
        // until a result or an error arrives.
        IconPackManager.getInstance().observeInstalledApps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onPacksLoaded(list), e -> onPacksLoadFailed(e));

        return rootView;
    }

    private void onPacksLoaded(List<IconPackManager.ComponentItem> list) {
        // Results arrive asynchronously and may land after the fragment has left its activity, so
        // they are dropped then.
        if (!isAdded()) {
            return;
        }

        // The contents are replaced in place because iconPackAdapter holds this same list object.
        synchronized (packList) {
            if (!packList.isEmpty()) {
                packList.clear();
            }
            packList.addAll(list);
        }

        iconPackAdapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
    }

    private void onPacksLoadFailed(Throwable error) {
        if (!isAdded()) {
            return;
        }

        loadingProgress.setVisibility(View.GONE);
    }

    // Emits a scaled-down crop of the bottom part of the wallpaper.
    private static void createWallpaperPreview(ObservableEmitter<Drawable> emitter) {
        // The wallpaper must be a BitmapDrawable. An exception thrown here, such as from the cast,
        // is passed by Observable.create to the error handler.
        BitmapDrawable wallpaperDrawable = (BitmapDrawable)
                WallpaperManager.getInstance(MainApplication.getDelegate()).getDrawable();
        if (wallpaperDrawable != null) {

            Bitmap wallpaperOrigin = wallpaperDrawable.getBitmap();
            // Crops a band 256 dp tall from the bottom of the wallpaper, no wider than the screen,
            // then halves it. Example: a 1080 by 2340 bitmap at density 3 gives a 768 px band
            // starting at y 1572 with width 1080, scaled to 540 by 384.
            int bottomClipHeight = LauncherUtils3.dpToPx(256.0f, MainApplication.getInstance().getResources().getDisplayMetrics());

            // When the wallpaper is shorter than the band, the crop starts at the top and uses the
            // whole height.
            int top = bottomClipHeight <= wallpaperOrigin.getHeight() ? wallpaperOrigin.getHeight() - bottomClipHeight : 0;
            Matrix scaleMatrix = new Matrix();
            // Scaling by one half, with filtering enabled, gives a smaller bitmap for the preview
            // background.
            scaleMatrix.setScale(0.5f, 0.5f);

            Bitmap wallpaperDrawableClipped = Bitmap.createBitmap(wallpaperOrigin, 0, top,
                    LauncherConfig.getScreenWidth() <= wallpaperOrigin.getWidth() ? LauncherConfig.getScreenWidth() : wallpaperOrigin.getWidth(),
                    bottomClipHeight > wallpaperOrigin.getHeight() ? wallpaperOrigin.getHeight() : bottomClipHeight,
                    scaleMatrix, true);
            emitter.onNext(new BitmapDrawable(wallpaperDrawableClipped));
            emitter.onComplete();
        } else {
            // A missing wallpaper ends the stream with an error, so onPreviewLoadFailed sets the
            // default background color.
            emitter.onError(new Throwable("Drawable is null!"));
        }
    }

    private void setPreviewBackground(Drawable drawable) {
        if (!isAdded()) {
            return;
        }
        previewContainer.setBackgroundDrawable(drawable);
    }

    private void onPreviewLoadFailed(Throwable e) {
        if (!isAdded()) {
            return;
        }
        previewContainer.setBackgroundColor(getResources().getColor(R.color.icon_pack_default_preview_bg));
    }

    private void selectPackage(String packageName) {
        // Any pack other than the launcher's own package is read in the background, and its icon
        // name map fills the previews. The launcher package fills them directly on the calling
        // thread with no icon names.
        if (!packageName.equals(LauncherConstants.LTV_LAUNCHER.getPackageName())) {
            IconPackManager.getInstance().observeIconPack(getActivity(), packageName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(iconPack -> onPackagePreviewLoaded(packageName, iconPack),
                            e -> onPackagePreviewFailed(packageName, e));
        } else {
            IconPackManager.getInstance().fillPrimaryIcons(firstLinePreviews, packageName, null);
            IconPackManager.getInstance().fillSecondaryIcons(hotseatPreviews, packageName, null);
            refreshPreviewAdapters();
        }
    }

    private void onPackagePreviewLoaded(String packageName, IconPack iconPack) {
        if (!isAdded()) {
            return;
        }
        IconPackManager.getInstance().fillPrimaryIcons(firstLinePreviews, packageName, iconPack.iconNames);
        IconPackManager.getInstance().fillSecondaryIcons(hotseatPreviews, packageName, iconPack.iconNames);
        refreshPreviewAdapters();
    }

    private void onPackagePreviewFailed(String packageName, Throwable e) {
        Log.e(TAG, new StringBuilder("updatePreviewArea").append(e.getMessage()).toString(), e);
        // A pack that cannot be read has no icons of its own, so the previews show the apps' icons.
        IconPack iconPack = new IconPack();
        // Routing through onPackagePreviewLoaded reuses its isAdded check and the adapter refresh.
        iconPack.iconNames = new HashMap<>();
        onPackagePreviewLoaded(packageName, iconPack);
    }

    private void refreshPreviewAdapters() {
        // The adapters exist only after onCreateView has built them, so each is checked before
        // use.
        if (firstLineAdapter != null) {
            firstLineAdapter.notifyDataSetChanged();
        }
        if (hotseatAdapter != null) {
            hotseatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the callback added in onAttach so package events stop reaching this
        // fragment.
        LauncherAppsCompat.getInstance(getActivity()).removeCallback(appChangedListener);
    }

    /**
     * Only package additions and removals update the list; the other callbacks are left empty.
     */
    final class AppChangedListener implements LauncherAppsCompat.Callback{

        @Override
        public final void onPackageAdded(String packageName, UserHandle userHandle) {
            updatePackList(packageName, AppChangedState.ADDED);
        }

        @Override
        public final void onPackageChanged(String packageName, UserHandle userHandle) {
        }

        @Override
        public final void onPackageRemoved(String packageName, UserHandle userHandle) {
            updatePackList(packageName, AppChangedState.REMOVED);
        }

        @Override
        public final void onPackagesAvailable(String[] packageNames, UserHandle userHandle) {
        }

        @Override
        public final void onPackagesUnavailable(String[] packageNames, UserHandle userHandle) {
        }

        @Override
        public final void onPackagesSuspended(String[] packageNames, UserHandle userHandle) {
        }

        @Override
        public final void onPackagesUnsuspended(String[] packageNames, UserHandle userHandle) {
        }

        @Override
        public final void onShortcutsChanged(String packageName, List<ShortcutEntry> shortcuts, UserHandle user) {
        }
    }

    enum AppChangedState{
        ADDED,
        REMOVED
    }

    private void updatePackList(String packageName, AppChangedState state) {
        // Events that arrive before the pack list has loaded, or before the adapter exists, are
        // ignored. This check also keeps packList non-empty, which the insert at size - 1 relies
        // on.
        if (CollectionUtils2.isCollectionEmpty(packList) || iconPackAdapter == null) {
            return;
        }
        if (state == AppChangedState.ADDED) {
            // Only packages for which hasAppFilter returns true are treated as icon packs.
            if (!IconPackManager.getInstance().hasAppFilter(packageName)) {
                return;
            }
            IconPackManager manager = IconPackManager.getInstance();
            List<IconPackManager.ComponentItem> addITemList = new ArrayList<>();
            // One entry is built for each launcher activity of the package under the current user,
            // marked selected when the package is the stored icon pack.
            List<LauncherActivityInfo> activityInfos = LauncherAppsCompat.getInstance(MainApplication.getDelegate())
                    .getActivityList(packageName, android.os.Process.myUserHandle());
            if (!activityInfos.isEmpty()) {
                for (LauncherActivityInfo info : activityInfos) {
                    ComponentName componentName = info.getComponentName();
                    Drawable icon = info.getIcon(0);
                    String label = info.getLabel().toString();
                    boolean selected = IconPackManager.getIconPackPackageName().equals(packageName);
                    addITemList.add(manager.new ComponentItem(componentName, icon, label, selected));
                }
            }
            if (!addITemList.isEmpty()) {
                // Insert before the last entry of the list.
                synchronized (packList) {
                    int size = packList.size();
                    packList.addAll(size - 1, addITemList);
                }
                // The adapter refresh happens after the lock is released.
                iconPackAdapter.notifyDataSetChanged();
            }
        } else if (state == AppChangedState.REMOVED) {
            synchronized (packList) {
                // Every entry of the removed package is deleted through the iterator, which allows
                // removal while walking the list; the adapter is notified after each removal.
                Iterator<IconPackManager.ComponentItem> iterator = packList.iterator();
                while (iterator.hasNext()) {
                    IconPackManager.ComponentItem item = iterator.next();
                    if (TextUtils.equals(item.componentName.getPackageName(), packageName)) {
                        iterator.remove();
                        iconPackAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
