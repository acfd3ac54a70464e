package com.mi.android.newsflow.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.aa;

public final class GsonResponseConverter<T> implements retrofit2.e<aa, T>
{
    private final Gson gson;
    private final Type type;

    public GsonResponseConverter( Gson gson, Type type )
    {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public final T a( aa value )
    {
        try
        {
            String response = value.f();
            return gson.fromJson( response, type );
        }
        finally
        {
            value.close();
        }
    }
}
