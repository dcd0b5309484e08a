package com.cyleno.history.api;

public class SumHistory {
    final Settings settings;
    final NumberHistory numberHistory;

    SumHistory(Settings settings,NumberHistory numberHistory) {
        this.settings = settings;
        this.numberHistory = numberHistory;
    }

    public int getDepth() {
        return settings.getDepth();
    }

    /**
     * Zwraca wartość sumy historii dla zadanego poziomu
     * @param level poziom
     * @return 
     */
    public int getSum(int level) {
        return numberHistory.getSum(level);
    }
}
