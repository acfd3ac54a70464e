/*
 * Builds encrypted NewsResponse objects the way the news server sends them and feeds them to
 * ResponseMapper.apply. The reply helper encrypts a JSON page with AES/CBC, using an IV derived
 * from the salt, and base64-encodes it into data. One test checks which docs become NewsFlowItems
 * and how their fields are filled. The other checks the ServerError messages for missing data and
 * non-200 codes, and the empty result for data sealed with another key.
 */
package com.mi.android.newsflow.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.ServerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ResponseMapperTest {
    /**
     * The same salt goes into the reply's status and into the IV, so the mapper has to rebuild the
     * IV from status.salt to decrypt.
     */
    private static final long SALT = 1546300800000L;

    /** What the news server sends: the docs JSON, AES/CBC-encrypted and base64-encoded. */
    private static NewsResponse reply(int code, String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The salt prints as 13 decimal digits, and appending "000" gives the 16 bytes a CBC IV
        // must have; the 16-character key strings give a 128-bit AES key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec((SALT + "000").getBytes()));
        NewsResponse response = new NewsResponse();
        response.status = new NewsResponse.Status();
        response.status.code = code;
        response.status.salt = SALT;
        response.data = Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
        return response;
    }

    @Test
    public void aPageKeepsThePictureRowsAndDropsAdsAndUnknownStyles() throws Exception {
        // Four docs are sent. Those with styles 4 and 12 are expected to survive in order, while
        // the style 21 ad and the style 7 video are dropped. The extra field is itself a JSON
        // string that holds eid and recTime.
        String docs = "{\"traceId\":\"t1\",\"docs\":["
                + "{\"docId\":\"a\",\"title\":\"Monsoon arrives\",\"url\":\"https://news.example/a\",\"source\":\"Daily\","
                + "\"style\":4,\"widths\":[640],\"heights\":[360],\"tags\":[\"weather\",\"india\"],"
                + "\"extra\":\"{\\\"eid\\\":\\\"e9\\\",\\\"recTime\\\":77}\"},"
                + "{\"docId\":\"ad\",\"title\":\"Buy now\",\"url\":\"https://ads.example/x\",\"style\":21},"
                + "{\"docId\":\"b\",\"title\":\"Markets close higher\",\"url\":\"https://news.example/b\",\"style\":12},"
                + "{\"docId\":\"v\",\"title\":\"A video\",\"url\":\"https://news.example/v\",\"style\":7}"
                + "]}";

        List<NewsFlowItem> items = new ResponseMapper().apply(reply(200, "AES_KEY_16_BYTES", docs));

        assertEquals(2, items.size());
        NewsFlowItem first = items.get(0);
        assertEquals("a", first.docId);
        assertEquals("t1", first.traceId);
        assertEquals("Monsoon arrives", first.title);
        assertEquals("https://news.example/a", first.url);
        assertEquals("Daily", first.source);
        // getCount reports the doc's style value, 4 for this doc.
        assertEquals(4, first.getCount());
        assertEquals(640, first.imageWidth);
        assertEquals(360, first.imageHeight);
        // Only the first of the two tags is kept.
        assertEquals("weather", first.tag);
        assertEquals("e9", first.eid);
        assertEquals(77L, first.recTime);
        assertEquals("b", items.get(1).docId);
        assertEquals(12, items.get(1).getCount());
    }

    @Test
    public void aBadReplyIsAServerErrorAndAnUnreadableOneGivesNoNews() throws Exception {
        NewsResponse noData = reply(200, "AES_KEY_16_BYTES", "{\"docs\":[]}");
        // Clearing data after encryption keeps code 200, so the "Bad Request" message comes from
        // the missing payload alone.
        noData.data = null;
        expectServerError(noData, "Bad Request");
        expectServerError(reply(503, "AES_KEY_16_BYTES", "{\"docs\":[]}"), "response error code:503");

        // Data sealed with another key cannot be read; the feed then has nothing to show.
        String docs = "{\"docs\":[{\"docId\":\"a\",\"title\":\"t\",\"url\":\"https://news.example/a\",\"style\":4}]}";
        // A wrong key makes decryption fail, and the mapper is expected to return an empty list
        // rather than throw.
        assertTrue(new ResponseMapper().apply(reply(200, "ANOTHER_KEY_16_B", docs)).isEmpty());
    }

    /**
     * fail throws an AssertionError, which the ServerError catch does not take, so a reply that
     * maps without error fails the test.
     */
    private static void expectServerError(NewsResponse response, String message) {
        try {
            new ResponseMapper().apply(response);
            fail("expected a ServerError");
        } catch (ServerError e) {
            assertEquals(message, e.getMessage());
        }
    }
}
