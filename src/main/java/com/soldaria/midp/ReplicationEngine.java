/*
 * Builds and owns the service's engines. initialise creates a DisplayEngine, then builds and
 * initialises the imaging, media-channel and contacts service engines that the CustomSettings
 * flags enable. It then makes the cache directory, initialises the display engine, and builds the
 * CommandFactory from it last. Two completion flags record how far initialise has got. The display
 * and contacts getters poll these flags, so callers on other threads block until those stages are
 * done.
 */
package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import com.soldaria.midp.contacts.ContactsServiceEngine;

import java.io.File;

// Singular object - a part of ShoZuService
// Holds a DisplayEngine and an AppEngine, 
// sets up the service engines
// Also creates and owns a CommandFactory (used to make commands)
public class ReplicationEngine {	
	
	boolean activated = false;
	
	boolean justActivated = false;
	
	CustomSettings customSettings;
	
	/**
	 * Every engine and the CommandFactory stay null until initialise creates them.
	 */
	ReplicationEngine() 
	{
		this.displayEngine = null;
		this.appEngine = null;
		this.commandFactory= null;
		this.mediaChannelsServiceEngine = null;
		this.contactsServiceEngine = null;
		this.imagingServiceEngine = null;
	}
	
	DisplayEngine displayEngine = null;
	AppEngine appEngine = null;
	private boolean contactsComplete;
	private boolean displayComplete;
	
	void initialise(AppEngine pAppEngine, ShoZuService pService, CustomSettings pCustomSettings)
	{
		// Both flags are reset first, so the blocking getters wait again while a repeated
		// initialise runs.
		contactsComplete = false;
		displayComplete = false;
		
		this.appEngine = pAppEngine;
		this.customSettings = pCustomSettings;
		
		this.displayEngine = new DisplayEngine(this, pService);
		
		if (customSettings.shareIt)
		{
			// On a repeated initialise, the old engine is unregistered from the default EventBus
			// before it is replaced.
			if (imagingServiceEngine != null)
			{
				EventBus.getDefault().unregister(imagingServiceEngine);
			}
			imagingServiceEngine = new ImagingServiceEngine(this, pService);
			imagingServiceEngine.initialise();
		}
		
		if (customSettings.feeds)
		{
			mediaChannelsServiceEngine = new MediaChannelsServiceEngine(this, pService);
			mediaChannelsServiceEngine.initialise();
		}

		if (customSettings.contacts)
		{
			if (contactsServiceEngine != null)
			{
				EventBus.getDefault().unregister(contactsServiceEngine);
			}
			contactsServiceEngine = new ContactsServiceEngine(this, pService);
			contactsServiceEngine.initialise();
		}

		// Make the cache directory
		File cachePath = pService.getCacheDir();
		if (!cachePath.exists())
			cachePath.mkdirs();
		// The contacts getter is released here, once each enabled service engine is initialised
		// and the cache directory exists.
		contactsComplete = true;

		this.displayEngine.initialise();
		
		displayComplete = true;
		
		// The CommandFactory is built from the display engine just initialised, so
		// commandFactory() returns null until this step.
		this.commandFactory = new CommandFactory(displayEngine, pAppEngine);
	}

	public AppEngine appEngine()
	{
		return this.appEngine;
	}

	public CommandFactory commandFactory()
	{
		return this.commandFactory;
	}

	public DisplayEngine displayEngine() 
	{ 
		// Polls every 100 ms until initialise has finished the display engine; an interrupt is
		// ignored and the wait goes on.
		while (!this.displayComplete)
		{
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
			}
		}
		
		return this.displayEngine; 
	}

	public DisplayEngine displayEngineOrNull(){
		if (!displayComplete) return null;
		return this.displayEngine; 
	}	
	
	// The CommandFactory is created in initialise once the DisplayEngine is initialised
	// This just holds a pointer to it
	CommandFactory commandFactory = null;

	ImagingServiceEngine imagingServiceEngine = null;
	public ImagingServiceEngine imagingServiceEngine() { return this.imagingServiceEngine; }

	MediaChannelsServiceEngine mediaChannelsServiceEngine = null;
	public MediaChannelsServiceEngine mediaChannelsServiceEngine() { return this.mediaChannelsServiceEngine; }

	ContactsServiceEngine contactsServiceEngine = null;
	public ContactsServiceEngine contactsServiceEngine() 
	{ 
		while (!this.contactsComplete)
		{
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
			}
		}

		// This is still null after the wait when the contacts setting was off.
		return this.contactsServiceEngine; 
	}
	
	public boolean activated(){return activated;}
	
	public CustomSettings customSettings()
	{		
		return this.customSettings;
	}	
}
