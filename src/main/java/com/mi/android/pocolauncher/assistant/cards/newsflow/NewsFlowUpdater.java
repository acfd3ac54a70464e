/*
 * Forwards news-flow updates to one static listener held through a weak reference, so registering
 * does not keep the listener alive.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow;

import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;

import java.lang.ref.WeakReference;

public final class NewsFlowUpdater {
 public static WeakReference<UpdateListener> listener;

 public static void notifyUpdate(boolean hasReadMore, NewsFlowItem item) {
  if (listener == null) {
  } else if (listener.get() == null) {
  } else {
   UpdateListener nlistener = listener.get();
   // Rechecks the dereferenced value, since the referent can be collected between the two get
   // calls.
   if (nlistener != null) {
    nlistener.update(hasReadMore, item);
   }
  }
 }

 public interface UpdateListener {
  void update(boolean hasRM, NewsFlowItem item);
 }
}
