package com.evtalio.ziru.http.param;

/**
 * This class represents a named parameter,
 * which can be used as form content for a http request.
 * Note this object is inmutable.
 */
public class NamedParameter {

    /**
     * The name of the parameter.
     */
    public final String name;

    /**
     * The value of the parameter.
     * NULL is tolerated!
     */
    public final Object value;

    /**
     * Constructor
     *
     * @param name The name of the parameter
     * @param value The value of the parameter
     */
    NamedParameter(String name, Object value){
        // Trimming comes before the blank check, so a name of only spaces is rejected rather than
        // stored, and stored names never have outer spaces.
        if(name != null)
            name = name.trim();

        if(name == null || name.length() <= 0)
            throw new IllegalArgumentException("The argument 'name' can NOT be NULL or BLANK.");
        this.name = name;
        // The value is kept as given. Null is allowed and later prints as "null" in toString().
        this.value = value;
    }

    /**
     * Returns the representation of this object in <tt>String</tt> format.
     */
    @Override
    public String toString() {
        return "DFParameter{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
