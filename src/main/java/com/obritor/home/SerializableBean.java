package com.obritor.home;

import java.io.Serializable;

public class SerializableBean implements Serializable {
    public static final long serialVersionUID = 1180329787328184786L;
    public String id="";

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // With a non-null id, beans with the same id text are equal; without one, only the same
        // object is.
        return o instanceof SerializableBean && id != null ? id.equals(((SerializableBean) o).id) : super.equals(o);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
