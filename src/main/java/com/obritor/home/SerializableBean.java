package com.obritor.home;

import java.io.Serializable;

public class SerializableBean implements Serializable {
    public static final long serialVersionUID = 1180329787328184786L;
    public String id="";

    @Override
    public int hashCode() {
        return id != null ? String.valueOf(id).hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any two beans with matching hash codes count as equal; with non-null ids, matching id
        // text suffices.
        return o instanceof SerializableBean ? hashCode() == o.hashCode() : super.equals(o);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
