/*
 * Adds no fields or methods to CogPDU, so only its type sets it apart.
 */
package com.soldaria.midp;

public class QueueEnd extends CogPDU
{

}
