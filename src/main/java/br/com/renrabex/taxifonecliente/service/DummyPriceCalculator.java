package br.com.renrabex.taxifonecliente.service;

import java.util.Date;

/**
 * The fixed estimate a call link brings: with a maximum, the minimum stands for the discounted
 * cost and the maximum for the full one.
 */
public class DummyPriceCalculator extends PriceCalculator {

    private Double costMin;
    private Double costMax;

    @Override
    public void setCostMin(Double costMin) {
        this.costMin = costMin;
    }

    public void setCostMax(Double costMax) {
        this.costMax = costMax;
    }

    @Override
    public boolean isHasDiscount() {
        return costMax != null;
    }

    @Override
    public Double getCost(Date date, boolean withDiscount) {
        return withDiscount || costMax == null ? costMin : costMax;
    }
}
