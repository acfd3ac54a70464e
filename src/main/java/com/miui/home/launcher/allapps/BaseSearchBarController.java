/*
 * Runs a search bar over an app drawer. It watches the text field and sends each non-empty query,
 * together with a SearchCallback, to a SearchController that the subclass supplies. It also
 * cross-fades the app list, the result list, the action bar holder, the mask view and the root's
 * tinted background. initialize must run first, because every view and the input method manager
 * are looked up there. Each tracked fade stores its AnimatorSet in runningAnimator and tags its
 * kind on the mask view, so that canStartAnimation can skip a repeat of the running kind or cancel
 * a different kind. closeSearch shows the search views, and openSearch hides them, returning early
 * while searchActive is already set.
 */
package com.miui.home.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.search.SearchResultMaskView;
import com.miui.home.launcher.search.model.AutoSuggestModel;
import com.miui.home.launcher.search.model.SearchContactItem;
import com.miui.home.launcher.search.recommend.RecommendManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as the text watcher, click, editor-action and back-key listener for the same
 * input field. Subclasses provide only the suggestion controller and the mode value.
 */
public abstract class BaseSearchBarController implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, ExtendedEditText.OnBackKeyListener
{
    public View contentView;
    View resultRecyclerView;
    public ExtendedEditText searchInput;
    SearchCallback callback;
    public SearchController suggestController;
    public RecommendManager maskController;
    protected AlphabeticalAppsList presenter;
    /**
     * Assigned in initialize only after createSuggestController has run, so the factory must use
     * its parameter rather than this field.
     */
    boolean inAllApps;
    private Context context;
    private View allAppsContent;
    private View searchRoot;
    private View deleteIcon;
    private View fakeSearchBox;
    private SearchResultContainerView resultContainer;
    private SearchResultMaskView resultMask;
    /**
     * Holds the last text seen by afterTextChanged; openSearch sets it back to null.
     */
    private String queryText;
    /**
     * Set by openSearch and cleared by closeSearch; while it is true, openSearch returns at once.
     */
    private boolean searchActive;
    private InputMethodManager inputMethodManager;
    /**
     * The last tracked AnimatorSet started. Its kind lives in the mask view's anim_search_tag
     * while it runs, and every end and cancel listener clears that tag.
     */
    private Animator runningAnimator;
    private final String simpleName = this.getClass().getSimpleName();

    private final long durationNormal = 300;
    /**
     * Timings in milliseconds. AnimatorSet.setDuration overrides each child's duration, so the
     * durationFade on the app-list animators in animateSearchIn and animateSearchOut gives way to
     * 300 and 220 ms.
     */
    private final long durationExit = 220;
    private final long delayShow = 50;
    private final long durationSearch = 300;
    private final long durationFade = 150;

    /**
     * Called once, from initialize, with the inAllApps argument.
     */
    protected abstract SearchController createSuggestController(boolean useDataProvider);

    public abstract int getSearchMode();

