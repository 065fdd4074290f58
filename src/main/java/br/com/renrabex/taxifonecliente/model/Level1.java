package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;
import java.util.List;

/** A company's first-level division, with the second-level divisions under it (see {@link Company}). */
public class Level1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private List<Level2> level2List;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The second-level divisions under this one; never null. */
    public List<Level2> getLevel2List() {
        return Company.orEmpty(level2List);
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
