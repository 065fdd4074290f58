package br.com.renrabex.taxifonecliente.model;

import java.util.List;

/** A company's first-level division, with the second-level divisions under it (see {@link Company}). */
public class Level1 extends CompanyOption {

    private List<Level2> level2List;

    /** The second-level divisions under this one; never null. */
    public List<Level2> getLevel2List() {
        return Company.orEmpty(level2List);
    }
}
