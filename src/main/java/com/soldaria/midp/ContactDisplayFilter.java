package com.soldaria.midp;

import android.graphics.Bitmap;

import net.cp.contacts.MinimalContactDetails;

/**
 * A named contact filter with a criterion string and a bitmap, plus the match test itself.
 */
public interface ContactDisplayFilter
{

	
	/**
	 * Determine if the filter has a match with the supplied parameter
	 * @param contact
	 * @return true/false
	 */
	public boolean isMatched(MinimalContactDetails contact);


	public Bitmap getBitmap();


	public void setBitmap(Bitmap bitmap);


	public String getName();


	public void setName(String name);


	public String getCriterion();


	public void setCriterion(String criterion);

}
