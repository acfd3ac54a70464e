/*
 * Backs the launcher's search results list, where each row's view type, read from the model's
 * display items, selects its layout, view holder and binding. The possible rows are app icons, an
 * app store row, deep-link results, suggestion tags, spacers, dividers, category headings, remote
 * app titles, contacts, a no-result hint and a loading row. Each bind picks drawer-provided colors
 * when the drawer transparency is visible and the all-apps container is not using default colors,
 * and resource colors otherwise. Click handlers launch apps, stores, deep links, SMS or dialer
 * intents and send analytics events. The searchController field must be assigned by the caller
 * before keyboard hiding, queries or store intents are needed.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.FocusableAdapter;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.BaseSearchBarController;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.search.model.SearchContactItem;
import com.miui.home.launcher.util.IntentUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchSearchError;
import io.branch.search.URLConnectionTask;

import java.util.List;

/**
 * Adapter whose data is the displayItems list of the shared AlphabeticalAppsList, so the list must
 * only be changed together with the matching notify calls for positions to stay valid.
 */
public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FocusableAdapter {
    private final LayoutInflater inflater;
    /**
     * Read both when an icon view is created and on every bind, so flipping it only reaches
     * visible icons after they are bound again.
     */
    public boolean isSelectMode;
    final AlphabeticalAppsList searchModel;
    /**
     * Column count used by the span lookup for full-width rows; kept in step with the layout
     * manager by setSpanCount.
     */
    int spanCount;
    private final SearchSpanSizeLookup spanSizeLookup;
    /**
     * Built with one span and orientation 1, which is vertical, and reversed, so position 0 is
     * laid out at the bottom of the list.
     */
    public final GridLayoutManager layoutManager;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final Launcher launcher;
    /**
     * Never set in the constructor; store clicks, tag clicks and updateStoreIntent dereference it,
     * so the owner must assign it first.
     */
    public BaseSearchBarController searchController;
    /**
     * Set only by updateStoreIntent and launched by openAppStore, so a store row clicked before
     * any query update launches whatever was stored last.
     */
    private Intent storeIntent;

    public SearchResultAdapter(Launcher launcher, AlphabeticalAppsList apps,
                               View.OnClickListener iconClickListener, View.OnLongClickListener iconLongClickListener) {
        isSelectMode = false;
        this.launcher = launcher;
        searchModel = apps;
        spanSizeLookup = new SearchSpanSizeLookup();
        // The span count of 1 is provisional; setSpanCount replaces it once the available columns
        // are known.
        layoutManager = new GridLayoutManager(this.launcher, 1, 1, false);
        // Installed before any layout so every row's width comes from SearchSpanSizeLookup.
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        layoutManager.setReverseLayout(true);
        inflater = LayoutInflater.from(launcher);
        clickListener = iconClickListener;
        longClickListener = iconLongClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types that getItemViewType can return but that are not listed here, including the 0
        // returned for out-of-range positions, reach the default branch and throw.
        switch(viewType) {
            case 2:
                // The click listener attached here is replaced by launchApp on bind, which then
                // calls this same listener after logging.
                ShortcutIcon icon = (ShortcutIcon) inflater.inflate(R.layout.allapps_item, parent, false);
                icon.setOnClickListener(clickListener);
                icon.setOnLongClickListener(longClickListener);
                // Only the height is forced to the configured cell height; the width is left to
                // the grid span.
                Point cellSize = new Point(LauncherConfig.getCellWidth(), LauncherConfig.getCellHeight());
                icon.getLayoutParams().height = cellSize.y;
                if (isSelectMode) {
                    icon.setSelectMode(true);
                }
                return new AllAppsGridAdapter.AppViewHolder(icon);
            case 8:
                View contentView = inflater.inflate(R.layout.all_apps_search_result_item, parent, false);
                // The store row's click always goes through openAppStore, which reads storeIntent
                // at click time rather than at creation.
                contentView.setOnClickListener(this::openAppStore);
                return new AppStoreViewHolder(contentView);
                case 64:
                    contentView = inflater.inflate(R.layout.all_apps_uni_search_item, parent, false);
                    return new DeepLinkViewHolder(contentView);
            case 128:
                // Bound later as a ReversibleTagGroup, so the root of this layout must be that
                // view type or the bind cast fails.
                contentView = inflater.inflate(R.layout.all_apps_uni_auto_suggest, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(contentView);
                case 256:
                    // Spacer row: a plain view whose height is set per item on bind from the
                    // item's spacing value.
                    contentView = new View(parent.getContext());
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    contentView.setLayoutParams(lp);
                    return new AllAppsGridAdapter.AppViewHolder(contentView);
            case 512:
                contentView = inflater.inflate(R.layout.all_apps_search_result_divider, parent, false);
                return new DividerViewHolder(contentView);
            case 1024:
                contentView = inflater.inflate(R.layout.all_apps_search_result_cate, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(contentView);
                case 2048:
                    contentView = inflater.inflate(R.layout.all_apps_uni_search_title, parent, false);
                    return new TitleViewHolder(contentView);
                case 4096:
                    contentView = inflater.inflate(R.layout.all_apps_search_result_contact, parent, false);
                    return new ContactViewHolder(contentView);
            case 8192:
                contentView = inflater.inflate(R.layout.all_apps_search_result_none, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(contentView);
                case 32:
                    contentView = inflater.inflate(R.layout.all_apps_uni_search_loading, parent, false);
                    return new AllAppsGridAdapter.AppViewHolder(contentView);
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    @SensorsDataInstrumented
    private void openAppStore(View view) {
        // Reports the click to the analytics helper before the intent is started.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        searchController.hideKeyboard();
        LauncherApplication.startActivityWithView(launcher, storeIntent, null);
        // Sends two events: the store entry with its source and the generic result click tagged
        // type 3.
        EventBuilder.create("Enter_App_Store").addParam("source", "search_result").send();
        EventBuilder.create("Click_Search_Result").addParam("type", 3).send();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(holder.getItemViewType()) {
            case 2:
                // The AppInfo comes from the item's appInfo field for app rows; other view types read
                // title or payload instead.
                AppInfo info = this.searchModel.displayItems.get(position).appInfo;
                ShortcutIcon icon = (ShortcutIcon) holder.itemView;
                // Same color rule as every other row: drawer-provided colors only when
                // transparency is visible and default colors are off.
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    icon.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                } else {
                    icon.setTextColor(ContextCompat.getColor(icon.getContext(), DrawerBackgroundHelper.getAllAppsTextColorRes()));
                }
                // Reset in both directions because recycled icons may carry the select state of a
                // previous item.
                if (this.isSelectMode) {
                    icon.setSelectMode(true);
                } else {
                    icon.setSelectMode(false);
                }

                icon.updateInfo(this.launcher, info);
                // Replaces the listener set at creation so each app tap goes through launchApp and
                // its analytics first.
                icon.setOnClickListener(this::launchApp);
                icon.setOnLongClickListener(longClickListener);
                break;
            case 8:
                AppStoreViewHolder storeHolder = (AppStoreViewHolder) holder;
                String searchText = this.searchModel.displayItems.get(position).titleText;
                // Store packages are tried in order and the || stops at the first one bindStoreApp
                // can resolve; if none is installed the row is hidden instead of shown empty.
                if (this.bindStoreApp(storeHolder, searchText, "com.xiaomi.mipicks") || this.bindStoreApp(storeHolder, searchText, "com.xiaomi.market") || this.bindStoreApp(storeHolder, searchText, "com.android.vending")) {
                    // Visibility is only written when it differs from the current value, so
                    // rebinding an already shown or hidden row changes nothing.
                    if (storeHolder.itemView.getVisibility() != View.VISIBLE) {
                        storeHolder.itemView.setVisibility(View.VISIBLE);
                    }
                } else if (storeHolder.itemView.getVisibility() != View.GONE) {
                    storeHolder.itemView.setVisibility(View.GONE);
                }

                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    storeHolder.searchText.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    storeHolder.arrowIcon.setPatternColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                } else {
                    storeHolder.searchText.setTextColor(ContextCompat.getColor(storeHolder.arrowIcon.getContext(), R.color.ui_mode_60_black));
                    storeHolder.arrowIcon.setPatternColor(ContextCompat.getColor(storeHolder.arrowIcon.getContext(), R.color.ui_mode_60_black));
                }
                break;
            case 64:
                // The item payload must be a BranchLinkResult for this type; the same item is
                // captured in the click lambda below.
                BranchLinkResult deepLink = (BranchLinkResult) this.searchModel.displayItems.get(position).payload;
                DeepLinkViewHolder deepLinkHolder = (DeepLinkViewHolder) holder;
                deepLinkHolder.deepLinkText.setText(deepLink.name);
                // When image loading is disabled neither the result image nor the source app icon
                // is requested.
                if (!LauncherUtils3.isImageLoadingDisabled(deepLinkHolder.itemView.getContext())) {
                    // Target size is the image view's current width and height; the image is
                    // center-cropped and given rounded corners of 3 dp after the placeholder is
                    // shown.
                    Glide.with(deepLinkHolder.itemView.getContext()).load(deepLink.imageUrl).apply((new RequestOptions()).override(deepLinkHolder.deepLinkIcon.getWidth(), deepLinkHolder.deepLinkIcon.getHeight()).placeholder(R.drawable.place_holder).disallowHardwareConfig().dontAnimate().centerCrop()).apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(3.0F)))).into(deepLinkHolder.deepLinkIcon);
                    Glide.with(deepLinkHolder.itemView.getContext()).load(deepLink.appIconUrl).apply((new RequestOptions()).override(deepLinkHolder.sourceAppIcon.getWidth(), deepLinkHolder.sourceAppIcon.getHeight()).placeholder(R.drawable.place_holder).disallowHardwareConfig().dontAnimate().centerCrop()).apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(3.0F)))).into(deepLinkHolder.sourceAppIcon);
                }
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    deepLinkHolder.deepLinkText.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                } else {
                    deepLinkHolder.deepLinkText.setTextColor(ContextCompat.getColor(deepLinkHolder.itemView.getContext(), R.color.ui_mode_60_black));
                }
                // A new listener is set on every bind so a recycled row opens the link of the item
                // it now shows.
                deepLinkHolder.itemView.setOnClickListener((v) -> {
                    this.openDeepLink(deepLinkHolder, deepLink, v);
                });
                break;
            case 128:
                ReversibleTagGroup tagGroup = (ReversibleTagGroup) holder.itemView;
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    tagGroup.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    tagGroup.setBorderColor(DrawerColorProvider.sInstance.getSearchResultDividerColor());
                } else {
                    tagGroup.setTextColor(ContextCompat.getColor(this.launcher, R.color.ui_mode_60_black));
                    tagGroup.setBorderColor(ContextCompat.getColor(this.launcher, R.color.suggest_border_color));
                }
                // The payload must be a list of strings for this type; each tag click routes to
                // onTagClick.
                tagGroup.setTags((List<String>) this.searchModel.displayItems.get(position).payload);
                tagGroup.setOnTagClickListener(this::onTagClick);
                break;
            case 256:
                // Height comes from the item's spacing; for example a spacing of 24 gives a
                // 24-pixel tall blank row across the full width.
                holder.itemView.getLayoutParams().height = this.searchModel.displayItems.get(position).spacing;
                break;
            case 512:
                DividerViewHolder divider = (DividerViewHolder) holder;
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    divider.dividerText.setTextColor(DrawerColorProvider.sInstance.getSearchResultDividerTextColor());
                    divider.endDivider.setBackgroundColor(DrawerColorProvider.sInstance.getSearchResultDividerColor());
                    divider.startDivider.setBackgroundColor(DrawerColorProvider.sInstance.getSearchResultDividerColor());
                } else {
                    divider.dividerText.setTextColor(ContextCompat.getColor(launcher, R.color.ui_mode_40_black));
                    divider.endDivider.setBackgroundColor(ContextCompat.getColor(launcher, R.color.suggest_border_color));
                    divider.startDivider.setBackgroundColor(ContextCompat.getColor(launcher, R.color.suggest_border_color));
                }
                break;
            case 1024:
                TextView textView = (TextView) holder.itemView;
                textView.setText(this.searchModel.displayItems.get(position).titleText);
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    textView.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                } else {
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.ui_mode_text));
                }
                break;
            case 2048:
                // Payload must be a BranchAppResult; its name fills the title and its url is
                // loaded as the icon image.
                BranchAppResult info_app = (BranchAppResult) this.searchModel.displayItems.get(position).payload;
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                titleHolder.titleText.setText(info_app.name);
                if (!LauncherUtils3.isImageLoadingDisabled(titleHolder.itemView.getContext())) {
                    Glide.with(titleHolder.itemView.getContext()).load(info_app.url).apply((new RequestOptions()).override(titleHolder.icon.getWidth(), titleHolder.icon.getHeight()).placeholder(R.drawable.place_holder).disallowHardwareConfig().dontAnimate().centerCrop()).into(titleHolder.icon);
                }
                break;
            case 4096:
                ContactViewHolder contactHolder = (ContactViewHolder) holder;
                SearchContactItem contact = (SearchContactItem) this.searchModel.displayItems.get(position).payload;
                // A null headBitmap clears the image here and is then replaced by the default head
                // drawable in the color branch below.
                contactHolder.contactHead.setImageBitmap(contact.headBitmap);
                contactHolder.contactName.setText(contact.name);
                // Only the first number is shown, so the contact must carry at least one number.
                contactHolder.contactNumber.setText(contact.numbers.get(0));
                // Both lambdas capture this item's contact, so recycled rows act on the contact
                // they currently show.
                contactHolder.messageButton.setOnClickListener((v) -> {
                    this.onMessageClick(contact, v);
                });
                contactHolder.callButton.setOnClickListener((v) -> {
                    this.onCallClick(contact, v);
                });
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    contactHolder.contactName.setTextColor(DrawerColorProvider.sInstance.getSearchContactNameColor());
                    contactHolder.contactNumber.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    contactHolder.messageButton.setImageResource(DrawerColorProvider.sInstance.getSearchResultContactMessageId());
                    contactHolder.callButton.setImageResource(DrawerColorProvider.sInstance.getSearchResultContactCallId());
                    if (contact.headBitmap == null) {
                        contactHolder.contactHead.setImageResource(DrawerColorProvider.sInstance.getSearchResultContactHeadId());
                    }
                } else {
                    contactHolder.contactName.setTextColor(ContextCompat.getColor(launcher, R.color.ui_mode_90_black));
                    contactHolder.contactNumber.setTextColor(ContextCompat.getColor(launcher, R.color.ui_mode_60_black));
                    contactHolder.messageButton.setImageResource(R.drawable.contact_send_message);
                    contactHolder.callButton.setImageResource(R.drawable.contact_phone_call);
                    if (contact.headBitmap == null) {
                        contactHolder.contactHead.setImageResource(R.drawable.contact_default_head);
                    }
                }
                break;
            case 8192:
                TextView noneHint = (TextView) holder.itemView;
                Drawable topDrawable;
                // The drawable is chosen together with the text color so the hint icon matches the
                // current drawer mode.
                if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !this.launcher.allAppsContainer.useDefaultColors) {
                    noneHint.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    topDrawable = ContextCompat.getDrawable(noneHint.getContext(), DrawerColorProvider.sInstance.getSearchResultNoneDrawableResId());
                } else {
                    noneHint.setTextColor(ContextCompat.getColor(noneHint.getContext(), R.color.search_text_hint));
                    topDrawable = ContextCompat.getDrawable(noneHint.getContext(), R.drawable.search_none);
                }
                // Placed as the top compound drawable, sized to its intrinsic bounds, above the
                // hint text.
                noneHint.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                break;
        }
    }

    @SensorsDataInstrumented
    private void launchApp(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Logs the launch, lets the constructor-supplied listener perform it, then logs the result
        // click as type 1.
        EventBuilder.create("Launch_App").addParam("source", "search_result").send();
        clickListener.onClick(view);
        EventBuilder.create("Click_Search_Result").addParam("type", 1).send();
    }

    // Pings the tracking URL, then tries each way of opening the link in turn.
    private void openDeepLink(DeepLinkViewHolder holder, BranchLinkResult deepLink, View view) {
        // Uses the container's own search bar controller, not the searchController field, to hide
        // the keyboard.
        this.launcher.allAppsContainer.searchBarController.hideKeyboard();
        Context context = holder.itemView.getContext();
        // The tracking request is fired asynchronously and is not awaited, so opening the link is
        // not delayed by it.
        if (!TextUtils.isEmpty(deepLink.clickTrackingUrl)) {
            String url = deepLink.clickTrackingUrl;
            (new URLConnectionTask(url, null, null, URLConnectionTask.TaskType.GET)).execute();
        }

        // Each fallback runs only if the previous one returned false: app first, then web, then
        // store.
        boolean opened = deepLink.openApp(context);
        if (!opened) {
            opened = deepLink.openWeb(context);
        }

        if (!opened) {
            opened = deepLink.openStore(context);
            if (!opened) {
                new BranchSearchError(BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_APP);
            }
        }
        // Sent regardless of whether any of the three open attempts succeeded.
        EventBuilder.create("Click_Search_Result").addParam("type", 5).send();
    }

    @SensorsDataInstrumented
    private void onTagClick(String tag) {
        // Analytics record the tapped tag text, then the tag becomes the new query through
        // searchController.
        SensorsDataAutoTrackHelper.trackTabHost(tag);
        searchController.setQuery(tag);
        EventBuilder.create("Click_Search_Result").addParam("type", 2).send();
    }

    private void onMessageClick(SearchContactItem contact, View view) {
        // With several numbers the user chooses in a dialog (action 1, message); with exactly one
        // the SMS intent goes straight to it.
        if (contact.numbers.size() > 1) {
            this.showContactChooser(contact, 1);
        } else {
            IntentUtils.sendSms(this.launcher, contact.numbers.get(0));
        }

        EventBuilder.create("Click_Search_Result").addParam("type", 4).send();
    }

    private void onCallClick(SearchContactItem contact, View view) {
        if (contact.numbers.size() > 1) {
            // Same rule as messaging but with action 2, which the chooser and onContactChosen
            // treat as dialing.
            showContactChooser(contact, 2);
        } else {
            IntentUtils.dialPhone(launcher, contact.numbers.get(0));
        }
        // Calls and messages are both logged as result click type 4.
        EventBuilder.create("Click_Search_Result").addParam("type", 4).send();
    }

    // Lets the user pick one of the contact's numbers; actionType 1 sends a message, otherwise dials.
    private void showContactChooser(SearchContactItem contact, int actionType) {
        // Dialog uses the contact chooser layout, centered vertically, with the background dimmed
        // to 0.6.
        CustomDialog.DialogBuilder builder = (new CustomDialog.DialogBuilder(this.launcher)).setLayoutRes(R.layout.dialog_choose_contact).setGravity(Gravity.CENTER_VERTICAL).setDimAmount(0.6F);
        CustomDialog dialog = CustomDialog.create(builder.params);
        TextView title = (TextView)dialog.findViewById(R.id.choose_contact_title);
        RecyclerView recycler = (RecyclerView)dialog.findViewById(R.id.choose_contact_recycler);
        // Any actionType other than 1 is titled and handled as dialing.
        if (actionType == 1) {
            title.setText("Message");
        } else {
            title.setText("Dialer");
        }

        // The list adapter gets the whole contact and reports the tapped number back through
        // clickListener.
        ContactListAdapter contactListAdapter = new ContactListAdapter(contact);
        contactListAdapter.actionType = actionType;
        // The callback closes over the dialog so it can be dismissed once a number is used.
        contactListAdapter.clickListener = (phoneNumber) -> {
            this.onContactChosen(actionType, dialog, phoneNumber);
        };
        recycler.setLayoutManager(new LinearLayoutManager(this.launcher, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(contactListAdapter);
        dialog.show();
    }

    private void onContactChosen(int actionType, CustomDialog dialog, String phoneNumber) {
        if (actionType == 1) {
            IntentUtils.sendSms(launcher, phoneNumber);
        } else {
            IntentUtils.dialPhone(launcher, phoneNumber);
        }
        // Dismissed after the intent is sent, so the chooser never stays open after a pick.
        dialog.dismiss();
    }

    // Shows the store's icon and label when the store app is installed; returns false otherwise.
    private boolean bindStoreApp(AppStoreViewHolder holder, String searchText, String storePkgName) {
        PackageManager packageManager = this.launcher.getPackageManager();
        // A null launch intent means the package is not installed or has no launchable activity,
        // and the method then returns false.
        Intent intent = packageManager.getLaunchIntentForPackage(storePkgName);
        String appName = "";
        Drawable appIcon = null;
        if (intent != null) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

            try {
                // Prefers the first resolved activity's icon and label; falls back to the
                // application's own icon and label when no activity resolves.
                if (list != null && !list.isEmpty()) {
                    appIcon = list.get(0).loadIcon(packageManager);
                    appName = list.get(0).loadLabel(packageManager).toString();
                } else {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(storePkgName, 0);
                    appIcon = packageManager.getApplicationIcon(appInfo);
                    appName = packageManager.getApplicationLabel(appInfo).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Both a non-empty label and an icon are required; for example a resolved icon with an
        // empty label still hides the row through the caller.
        if (!TextUtils.isEmpty(appName) && appIcon != null) {
            holder.appIcon.setImageDrawable(appIcon);
            // The row text is formatted from the search text and the store label; the store icon
            // is set on the holder.
            holder.searchText.setText(holder.itemView.getResources().getString(R.string.search_in_apps_store, searchText, appName));
            return true;
        } else {
            return false;
        }
    }

    public final void updateStoreIntent(String query) {
        // Always builds the intent for the first store package in the bind order, whichever store
        // bindStoreApp ended up showing.
        this.storeIntent = this.searchController.buildMarketIntent(query, "com.xiaomi.mipicks");
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions outside the list yield 0, a type onCreateViewHolder does not handle.
        if (position >= 0 && position < this.searchModel.displayItems.size()) {
            return this.searchModel.displayItems.get(position).viewType;
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemCount() {
        // Item count follows the shared display list directly, with no copy kept by the adapter.
        return this.searchModel.displayItems.size();
    }

    public final void setSpanCount(int avalibleColumn) {
        // Stored for SearchSpanSizeLookup and passed to the layout manager so full-width rows and
        // the grid agree; for example 5 columns makes full-width rows span 5.
        spanCount = avalibleColumn;
        layoutManager.setSpanCount(avalibleColumn);
    }

    @Override
    public final void getItemOffsets(int position, Rect r) {
        // Only app icon rows get vertical padding, the same amount above and below; other rows
        // keep zero offsets.
        if (this.getItemViewType(position) == 2) {
            r.set(0, LauncherConfig.getIconVerticalPadding(), 0, LauncherConfig.getIconVerticalPadding());
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Registers the icon with its AppInfo. The matching removal in onViewDetachedFromWindow must stay paired with
        // this, so every icon added here is removed again.
        super.onViewAttachedToWindow(holder);
        if (2 == holder.getItemViewType()) {
            ShortcutIcon icon = (ShortcutIcon) holder.itemView;
            // The AppInfo is read from the icon's tag rather than the model, so it matches what
            // the view was last bound with.
            AppInfo appInfo = (AppInfo)icon.getTag();
            if (appInfo != null) {
                appInfo.addShortcutIcon(icon);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Undoes the registration made in onViewAttachedToWindow; icons with no AppInfo tag were never added and are
        // skipped.
        super.onViewDetachedFromWindow(holder);
        if (2 == holder.getItemViewType()) {
            ShortcutIcon icon = (ShortcutIcon) holder.itemView;
            AppInfo appInfo = (AppInfo) icon.getTag();
            if (appInfo != null) {
                appInfo.removeShortcutIcon(icon);
            }
        }

    }

    final class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView contactHead;
        TextView contactName;
        TextView contactNumber;
        ImageView messageButton;
        ImageView callButton;

        public ContactViewHolder(View contentView) {
            super(contentView);
            this.contactHead = (ImageView) contentView.findViewById(R.id.contact_head);
            this.contactName = (TextView) contentView.findViewById(R.id.contact_name);
            this.contactNumber = (TextView) contentView.findViewById(R.id.contact_number);
            this.messageButton = (ImageView) contentView.findViewById(R.id.contact_message);
            this.callButton = (ImageView) contentView.findViewById(R.id.contact_call);
        }
    }

    final class DividerViewHolder extends RecyclerView.ViewHolder {
        View startDivider;
        TextView dividerText;
        View endDivider;
        public DividerViewHolder(View contentView) {
            super(contentView);
            this.startDivider = contentView.findViewById(R.id.start_divider);
            this.dividerText = (TextView) contentView.findViewById(R.id.divider_text);
            this.endDivider = contentView.findViewById(R.id.end_divider);
        }
    }

    final class DeepLinkViewHolder extends RecyclerView.ViewHolder {
        ImageView deepLinkIcon;
        TextView deepLinkText;
        ImageView sourceAppIcon;
        public DeepLinkViewHolder(View contentView) {
            super(contentView);
            this.deepLinkIcon = (ImageView) contentView.findViewById(R.id.deep_link_icon);
            this.deepLinkText = (TextView) contentView.findViewById(R.id.text);
            this.sourceAppIcon = (ImageView) contentView.findViewById(R.id.source_app_icon);
        }
    }

    final class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        public TitleViewHolder(View contentView) {
            super(contentView);
            this.icon = (ImageView) contentView.findViewById(R.id.icon);
            this.titleText = (TextView) contentView.findViewById(R.id.text);
        }
    }

    final class AppStoreViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView searchText;
        TypefaceIconView arrowIcon;
        public AppStoreViewHolder(View contentView) {
            super(contentView);
            this.appIcon = (ImageView) contentView.findViewById(R.id.search_app_icon);
            this.searchText = (TextView) contentView.findViewById(R.id.search_text);
            this.arrowIcon = (TypefaceIconView)contentView.findViewById(R.id.right_arrow);
        }
    }

    // Items carrying flag 6 take a single column; every other item spans the whole row.
    public final class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        public SearchSpanSizeLookup() {
            // Caching span indices relies on getSpanSize staying fixed per position until the data
            // or span count changes.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public final int getSpanSize(int position) {
            // Reads the type straight from the model, so the position must be within the display
            // list.
            int viewType = searchModel.displayItems.get(position).viewType;
            if (AllAppsGridAdapter.hasFlag(viewType, 6)) {
                return 1;
            } else {
                // Non-single rows return the full span count; with spanCount 4, each such item
                // fills a whole row while single items place four per row.
                return spanCount;
            }
        }
    }
}
