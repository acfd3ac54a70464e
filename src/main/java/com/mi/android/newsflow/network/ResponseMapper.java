/*
 * RxJava map step that checks a NewsResponse, decrypts its data with the status salt and parses
 * the plaintext into news items. A ServerError thrown here travels down the stream to the
 * subscriber's error handler.
 */
package com.mi.android.newsflow.network;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.parser.NewsFlowItemParser;

import java.util.List;

/**NewsResponse->List<NewsFlowItem>
 * 检查响应，解密响应里的数据(NewsResponse.data)后转换为列表
 */
public final class ResponseMapper implements io.reactivex.functions.Function<NewsResponse, List<NewsFlowItem>>
{
    private NewsFlowItemParser parser = new NewsFlowItemParser();

    /**使用parser进行转换，List<NewsFlowItem>
     *
     */
    @Override
    public List<NewsFlowItem> apply( NewsResponse responseBody )
    {
        // A missing body, status or data block is rejected before the status code is read.
        boolean isSuccess = responseBody != null && responseBody.status != null && responseBody.data != null;

        if ( !isSuccess )
        {
            throw new ServerError( "Bad Request" );
        }
        // Accepts 200 through 299: 204 passes, while 300 fails with "response error code:300".
        isSuccess = isSuccess && responseBody.status.code >= 200 && responseBody.status.code < 300;

        if ( !isSuccess )
        {
            throw new ServerError( "response error code:" + responseBody.status.code );
        }

        // aesDecrypt returns null on any decryption failure, and that null is what the parser then
        // receives.
        String response = CryptoUtils.aesDecrypt( "AES_KEY_16_BYTES", responseBody.data, String.valueOf( responseBody.status.salt ) );
        return parser.parseList( response );
    }
}
