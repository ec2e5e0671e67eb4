/*
 * Matches objects whose string value for the given property equals the stored value, logging each
 * comparison at debug level; the stored value must be non-null because equals is called on it.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.classes.CogAbstractObject;

class CogFilter$CogStringFilter extends CogFilter
{
    private String value;
    public CogFilter$CogStringFilter(int p, String value)
    {
        super(p);
        this.value = value;
    }

    @Override
    public boolean match(CogObjectData obj)
    {
        String objValue = CogAbstractObject.getString(property, obj);
        Ln.d("value=" + value + " - prop value=" + objValue + " are equals? " + value.equals(objValue));
        return value.equals(objValue);
    }
}
