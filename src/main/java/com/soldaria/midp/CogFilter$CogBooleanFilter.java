/*
 * Matches objects whose boolean value for the given property, read through
 * CogAbstractObject.getBoolean, equals the stored value.
 */
package com.soldaria.midp;

import com.soldaria.midp.classes.CogAbstractObject;

class CogFilter$CogBooleanFilter extends CogFilter
{
    private boolean value;
    public CogFilter$CogBooleanFilter(int p, boolean value)
    {
        super(p);
        this.value = value;
    }

    @Override
    public boolean match(CogObjectData obj)
    {
        boolean objValue = CogAbstractObject.getBoolean(property, obj);
        return value == objValue;
    }
}
