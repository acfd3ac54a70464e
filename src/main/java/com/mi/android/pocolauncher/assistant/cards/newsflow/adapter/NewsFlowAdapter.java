/*
 * Turns a news-flow item into list rows: video and image articles, an ad row, and a read-more row
 * at the end. setItems filters the item's documents down to supported styles, caps them at the
 * configured display count, and appends one shared read-more entry. getView picks a layout per
 * style and reuses a row only when its tag holds the matching holder. It then binds titles and
 * images through Glide. Background selection treats the second-to-last row as the last content row
 * because the read-more row follows it. Non-ad rows open their document URL on click.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.newsflow.NativeAdLoader;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.ItemTypes;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowDocItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.ui.ResizeFrameLayout;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class NewsFlowAdapter extends BaseAdapter {

	/**
	 * The last item passed to setItems, possibly null. After setItems runs, its document list is
	 * the filtered one.
	 */
	public NewsFlowItem newsFlowItem;
	/**
	 * pendingAd is the ad bound into an ad row. shownAd is the ad currently registered on a row's
	 * container, kept so it can be unregistered before another ad takes its place.
	 */
	private INativeAd pendingAd;
	private INativeAd shownAd;
	/**
	 * The rows actually shown, rebuilt on each setItems call. When the read-more entry is present,
	 * it is the last element.
	 */
	List<NewsFlowDocItem> docs = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Decided once at construction, since View.setForeground needs API 23 (M) or later.
	 */
	private boolean useForeground;
	/**
	 * Created on the first setItems that yields rows, then reused by later calls, so the same
	 * read-more object is appended each time.
	 */
	private NewsFlowDocItem readMoreDoc;
	NewsFlowDocItem readMoreItem;

	private HashMap<String, String> reportParams = new HashMap<>();
	LinearLayoutForListView listView;

	public NewsFlowAdapter(LinearLayoutForListView listView,Context context) {
		this.listView=listView;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.useForeground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public final void setItems(NewsFlowItem item) {
		// Clears before checking the input, so a null or empty item leaves the adapter with no
		// rows.
		docs.clear();
		newsFlowItem = item;
		if (item != null && item.getDocs() != null && !item.getDocs().isEmpty()) {
			List<NewsFlowDocItem> docs = item.getDocs();
			Iterator iterator = docs.iterator();

			while (iterator.hasNext()) {
				NewsFlowDocItem itx = (NewsFlowDocItem) iterator.next();
				int type = -1;
				if (itx != null) {
					type = itx.getStyle();
				}

				// A null document is checked as type -1. Each document whose style ItemTypes
				// rejects is removed from the item's own list, not from a copy.
				if (!ItemTypes.isSupportedType(type)) {
					iterator.remove();
				}
			}

			item.setDocs(docs);
			int docSize = item.getDocs().size();
			int displayNum = NewsFlowUtils.getInstance(context).getDisplayNum();
			// Caps the rows at the display count. For example, 7 supported documents with a
			// display count of 5 give 5 rows, and the read-more row makes 6.
			int size = docSize > displayNum ? displayNum : docSize;
			this.docs.addAll(item.getDocs().subList(0, size));
			// The read-more row is added only when at least one document survived, so an item
			// whose documents were all filtered out shows no rows.
			if (!this.docs.isEmpty()) {
				if (readMoreDoc == null) {
					readMoreDoc = new NewsFlowDocItem();
					// Style 20 is the one getView renders with the read-more layout, and this URL
					// is what a click on that row opens.
					readMoreDoc.setStyle(20);
					readMoreDoc.setUrl("mibrowser://infoflow?channel=recommend&from=minus-1-feed");
				}

				// Guards against adding the shared read-more entry to the row list twice.
				if (!this.docs.contains(readMoreDoc)) {
					this.docs.add(readMoreDoc);
				}

			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// The row document's style doubles as the view type. A position out of range yields -1.
		NewsFlowDocItem item = (NewsFlowDocItem) getItem(position);
		if (item == null) {
			return -1;
		}
		return item.getStyle();
	}

	@Override
	public final int getCount() {
		if (docs == null) {
			return 0;
		}
		return docs.size();
	}

	@Override
	public final Object getItem(int position) {
		if (docs != null && position >= 0 && position < docs.size()) {
			return docs.get(position);
		} else {
			return null;
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// Each style returned by getItemViewType must stay below this count of 22 for the list's
		// view recycling. -1 equals the framework's ignore value, so such rows are not recycled.
		return 22;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final NewsFlowDocItem doc = (NewsFlowDocItem) getItem(position);

		// An out-of-range position gets a freshly inflated empty row with no holder.
		if (doc == null) {
			convertView = inflater.inflate(R.layout.ms_news_flow_item_empty_layout, parent, false);
			return convertView;
		}

		int itemType = getItemViewType(position);
		new StringBuilder("getView position:").append(position).append(" ;itemType:").append(itemType);
		// Video rows (style 4) and image rows (style 12) differ only in layout. Both bind the
		// first image and the title and pick a position-based background.
		if (itemType == 4) {
			VideoHolder holder;
			// A recycled view is reused only if it carries the same holder class. Otherwise a new
			// row is inflated and tagged with a new holder.
			if (convertView != null && convertView.getTag() instanceof VideoHolder) {
				holder = (VideoHolder) convertView.getTag();
			} else {
				holder = new VideoHolder();
				convertView = inflater.inflate(R.layout.ms_news_flow_item_layout_video, parent, false);
				holder.imageContainer = convertView.findViewById(R.id.img_big_layout);
				holder.titleView = convertView.findViewById(R.id.tv_title);
				holder.thumbView = convertView.findViewById(R.id.iv_news_flow);
				convertView.setTag(holder);
			}

			String url = getFirstImage(doc);
			float imgRatio = getImgRatio(doc);
			int radius = context.getResources().getDimensionPixelOffset(R.dimen.ms_news_flow_image_corner);

			loadImage(url, holder.thumbView);
			holder.titleView.setText(doc.getTitle());
			setItemBackground(convertView, position);
			applyForeground(convertView);
		} else if (itemType == 12) {
			ImageHolder holder;
			if (convertView != null && convertView.getTag() instanceof ImageHolder) {
				holder = (ImageHolder) convertView.getTag();
			} else {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.ms_news_flow_item_layout_image_normal, parent, false);
				holder.imageContainer = convertView.findViewById(R.id.img_big_layout);
				holder.titleView = convertView.findViewById(R.id.tv_title);
				holder.thumbView = convertView.findViewById(R.id.iv_news_flow);
				convertView.setTag(holder);
			}

			String url = getFirstImage(doc);
			float imgRatio = getImgRatio(doc);
			int radius = context.getResources().getDimensionPixelOffset(R.dimen.ms_news_flow_image_corner);

			loadImage(url, holder.thumbView);
			holder.titleView.setText(doc.getTitle());
			setItemBackground(convertView, position);
			applyForeground(convertView);
		} else if (itemType == 21) {

			AdHolder holder;
			if (convertView != null && convertView.getTag() instanceof AdHolder) {
				holder = (AdHolder) convertView.getTag();
			} else {
				holder = new AdHolder();
				convertView = inflater.inflate(R.layout.ms_news_flow_item_layout_admob, parent, false);
				holder.adContainer = convertView.findViewById(R.id.frame_twitter_ad_parent);
				holder.adImage = convertView.findViewById(R.id.native_main_image);
				holder.adTitle = convertView.findViewById(R.id.native_title);
				holder.adButton = convertView.findViewById(R.id.tv_twitter_ad_install);
				holder.adBody = convertView.findViewById(R.id.native_text);
				holder.closeContainer = convertView.findViewById(R.id.frame_twitter_ad_close_parent);
				convertView.setTag(holder);
			}
			// Mirrors setItemBackground: the row just before the read-more row gets the last-row
			// ad background.
			if (position == docs.size() - 2) {
				convertView.setBackgroundResource(R.drawable.ms_bg_news_flow_ad_last_n);
			} else {
				convertView.setBackgroundResource(R.drawable.ms_bg_news_flow_ad_n);
			}

			applyForeground(convertView);
			if(pendingAd!=null) {
				String imageUrl =pendingAd.getAdCoverImageUrl();
				"imageUrl:".concat(String.valueOf(imageUrl));
				if (!TextUtils.isEmpty(imageUrl)) {
					holder.adImage.setVisibility(View.VISIBLE);
					String adImageUrl = stripQuery(imageUrl);
					"ad img url:".concat(String.valueOf(adImageUrl));
					Glide.with(context.getApplicationContext()).load(adImageUrl).apply((new com.bumptech.glide.request.RequestOptions()).placeholder(R.drawable.ms_news_default_img).error(R.drawable.ms_news_default_img).transform(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 8.0F))})).into(holder.adImage);
				}

				holder.adTitle.setText(pendingAd.getAdTitle());
				holder.adButton.setText(pendingAd.getAdCallToAction());
				holder.adBody.setText(pendingAd.getAdBody());
				new StringBuilder("ad:").append(pendingAd.toString());
				// The incoming ad and the previously shown one are both unregistered before
				// registering. This leaves only this row's container bound for interaction
				// tracking.
				pendingAd.unregisterView();
				if (shownAd != null) {
					shownAd.unregisterView();
				}
				pendingAd.registerViewForInteraction(holder.adContainer);
				shownAd=pendingAd;
				View finalView = convertView;

				holder.closeContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						docs.remove(readMoreItem);
						// Closing resets the shared loader, removes this row's view from the host
						// list, and refreshes the data set.
						NativeAdLoader.getInstance().reset();
						listView.removeView(finalView);
						notifyDataSetChanged();
					}
				});

			}

		} else if (itemType == 20) {
			ReadMoreHolder holder;
			// Read-more rows bind nothing. Their holder only marks the view as reusable for style
			// 20.
			if (convertView != null && convertView.getTag() instanceof ReadMoreHolder) {
				holder = (ReadMoreHolder) convertView.getTag();
			} else {
				holder = new ReadMoreHolder();
				convertView = inflater.inflate(R.layout.ms_news_flow_item_layout_read_more, parent, false);

				convertView.setTag(holder);
			}

		} else {
			// Any other style falls back to the empty layout, inflated anew on each call.
			convertView = inflater.inflate(R.layout.ms_news_flow_item_empty_layout, parent, false);
		}

		// Ad items handle their own clicks
		if (itemType != 21) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					// The click, which also applies to empty fallback rows, logs a Click_Feed
					// event with the row position. It then opens the document URL through
					// NewsFlowUtils.
					int pos = position;
					EventBuilder.create("Click_Feed").addParam("position", pos).send();
					NewsFlowUtils.openNewsFlowDetailPage(context, doc.getUrl());
					HashMap<String, String>  params = new HashMap<>();
					String op;
					if ( TextUtils.equals("mibrowser://infoflow?channel=recommend&from=minus-1-feed", doc.getUrl())) {
						op = "3";
					} else {
						op = "2";
					}
					params.put("op", op);
				}
			});
		}

		HashMap<String, String> params = new HashMap<>();
		String op = "1";
		params.put("op", op);
		return convertView;
	}

	private static String stripQuery(String url) {
		// Drops "?x=" and everything after it. "a.jpg?x=1&y=2" becomes "a.jpg", while "a.jpg?y=1"
		// is returned unchanged because the pattern needs "?x=".
		return url.replaceAll("\\?x=.*", "");
	}

	private static float getImgRatio(NewsFlowDocItem doc) {
		if (doc != null && doc.getImgRatios() != null && !doc.getImgRatios().isEmpty()) {
			Double tmp = doc.getImgRatios().get(0);
			// Uses the first ratio but never goes below 1.5022. A ratio of 2.0 stays 2.0, while
			// 1.2, a null entry, or a document with no ratios all give 1.5022.
			return tmp != null && !(tmp < 1.5022F) ? tmp.floatValue() : 1.5022F;
		} else {

			return 1.5022F;
		}
	}

	private static String getFirstImage(NewsFlowDocItem doc) {
		// Returns the first image URL, or an empty string when the document has no image list or
		// it is empty.
		return doc != null && doc.getImgs() != null && !doc.getImgs().isEmpty() ? doc.getImgs().get(0) : "";
	}

	private void loadImage(String url, ImageView imageView) {
		// Strips the query, then applies the same placeholder, error drawable, center crop and 8dp
		// rounded corners used for ad images.
		url = stripQuery(url);
		"img url:".concat(String.valueOf(url));
		Glide.with(context.getApplicationContext()).load(url).apply((new com.bumptech.glide.request.RequestOptions()).placeholder(R.drawable.ms_news_default_img).error(R.drawable.ms_news_default_img).transform(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 8.0F))})).into(imageView);
	}

	private void setItemBackground(View convertView, int position) {
		// The second-to-last row counts as last because the read-more row follows it, so with 6
		// rows, position 4 gets the last background. Position 0 is tested first, so with a single
		// document (2 rows) that row gets the first background.
		boolean isLast = position == docs.size() - 2;
		if (position == 0) {

			convertView.setBackgroundResource(R.drawable.ms_bg_news_flow_item_first_n);
		} else if (isLast) {
			convertView.setBackgroundResource(R.drawable.ms_bg_news_flow_item_last_n);
		} else {
			convertView.setBackgroundResource(R.drawable.ms_bg_news_flow_item_n);
		}

	}

	private void applyForeground(View convertView) {
		if (useForeground) {
			convertView.setForeground(context.getResources().getDrawable(R.drawable.ms_selector_news_flow_foreground));
		}
	}

	/**
	 * The common base for the row holders. Its private constructor is still reachable from the
	 * nested subclasses, and getView tells holders apart with instanceof.
	 */
	static class ViewHolder {
		private ViewHolder() {
		}
	}

	static final class VideoHolder extends ViewHolder {
		ResizeFrameLayout imageContainer;
		TextView titleView;
		ImageView thumbView;

		private VideoHolder() {
		}
	}

	static final class ImageHolder extends ViewHolder {
		ResizeFrameLayout imageContainer;
		TextView titleView;
		ImageView thumbView;

		private ImageHolder() {
		}
	}

	/**
	 * Holds the views bound from the native ad: image, title, call-to-action button and body, plus
	 * the close area that removes the row.
	 */
	static final class AdHolder extends ViewHolder {
		FrameLayout adContainer;
		ImageView adImage;
		TextView adTitle;
		TextView adButton;
		TextView adBody;
		FrameLayout closeContainer;

		private AdHolder() {
		}
	}

	static final class ReadMoreHolder extends ViewHolder {

		private ReadMoreHolder() {
		}
	}
}
