package com.cyleno.history.api;

import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import org.openide.util.Parameters;

/**
 * Parametry historii losowań - zawierają parametry niezbędne do wyliczenia
 * {@linkplain HistoryCalculator}. Te ustawienia definiują
 * <ul>
 * <li>
 * ilość ostatnich losowań branych pod uwagę przez
 * {@link HistoryCalculator}
 * </li>
 * <li>
 * ilość segmentów (por {@linkplain Segment}), na jakie ma zostać
 * podzielona historia i wielkość jednego segmentu
 * </li>
 * </ul>
 * 
 */
public class Settings {
    private int depth;
    private int[] segments;
    private static Settings currentSettings;

    private Settings() {
        this(11, new int[] {6,12,Integer.MAX_VALUE});
    }

    Settings(int depth,int[] segments) {
        this.depth = depth;
        this.segments = Utilities.copyArray(segments);
    }

    /**
     * Zwraca aktualne globalne ustawienia dla historii (domyślnie takie, jakie
 zostały ustawione przez użytkownika w globalnych opcjach programu)
     * @return 
     */
    public static Settings getCurrent() {
        synchronized(Settings.class) {
            if(null == currentSettings) {
                SettingsImpl hs = SettingsImpl.getDefault();
                currentSettings = new Settings(hs.getDepth(),hs.getSegments());
            }
            return currentSettings;
        }
    }

    static void setCurrent(Settings settings) {
        Parameters.notNull("settings", settings);        
        synchronized(Settings.class) {
            currentSettings = settings;
        }
    }

    /**
     * Zwraca liczbę sprawdzanych losowań do tyłu
 ({@linkplain HistoryCalculator}).
     * @return 
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Zwraca liczbę segmentów ({@linkplain Segment}), na jakie dzielona
 jest historia
     * @return 
     */
    public int getSegmentCount() {
        return segments.length;
    }

    /**
     * Zwraca wielkość segmentu nr {@code segmentIndex}.
     * @param segmentIndex
     * @return 
     */
    public int getSegmentSize(int segmentIndex) {
        return segments[segmentIndex];
    }

    int[] getSegments() {
        return Utilities.copyArray(segments);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Settings other = (Settings) obj;
        if (this.depth != other.depth) {
            return false;
        }
        if (!Arrays.equals(this.segments, other.segments)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + this.depth;
        hash = 19 * hash + Arrays.hashCode(this.segments);
        return hash;
    }
}
