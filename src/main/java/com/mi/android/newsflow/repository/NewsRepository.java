/*
 * Fetches pages of news through ApiService. pullNews and loadMore each cancel any pending request,
 * build a signed QueryParams, run the call on the io scheduler, decrypt and parse the response
 * through ResponseMapper, and deliver the result on the main thread. A success stores the last
 * item's docTime, which the next request sends as doctime, together with the request time. Errors
 * are wrapped in NetworkError when the device is offline. reset lowers later page sizes.
 */
package com.mi.android.newsflow.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.util.NetworkUtils2;
import com.mi.android.newsflow.network.ApiClient;
import com.mi.android.newsflow.network.ApiService;
import com.mi.android.newsflow.network.CryptoUtils;
import com.mi.android.newsflow.network.QueryParams;
import com.mi.android.newsflow.network.ResponseMapper;

import java.util.List;
import java.util.UUID;

/**
 * 请求接口， 获取网络数据
 */
public final class NewsRepository implements NewsContract
{
    private Context context;
    /**
     * A single subscription shared by pullNews and loadMore, so starting either one disposes the
     * other's pending request. A disposed request invokes no callback.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Sent as "count" in every request: 8 until reset() is called, then 1.
     */
    private int pageCount;

    private ApiService api;
    private ResponseMapper mapper;
    private PackageInfo packageInfo;
    private int clientType;

    public NewsRepository( Context pContext )
    {
        context = pContext;
        pageCount = 8;
        mapper = new ResponseMapper();
        // Uses the service of the shared ApiClient singleton.
        api = ApiClient.InstanceHolder.getInstance().service;
        try
        {
            packageInfo = pContext.getPackageManager().getPackageInfo( pContext.getPackageName(), 0 );
        }catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        // clientType is 0 when SystemUtil.isMiuiSystem() returns true, and 1 otherwise.
        clientType = SystemUtil.isMiuiSystem() ? 0 : 1;
    }

