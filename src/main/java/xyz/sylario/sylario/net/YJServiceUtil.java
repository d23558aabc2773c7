/*
 * Builds YJService proxies over an OkHttp client whose read and connect timeouts are both 60
 * seconds. createService reads its endpoint from the "sylario.api" system property, falls back to
 * a built-in address, and logs full traffic. createDevService uses a fixed development endpoint
 * with Retrofit's default logging. Each call makes a new client and proxy, so callers should keep
 * and reuse the result.
 */
package xyz.sylario.sylario.net;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class YJServiceUtil {
    private YJServiceUtil() {
    }

    public static YJService createService(Context context) {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        // The system property is read on every call, so changing it only affects services created
        // afterwards, and full logging records headers and bodies.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("sylario.api", "http://203.0.113.1/app.php"))
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        // Returns a dynamic proxy that turns each annotated YJService method into a request
        // against this endpoint.
        return restAdapter.create(YJService.class);
    }

    private static SSLContext createSslContext(KeyStore keyStore) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    public static YJService createDevService() {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        // No log level is set here, so Retrofit's default of no logging applies.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://203.0.113.2/app_dev.php")
                        .setClient(new OkClient(client))
                .build();
        return restAdapter.create(YJService.class);
    }

}
