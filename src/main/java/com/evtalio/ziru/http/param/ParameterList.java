package com.evtalio.ziru.http.param;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a list (array) of <tt>NamedParameter</tt>s.
 * As the name indicates, it is a direct extends of <b>ArrayList</b>,
 * but it is typed in accordance with the <tt>NamedParameter</tt> class.
 */
@SuppressWarnings("unused")
public class ParameterList extends ArrayList<NamedParameter> {

    private static final long serialVersionUID = 3668948424416187047L;

    /**
     * The constructor is private, so instances come only from create() or createWith().
     */
    private ParameterList(){}

    /**
     * Factory method to create a ParameterList object
     *
     * @return The created ParameterList object
     */
    public static final ParameterList create(){
        return new ParameterList();
    }

    /**
     * Create a ParameterList object and insert a parameter to it.
     * This method has the same usage as the <code>with()</code> method,
     * so they can be replaced by each other. The only difference between
     * these two methods is that this one is a static method.
     *
     * @param name The name of the parameter
     * @param value The value of the parameter
     * @return The created ParameterList object
     */
    public static final ParameterList createWith(String name, Object value){
        return new ParameterList().with(name, value);
    }

    /**
     * A shortcut method to insert a parameter to the list.
     * The value may be <tt>null</tt>, in which case the parameter's
     * value will just be <tt>null</tt>.
     *
     * @param name The name of the parameter
     * @param value The value of the parameter
     * @return true (as per the general contract of Collection.add).
     */
    public final Boolean add(String name, Object value){
        // The name is trimmed and checked by NamedParameter, so a null or blank name throws
        // IllegalArgumentException here. Duplicate names are accepted.
        return this.add(new NamedParameter(name, value));
    }

    /**
     * Returns <tt>true</tt> if this list contains a <tt>NamedParameter</tt>
     * object whose name is given by <code>paramName</code>.
     *
     * @param paramName The name of the <tt>NamedParameter</tt> object to test.
     * @return <tt>true</tt> if this list contains a <tt>NamedParameter</tt>
     *         object whose name is given by <code>paramName</code>.
     */
    public final boolean contains(String paramName){
        // This is an exact, case-sensitive match against the trimmed stored names, so " a" never
        // matches "a". A null paramName never matches.
        for(NamedParameter param : this){
            if(param.name.equals(paramName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get the value of the parameter associated to the input parameter name.
     *
     * @param paramName The name of the parameter to process
     * @return The value of a matched NamedParameter object. If no matched
     *         NamedParameter object is found, a <tt>null</tt> value will be
     *         returned.
     */
    public Object getValue(String paramName){
        // The first match in insertion order wins, so later entries with the same name are never
        // returned. A null result can mean either no match or a stored null value.
        for(NamedParameter param : this){
            if(param.name.equals(paramName)){
                return param.value;
            }
        }
        return null;
    }

    /**
     * Remove the NamedParameter object whose name
     * is <code>paramName</code> from this list.
     *
     * @param paramName The name of the parameter to process
     */
    public void remove(String paramName){
        // Only the first matching entry is removed. The break leaves the loop right after the
        // removal, so the iterator is never advanced over the modified list.
        for(NamedParameter param : this){
            if(param.name.equals(paramName)){
                this.remove(param);
                break;
            }
        }
    }

    public void removeContains(String name){
        List<NamedParameter> removeItems = new ArrayList<>();
        for(NamedParameter param : this){
            // This is a prefix match: with name "a", both "a" and "ab" are removed. A null name
            // throws NullPointerException once the list has an entry.
            if(param.name.startsWith(name)){
                removeItems.add(param); // collected first, removing while iterating would break the loop
            }
        }

        for(NamedParameter item : removeItems){
            this.remove(item);
        }
    }

    /**
     * Insert a new NamedParameter object to this list.
     *
     * @param paramName The name of the NamedParameter object to save
     * @param value The value of the NamedParameter object to save
     * @return The list of <tt>NamedParameter</tt> object.
     * */
    public final ParameterList with(String paramName, Object value){
        // Returns this so calls can be chained, e.g. create().with("a", 1).with("b", 2).
        this.add(paramName, value);
        return this;
    }

}
