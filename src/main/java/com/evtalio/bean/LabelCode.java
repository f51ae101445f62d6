package com.evtalio.bean;

import java.io.Serializable;

/**
 * A label with its code (a newest investment and how long ago it was made).
 */
public class LabelCode implements Serializable {

    private String label;
    private String code;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
