/*
 * Builds the signed query map sent with each news request. Setters store string values in a
 * TreeMap. build() fills defaults for action and count, joins all entries in ascending key order,
 * appends a fixed key and stores the MD5 of that text as "sign". Callers read the finished map
 * from the public params field.
 */
package com.mi.android.newsflow.network;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * TreeMap<String, String>
 */
public final class QueryParams
{
    /**
     * Sorted by key; after build() it also holds the "sign" entry.
     */
    public TreeMap<String, String> params;

    private QueryParams( TreeMap<String, String> kv )
    {
        params = kv;
    }

    public static final class QueryParamsBuilder
    {
        /**
         * build() hands this same map object to the QueryParams it returns, so setters called
         * afterward would change that result too.
         */
        TreeMap<String, String> params = new TreeMap<>();

        public QueryParamsBuilder setTraceId( String traceId)
        {
            params.put( "traceId", traceId );
            return this;
        }

        public QueryParamsBuilder setFirstFresh()
        {
            // Takes no argument and always stores "false".
            params.put( "firstFresh", "false" );
            return this;
        }

        public QueryParamsBuilder setTimestamp( long timestamp )
        {
            params.put( "timestamp", String.valueOf( timestamp ) );
            return this;
        }

        public QueryParamsBuilder setClientType( int clientType )
        {
            params.put( "clientType", String.valueOf( clientType ) );
            return this;
        }

        public QueryParamsBuilder setServerCode( String serverCode )
        {
            params.put( "server_code", serverCode );
            return this;
        }

        public QueryParamsBuilder setRegion( String region )
        {
            params.put( "r", region );
            return this;
        }

        public QueryParamsBuilder setLocation( String location )
        {
            params.put( "l", location );
            return this;
        }

        public QueryParamsBuilder setVersionName( String versionName )
        {
            // String.valueOf turns a null name into the text "null".
            params.put( "version_name", String.valueOf( versionName ) );
            return this;
        }

        public QueryParamsBuilder setVersionCode( int versionCode )
        {
            params.put( "version_code", String.valueOf( versionCode ) );
            return this;
        }

        public QueryParamsBuilder setPackage( String pkg )
        {
            params.put( "pkg", pkg );
            return this;
        }

        public QueryParamsBuilder setChannel( String channel )
        {
            params.put( "channel", channel );
            return this;
        }

        public QueryParamsBuilder setCount( int count )
        {
            params.put( "count", String.valueOf( count ) );
            return this;
        }

        public QueryParamsBuilder setDocTime( long timestamp )
        {
            params.put( "doctime", String.valueOf( timestamp ) );
            return this;
        }

        public QueryParamsBuilder setAction( int action )
        {
            // 0 means "pull"; any other value, not just 1, means "slide".
            params.put( "action", action == 0 ? "pull" : "slide" );
            return this;
        }

        public QueryParamsBuilder setUuid( String uuid )
        {
            params.put( "uuid", uuid );
            return this;
        }

        public QueryParams build()
        {
            // Defaults are applied before joining, so they are covered by the signature.
            applyDefaults();
            StringBuilder queryStringBuilder = joinParams(params);
            // For a map holding only count=8 and action=pull, the signed text is
            // "action=pull&count=8&key=" followed by the fixed key. The trailing "&" of the last
            // pair separates it from "key".
            queryStringBuilder.append( "key=" ).append( "SIGN_KEY_PLACEHOLDER" );
            String querySign = CryptoUtils.md5( queryStringBuilder.toString() );
            // sign is added after hashing, so it is never part of its own signed text.
            params.put( "sign", querySign );
            return new QueryParams( params );
        }

//        按key的顺序拼接成 key=value& 形式的字符串
        private static StringBuilder joinParams(TreeMap<String, String> kv )
        {
            StringBuilder params = new StringBuilder();
            // TreeMap iterates in String.compareTo order, which is case-sensitive: "clientType"
            // comes before "count", and "r" comes before "server_code".
            Iterator entryIterator = kv.entrySet().iterator();

            while ( entryIterator.hasNext() )
            {
                Map.Entry<String,String> kv_pair = ( Map.Entry<String, String>) entryIterator.next();
                // Values are appended raw, without URL encoding. A null value appears as "null".
                params.append( kv_pair.getKey() ).append( "=" ).append( kv_pair.getValue() ).append( "&" );
            }

            return params;
        }

        private void applyDefaults()
        {
            // Defaults are written only when a key is absent, so explicit setAction or setCount
            // values win.
            if ( !params.containsKey( "action" ) )
            {
                params.put( "action", "pull" );
            }

            if ( !params.containsKey( "count" ) )
            {
                params.put( "count", String.valueOf( "8" ) );
            }
        }
    }
}
