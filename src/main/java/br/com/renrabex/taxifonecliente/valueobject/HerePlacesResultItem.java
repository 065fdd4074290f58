/*
 * One place-search hit: its name, location and category list.
 */
package br.com.renrabex.taxifonecliente.valueobject;

import java.util.List;

public class HerePlacesResultItem {

    private String name;
    private HerePlacesLocation location;
    private List<HerePlacesCategory> categories;

    public String getName() {
        return name;
    }

    /**
     * Only the name can be replaced after parsing; location and categories stay as parsed and may
     * be null.
     */
    public void setName(String name) {
        this.name = name;
    }

    public HerePlacesLocation getLocation() {
        return location;
    }

    public List<HerePlacesCategory> getCategories() {
        return categories;
    }
}
