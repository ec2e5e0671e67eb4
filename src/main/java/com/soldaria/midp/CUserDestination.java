/*
 * Empty package-private class with no fields or methods.
 */
package com.soldaria.midp;

class CUserDestination {}