    /**
     * 首次拉取网络数据
     * @param callback
     * Callback param:
     *              NewsFlowItem [] 通过callback的方法onSuccess(List<NewsFlowItem> list)返回
     */
    @Override
    public void pullNews(final PullCallback callback )
    {
        // Cancels first, so a late response to an earlier request cannot reach a callback after
        // this request starts.
        cancelPending();

        QueryParams params = buildParams( 0 );
        // Network I/O, decryption and parsing run on the io scheduler; observeOn moves both
        // consumers to the main thread.
        disposable = api.fetchNews( params.params ).map( mapper ).subscribeOn( io.reactivex.schedulers.Schedulers.io() ).observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( new io.reactivex.functions.Consumer<List<NewsFlowItem>>() {
                                                //accept()相应onNext事件
                                                @Override
                                                public void accept( List<NewsFlowItem> newsFlowItems ) throws Exception {
                                                    List<NewsFlowItem> result = newsFlowItems;
                                                    // Every successful pull marks that more news is
                                                    // available.
                                                    NewsFlowPrefs.putBoolean( "nf_has_more_news", true );
                                                    // Items with docTimes 1000, 2000 and 3000 store
                                                    // 3000. An empty list stores the current time
                                                    // instead.
                                                    long lastNewsTimeStamp = result != null && result.size() > 0 ?
                                                            result.get( result.size() - 1 ).docTime :
                                                            System.currentTimeMillis();

                                                    NewsFlowPrefs.putLong( "nf_last_news_time_stamp", lastNewsTimeStamp );
                                                    NewsFlowPrefs.putLong( "nf_last_request_time", System.currentTimeMillis() );

                                                    // The preferences above are written even for an
                                                    // empty result. The ServerError thrown here makes
                                                    // RxJava dispose the subscription and call the error
                                                    // consumer below, so callback.onError receives it.
                                                    if(result == null || result.isEmpty())
                                                    {
                                                        throw new ServerError( "news data is empty" );
                                                    }
                                                    else
                                                    {
                                                        callback.onSuccess( result );
                                                    }
                                                }
                                            },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            //accept()相应onError事件
                            @Override
                            public void accept( Throwable throwable ) throws Exception {
                                Throwable e = throwable;
                                // Connectivity is checked when the error arrives. Any error,
                                // including the empty-result ServerError, is wrapped while
                                // offline.
                                if ( !NetworkUtils2.isNetworkConnected() )
                                    callback.onError(NetworkError.create(e));
                                else
                                    callback.onError(e);
                            }                        }   );
    }

    /**
     * 继续拉取网络数据
     * @param callback
     * Callback param:
     *              NewsFlowItem [] 通过callback的方法onSuccess2(List<NewsFlowItem> list)返回
     */
    @Override
    public void loadMore( final SlideCallback callback )
    {
        cancelPending();

        // Action 1 becomes "slide" in the query.
        QueryParams params = buildParams( 1 );

        disposable = api.fetchNews( params.params ).map( mapper ).subscribeOn( io.reactivex.schedulers.Schedulers.io() ).observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( new io.reactivex.functions.Consumer<List<NewsFlowItem>>() {
                                                //accept()相应onNext事件
                                                @Override
                                                public void accept( List<NewsFlowItem> newsFlowItems ) throws Exception {
                                                    List<NewsFlowItem> result = newsFlowItems;
                                                    // Uses the same timestamp rule as pullNews, which
                                                    // moves the doctime that the next request sends.
                                                    long lastNewsTimeStamp = result != null && result.size() > 0 ?
                                                            result.get( result.size() - 1 ).docTime :
                                                            System.currentTimeMillis();

                                                    NewsFlowPrefs.putLong( "nf_last_news_time_stamp", lastNewsTimeStamp );
                                                    NewsFlowPrefs.putLong( "nf_last_request_time", System.currentTimeMillis() );

                                                    // Unlike pullNews, there is no empty check here, so
                                                    // onSuccess2 can receive an empty list.
                                                    callback.onSuccess2( result );
                                                }
                                            },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            //accept()相应onError事件
                            @Override
                            public void accept( Throwable throwable ) throws Exception {
                                Throwable e = throwable;
                                if ( !NetworkUtils2.isNetworkConnected() )
                                    callback.onError2(NetworkError.create(e));
                                else
                                    callback.onError2(e);
                            }                        }   );
    }

    /**
     * 之后每次请求的条数改为1
     */
    @Override
    public void reset()
    {
        // Affects only requests built after this call; a request already sent keeps its count.
        pageCount = 1;
    }

    /**
     * disposable.isDisposed() == false，切断取消disposable请求
     */
    private void cancelPending()
    {
        // Does nothing when no request exists or the last one has already finished or been
        // disposed.
        if ( disposable != null && !disposable.isDisposed() )
        {
            disposable.dispose();
        }
    }

    /**
     * Query的存在方式类似于Map <"key", "value">
     * @param action
     * @return Query
     */
    private QueryParams buildParams( int action )
    {
        // Setter order does not matter, because the TreeMap sorts the keys. traceId is 32 random
        // characters drawn from the hex digits, and doctime is the timestamp that the last success
        // stored.
        return new QueryParams.QueryParamsBuilder()
                .setVersionCode( packageInfo.versionCode )
                .setVersionName( packageInfo.versionName )
                .setPackage( packageInfo.packageName )
                .setChannel( "news_recommend" )
                .setRegion( "IN" )
        .setServerCode( "100" )
        .setLocation( NewsFlowPrefs.getLocation() )
                .setAction( action )
                .setClientType( clientType )
                .setCount( pageCount )
                .setFirstFresh()
                .setTraceId( CryptoUtils.randomSample( "0123456789ABCDEF" ) )
                .setDocTime( NewsFlowPrefs.getLong( "nf_last_news_time_stamp" )  )
                .setTimestamp( System.currentTimeMillis() )
        .setUuid(getNewsUuid()).build();
    }
    private static String getNewsUuid()
    {
        // An empty stored value counts as missing. A new random UUID is then saved, so every later
        // request reuses it.
        String uuid = NewsFlowPrefs.getString( "nf_news_uuid", "" );
        if ( TextUtils.isEmpty( uuid ) )
        {
            uuid = UUID.randomUUID().toString();
            NewsFlowPrefs.putString( "nf_news_uuid", uuid );
        }
        return uuid;
    }
}
