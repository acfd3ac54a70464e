/*
 * Shows resolved activities as icon-and-label rows and reports a row click to an AppClickListener.
 * Each bind builds a key from label plus package and looks for the icon in imageCache. On a miss,
 * an Rx chain loads the icon, stores it under that key, and sets it only if the row's ImageView
 * still carries the same key. The chain is subscribed with an observer built on the shared
 * disposables container.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.rx.DisposingObserver;
import com.mi.android.pocolauncher.assistant.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Starts empty and is read directly by getItemCount and onBindViewHolder, so it must hold an
     * entry for every position.
     */
    public List<ResolveInfo> apps;
    public CompositeDisposable disposables;
    public DrawableCache imageCache;
    private Context context;
    private AppClickListener listener;

    public AppListAdapter(Context context, AppClickListener listener) {
        this.context = context;
        this.apps = new ArrayList<>();
        this.listener = listener;
        this.disposables = new CompositeDisposable();
        this.imageCache = new DrawableCache();
    }

    @Override
    public final AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_item_shortcut_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(AppViewHolder holder, int position) {
        final ResolveInfo info = apps.get(position);
        CharSequence label = info.loadLabel(context.getPackageManager());
        String pkg = (info.activityInfo == null) ? "" : info.activityInfo.packageName;
        // For example, label "Mail" and package "p.mail" give "Mailp.mail". A null activityInfo
        // leaves only the label, so such entries with equal labels share one cached icon.
        String tag = label + pkg;
        // The view is tagged before the async load so that cacheAndSetIcon can tell whether this
        // row was rebound before the icon arrived.
        holder.icon.setTag(tag);
        Drawable icon = getCachedIcon(tag);
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
             // No scheduler is set, so loadIcon runs on the thread that subscribes, which here is
             // the binding thread.
             Observable.create((ObservableOnSubscribe) emitter -> loadIconObservable(info, emitter))
                     .flatMap((Function) myIcon -> cacheAndSetIcon(tag, holder.icon, (Drawable) myIcon))
                     .subscribe(new DisposingObserver(disposables));
        }
         holder.label.setText(label);
         // Each rebind replaces the listener, so the row reports the ResolveInfo of its current
         // position.
         holder.itemView.setOnClickListener(v -> dispatchClick(info, v));
    }

    /**
     * Clicks are dropped when no listener was given.
     */
    private void dispatchClick(ResolveInfo info, View v) {
        if (listener != null) {
            listener.onClick(info);
        }
    }

    private ObservableSource cacheAndSetIcon(String key, ImageView iconView, Drawable icon) {
        // The first drawable stored for a key is kept, and a later load for the same key does not
        // replace it.
        if (getCachedIcon(key) == null) {
            imageCache.icons.put(key, icon);
        }

        // the view may have been rebound to another app meanwhile
        if (iconView.getTag().equals(key)) {
            iconView.setImageDrawable(icon);
        }
        // This value only gives flatMap an inner source to merge.
        return Observable.just(true);
    }

    private void loadIconObservable(ResolveInfo info, ObservableEmitter emitter) {
        emitter.onNext(info.loadIcon(context.getPackageManager()));
        emitter.onComplete();
    }

    private Drawable getCachedIcon(String tag) {
        return imageCache.icons.get(tag);
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    public interface AppClickListener {
        void onClick(ResolveInfo info);
    }

    public final static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            label = itemView.findViewById(R.id.item_text);
        }
    }
}
