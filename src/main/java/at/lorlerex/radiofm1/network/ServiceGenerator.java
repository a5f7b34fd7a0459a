/*
 * Builds a Retrofit proxy for any service interface, resolving relative paths against the given
 * base URL and decoding JSON bodies with Jackson; each call builds a new Retrofit instance.
 */
package at.lorlerex.radiofm1.network;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceGenerator {
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(JacksonConverterFactory.create())
            .build().create(serviceClass);
    }
}
