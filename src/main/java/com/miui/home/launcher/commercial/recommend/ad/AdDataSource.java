/*
 * Supplies recommendation items from native ads. onFolderChanged asks the AdvertiseManager for
 * icon ads for the folder's stat version. The listener wraps each returned INativeAd in an AdItem
 * and passes the list to onDataLoaded, or passes null when loading fails. bindItem loads an item's
 * icon URL with Glide and stores the drawable. It then builds the final icon on a computation
 * thread and applies it, with the item's color filter, on the main thread to whichever icon view
 * the item holds at that moment.
 */
package com.miui.home.launcher.commercial.recommend.ad;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.commercial.RecommendItem;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.model.AdItem;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public final class AdDataSource extends RecommendManager {

    public AdDataSource(FolderInfo folderInfo) {
        super(folderInfo);
    }

    @Override
    public void bindView(AdItem recommendItem, View view) {
        recommendItem.registerView(view);
    }

    @Override
    public void bindItem(final RecommendItem itemInfo) {
        boolean loadSuccess = false;
        // Only items with a non-empty iconUrl start an image load; null items and empty URLs are
        // skipped.
        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.iconUrl)) {
            loadSuccess = true;
        }
        if (loadSuccess) {
            // The load is tied to this.context, and the result comes back to this SimpleTarget.
            Glide.with(this.context).load(itemInfo.iconUrl).into(new SimpleTarget() {
                @Override
                public final void onResourceReady(Object obj, Transition transition) {
                    Drawable drawable = (Drawable) obj;
                    new StringBuilder("load icon success, label=").append(itemInfo.getTitle());
                    // cachedIcon is cleared and iconDrawable replaced so that createIcon, which
                    // reads iconDrawable, builds from the newly loaded image.
                    itemInfo.cachedIcon = null;
                    itemInfo.iconDrawable = drawable;
                    Launcher launcher = MainApplication.getLauncher();
                    // Without a launcher there is no iconLoader to build the icon, so only
                    // iconDrawable is updated.
                    if (launcher != null) {
                        // Build the icon off the main thread, then apply it on the main thread
                        Observable.fromCallable((Callable<Drawable>) () -> createIcon(itemInfo, launcher)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe((Consumer<Drawable>) icon -> applyIcon(itemInfo, icon), throwable -> printError(throwable));
                    }
                }

                @Override
                public final void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    new StringBuilder("load icon failed, label=").append(itemInfo.getTitle());
                }

                // Runs on the computation scheduler and combines the loaded image with the
                // launcher's iconLoader through buildIconDrawable.
                private Drawable createIcon(RecommendItem info, Launcher launcher) {
                    return info.buildIconDrawable(MainApplication.getInstance(), launcher.iconLoader, info.iconDrawable);
                }

                // Runs on the main thread. If the item has no icon view at this point, the built
                // drawable is not stored anywhere and is lost.
                private void applyIcon(RecommendItem info, Drawable drawable) {
                    ColorFilter colorFilter = info.getIconColorFilter();
                    if (drawable != null) {
                        drawable.setColorFilter(colorFilter);
                    }
                    ShortcutIcon icon = info.getIconView();
                    if (icon != null) {
                        icon.setIcon(drawable, null);
                    }
                }

                private void printError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onFolderChanged(FolderInfo folderInfo) {
        // Of these callbacks, only adLoaded(int) and adFailedToLoad(int) act; the rest are empty.
        NativeAdManager.NativeAdListManagerListener listener = new NativeAdManager.NativeAdListManagerListener() {

            @Override
            public final void adClicked(INativeAd iNativeAd) {
            }

            @Override
            public final void adDisliked(INativeAd iNativeAd, int i) {
            }

            @Override
            public final void adImpression(INativeAd iNativeAd) {
            }

            @Override
            public final void adLoaded(int i) {
                // The ad list is read with the same stat version used for the request. A null list
                // reaches onDataLoaded as null, just like a failed load. Otherwise each ad becomes
                // one AdItem, in list order.
                List nativeAdList = AdvertiseManager.INSTANCE.getNativeAdList(folderInfo.getStatVersion());
                ArrayList arrayList = null;
                if (nativeAdList != null) {
                    arrayList = new ArrayList();
                    Iterator it = nativeAdList.iterator();
                    while (it.hasNext()) {
                        arrayList.add(new AdItem((INativeAd) it.next()));
                    }
                }
                AdDataSource.this.onDataLoaded(arrayList);
            }

            @Override
            public final void adLoaded() {
            }

            @Override
            public final void adFailedToLoad(int i) {
                AdDataSource.this.onDataLoaded(null);
            }
        };
        // The request passes 12 and returns at once; the results arrive later through the
        // listener.
        AdvertiseManager.INSTANCE.requestIconAdList(folderInfo.getStatVersion(), listener, 12);
    }

    // True while the loaded items are not expired (or never expire) and there is at least one
    @Override
    public boolean hasNoData() {
        // Example: with lastRequestTime set 60000 ms ahead of now and one item loaded, this
        // returns true; once that time has passed, it returns false, even with items loaded.
        return (this.lastRequestTime == -1 || System.currentTimeMillis() < this.lastRequestTime) && !this.recommendItems.isEmpty();
    }

    @Override
    public void clearItems() {
        // Reloads only while recommendations are enabled; otherwise nothing happens.
        if (isRecommendEnabled()) {
            loadData();
        }
    }
}
