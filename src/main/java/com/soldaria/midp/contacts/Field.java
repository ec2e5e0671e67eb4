/*
 * Declares a multi-valued field: its id, value count, per-index attributes and removal by index.
 */
package com.soldaria.midp.contacts;

public interface Field {

    public abstract int id();
    
    public abstract int getValueCount();
    
    public abstract int getAttributes(int index);
    
    public abstract void removeValueByIndex(int index);

}
