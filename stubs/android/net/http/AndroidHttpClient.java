// Stand-in for android.net.http.AndroidHttpClient, the platform's Apache HTTP client that API 23 removed: Apache httpclient's DefaultHttpClient with the given user agent, on a pooling connection manager so that several threads (a volley queue's network threads) can share it, as the platform's could.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super(new PoolingClientConnectionManager());
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
