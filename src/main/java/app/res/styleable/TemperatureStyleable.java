package app.res.styleable;

import digimagus.quabelio.acplug.R;

/**
 * The attributes ArcProgressView reads, in index order 0, 1, 2: progressWidth, tempText,
 * tempTextSize (styleable temperatureProgress in attrs.xml).
 */
public class TemperatureStyleable {
    public static final int[] temperatureProgress = R.styleable.temperatureProgress;
}
