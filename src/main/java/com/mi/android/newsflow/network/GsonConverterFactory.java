package com.mi.android.newsflow.network;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.aa;

public final class GsonConverterFactory extends retrofit2.e.a
{
    private Gson gson;

    public GsonConverterFactory( Gson gson )
    {
        this.gson = gson;
    }

    @Override
    public retrofit2.e<aa, NewsResponse> a( Type type, Annotation[] annotations )
    {
        return new GsonResponseConverter<>( gson, type );
    }
}
