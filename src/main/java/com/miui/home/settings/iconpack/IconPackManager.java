/*
 * Drives the icon pack settings screen through a lazily created DefaultIconPack singleton.
 * observeInstalledApps lists every launcher activity whose package ships an assets/appfilter.xml,
 * with a system entry first and a "more" entry last. observeIconPack parses one pack's
 * appfilter.xml into an IconPack holding backgrounds, mask, overlay, scale and a
 * component-to-drawable map. fillPrimaryIcons and fillSecondaryIcons use that map to build the
 * preview rows, taking the row components from the subclass once and caching them. The chosen pack
 * and an enabled flag are stored in DefaultPrefManager, and resetIconPackPref clears them back to
 * the system choice.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Xml;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.icon.IconPack;
import com.miui.home.launcher.util.LauncherConstants;
import com.miui.home.launcher.util.LauncherUtils3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Abstract class that defines the interface for an icon pack.
 */
public abstract class IconPackManager
{
    /**
     * One row of the pack chooser list; equals and hashCode use only componentName, so items for
     * the same activity match even when label, icon or selected differ.
     */
    final class ComponentItem
    {
        public ComponentName componentName;
        public Drawable icon;
        public String label;
        public boolean selected;

        public ComponentItem(ComponentName componentName, Drawable icon, String label, boolean selected)
        {
            this.componentName = componentName;
            this.icon = icon;
            this.label = label;
            this.selected = selected;
        }

        @Override
        public final boolean equals(Object other)
        {
            if (other == this)
            {
                return true;
            }
            else if (!(other instanceof ComponentItem))
            {
                return false;
            }

            final ComponentItem item = (ComponentItem) other;
            return this.componentName.equals(item.componentName);
        }

        @Override
        public final int hashCode()
        {
            return componentName.hashCode();
        }
    }

    /**
     * One preview cell; a null label tells IconPackPreviewAdapter to hide the title.
     */
    final class ResolvedItem
    {
        public Drawable icon;
        public String label;
    }

    /**
     * The singleton of {@link IconPackManager}.
     */
    private static volatile IconPackManager sInstance;
    protected ComponentName[] primaryComponents;
    protected ComponentName[] secondaryComponents;
    private String tag = IconPackManager.class.getSimpleName();

    /**
     * Gets the singleton of {@link IconPackManager}.
     *
     * @return the singleton {@link IconPackManager}.
     */
    public static IconPackManager getInstance()
    {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance, and the second check stops two threads from creating separate
        // instances.
        if (sInstance == null)
        {
            synchronized (IconPackManager.class)
            {
                if (sInstance == null)
                {
					LauncherUtils3.isMiuiLauncher();
                    sInstance = new DefaultIconPack();
                }
            }
        }
        return sInstance;
    }

    public static boolean isIconPackEnabled()
    {
        return DefaultPrefManager.sInstance.getBoolean("apply_icon_pack", false);
    }

    public static String getIconPackPackageName()
    {
        // With nothing stored, the launcher's own package counts as selected, which the lists
        // treat as the system icons.
        return DefaultPrefManager.sInstance.getString("icon_pack_packagename", LauncherConstants.LTV_LAUNCHER.getPackageName());
    }
	  
	/**
	 * The launcher's own component, used for the system entry at the head of the chooser list.
	 */
	private static ComponentName launcherComponent = new ComponentName("com.ltv.android.oklauncher", "com.miui.home.launcher.Launcher");
    /**
     * Calendar component whose pack icon may vary with the day of the month.
     */
    private static ComponentName calendarComponent = new ComponentName("com.android.calendar","com.android.calendar.homepage.AllInOneActivity");
	
