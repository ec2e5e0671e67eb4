/*
 * Runs one action over a list of contacts, one contact per call. The constructor takes the
 * highlighted item of the root contacts list and the selectedContacts vector from the parameters.
 * Initialise appends that highlighted contact to the same vector, and processNextItem then walks
 * it by iCurrentItem, handing each contact to the subclass's Process.
 */
package com.soldaria.midp;

import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.contacts.ContactsServiceEngine;

import java.util.Vector;

public abstract class ContactOperation extends ContactsServiceOperation {
    protected GroupDisplayDetails 	iAvailableGroups[];
    protected GroupDisplayDetails 	iSelectedGroup;
	protected ContactDisplayItem 	iContactDisplayItem;
    protected Vector<MozuContactData>		iSelectedContacts;

    //------------------------------------------------------------------------------
    // Construction et destruction
    //------------------------------------------------------------------------------
    public ContactOperation(DisplayEngine aEngine,
                            ContactsServiceEngine aServiceEngine,
                            TContactParameters aParameters) {
        super(aEngine, aServiceEngine);

	    // Get the selected item.
	    iContactDisplayItem = (ContactDisplayItem) aEngine.GetRootDisplayItem().contactsDisplayItem().HighlightedItem();
	    iNestable = false;

	    // Save the selected contacts list.
	    iSelectedContacts = aParameters.selectedContacts;
    }

    /**
     * Must run before processing starts, because size and processNextItem only include the
     * highlighted contact once it is appended here; the vector is the caller's own object, so the
     * caller's list grows too.
     */
    @Override
    public void Initialise() {
	    // Add the selected contact to the list of contacts to be processed.
	    iSelectedContacts.add(iContactDisplayItem.getContact());
    }

    // Number of contacts to be processed.
    @Override
    public int size() {
        return iSelectedContacts.size();
    }
    
    @Override
    public CCogOperation.EProcessResult processNextItem() {
        MozuContactData aContact = (MozuContactData)iSelectedContacts.elementAt(iCurrentItem);
        EProcessResult aResult = Process(aContact);
        // On eProcessResultWait the index stays where it is, so the next call retries the same
        // contact; any other result moves on to the next one.
        if ( aResult != EProcessResult.eProcessResultWait ) { iCurrentItem++; }
        return aResult;
    }

    @Override
    public void startProcessing() {
    }

    /**
     * Nothing to do here since processNextItem is used.
     */
    @Override
    public EProcessStageResult processStage(int aStage) {
    	return null;
    }

    abstract EProcessResult Process(MozuContactData aContact);

    public class EContactOperationCommand {
    	public static final int eAddToGroup 		= 1;
    	public static final int eRemoveFromGroup 	= 2;
    }
}
