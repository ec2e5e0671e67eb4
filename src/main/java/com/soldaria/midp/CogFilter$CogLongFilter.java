/*
 * Matches objects whose long value for the given property exactly equals the stored value.
 */
package com.soldaria.midp;

import com.soldaria.midp.classes.CogAbstractObject;

class CogFilter$CogLongFilter extends CogFilter
{
    private long value;
    public CogFilter$CogLongFilter(int p, long value)
    {
        super(p);
        this.value = value;
    }

    @Override
    public boolean match(CogObjectData obj)
    {
        long objValue = CogAbstractObject.getLong(property, obj);
        return value == objValue;
    }
}
