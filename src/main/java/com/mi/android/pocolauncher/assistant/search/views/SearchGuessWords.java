/*
 * A vertical list of search suggestions for the text being typed. fetchSuggestions asks
 * BingSearchManager for suggestions and first disposes any request still pending, so only the
 * newest keyword's result reaches the adapter. An empty keyword cancels the request and clears the
 * list. Tapping a row launches a web search through SearchEngineInfo, then tells the registered
 * KeyWordCallback.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.search.bing.manager.BingSearchManager;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.search.callback.KeyWordCallback;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchGuessWords extends RecyclerView {
    protected void onWindowVisibilityChanged(int visibility){
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Keeps its own copy of the keywords and binds each row's text and click handler.
     */
    static final class KeywordAdapter extends Adapter<KeywordViewHolder> {

        @NonNull
        @Override
        public final KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.ms_search_keywords_item, parent, false);
            return new KeywordViewHolder(v);
        }

        private List<String> keywords = new ArrayList<>();


        private Context context;

        public KeywordAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final void onBindViewHolder(@NonNull KeywordViewHolder holder, int position) {
            // A position outside the list leaves the recycled row unchanged.
            if (position < 0 || position >= keywords.size()) {
                return;
            }

            String keyword = keywords.get(position);
                holder.titleView.setText(keyword);
                // The lambda captures the keyword string itself, so the row searches the text it
                // shows.
                holder.itemView.setOnClickListener((view) ->  {
                    this.onKeywordClick(keyword, view);
                });

        }

        /**
         * Copies into the adapter's own list; null or empty input leaves the list empty, and every
         * row is redrawn.
         */
        public final void setKeywords(List<String> keywords) {
            this.keywords.clear();
            if (keywords != null && !keywords.isEmpty()) {
                this.keywords.addAll(keywords);
            }
            notifyDataSetChanged();
        }

        /**
         * The search starts first; the callback runs only if one was set through
         * setKeyWordCallback.
         */
        private void onKeywordClick(String keyword, View view) {
            SearchEngineInfo.INSTANCE.startGlobalSearch(context, keyword);

            if(keywordCallback != null) {
                keywordCallback.onKeyWordClick(keyword);
            }
        }

        KeyWordCallback keywordCallback;

        @Override
        public final int getItemCount() {
            return this.keywords.size();
        }

    }

    static final class KeywordViewHolder extends ViewHolder {
        private TextView titleView;


        public KeywordViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.title);
        }
    }

    private SearchGuessWords.KeywordAdapter adapter;

    public SearchGuessWords(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each instance builds its own adapter and a vertical LinearLayoutManager.
     */
    public SearchGuessWords(Context context, AttributeSet attrs, int defStype) {
        super(context, attrs, defStype);

        this.adapter = new KeywordAdapter(context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    /**
     * Holds only the latest request, so it can be disposed before the next one.
     */
    public io.reactivex.disposables.Disposable suggestionDisposable;

    public final void fetchSuggestions(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            if(suggestionDisposable!=null) {
                suggestionDisposable.dispose();
            }
            if (adapter != null) {
                adapter.setKeywords(null);
            }
            return;
        }
        if(suggestionDisposable!=null) {
            suggestionDisposable.dispose();
        }
        suggestionDisposable =  BingSearchManager.INSTANCE.getSuggestion(keyword,
        (result) -> {
            this.onSuggestionResult(result);
        });
    }

    /**
     * Only result[1] is read. With one element or fewer, or an empty string there, the current
     * list stays as it is.
     */
    private void onSuggestionResult(Object result[]) {
        if(result.length > 1) {
            String bingResult = result[1].toString();
            Log.d("SearchGuessWords", "accept: " + result[1]);
            ArrayList<String> guessWords = new ArrayList<>();
            if(!TextUtils.isEmpty(bingResult)){
                // Suggestions arrive as a bracketed, comma-separated list
                bingResult=bingResult.replace("[", "");
                bingResult=bingResult.replace("]", "");
                // Example: "[foo, foo bar]" becomes "foo, foo bar" and splits into "foo" and "foo
                // bar". "[]" becomes empty, so the list is cleared.
                String keywords[] = bingResult.split(", ");
                if(adapter != null) {
                    adapter.setKeywords(TextUtils.isEmpty(bingResult) ? null : Arrays.asList(keywords));
                }

            }
        }

    }


    /**
     * Stored on the adapter, which calls it after starting the search for a tapped row.
     */
    public void setKeyWordCallback(KeyWordCallback keyWordCallback) {
        if(adapter != null) {
            adapter.keywordCallback = keyWordCallback;
        }
    }
}
