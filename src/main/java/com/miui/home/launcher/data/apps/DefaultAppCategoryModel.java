/*
 * Implements CategoryDataSource by wrapping a CategoryStorage in RxJava observables, so most reads
 * and writes of app categories, their package and component lists, order and versions run on the
 * injected work scheduler. Default category contents are seeded from JSON assets named
 * app_cate/cat_<id>, one for each category id in the map read at construction. Server updates
 * first delete packages that already belong to a category, then write each update's package list
 * and version. clearCache switches storage to the custom order, sets customCategoryApplied and
 * prunes packages that are no longer installed, but only on its first call per instance; that flag
 * later gates resetSelection and migrateIfNeeded. Category events pass through a PublishSubject
 * and reach subscribers on the main thread.
 */
package com.miui.home.launcher.data.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryEvent;
import com.miui.home.launcher.allapps.category.CategoryStorage;
import com.miui.home.launcher.allapps.category.CategoryDataSource;
import com.miui.home.launcher.data.loader.AppCategorySearchLoader;
import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.GsonUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.MultiValueMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DefaultAppCategoryModel implements CategoryDataSource {

    private CategoryStorage categoryStorage;
    private final Context context;
    /**
     * Starts from storage's custom-order setting and is set to true by clearCache; isMigrated
     * returns it, and resetSelection and migrateIfNeeded check it.
     */
    private AtomicBoolean customCategoryApplied;
    /**
     * Read from storage once at construction. Keys are category ids that name the seed assets;
     * values are what countMatchingApps emits for a matched package.
     */
    private SparseIntArray categoryIds;
    /**
     * Work scheduler for most observables here; queryCategoryIdMap uses Schedulers.io instead.
     */
    private Scheduler scheduler;
    /**
     * Per-instance flag set only when migrateDefaultData finishes; saveCategories schedules
     * migration only while it is false, and a new instance starts false again.
     */
    private AtomicBoolean migrated;
    /**
     * Links postEvent to subscribeEvents; events are not replayed.
     */
    private final PublishSubject<CategoryEvent> eventSubject;

    public DefaultAppCategoryModel(Context context, CategoryStorage categoryStorage, Scheduler scheduler) {
        this.context = context;
        this.categoryStorage = categoryStorage;
        this.customCategoryApplied = new AtomicBoolean(this.categoryStorage.isCustomCategoryOrderEnabled());
        this.migrated = new AtomicBoolean(false);
        this.categoryIds = this.categoryStorage.getCategoryNameResIds();
        this.eventSubject = PublishSubject.create();
        this.scheduler = scheduler;
    }

    @Override
    public final Observable<Boolean> saveCategoryOrder(final List<Category> categories, final List<Category> customs) {
        // There is no subscribeOn, so the storage write runs lazily on whichever thread
        // subscribes.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> doSaveCategories(categories, customs, emitter));
    }

    private void doSaveCategories(List<Category> categories, List<Category> customs, ObservableEmitter<Boolean> emitter) {
        categoryStorage.saveCategoryOrder(categories, customs);
        emitter.onNext(true);
        emitter.onComplete();
    }

    @Override
    public final List<Category> getCategories() {
        return categoryStorage.getCategories();
    }

    @Override
    public final void clearCache() {
        // The body runs once per instance: after the flag is set, later calls only log. For
        // example, the first successful edit enables custom order and prunes, and the second
        // returns here.
        if (customCategoryApplied.get()) {
            Log.i("DefaultAppCategoryModel", " already using custom category!");
            return;
        }

        Log.i("DefaultAppCategoryModel", "applying using custom category!");

        categoryStorage.enableCustomCategoryOrder();

        customCategoryApplied.set(true);

        // Installed package names are read on the calling thread; only the pruning of stored
        // packages missing from this list moves to the work scheduler.
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        final List<String> packageNames = new ArrayList<>();
        for (PackageInfo info : packageInfos) {
            packageNames.add(info.packageName);
        }

        // Nothing observes the result of this pruning run.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> deletePackagesNotInstalled(packageNames, emitter))
                .subscribeOn(scheduler)
                .subscribe();
    }

    @Override
    public final boolean isMigrated() {
        // Reports the custom-order flag, not the migrated field.
        return customCategoryApplied.get();
    }

    @Override
    public final Observable<MultiValueMap<String, Integer>> queryCategoryIds(List<String> pendingPkgNames) {
        // Emits the storage map of package name to category ids for the given names once, then
        // completes.
        return Observable.create((ObservableOnSubscribe<MultiValueMap<String, Integer>>) emitter -> emitCategoryOfPackages(pendingPkgNames, emitter))
                .subscribeOn(scheduler);
    }

    private void emitCategoryOfPackages(List<String> pkgNameList, ObservableEmitter<MultiValueMap<String, Integer>> emitter) {
        Log.i("DefaultAppCategoryModel", " get category for package list");
        emitter.onNext(categoryStorage.getCategoryByPackages(pkgNameList));
        emitter.onComplete();
    }

    @Override
    public final Observable<Boolean> deleteCategoryById(final int categoryId) {
        // Like saveCategoryOrder, this runs on the subscriber's thread.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> doRemoveCategory(categoryId, emitter));
    }

    private void doRemoveCategory(int categoryId, ObservableEmitter<Boolean> emitter) {
        // Its one caller runs it when a category's app list is first built: the id joins the shown
        // categories (a no-op when it is already there).
        emitter.onNext(categoryStorage.addCategory(categoryId));
        emitter.onComplete();
    }

    @Override
    public final void setCurrentCategory(final Integer cateId) {
        // Runs on the work scheduler and returns nothing to the caller; the event posted inside
        // reaches subscribers on the main thread.
        Observable.fromCallable((Callable<Boolean>) () -> doDeleteCategory(cateId))
                .subscribeOn(scheduler)
                .subscribe();
    }

    private Boolean doDeleteCategory(Integer cateId) {
        categoryStorage.deleteAppCategory(cateId);
        categoryStorage.removeCategoryById(cateId.intValue());
        // Event type 2 carries only the id; the name is left empty.
        postEvent(new CategoryEvent(2, new Category(cateId.intValue(), "")));
        return true;
    }

    @Override
    public final Observable<HashMap<String, Integer>> queryCategoryIdMap(List<String> pendingPkgNames) {
        // The loaded search results are converted on the io thread, and the map step also writes
        // each package into storage.
        return new AppCategorySearchLoader(MainApplication.getInstance()).load(pendingPkgNames)
                .subscribeOn(Schedulers.io())
                .map(appCategorySearchInfos -> toCategoryIdMap(appCategorySearchInfos));
    }

    private HashMap<String, Integer> toCategoryIdMap(List<AppCategorySearchInfo> appCategorySearchInfos) {
        final HashMap<String, Integer> map = new HashMap<>();
        // A null or empty list yields an empty map and writes nothing. If a package appears twice,
        // storage gets both entries and the map keeps the last id.
        if (appCategorySearchInfos != null && appCategorySearchInfos.size() > 0) {
            for (AppCategorySearchInfo searchInfo : appCategorySearchInfos) {
                categoryStorage.addPackageToCategory(searchInfo.getCategoryId(), searchInfo.getPackageName());
                map.put(searchInfo.getPackageName(), searchInfo.getCategoryId());
            }
        }
        return map;
    }

    @Override
    public final Observable<Integer> countMatchingApps(final String[] appPKGAry) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> emitCategoryId(appPKGAry, emitter))
                .subscribeOn(scheduler);
    }

    private void emitCategoryId(String[] pkgNames, ObservableEmitter<Integer> emitter) {
        // Null or empty input fails the observable instead of emitting the fallback.
        if (pkgNames == null || pkgNames.length == 0) {
            emitter.onError(new Throwable("getAppCategoryId packageNames empty..."));
            return;
        }

        int categoryId = 0;

        // Stops at the first package with a non-zero stored id, even if categoryIds has no entry
        // for it. Example: a→0, b→5, c→7 gives categoryIds.get(5). If 5 is unmapped,
        // SparseIntArray returns 0 and R.string.folder_name is emitted.
        for (String pkg : pkgNames) {
            int key = categoryStorage.getCategoryIdByPackage(pkg);
            if (key != 0) {
                // 找到了安装的包的cateid
                categoryId = categoryIds.get(key);
                break;
            }
        }
        emitter.onNext(categoryId == 0 ? R.string.folder_name : categoryId);
        emitter.onComplete();

    }

    @Override
    public final SparseIntArray getCategoryOrderMap() {
        // Returns a copy, so callers cannot alter the map that countMatchingApps and migration
        // read.
        return categoryIds.clone();
    }


    @Override
    public final void saveCategories() {
        if (!migrated.get()) {
            // Migration runs on the work scheduler and its Boolean result is not observed.
            Observable.fromCallable((Callable<Boolean>) () -> migrateDefaultData())
                    .subscribeOn(scheduler)
                    .subscribe();

        }
    }

    private Boolean migrateDefaultData() {
        Log.i("DefaultAppCategoryModel", " try migrate Data");
        categoryStorage.migrateOldData();
        Log.i("DefaultAppCategoryModel", " init default category data");
        // Only categories with no stored version are seeded, so those already loaded or updated
        // from the server keep their data.
        for (int i = 0; i < categoryIds.size(); i++) {
            int categoryId = categoryIds.keyAt(i);
            String version = categoryStorage.getCategoryVersion(categoryId);
            if (TextUtils.isEmpty(version)) {
                // try-with-resources closes the asset reader even when parsing or a storage call
                // throws.
                try (InputStreamReader reader = new InputStreamReader(MainApplication.getInstance().getAssets()
                        .open("app_cate/cat_" + categoryId))) {
                    AppCategoryData appCategoryData = GsonUtils.fromJson(reader, AppCategoryData.class);
                    categoryStorage.addPackagesToCategory(appCategoryData);
                    categoryStorage.updateCategoryVersion(categoryId, appCategoryData.version);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Set even when some assets failed to load.
        migrated.set(true);
        return true;
    }

    @Override
    public final Observable<Boolean> deleteCategory(Category category) {
        // Unlike setCurrentCategory, this reports completion to the subscriber, and it posts no
        // event.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> doUpdateCategory(category, emitter))
                .subscribeOn(scheduler);
    }

    private void doUpdateCategory(Category category, ObservableEmitter<Boolean> emitter) {
        categoryStorage.deleteAppCategory(Integer.valueOf(category.cateId));
        categoryStorage.removeCategoryById(category.cateId);
        // After the deletes, a first call also enables custom order and schedules pruning; later
        // calls only log.
        clearCache();
        emitter.onNext(true);
        emitter.onComplete();
    }

    @Override
    public final Disposable subscribeEvents(Consumer<CategoryEvent> consumer) {
        // Each call adds a subscriber; dispose the returned Disposable to stop delivery.
        return eventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    @Override
    public final void postEvent(CategoryEvent categoryEvent) {
        // PublishSubject takes the event on the calling thread and subscribers receive it on the
        // main thread. Consumers subscribed later never see it.
        eventSubject.onNext(categoryEvent);
    }

    @Override
    public final int getCurrentCategoryId() {
        // One past the stored count; for example, 12 categories gives 13.
        return categoryStorage.getCategoryCount() + 1;
    }

    @Override
    public final Observable<Boolean> saveCategoryApps(Category category, List<ComponentKey> pkgNames) {
        // There is no subscribeOn, so this runs on the subscriber's thread.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> doUpdateCategoryPackages(category, pkgNames, emitter));
    }

    private void doUpdateCategoryPackages(Category category, List<ComponentKey> pkgNames, ObservableEmitter<Boolean> emitter) {
        if (category == null) {
            emitter.onError(new IllegalArgumentException("category is empty"));
            return;
        }
        // Only a successful save moves the category to the top and calls clearCache; the result is
        // emitted either way.
        boolean result = categoryStorage.saveCategoryComponents(category.cateId, pkgNames);
        if (result) {
            categoryStorage.insertCategoryAtTop(category);
            clearCache();
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public final void applyUpdates(List<AppCategoryUpdateInfo> updateInfos, List<String> installed) {
        Log.i("DefaultAppCategoryModel", " update new packages from server");
        final long startTime = System.currentTimeMillis();
        // Gathers new package names from every update, skipping null lists, so their current
        // placements can be looked up.
        final List<String> pendingPkgs = new ArrayList<>();
        for (AppCategoryUpdateInfo info : updateInfos) {
            if (info.getNewPackageNames() != null) {
                pendingPkgs.addAll(info.getNewPackageNames());
            }
        }

        // The order matters: packages already in any category are deleted first, then each update
        // writes its new packages and version. An error anywhere ends in logUpdateError; success
        // logs the elapsed milliseconds.
        queryCategoryIds(pendingPkgs)
                .flatMap(packageCategories -> findOldPackages(packageCategories))
                .flatMap(deleted -> updateCloudPackages(updateInfos, installed, deleted))
                .subscribeOn(scheduler)
                .subscribe(o -> logUpdateFinished(startTime, o), throwable -> logUpdateError(throwable));

    }

    private ObservableSource<Boolean> findOldPackages(MultiValueMap<String, Integer> packageCategories) {
        Log.i("DefaultAppCategoryModel", " query old package data to delete");
        // Only the package names (the keys) are used; their current category ids are not.
        Set<String> oldPkgSet = packageCategories.map.keySet();
        List<String> oldPkgList = new ArrayList<>();
        oldPkgList.addAll(oldPkgSet);
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> deleteOldPackages(oldPkgList, e));
    }

    private static void logUpdateFinished(long startTime, Object o) {
        Log.i("DefaultAppCategoryModel", " update new packages from server finished time:" + (System.currentTimeMillis() - startTime));
    }

    private static void logUpdateError(Throwable throwable) {
        Log.i("DefaultAppCategoryModel", " update cloud error:" + throwable.getMessage());
    }

    private void deleteOldPackages(List<String> oldPkgs, ObservableEmitter<Boolean> e) {
        long startTime = System.currentTimeMillis();
        categoryStorage.deletePackages(oldPkgs);
        Log.i("DefaultAppCategoryModel", " delete old packages during : " + (System.currentTimeMillis() - startTime));
        e.onNext(true);
        e.onComplete();
    }

    private void deletePackagesNotInstalled(List<String> installed, ObservableEmitter<Boolean> emitter) {
        // Keeps stored entries only for names in the installed list passed in.
        categoryStorage.deletePackagesNotIn(installed);
        Log.i("DefaultAppCategoryModel", " delete packages not in install list ");
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void applyCategoryUpdates(List<AppCategoryUpdateInfo> updateInfos, List<String> installed, long startTime, ObservableEmitter<Boolean> emitter) {
        List<String> oldPkgs = new ArrayList<>();
        for (AppCategoryUpdateInfo info : updateInfos) {
            if (info.getOldPackageNames() != null) {
                oldPkgs.addAll(info.getOldPackageNames());
            }
            // Each update's new package list and version are written before any old package is
            // deleted.
            categoryStorage.updateCategoryPackages(info.getCategoryId(), info.getNewPackageNames());
            categoryStorage.setCategoryVersion(info.getCategoryId(), info.getVersion());
        }

        // Old packages that are still installed are kept. Example: old [x, y] with y installed
        // deletes only x. List.contains scans the installed list once per package.
        for (Iterator<String> it = oldPkgs.iterator(); it.hasNext();) {
            if (installed.contains(it.next())) {
                it.remove();
            }
        }

        categoryStorage.deletePackages(oldPkgs);
        Log.i("DefaultAppCategoryModel", " finished update " + (System.currentTimeMillis() - startTime));
        emitter.onNext(true);
        emitter.onComplete();

    }

    @Override
    public final List<String> getPackagesOfCategory(int position) {
        // The int is passed to storage unchanged as the category key.
        return categoryStorage.getPackagesByCategory(position);
    }

    @Override
    public final void resetSelection() {
        // Acts only after custom order is applied; nothing consumes the emitted value.
        if (customCategoryApplied.get()) {
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> queryHasPendingUpdates(emitter))
                    .subscribeOn(scheduler)
                    .subscribe();
        }
    }

    private void queryHasPendingUpdates(ObservableEmitter<Boolean> emitter) {
        List<Integer> updates = categoryStorage.getCategoryIds();
        int updateCount = 0;
        // An empty id list skips the count and emits false.
        if (updates.size() > 0) {
            updateCount = categoryStorage.countPackagesInCategories(updates);
        }
        emitter.onNext(updateCount > 0);
        emitter.onComplete();
    }

    @Override
    public final Observable<List<ComponentKey>> filterKeysByCategory(int categoryId, List<ComponentKey> selectedKeys) {
        return Observable.create((ObservableOnSubscribe<List<ComponentKey>>) emitter -> doUpdateComponentKeys(categoryId, selectedKeys, emitter))
                .subscribeOn(scheduler);
    }

    private void doUpdateComponentKeys(int categoryId, List<ComponentKey> selectedKeys, ObservableEmitter<List<ComponentKey>> emitter) {
        // The exclusion list starts with every hidden component.
        final Set<ComponentKey> hiddenApps = HideAppsUtils.getHiddenComponentKeys();
        final List<ComponentKey> filtered = new ArrayList<>();

        if (hiddenApps.size() > 0) {
            filtered.addAll(hiddenApps);
        }

        // Stored components of this category whose package is no longer installed are also added;
        // keys with a null componentName are not.
        final List<ComponentKey> originKeys = categoryStorage.getComponentsByCategory(Integer.valueOf(categoryId));
        if (originKeys != null && originKeys.size() > 0) {
            // 收集已不再安装的应用
            List<String> installed = new ArrayList<>();
            final PackageManager packageManager = context.getPackageManager();
            final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                installed.add(info.packageName);
            }
            for (ComponentKey key : originKeys) {
                if (key.componentName != null && !installed.contains(key.componentName.getPackageName())) {
                    filtered.add(key);
                }
            }
        }

        // Passes the selection along with the hidden and uninstalled keys. On success the same
        // selectedKeys list is emitted; otherwise the observable errors.
        boolean result = categoryStorage.replaceCategoryComponents(categoryId, selectedKeys, filtered);
        if (result) {
            clearCache();
            emitter.onNext(selectedKeys);
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException("Failed to update"));
        }
    }

    @Override
    public final boolean moveAppToCategory(int selectedCategoryId, String packageName) {
        // Runs synchronously on the caller's thread: the string goes to renameCategory as is, and
        // clearCache runs only on success.
        boolean result = categoryStorage.renameCategory(selectedCategoryId, packageName);
        if (result) {
            clearCache();
        }
        return result;

    }

    @Override
    public final Observable<Boolean> migrateIfNeeded() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> doCommitChanges(emitter))
                .subscribeOn(scheduler);
    }

    private void doCommitChanges(ObservableEmitter<Boolean> emitter) {
        // Without custom order, nothing is reset and false is emitted. Clearing and the
        // update-time reset follow only a successful resetCategories; customCategoryApplied stays
        // true either way.
        if (customCategoryApplied.get()) {
            boolean result = categoryStorage.resetCategories();
            if (result) {
                categoryStorage.clearCategories();
                categoryStorage.resetAppCategoryUpdateTime();
            }
            emitter.onNext(result);
        } else {
            emitter.onNext(false);
        }
        emitter.onComplete();

    }

    @Override
    public final MultiValueMap<Integer, ComponentKey> getSelectedKeys() {
        return categoryStorage.getCategoryComponentMap();
    }

    @Override
    public final boolean containsPackage(String pkg) {
        // pkg must be non-null, since equals is called on it. It is matched against each
        // category's cateName, so a category named "Games" matches only the string "Games".
        final List<Category> categories = categoryStorage.getCategories();
        boolean found = false;
        for (Category category : categories) {
            if (pkg.equals(category.cateName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public final SparseIntArray getCategoryPosMap() {
        // A fresh copy from storage, unlike getCategoryOrderMap, which clones the map read at
        // construction.
        return categoryStorage.copyCategoryNameResIds();
    }

    @Override
    public final Scheduler getWorkScheduler() {
        return scheduler;
    }

    private ObservableSource<Boolean> updateCloudPackages(List<AppCategoryUpdateInfo> updateInfos, List<String> installed, Boolean b) {
        Log.i("DefaultAppCategoryModel", " update cloud new packages");
        final long startTime = System.currentTimeMillis();
        // This startTime times only the update step, apart from the total that applyUpdates logs.
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> applyCategoryUpdates(updateInfos, installed, startTime, e))
                .subscribeOn(scheduler);
    }
}
