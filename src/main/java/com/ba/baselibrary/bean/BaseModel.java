/*
 * Serializable model base whose filterNull maps null or the text "null" to an empty string.
 */
package com.ba.baselibrary.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {


    public String filterNull(String val) {
        if (val == null || "null".equals(val)) {
            return "";
        } else {
            return val;
        }
    }
}
