package com.quavebex.pouliseto.objects;

import java.io.Serializable;

/**
 * One sort option of a category: {"id", "name"}. The spinner shows it through toString.
 */
public class SortingSpecification implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
