package com.mi.android.newsflow.network;

import com.google.gson.Gson;
import com.mi.android.newsflow.common.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.s;
import okhttp3.v;
import okhttp3.z;

import retrofit2.m;

public final class ApiClient
{

//    客户端：将请求转发到服务器
    public ApiService service = null;

//    嵌套类InstanceHolder实现单例模式的写法
    public static final class InstanceHolder
    {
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
        v client = new v.a()
                .a(new s()
                {
                    // 不做修改，直接放行请求
                    @Override
                    public z intercept( s.a chain )
                    {
                        z response = chain.a( chain.a() );
                        return response;
                    }
                })
                .a( 10, TimeUnit.SECONDS )
                .b( 10, TimeUnit.SECONDS )
                .c( 10, TimeUnit.SECONDS )
                .a();
        AppConfig config = AppConfig.getInstance();
        if ( config.gson == null )
        {
            config.gson = new Gson();
        }
        Gson gson = config.gson;
        service = new m.a().a( new GsonConverterFactory( gson ) ).a( retrofit2.adapter.rxjava2.g.a() ).a( "http://news-api.example" ).a( client ).a().a( ApiService.class );
    }
}
