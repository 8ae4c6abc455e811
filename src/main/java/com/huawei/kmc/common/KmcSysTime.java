package com.huawei.kmc.common;

/**
 * MK时间（UTC）.
 */
public class KmcSysTime
{
    /**
     * Build a time from its parts
     * @param yearIn the year, e.g. 2026
     * @param monthIn the month, 1-12
     * @param dateIn the day of the month, 1-31
     * @param hourIn the hour, 0-23
     * @param minuteIn the minute, 0-59
     * @param secondIn the second, 0-59
     */
    public KmcSysTime(int yearIn, int monthIn, int dateIn, int hourIn, int minuteIn, int secondIn)
    {
        this.year = yearIn;
        this.month = monthIn;
        this.date = dateIn;
        this.hour = hourIn;
        this.minute = minuteIn;
        this.second = secondIn;
    }

    /**
     * Get the year
     * @return the year
     */
    public int getYear()
    {
        return year;
    }

    /**
     * Get the month, 1-12
     * @return the month
     */
    public int getMonth()
    {
        return month;
    }

    /**
     * Get the day of the month
     * @return the day of the month
     */
    public int getDate()
    {
        return date;
    }

    /**
     * Get the hour
     * @return the hour
     */
    public int getHour()
    {
        return hour;
    }

    /**
     * Get the minute
     * @return the minute
     */
    public int getMinute()
    {
        return minute;
    }

    /**
     * Get the second
     * @return the second
     */
    public int getSecond()
    {
        return second;
    }

    private final int year;

    private final int month;

    private final int date;

    private final int hour;

    private final int minute;

    private final int second;
}
