/*
 * A photo-library entry in the item list: it shows the pick-photo icon and a one-line label, and
 * is never comparable.
 */
package com.soldaria.midp;

class CPickPhotoDisplayItem extends DisplayItem
{

	CPickPhotoDisplayItem(DisplayItem aParent, DisplayEngine iDisplayEngine)
    {
		super(aParent,iDisplayEngine);
    }

    EMediaManagerIcon GetIcon()
    {
        return EMediaManagerIcon.ePickPhotoIcon;
    }

    void GetLineInfo(StringBuffer  aFirstLine, StringBuffer  aSecondLine)
    {

        // Only the first line gets text, so aSecondLine is left as the caller passed it.
        aFirstLine.append("Photo Library");
    }
    
    @Override
    public boolean isComparable(){
    	return false;
    }


	@Override
	DisplayItem SelectItem()
	{
		return null;
	}
}
