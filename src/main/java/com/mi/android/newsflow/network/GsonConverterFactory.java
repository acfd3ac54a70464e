/*
 * Retrofit converter factory that turns response bodies into NewsResponse objects with the shared
 * Gson.
 */
package com.mi.android.newsflow.network;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public final class GsonConverterFactory extends retrofit2.Converter.Factory
{
    private Gson gson;

    public GsonConverterFactory( Gson gson )
    {
        this.gson = gson;
    }

    @Override
    public retrofit2.Converter<ResponseBody, NewsResponse> responseBodyConverter( Type type, Annotation[] annotations, retrofit2.Retrofit retrofit )
    {
        // The Type is the service method's declared response type. Only response bodies are
        // converted here.
        return new GsonResponseConverter<>( gson, type );
    }
}
