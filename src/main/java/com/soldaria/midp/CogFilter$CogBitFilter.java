/*
 * Matches when the property's long value shares any set bit with the int mask, so mask 6 matches 4
 * but not 1.
 */
package com.soldaria.midp;

import com.soldaria.midp.classes.CogAbstractObject;

public class CogFilter$CogBitFilter extends CogFilter
{
    private int value;
    public CogFilter$CogBitFilter(int p, int value)
    {
        super(p);
        this.value = value;
    }

    @Override
    public boolean match(CogObjectData obj)
    {
        long objValue = CogAbstractObject.getLong(property, obj);
        return (objValue & value) != 0;
    }
}
