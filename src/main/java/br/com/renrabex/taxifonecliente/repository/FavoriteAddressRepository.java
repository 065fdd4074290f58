/*
 * Keeps favourite addresses as a single array in preferences, matched by name. Every change loads
 * the whole list, edits it and writes it back through save, so the last write wins.
 */
package br.com.renrabex.taxifonecliente.repository;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The passenger's favourite addresses, stored by name.
 */
public class FavoriteAddressRepository {

    private static final String KEY = "favorites";

    public List<TaxifoneAddress> listWithPreLoaded() {
        TaxifoneAddress[] stored = PreferencesUtils.getObject(KEY, TaxifoneAddress[].class);
        // Returns a fresh mutable list, empty when nothing is stored.
        return stored == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored));
    }

    /**
     * A favourite with the same name is replaced.
     */
    public void addFavorite(TaxifoneAddress address) {
        List<TaxifoneAddress> favorites = listWithPreLoaded();
        // Drops every favourite with that name before appending, so the new address goes last and
        // names added here stay unique.
        favorites.removeIf(favorite -> favorite.getName().equals(address.getName()));
        favorites.add(address);
        save(favorites);
    }

    public void remove(String name) {
        List<TaxifoneAddress> favorites = listWithPreLoaded();
        // Removing an unknown name still rewrites the unchanged list.
        favorites.removeIf(favorite -> favorite.getName().equals(name));
        save(favorites);
    }

    public void update(TaxifoneAddress address) {
        List<TaxifoneAddress> favorites = listWithPreLoaded();
        // Replaces every match in place and keeps its position; unlike addFavorite, a name not yet
        // stored adds nothing.
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getName().equals(address.getName())) {
                favorites.set(i, address);
            }
        }
        save(favorites);
    }

    /**
     * Overwrites the stored array with the whole list.
     */
    private void save(List<TaxifoneAddress> favorites) {
        PreferencesUtils.setObject(KEY, favorites.toArray(new TaxifoneAddress[0]));
    }
}
