/*
 * Builds one Retrofit ApiService per process for the repository. The nested holder class creates
 * the instance on first use. The constructor configures OkHttp with 10-second connect, read and
 * write timeouts, and shares the Gson kept in AppConfig. It adds GsonConverterFactory and the
 * RxJava2 call adapter, so service methods return Rx streams.
 */
package com.mi.android.newsflow.network;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.android.newsflow.config.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;

public final class ApiClient
{

//    客户端：将请求转发到服务器
    public ApiService service = null;

//    嵌套类InstanceHolder实现单例模式的写法
    public static final class InstanceHolder
    {
        /**
         * JVM class initialization runs this once, on first access to InstanceHolder, and runs it
         * thread-safely.
         */
        private static final ApiClient instance = new ApiClient();

        public static ApiClient getInstance()
        {
            return instance;
        }
    }

    /**这个private ApiClient()是专门给InstanceHolder创建单例的
     *
     */
    private ApiClient()
    {
//        OK HTTP
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor()
                {
                    // 不做修改，直接放行请求
                    @Override
                    public Response intercept( Interceptor.Chain chain ) throws java.io.IOException
                    {
                        // Forwards the request unchanged and returns the server's response as is.
                        Response response = chain.proceed( chain.request() );
                        return response;
                    }
                })
                .connectTimeout( 10, TimeUnit.SECONDS )
                .readTimeout( 10, TimeUnit.SECONDS )
                .writeTimeout( 10, TimeUnit.SECONDS )
                .build();
        AppConfig config = AppConfig.getInstance();
        // Creates the Gson and stores it back in AppConfig when it is absent, so later readers get
        // the same instance.
        if ( config.gson == null )
        {
            config.gson = new Gson();
        }
        Gson gson = config.gson;
        // The base URL goes through ServerAddress.rewrite before Retrofit uses it.
        service = new Retrofit.Builder().addConverterFactory( new GsonConverterFactory( gson ) ).addCallAdapterFactory( retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create() ).baseUrl( ServerAddress.rewrite( "http://news-api.example" ) ).client( client ).build().create( ApiService.class );
    }
}