    /**
     * Wires this object in as the field's text, editor-action and back-key listener. The delete
     * icon clears the text, which sends afterTextChanged down its empty-text branch.
     */
    public final void initialize(AlphabeticalAppsList apps, View contentView, View rootView, SearchResultContainerView resultContainer, Context context, SearchCallback callback, boolean inAllApps) {
        this.presenter = apps;
        this.callback = callback;
        this.context = context;
        this.allAppsContent = contentView;
        this.resultContainer = resultContainer;
        this.searchRoot = rootView;

        fakeSearchBox = rootView.findViewById(R.id.search_box_fake);
        resultMask = resultContainer.findViewById(R.id.search_result_mask);
        resultRecyclerView = resultContainer.findViewById(R.id.search_result_recyclerview);
        searchInput = rootView.findViewById(R.id.search_box_input);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnBackKeyListener(this);


        deleteIcon = rootView.findViewById(R.id.delete_icon);
        deleteIcon.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            searchInput.setText("");
        });
        // Taken from the input field's context; hideKeyboard uses it with the field's window
        // token.
        inputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        suggestController = createSuggestController(inAllApps);
        this.inAllApps = inAllApps;
        // Wraps the mask view; openSearch calls releaseAds on it each time it runs past its guard.
        maskController = new RecommendManager(resultMask);
    }

    public final void setPresenter(AlphabeticalAppsList presenter) {
        this.presenter = presenter;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Acts only when the text, after LauncherUtils2.trimString, is empty; otherwise the click
        // does nothing.
        String queryText = LauncherUtils2.trimString(searchInput.getEditableText().toString());
        if (TextUtils.isEmpty(queryText)) {
            openSearch(true);
        }
    }

    /**
     * Sets IME_ACTION_DONE, which differs from the IME_ACTION_SEARCH that onEditorAction handles.
     */
    public final void setImeActionGo() {
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Records whether the text was empty before this edit. The field starts out true.
        textEmpty = TextUtils.isEmpty(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        queryText = s.toString();
        // When the text is empty, suggestions are paused and the results reset, the delete icon is
        // hidden, and the mask fades in only if the field still has focus.
        if (queryText.isEmpty()) {
            suggestController.setPaused(true);
            callback.onSearchReset();
            if (deleteIcon.getVisibility() != View.INVISIBLE) {
                deleteIcon.setVisibility(View.INVISIBLE);
            }

            if (searchInput.isFocused()) {
                animateMask(true);
            }
        } else {
            // Each non-empty edit unpauses the controller and sends the whole current text, not
            // just the changed range.
            suggestController.setPaused(false);
            suggestController.search(queryText, callback);
            if (deleteIcon.getVisibility() != View.VISIBLE) {
                deleteIcon.setVisibility(View.VISIBLE);
            }
        }

        // Set after every edit, including the one caused by setQuery's setText, which is why
        // setQuery sets it to false afterwards.
        presenter.titleEnabled = true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action with non-empty text is consumed. It opens a market search that
        // carries a fixed ref package and logs an event. Returning false leaves other actions to
        // the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        String query = v.getText().toString();
        if (query.isEmpty()) {
            return false;
        }
        Context context = this.context;
        LauncherApplication.startActivityWithView(context, buildMarketIntent(query, "com.xiaomi.mipicks"), null);
        EventBuilder.create("Enter_App_Store").addParam("source", "keyboard").send();
        return true;
    }

    public final void closeSearch() {
        // Clearing the flag lets openSearch run again. This path asks for contacts permission when
        // a launcher exists, turns off local search, shows the real input and keyboard, and fades
        // the app list out and the mask in.
        searchActive = false;
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            PermissionUtils.requestContactsPermission(launcher);
        }
        suggestController.localSearchEnabled = false;
        showSearchViews();
        searchInput.showKeyboard();
        animateSearchIn();

        if (callback != null) {
            callback.onSearchExited();
        }
    }

    public final void openSearch(boolean fullMode) {
        // While searchActive is true this returns at once; otherwise it clears the field, hides
        // the keyboard and leaves the search views.
        if (searchActive) {
            return;
        }
        searchActive = true;
        // Focus moves first, so the setText("") below, which re-enters afterTextChanged, finds the
        // field unfocused and skips the mask fade-in. That holds only if a view above can take
        // focus.
        moveFocusUp();
        suggestController.setPaused(true);
        callback.onSearchReset();
        searchInput.setText("");
        // afterTextChanged has just stored "" here; this sets it to null afterwards.
        queryText = null;

        callback.onSearchOpened();
        hideKeyboard();
        // Without fullMode everything snaps at once: results, action bar and mask go to alpha 0,
        // the app list to 1, the background to transparent, and the fake box replaces the input.
        // With fullMode the exit is animated after a 50 ms delay.
        if (!fullMode) {
            resultContainer.getActionBarHolder().setAlpha(0.0f);
            resultRecyclerView.setAlpha(0.0f);
            resultMask.setAlpha(0.0f);
            allAppsContent.setAlpha(1.0f);
            searchRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            if (resultMask.getVisibility() != View.VISIBLE) {
                resultMask.setVisibility(View.VISIBLE);
            }
            hideSearchViews();

        } else {
            scheduleExitAnimation();
        }
        maskController.releaseAds();
    }

    public final void setQuery(String query) {
        searchInput.setText(query);
        // Puts the cursor after the last character of the new text.
        searchInput.setSelection(searchInput.getText().length());
        hideKeyboard();
        // Must follow setText, because the afterTextChanged call that setText triggers sets
        // titleEnabled to true.
        presenter.titleEnabled = false;
    }


    /**
     * Returns true when nothing is running. While a set runs and its tag equals type, it returns
     * false, so a repeated request is dropped. A different tag cancels the running set, whose
     * cancel listener snaps to its end values, and returns true. A running set with no tag is not
     * cancelled, so two sets can then overlap.
     */
    private boolean canStartAnimation(int type) {
        if (runningAnimator != null && runningAnimator.isRunning()) {
            Object tag = resultMask.getTag(R.id.anim_search_tag);
            if (tag != null) {
                if ((int) tag == type) {
                    return false;
                } else {
                    runningAnimator.cancel();
                    return true;
                }
            }
        }
        return true;
    }

    private void animateSearchIn() {
        if (!canStartAnimation(R.id.anim_search_start)) {
            return;
        }
        resultMask.setTag(R.id.anim_search_tag, R.id.anim_search_start);

        final ObjectAnimator allAppsDismiss = ObjectAnimator.ofFloat(allAppsContent, "alpha",
                1.0f, 0.0f);
        allAppsDismiss.setDuration(durationFade);

        final ObjectAnimator maskFadeIn = ObjectAnimator.ofFloat(resultMask, "alpha", 0.0f, 1.0f);
        resultMask.setAlpha(0.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(allAppsDismiss, maskFadeIn);
        runningAnimator = set;
        set.setDuration(durationSearch);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
                public void onAnimationCancel(Animator animation) {
                    resultMask.setAlpha(1.0f);
                    allAppsContent.setAlpha(0.0f);
                    resultMask.setTag(R.id.anim_search_tag, null);
                }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultMask.setTag(R.id.anim_search_tag, null);
            }
        });
        set.start();

        // The background tint runs as its own animator outside runningAnimator, so
        // canStartAnimation never cancels it.
        animateMask(true);
        resultMask.showRecommendation();
    }

    private void scheduleExitAnimation() {
        if (!canStartAnimation(R.id.anim_search_exit)) {
            return;
        }

        // The check happens now, but the exit tag is set only when the timer fires 50 ms later on
        // the main thread. During that gap, other requests are not blocked by this one.
        io.reactivex.Observable.timer(delayShow, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(delay -> animateSearchOut(delay));
    }

    /**
     * Over 220 ms the app list returns to alpha 1 while the mask fades to 0. Both end and cancel
     * swap the real input back to the fake box and remove the result container.
     */
    private void animateSearchOut(Long delay) {
        resultMask.setTag(R.id.anim_search_tag, R.id.anim_search_exit);

        final ObjectAnimator allAppsShow = ObjectAnimator.ofFloat(allAppsContent, "alpha",
                0.0f, 1.0f);
        allAppsShow.setDuration(durationFade);

        final ObjectAnimator maskFadeOut = ObjectAnimator.ofFloat(resultMask, "alpha", 1.0f, 0.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(allAppsShow, maskFadeOut);
        runningAnimator = set;
        set.setDuration(durationExit);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                resultMask.setAlpha(0.0f);
                allAppsContent.setAlpha(1.0f);
                hideSearchViews();
                resultMask.setTag(R.id.anim_search_tag, null);
            }

            public void onAnimationEnd(Animator animation) {
                hideSearchViews();
                resultMask.setTag(R.id.anim_search_tag, null);
            }
        });
        set.start();

        animateMask(false);
    }

    /**
     * Does nothing unless the mask is VISIBLE. The mask fades out over 300 ms while results and
     * the action bar fade in over 150 ms. Because no duration is set on these sets, the whole set
     * ends at 300 ms, and then the mask becomes INVISIBLE.
     */
    final public void fadeInResults() {
        if (resultMask.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!canStartAnimation(R.id.anim_search_fade_in)) {
            return;
        }

        Log.i("SearchAnim", " play fade in result anim , child count: " + resultContainer.getActionBarHolder().getChildCount() +
                " visible:"+ resultContainer.getActionBarHolder().getVisibility() +
                " alpha:" + resultContainer.getActionBarHolder().getAlpha());
        resultMask.setTag(R.id.anim_search_tag, R.id.anim_search_fade_in);

        final ObjectAnimator resultFadeIn = ObjectAnimator.ofFloat(resultRecyclerView, "alpha", 0.0f, 1.0f);
        resultFadeIn.setDuration(durationFade);
        final ObjectAnimator filterFadeIn = ObjectAnimator.ofFloat(resultContainer.getActionBarHolder(), "alpha", 0.0f, 1.0f);
        filterFadeIn.setDuration(durationFade);
        final ObjectAnimator maskFadeOut = ObjectAnimator.ofFloat(resultMask, "alpha", 1.0f, 0.0f);
        maskFadeOut.setDuration(durationSearch);

        AnimatorSet resultSet = new AnimatorSet();
        // A nested set holding the one result animator. Its 150 ms duration survives because
        // neither enclosing set calls setDuration.
        resultSet.playSequentially(resultFadeIn);

        AnimatorSet set = new AnimatorSet();

        runningAnimator = set;
        set.playTogether(maskFadeOut, resultSet, filterFadeIn);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (resultMask.getVisibility() != View.INVISIBLE) {
                    resultMask.setVisibility(View.INVISIBLE);
                }
                resultRecyclerView.setAlpha(1.0f);
                resultContainer.getActionBarHolder().setAlpha(1.0f);
                resultMask.setAlpha(0.0f);
                resultMask.setTag(R.id.anim_search_tag, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (resultMask.getVisibility() != View.INVISIBLE) {
                    resultMask.setVisibility(View.INVISIBLE);
                }
                resultMask.setTag(R.id.anim_search_tag, null);
            }
        });
        set.start();

        // The background update runs right after start, while the result container is still
        // VISIBLE, so isResultVisible is true here unless it was hidden elsewhere.
        updateAllAppsBackground();
        animateMask(false);
    }

    /**
     * The reverse of fadeInResults, with no visibility precondition. The mask is made VISIBLE
     * before animating so its fade-in from 0 to 1 can be seen, and it stays visible at end or
     * cancel.
     */
    final public void fadeOutResults() {
        if (!canStartAnimation(R.id.anim_search_fade_out)) {
            return;
        }
        Log.i("SearchAnim", " play fade out result anim , child count: " + resultContainer.getActionBarHolder().getChildCount() +
                " visible:"+ resultContainer.getActionBarHolder().getVisibility() +
                " alpha:" + resultContainer.getActionBarHolder().getAlpha());
        resultMask.setTag(R.id.anim_search_tag, R.id.anim_search_fade_out);
        resultMask.setVisibility(View.VISIBLE);

        final ObjectAnimator resultFadeOut = ObjectAnimator.ofFloat(resultRecyclerView, "alpha", 1.0f, 0.0f);
        resultFadeOut.setDuration(durationFade);

        final ObjectAnimator filterFadeOut = ObjectAnimator.ofFloat(resultContainer.getActionBarHolder(), "alpha", 1.0f, 0.0f);
        filterFadeOut.setDuration(durationFade);

        final ObjectAnimator maskFadeIn = ObjectAnimator.ofFloat(resultMask, "alpha", 0.0f, 1.0f);
        maskFadeIn.setDuration(durationSearch);

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playSequentially(resultFadeOut);

        AnimatorSet set = new AnimatorSet();
        runningAnimator = set;
        set.playTogether(maskFadeIn, resultSet, filterFadeOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (resultMask.getVisibility() != View.VISIBLE) {
                    resultMask.setVisibility(View.VISIBLE);
                }
                resultRecyclerView.setAlpha(0.0f);
                resultContainer.getActionBarHolder().setAlpha(0.0f);
                resultMask.setAlpha(1.0f);
                resultMask.setTag(R.id.anim_search_tag, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (resultMask.getVisibility() != View.VISIBLE) {
                    resultMask.setVisibility(View.VISIBLE);
                }
                resultMask.setTag(R.id.anim_search_tag, null);
            }
        });
        set.start();

        // Resets to the container's own background without the dark-transparency check that
        // fadeInResults applies.
        refreshAllApps();
    }

    /**
     * Skips the update when there is no launcher or container, or when the container asks to skip
     * it. With dark transparency on and results VISIBLE it uses 60% black; otherwise the container
     * recomputes its own color.
     */
    private void updateAllAppsBackground() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null
                || launcher.allAppsContainer == null
                || launcher.allAppsContainer.skipBackgroundUpdate) {
            return;
        }
        if (DrawerBackgroundHelper.isDarkTransparencyEnabled() && isResultVisible()) {
            launcher.allAppsContainer.setAllAppsBackgroundColor(ContextCompat.getColor(context, R.color.alpha60black));
        } else {
            launcher.allAppsContainer.updateBackgroundColor();
        }
    }

    /**
     * Uses the same guard as updateAllAppsBackground but always applies the container's default
     * color; it is static because it touches no instance state.
     */
    private static void refreshAllApps() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null
                || launcher.allAppsContainer == null
                || launcher.allAppsContainer.skipBackgroundUpdate) {
            return;
        }
        launcher.allAppsContainer.updateBackgroundColor();
    }

    public final AlphabeticalAppsList getPresenter() {
        return presenter;
    }

    public final void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void moveFocusUp() {
        // Moves focus to the nearest focusable view above the input. If none exists, focus stays
        // where it is.
        View next = searchInput.focusSearch(View.FOCUS_UP);
        if (next != null) {
            next.requestFocus();
        }
    }

    /**
     * Swaps the fake box for the real input and shows the results. Each setVisibility is skipped
     * when the view already has the target state.
     */
    private void showSearchViews() {
        if (resultContainer.getVisibility() != View.VISIBLE) {
            resultContainer.setVisibility(View.VISIBLE);
        }
        if (searchInput.getVisibility() != View.VISIBLE) {
            searchInput.setVisibility(View.VISIBLE);
        }
        if (fakeSearchBox.getVisibility() != View.INVISIBLE) {
            fakeSearchBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The inverse of showSearchViews; the result container becomes GONE, so isResultVisible then
     * returns false.
     */
    private void hideSearchViews() {
        if (resultContainer.getVisibility() != View.GONE) {
            resultContainer.setVisibility(View.GONE);
        }
        if (fakeSearchBox.getVisibility() != View.VISIBLE) {
            fakeSearchBox.setVisibility(View.VISIBLE);
        }
        if (searchInput.getVisibility() != View.INVISIBLE) {
            searchInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates a black tint on the search root between alpha 0 and 0.75 over 300 ms. The start
     * listener sets the starting color, and both end and cancel set the target color, so an
     * interrupted tint still finishes on transparent or 75% black.
     */
    private void animateMask(boolean isFadeIn) {
        int bgColor = ContextCompat.getColor(context, R.color.black);
        final ValueAnimator maskAnimator = ValueAnimator.ofFloat(isFadeIn ? new float[]{0.0f, 0.75f} : new float[]{0.75f, 0.0f});
        maskAnimator.setDuration(durationSearch);
        maskAnimator.addUpdateListener(animator -> updateMaskColor(bgColor, animator));
        maskAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                searchRoot.setBackgroundColor(ContextCompat.getColor(context, isFadeIn ? R.color.transparent : R.color.alpha75black));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                searchRoot.setBackgroundColor(ContextCompat.getColor(context, isFadeIn ? R.color.alpha75black : R.color.transparent));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                searchRoot.setBackgroundColor(ContextCompat.getColor(context, isFadeIn ? R.color.alpha75black : R.color.transparent));
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        maskAnimator.start();
    }

    private void updateMaskColor(int color, ValueAnimator valueAnimator) {
        // The animated value is the alpha. For example, 0.375 gives black at that alpha; the
        // default interpolator means this is not exactly the halfway point in time.
        float alpha = (float) valueAnimator.getAnimatedValue();
        searchRoot.setBackgroundColor(DrawerBackgroundHelper.colorWithAlpha(color, alpha));
    }

    public final void setUniSearchContentVisible(boolean uniSearchContentVisible) {
        resultMask.setNeedToShowUniSearchContentOnMaskView(uniSearchContentVisible);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public final boolean isResultVisible() {
        return resultContainer.getVisibility() == View.VISIBLE;
    }

    public final Intent buildMarketIntent(String keyword, String packageName) {
        Uri.Builder builder = Uri.parse("market://search")
                .buildUpon()
                .appendQueryParameter("c", "apps")
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("ref", packageName);
        Uri uri = builder.build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (LauncherUtils3.isPackageInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    @Override
    public final boolean onBackKeyPressed() {
        if (LauncherUtils2.trimString(searchInput.getEditableText().toString()).isEmpty()) {
            openSearch(true);
            return true;
        }
        return false;
    }

    /**
     * When attached, it hides the keyboard on every scroll state change, including the return to
     * idle.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            hideKeyboard();
        }
    };
    /**
     * Starts true and is rewritten before each edit by beforeTextChanged.
     */
    boolean textEmpty = true;

    /**
     * onSearchReset comes from afterTextChanged and openSearch, onSearchOpened from openSearch,
     * and onSearchExited from closeSearch when a callback is set. The remaining methods are not
     * called here; the callback is passed to suggestController.search with each query.
     */
    public interface SearchCallback {
        void onSearchReset();

        void onSearchOpened();

        void onSearchExited();

        void onAppsSuggest(String str, ArrayList<ComponentKey> arrayList);

        void onAutoSuggest(AutoSuggestModel autoSuggestModel);

        void onBranchResult(BranchSearchResult branchSearchResult);

        void onSearchResults(List<SearchContactItem> list);

    }

}
