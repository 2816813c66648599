/*
 * Holds one forecast day as plain strings (date, day and night picture URLs, weather text, wind
 * and temperature) with no parsing or checks, so each value stays exactly as the caller set it.
 */
package cn.com.pelrara.publicinspectcd.service;

/**
 * 天气预报中一天的天气
 */
public class WeatherData {
    private String date;
    private String dayPictureUrl;
    private String nightPictureUrl;
    private String weather;
    private String wind;
    /**
     * Temperature is text, not a number, so any range or unit stays inside the string.
     */
    private String temperature;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDayPictureUrl(String dayPictureUrl) {
        this.dayPictureUrl = dayPictureUrl;
    }

    public void setNightPictureUrl(String nightPictureUrl) {
        this.nightPictureUrl = nightPictureUrl;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
