/*
 * Coroutine body that builds a forecast query for one coordinate and runs it synchronously on the
 * owner's shared OkHttpClient. It parses the current conditions and today's minimum and maximum
 * into a WeatherData. create copies the coordinate and owner into a fresh instance bound to a new
 * continuation, and invoke runs that copy's invokeSuspend once, so each run starts from the same
 * captured fields. The response is closed on each exit path: success, early null or a thrown
 * error.
 */
package app.playback;

import android.util.Log;

import app.supabase.SupabaseApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches current weather for a coordinate from the forecast service at the weather.url setting.
 * Any Exception, from network, status or parsing, yields null instead of propagating.
 */
public final class FetchWeatherJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final double latitude;
    public final double longitude;
    public final PlaybackEngine owner;

    public FetchWeatherJob(double latitude, double longitude, PlaybackEngine owner, Continuation continuation) {
        super(2, continuation);
        this.latitude = latitude;
        this.longitude = longitude;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchWeatherJob(latitude, longitude, owner, continuation);
    }

    /**
     * Nothing in invokeSuspend suspends, so the value returned here is the WeatherData or null
     * itself.
     */
    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((FetchWeatherJob) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // Coordinates use Java's double formatting, e.g. 52.52 and 13.41 give
            // latitude=52.52&longitude=13.41. forecast_days=1 asks for a single day, whose values
            // are read from index 0 of the daily arrays.
            String url = SupabaseApi.setting("weather.url") + "/v1/forecast?latitude=" + latitude + "&longitude=" + longitude + "&current=temperature_2m,relative_humidity_2m,apparent_temperature,is_day,weather_code,wind_speed_10m&daily=temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=1";
            Request request = new Request.Builder().url(url).get().build();
            OkHttpClient okHttpClient = owner.httpClient;
            // execute blocks the calling thread; an IOException from a network failure is turned
            // into null by the outer catch.
            Response response = okHttpClient.newCall(request).execute();
            try {
                boolean successful = response.isSuccessful();
                String responseText = null;
                // Any status outside 200–299 gives null without reading the body.
                if (!successful) {
                    CloseableKt.closeFinally(response, null);
                    return null;
                }
                ResponseBody body = response.body();
                if (body != null) {
                    responseText = body.string();
                }
                if (responseText == null) {
                    CloseableKt.closeFinally(response, null);
                    return null;
                }
                // getJSONObject, getDouble and getInt throw JSONException when a key is missing or
                // not convertible, so a partial payload also ends in null.
                JSONObject json = new JSONObject(responseText);
                JSONObject current = json.getJSONObject("current");
                JSONObject daily = json.getJSONObject("daily");
                double temperature = current.getDouble("temperature_2m");
                double feelsLike = current.getDouble("apparent_temperature");
                int humidity = current.getInt("relative_humidity_2m");
                double windSpeed = current.getDouble("wind_speed_10m");
                int weatherCode = current.getInt("weather_code");
                // Only the value 1 counts as day; 0 or any other number gives false.
                boolean isDay = current.getInt("is_day") == 1;
                JSONArray tempMinArray = daily.getJSONArray("temperature_2m_min");
                JSONArray tempMaxArray = daily.getJSONArray("temperature_2m_max");
                // getDouble(0) throws if a daily array is empty.
                WeatherData weatherData = new WeatherData(temperature, feelsLike, humidity, windSpeed, weatherCode, isDay, tempMinArray.getDouble(0), tempMaxArray.getDouble(0));
                CloseableKt.closeFinally(response, null);
                return weatherData;
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(response, th);
                }
            }
        } catch (Exception e) {
            Log.e("PlaybackEngine", "Weather fetch failed:" + e.getMessage());
            return null;
        }
    }
}
