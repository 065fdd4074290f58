package br.com.renrabex.taxifonecliente.valueobject;

import java.util.List;

public class HerePlacesResultItem {

    private String name;
    private HerePlacesLocation location;
    private List<HerePlacesCategory> categories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HerePlacesLocation getLocation() {
        return location;
    }

    public void setLocation(HerePlacesLocation location) {
        this.location = location;
    }

    public List<HerePlacesCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<HerePlacesCategory> categories) {
        this.categories = categories;
    }

}
