package com.evtalio.bean;

import java.io.Serializable;

/**
 * A shown name with the value it stands for (a notice's summary and its id).
 */
public class NameValue implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
