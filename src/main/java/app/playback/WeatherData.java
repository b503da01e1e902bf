/*
 * Immutable weather reading that FetchWeatherJob fills from the forecast JSON: current
 * temperature, feels-like, humidity, wind, condition code and day flag, plus today's minimum and
 * maximum. Fields hold exactly what the parser read, with no unit conversion.
 */
package app.playback;

public final class WeatherData {
    public final double temperature;
    public final double feelsLike;
    public final int humidity;
    public final double windSpeed;
    /**
     * This is the raw integer from weather_code; no mapping to a description happens here.
     */
    public final int weatherCode;
    /**
     * True only when is_day was 1.
     */
    public final boolean isDay;
    /**
     * tempMin and tempMax come from element 0 of the daily min and max arrays.
     */
    public final double tempMin;
    public final double tempMax;

    public WeatherData(double temperature, double feelsLike, int humidity, double windSpeed, int weatherCode, boolean isDay, double tempMin, double tempMax) {
        this.temperature = temperature;
        this.feelsLike = feelsLike;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.weatherCode = weatherCode;
        this.isDay = isDay;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WeatherData)) return false;
        final WeatherData weatherData = (WeatherData) other;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, matching Double.hashCode
        // below.
        if (Double.compare(temperature, weatherData.temperature) != 0) return false; else if (Double.compare(feelsLike, weatherData.feelsLike) != 0) return false; else if (humidity != weatherData.humidity) return false; else if (Double.compare(windSpeed, weatherData.windSpeed) != 0) return false; else if (weatherCode != weatherData.weatherCode) return false; else if (isDay != weatherData.isDay) return false; else if (Double.compare(tempMin, weatherData.tempMin) != 0) return false; else if (Double.compare(tempMax, weatherData.tempMax) != 0) return false; else return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The multiply-by-31 fold covers all eight fields in declaration order, consistent with
        // equals.
        int result = Double.hashCode(temperature) * 31;
        result = (Double.hashCode(feelsLike) + result) * 31;
        result = (result + humidity) * 31;
        result = (Double.hashCode(windSpeed) + result) * 31;
        result = (result + weatherCode) * 31;
        result = (result + Boolean.hashCode(isDay)) * 31;
        result = (Double.hashCode(tempMin) + result) * 31;
        return Double.hashCode(tempMax) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "WeatherData(temperature=" + temperature + ", feelsLike=" + feelsLike + ", humidity=" + humidity + ", windSpeed=" + windSpeed + ", weatherCode=" + weatherCode + ", isDay=" + isDay + ", tempMin=" + tempMin + ", tempMax=" + tempMax + ")";
    }
}
