/*
 * Abstract base for property filters: each one holds a property number and decides whether an
 * object matches. The getInstance overload, chosen by the static type of the value, picks the
 * test: string, long or boolean equality, or a bit-mask test for int. So getInstance(p, 5) tests
 * bits, while getInstance(p, 5L) tests equality.
 */
package com.soldaria.midp;

public abstract class CogFilter
{
    public static CogFilter getInstance(int property, String value)
    {
        return new CogFilter$CogStringFilter(property, value);
    }
    
    public static CogFilter getInstance(int property, long value)
    {
        return new CogFilter$CogLongFilter(property, value);
    }
    
    public static CogFilter getInstance(int property, boolean value)
    {
        return new CogFilter$CogBooleanFilter(property, value);
    }
    
    public static CogFilter getInstance(int property, int value)
    {
        return new CogFilter$CogBitFilter(property, value);
    }

    protected int property;
    protected CogFilter(int p)
    {
        property = p;
    }
    
    public abstract boolean match(CogObjectData obj);
}
