/*
 * Keeps the cards as a single array object in preferences under one fixed key. Each read
 * deserializes the whole array, and each write replaces it.
 */
package br.com.renrabex.taxifonecliente.repository;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The passenger's stored credit cards, one per alias.
 */
public class CreditCardRepository {

    private static final String KEY = "creditCards";

    public List<CreditCardValues> list() {
        CreditCardValues[] stored = PreferencesUtils.getObject(KEY, CreditCardValues[].class);
        // Returns a fresh mutable list, empty when nothing is stored, so changing it affects
        // nothing until update saves.
        return stored == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored));
    }

    public CreditCardValues findByAlias(String alias) {
        for (CreditCardValues card : list()) {
            // The first card whose alias equals the argument wins, so every stored card needs a
            // non-null alias.
            if (card.getAlias().equals(alias)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Adds the card, or replaces the stored card with the same alias.
     */
    public void update(CreditCardValues card) {
        List<CreditCardValues> cards = list();
        // Removes the first stored card that CreditCardValues.equals matches, then appends the new
        // one, so it moves to the end of the list.
        cards.remove(card);
        cards.add(card);
        PreferencesUtils.setObject(KEY, cards.toArray(new CreditCardValues[0]));
    }
}