    /**
     * Looks up the drawable name by componentName.toString(), the ComponentInfo{package/class}
     * form used in appfilter item tags, then resolves it in the pack's resources. Any failure,
     * including a missing package, is printed and yields null so the caller can fall back.
     */
    private static Drawable loadIconFromPack(ComponentName componentName, String packageName, HashMap<String, String> iconNames)
    {
        final String drawableName = iconNames.get(componentName.toString());
		if (drawableName == null) return null;
        
        Drawable icon = null;
        try
        {
			final Resources resources = MainApplication.getDelegate().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
			
            int id = 0;
            if (calendarComponent.equals(componentName))
            {
	            // For the calendar the dated drawable wins: on the 7th with name "calendar" it
	            // first tries "calendar_7", and getIdentifier returning 0 sends it on to the plain
	            // name.
	            int day = Calendar.getInstance().get(Calendar.DATE);
	            id = resources.getIdentifier(drawableName + "_" + day, "drawable", packageName);
            }
            if (id == 0)
            {
                id = resources.getIdentifier(drawableName, "drawable", packageName);
            }
            
            if (id != 0)
            {
                icon = resources.getDrawable(id);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
        return icon;
    }

    public final Observable<IconPack> observeIconPack(Context context, String packageName)
    {
        // Parsing starts only on subscription and runs on the subscriber's scheduler; the stream
        // emits one IconPack or an error.
        return Observable.create(emitter -> parseIconPack(packageName, context, emitter));
    }

    private void parseIconPack(String packageName, Context context, ObservableEmitter<IconPack> emitter)
    {
        // Null means the package is not installed or has no appfilter.xml asset.
        final InputStream inputStream = openAppFilter(packageName);
        final IconPack iconPack = new IconPack();
        iconPack.packageName = packageName;
        
        Resources resources = null;
        try
        {
            resources = context.createPackageContext(iconPack.packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		 
        // Without the pack's resources no drawable can be loaded, so the stream ends in error
        // before any parsing.
        if (resources == null)
        {
            emitter.onError(new RuntimeException("failed to get package context"));
            emitter.onComplete();
            return;
        }
        iconPack.resources = resources;
        
        if (inputStream != null)
        {
            try
            {
                final HashMap<String, String> iconNames = new HashMap<>();
                final XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "utf-8");
                int eventType = parser.getEventType();
                // A single pass over the pull events; only START_TAG events are inspected, and
                // unknown tags are skipped.
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        final String tag = parser.getName();
                        if ("iconback".equals(tag))
                        {
                            // Every attribute whose name starts with "img", such as img1 or img2,
                            // adds one background, so a pack may supply several; drawables that
                            // are not bitmaps are dropped.
                            for (int i = 0; i < parser.getAttributeCount(); ++i)
                            {
                                if (hasImageAttribute(parser, i))
                                {
                                    final Bitmap iconback = loadBitmap(iconPack.resources, iconPack.packageName, parser.getAttributeValue(i));
                                    if (iconback != null)
                                    {
                                        iconPack.backgrounds.add(iconback);
                                    }
                                }
                            }
                        }
                        else if ("iconmask".equals(tag))
                        {
                            // Mask and overlay read only the first attribute; a later tag of the
                            // same kind replaces the earlier bitmap.
                            if (hasImageAttribute(parser, 0))
                            {
                                iconPack.maskBitmap = loadBitmap(iconPack.resources, iconPack.packageName, parser.getAttributeValue(0));
                            }
                        }
                        else if ("iconupon".equals(tag))
                        {
                            if (hasImageAttribute(parser, 0))
                            {
                                iconPack.frontBitmap = loadBitmap(iconPack.resources, iconPack.packageName, parser.getAttributeValue(0));
                            }
                        }
                        else if ("scale".equals(tag))
                        {
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor"))
                            {
                                // A factor that is not a number throws here and turns the whole
                                // parse into an error.
                                iconPack.scale = Float.valueOf(parser.getAttributeValue(0));
                            }
                        }
                        else if ("item".equals(tag))
                        {
                            // A mapping is taken only when the first attribute is component and
                            // the second is drawable. Items with the attributes in another order
                            // are ignored, and a repeated component keeps its last drawable.
                            if (parser.getAttributeCount() >= 2)
                            {
                                final String component = parser.getAttributeName(0);
                                final String drawable = parser.getAttributeName(1);
                                if ("component".equals(component) && "drawable".equals(drawable))
                                {
                                    final String name = parser.getAttributeValue(0);
                                    final String icon = parser.getAttributeValue(1);
                                    iconNames.put(name, icon);
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
                // The map and the pack are emitted only after the whole document has been parsed,
                // so subscribers never see a partial pack.
                iconPack.iconNames = iconNames;
                emitter.onNext(iconPack);
                emitter.onComplete();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                emitter.onError(new RuntimeException("failed to parse icon package:" + ex.getMessage()));
                emitter.onComplete();
            }
            finally
            {
                // The stream is closed whether parsing succeeded or failed.
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            emitter.onError(new RuntimeException("failed to parse icon package"));
            emitter.onComplete();
        }
    }

    private static boolean hasImageAttribute(XmlPullParser parser, int index)
    {
        // Tests the attribute name at the given index, so callers pass 0 for single-image tags and
        // each index for iconback.
        return parser.getAttributeCount() > 0 && parser.getAttributeName(index).startsWith("img");
    }

    /**
     * Only BitmapDrawable resources yield a bitmap; other drawable types and unknown names
     * (identifier 0) give null.
     */
    private static Bitmap loadBitmap(final Resources resources, final String packageName, final String drawableName)
    {
		final int id = resources.getIdentifier(drawableName, "drawable", packageName);
        if (id > 0)
        {
            final Drawable drawable = resources.getDrawable(id);
            if (drawable instanceof BitmapDrawable)
            {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    public final Observable<List<ComponentItem>> observeInstalledApps()
    {
        return Observable.create(emitter -> loadInstalledAppList(emitter));
    }

    private void loadInstalledAppList(ObservableEmitter<List<ComponentItem>> emitter)
    {
        // A package with several launcher activities produces several rows, one per activity.
        final List<LauncherActivityInfo> apps = LauncherUtils3.getAllActivityList();
        final int appCount = apps.size();
        List<ComponentItem> componentItems = new ArrayList<>();
        ComponentItem componentItem;

        for (int i = 0; i < appCount; i++)
        {
			final LauncherActivityInfo activityInfo = apps.get(i);
			// hasAppFilter opens and closes the package's asset, so every activity costs a package
			// context and an asset open.
			if (IconPackManager.hasAppFilter(activityInfo.getComponentName().getPackageName()))
			{	
	            final ComponentName componentName = apps.get(i).getComponentName();
	            final Drawable icon = activityInfo.getIcon(0);
	            final String label = activityInfo.getLabel().toString();
	            // Every activity from the stored pack's package is marked selected.
	            final boolean selected = getIconPackPackageName().equals(componentName.getPackageName());
				componentItem = new ComponentItem(componentName, icon, label, selected);
	            componentItems.add(componentItem);
			}
        }

		ComponentName component = launcherComponent;
        final String label = MainApplication.getDelegate().getResources().getString(R.string.system_text);
        final Drawable icon = MainApplication.getDelegate().getResources().getDrawable(LauncherUtils3.useLauncherIcon() ? R.drawable.icon_launcher : R.drawable.system_icon_pack);
        // The system entry is selected when the stored package equals the launcher's own, which is
        // also the default value.
        final boolean selected = getIconPackPackageName().equals(LauncherConstants.LTV_LAUNCHER.getPackageName());
        componentItem = new ComponentItem(component, icon, label, selected);
        // Inserted at index 0 after the loop, so it heads the list whatever the app order.
        componentItems.add(0, componentItem);
		
		ComponentName moreIconPack = new ComponentName("com.more.icon.pack", "com.more.icon.pack.class");
	    final String title = MainApplication.getDelegate().getResources().getString(R.string.icon_pack_more);
	    final Drawable packIcon = ContextCompat.getDrawable(MainApplication.getLauncher(), R.drawable.icon_pack_more);
		final ComponentItem item = new ComponentItem(moreIconPack, packIcon, title, false);
		// The "more" entry goes last and is never selected; its component is not an installed app
		// and only identifies the row.
		componentItems.add(componentItems.size(), item);
		
        emitter.onNext(componentItems);
        emitter.onComplete();
    }

	/**
	 * Returns an open stream that the caller must close, or null when the package is missing or
	 * has no appfilter.xml asset.
	 */
	private static InputStream openAppFilter(final String packageName)
    {
        InputStream inputStream = null;
		try
		{
			final Resources resources = MainApplication.getDelegate().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            final AssetManager assets = resources.getAssets();
            inputStream = assets.open("appfilter.xml");
		} catch (PackageManager.NameNotFoundException | IOException e)
		{
			// not an icon pack: no package or no appfilter.xml
		}			
		return inputStream;
    }
	 
	public static boolean hasAppFilter(String packageName)
    {
        // Existence check only: the stream is closed at once, and a failure to close still counts
        // as present.
        final InputStream iconPackInputStream = openAppFilter(packageName);

        if (iconPackInputStream != null)
        {
            try
            {
                iconPackInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return false;
	}
	
    /**
     * Tries the pack drawable first. If the pack has none, it falls back to the activity icon that
     * the running Launcher's iconLoader gives for the matching entry in its apps list. Returns
     * null when no Launcher exists or the component is not among its apps.
     */
    private static Drawable resolveIcon(String packageName, ComponentName componentName, HashMap<String, String> iconNames)
    {
        getInstance();
        Drawable icon = loadIconFromPack(componentName, packageName, iconNames);
		if (icon == null)
		{
			getInstance();
	        final Launcher launcher = MainApplication.getLauncher();
	        if (launcher != null)
	        {
                AppInfo info = null;
				// Linear search that stops at the first app entry with the same component.
				for (AppInfo appInfo : launcher.getAppsList())
				{
					if (!componentName.equals(appInfo.componentName))
						continue;
					info = appInfo;
					break;
				}

				if (info != null)
				{
	                final PackageManager pm = launcher.getPackageManager();
	                final ResolveInfo resolved = pm.resolveActivity(info.intent, 0);
					icon = launcher.iconLoader.getActivityIcon(componentName, resolved);
				}
	        }
		}
        return icon;
    }

    public final List<ResolvedItem> fillPrimaryIcons(List<ResolvedItem> icons, String iconPack, HashMap<String, String> iconNames)
    {
		icons.clear();
		// Resolved once per manager and cached, so later calls reuse the same components even if
		// installed apps change. The components come from the singleton, so getInstance must have
		// run first.
		primaryComponents = primaryComponents == null ? sInstance.getPrimaryComponents() : primaryComponents;
		final int appCount = primaryComponents.length;
        // For the system choice, the package's application icon is shown and the pack map is
        // ignored.
        final boolean isSystemIconSelected = iconPack.equals(LauncherConstants.LTV_LAUNCHER.getPackageName());
        for (int i = 0; i < appCount; i++)
        {
            // Unresolved slots are skipped, so the list can hold fewer items than there are slots.
            if (primaryComponents[i] != null)
            {
                final ResolvedItem resolvedItem = new ResolvedItem();
                if (isSystemIconSelected)
                {
                    resolvedItem.icon = AppInfoUtils.getAppIcon(primaryComponents[i].getPackageName());
                }
                else
                {
					resolvedItem.icon = resolveIcon(iconPack, primaryComponents[i], iconNames);
                }
				
				String labelStr = "";
		        final ComponentName componentName = primaryComponents[i];
		        final UserHandle userHandle = Process.myUserHandle();
		        if (componentName != null)
				{
		            // The label is the launcher activity's label for the current user. When none
		            // matches it stays an empty string, which the preview still shows as a visible
		            // but empty title.
		            final List<LauncherActivityInfo> matches = LauncherUtils3.getActivityList(componentName.getPackageName());
		            if (!matches.isEmpty())
					{
                        for (LauncherActivityInfo info : matches)
                        {
							// If several entries match, the label of the last one wins.
							if (componentName.equals(info.getComponentName()) && userHandle.equals(info.getUser()))
		                    {
		                        labelStr = info.getLabel().toString();
		                    }
		                }
		                if (!TextUtils.isEmpty(labelStr))
		                {
		                    labelStr = labelStr.trim();
		                }
		            }
		        }
                resolvedItem.label = labelStr;
                icons.add(resolvedItem);
            }
        }
        return icons;
    }

    public final void fillSecondaryIcons(List<ResolvedItem> icons, String iconPack, HashMap<String, String> iconNames)
    {
		icons.clear();
		// Cached like the primary components, but taken from the secondary set.
		secondaryComponents = secondaryComponents == null ? sInstance.getSecondaryComponents() : secondaryComponents;
		final int appCount = secondaryComponents.length;
        final boolean isSystemIconSelected = iconPack.equals(LauncherConstants.LTV_LAUNCHER.getPackageName());
        for (int i = 0; i < appCount; i++)
        {
            if (secondaryComponents[i] != null)
            {
                final ResolvedItem resolvedItem = new ResolvedItem();
                if (isSystemIconSelected)
                {
                    resolvedItem.icon = AppInfoUtils.getAppIcon(secondaryComponents[i].getPackageName());
                }
                else
                {
					resolvedItem.icon = resolveIcon(iconPack, secondaryComponents[i], iconNames);
                }
                // Secondary cells carry no label, so the preview hides their titles.
                resolvedItem.label = null;
                icons.add(resolvedItem);
            }
        }
    }

    /**
     * Returns the list of primary icons app components of the pack.
     *
     * @return the array of 5 package names and class names.
     */
    protected abstract ComponentName[] getPrimaryComponents();

    /**
     * Returns the list of secondary icons app components of the pack.
     *
     * @return the array of 5 package names and class names.
     */
    protected abstract ComponentName[] getSecondaryComponents();

    /**
     * Restores the system choice: disables the pack, stores "System" under miui_icon_pack and
     * points the package preference at the launcher's own package.
     */
    public static void resetIconPackPref()
    {
        DefaultPrefManager.sInstance.putBoolean("apply_icon_pack", false);
		DefaultPrefManager.sInstance.putString("miui_icon_pack", "System");
        DefaultPrefManager.sInstance.putString("icon_pack_packagename", "com.ltv.android.oklauncher");
    }

    public static boolean isActivityInstalled(ComponentName componentName)
    {
        // True only when this exact activity is among the entries LauncherUtils3 lists for its
        // package; the package being installed under a different activity name does not count.
        final List<LauncherActivityInfo> matches = LauncherUtils3.getActivityList(componentName.getPackageName());
        if (matches.isEmpty())
		{
            return false;
        }

        for (LauncherActivityInfo info : matches)
        {
			if (componentName.equals(info.getComponentName()))
			{
                return true;
            }
        }
        return false;
    }
}
