/*
 * Resolves service interfaces to concrete classes chosen at run time, and keeps one instance per
 * key. Each public getter first checks the static instanceCache. On a miss it calls
 * getImplementation, which asks Capabilities for the class name bound to the key, loads that class
 * by reflection, calls the public constructor matching the argument types and caches the result.
 * Constructor arguments are wrapped in ObjectClassPair so that the declared parameter type drives
 * the lookup, not the runtime class. When Capabilities has no class name for a key the getter
 * returns null and nothing is cached, so a later call tries again; other failures surface as
 * ImplementationException.
 */
package com.soldaria.android.configuration;

import android.content.ContentResolver;
import android.content.Context;

import com.soldaria.android.addressbook.ContactInformationInterface;
import com.soldaria.android.addressbook.NativeAddressbookInterface;
import com.soldaria.android.addressbook.map.ObjectIdPimIdMapInterface;
import com.soldaria.android.addressbook.map.ObjectIdPimIdMap_Cached;
import com.soldaria.android.ui.schema.ContactDisplaySchemaHelperBase;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.AndroidContactList;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.InitialisingException;
import net.cp.ptt.call.IPushToTalk;
import net.cp.ptt.groups.IPTTGroups;

public class Implementations {

	/**
	 * Pairs a constructor argument with the parameter type used to find the constructor.
	 * Class.getConstructor matches declared types exactly, so passing an Activity alone would look
	 * for an Activity parameter and miss a constructor that takes a Context.
	 */
	private static class ObjectClassPair {
		public Object object;
		public Class clazz;
		public ObjectClassPair(Object object, Class clazz){
			this.object = object;
			this.clazz = clazz;
		}
	}

	 /**
	  * Unchecked wrapper for reflection and initialisation failures, so the getters need no throws
	  * clauses. getImplementation handles it specially: when one is raised during the lookup, the
	  * caller gets null instead of an exception.
	  */
	 public static class ImplementationException extends RuntimeException{

		 private static final long serialVersionUID = 6713500385247468018L;

		public ImplementationException(String msg){
			 super(msg);
		 }

		 public ImplementationException(String msg, Throwable t){
			 super(msg, t);
		 }

		public ImplementationException(Throwable t) {
			super(t);
		}
	 }

	 /**
	  * Capacity and storage name that getObjectIdPimIdMap passes to ObjectIdPimIdMap_Cached.
	  */
	 public static final int DEFAULT_MAX_CACHE_ENTRIES = ObjectIdPimIdMap_Cached.DEFAULT_MAX_CACHE_ENTRIES;
	 public static final String DEFAULT_STORAGE_NAME = "com.soldaria.android.ui.objpimidlookup";

	/**
	 * Cache key only. getObjectIdPimIdMap builds this instance directly, so the key is never
	 * looked up in Capabilities.
	 */
	private static final String OBJECTIDPIMID_KEY = "ObjectIdPimIdKey";

	/**
	 * Returns the instance cached under IMPL_Addressbook, creating it on first use through a
	 * constructor that takes a Context. Returns null when no class name is configured for the key.
	 */
	@Deprecated
	public static NativeAddressbookInterface getAddressBook()
	   {
	     NativeAddressbookInterface theInstance_A = (NativeAddressbookInterface)instanceCache.get("IMPL_Addressbook");

	     if(theInstance_A == null){
	    	 Context ctx = Utils.getContext();
	    	 theInstance_A = (NativeAddressbookInterface) getImplementation("IMPL_Addressbook", new ObjectClassPair(ctx, Context.class));
	     }

	     return theInstance_A;
	   }

	/**
	 * Same pattern as getAddressBook but with key IMPL_AddressbookV2. The two keys are cached
	 * separately, so they can hold different objects.
	 */
	public static IAddressbook getAddressBookV2(){
	     IAddressbook theInstance_A = (IAddressbook)instanceCache.get("IMPL_AddressbookV2");

	     if(theInstance_A == null){
	    	 Context ctx = Utils.getContext();
	    	 theInstance_A = (IAddressbook) getImplementation("IMPL_AddressbookV2", new ObjectClassPair(ctx, Context.class));
	     }

	     return theInstance_A;
	}

	   /**
	    * Uses the no-argument constructor. The empty varargs array is non-null, so
	    * createImplementationInstance looks up a constructor with zero parameter types.
	    */
	   public static ContactDisplaySchemaHelperBase getContactDisplaySchemaHelper()
	   {
	     ContactDisplaySchemaHelperBase theInstance_A = (ContactDisplaySchemaHelperBase)instanceCache.get("IMPL_ContactDisplaySchema");

	     if(theInstance_A == null){
	    	 theInstance_A = (ContactDisplaySchemaHelperBase) getImplementation("IMPL_ContactDisplaySchema");
	     }

	     return theInstance_A;

	   }

	   public static ContactInformationInterface getContactInformation()
	   {
	     ContactInformationInterface theInstance_A = (ContactInformationInterface)instanceCache.get("IMPL_ContactInformation");

	     if(theInstance_A == null){
	    	 theInstance_A = (ContactInformationInterface) getImplementation("IMPL_ContactInformation");
	     }

	     return theInstance_A;
	   }

	   /**
	    * The contentResolver matters only on the first successful call. Later calls return the
	    * cached list whatever resolver is passed.
	    */
	   public static AndroidContactList getContactList(ContentResolver contentResolver)
	   {
	     AndroidContactList theInstance_A = (AndroidContactList)instanceCache.get("IMPL_ContactList");

	     if(theInstance_A == null){
	    	 theInstance_A = (AndroidContactList) getImplementation("IMPL_ContactList", new ObjectClassPair(contentResolver, ContentResolver.class));
	     }

	     return theInstance_A;

	   }

	   /**
	    * Created with the context from Utils.getContext() through a Context constructor, then
	    * cached under IMPL_PTTGroups.
	    */
	   public static IPTTGroups getPTTGroups(){
		   IPTTGroups result = (IPTTGroups) instanceCache.get("IMPL_PTTGroups");
		   if(result == null){
			   result = (IPTTGroups) getImplementation("IMPL_PTTGroups", new ObjectClassPair(Utils.getContext(), Context.class));
		   }
		   return result;
	   }

	   /**
	    * After creating the factory, calls initialise() if it reports that it is not initialised,
	    * and turns an InitialisingException into an ImplementationException. The check runs only
	    * on a cache miss, so a cached factory is returned as it is.
	    */
	   public static ITransactionFactory getTransactionFactory(){
		   ITransactionFactory result = (ITransactionFactory) instanceCache.get("IMPL_TransactionFactory");
		   if(result == null){
			   result = (ITransactionFactory) getImplementation("IMPL_TransactionFactory", new ObjectClassPair(Utils.getContext(), Context.class));

			   if(!result.isInitialised()){
				try {
					result.initialise();
				} catch (InitialisingException e) {
					throw new ImplementationException(e);
				}
			   }
		   }
		   return result;
	   }

	   /**
	    * Same lazy Context-constructor pattern, cached under IMPL_PTTCalling.
	    */
	   public static IPushToTalk getPTTCalling(){
		   IPushToTalk result = (IPushToTalk) instanceCache.get("IMPL_PTTCalling");
		   if(result == null){
			   result = (IPushToTalk) getImplementation("IMPL_PTTCalling", new ObjectClassPair(Utils.getContext(), Context.class));
		   }

		   return result;
	   }

		/**
		 * Built directly with the application context, DEFAULT_STORAGE_NAME and
		 * DEFAULT_MAX_CACHE_ENTRIES, then stored under OBJECTIDPIMID_KEY so later calls share it.
		 */
		public static ObjectIdPimIdMapInterface getObjectIdPimIdMap()
		{
			ObjectIdPimIdMapInterface oipimi = (ObjectIdPimIdMapInterface)instanceCache.get(OBJECTIDPIMID_KEY);
			if(oipimi == null)
			{
				oipimi = new ObjectIdPimIdMap_Cached(Utils.getContext(),
						DEFAULT_STORAGE_NAME, DEFAULT_MAX_CACHE_ENTRIES);

				instanceCache.put(OBJECTIDPIMID_KEY, oipimi);
			}
			return oipimi;
		}

	 // Cache to hold implementation instances.
	 private final static Map<String, Object> instanceCache = new HashMap<String, Object>();

	/**
	   Creates an implementation and stores it in the cache.

	   @param key Implementation key
	   @param args Constructor arguments
	   @return implementation instance
	*/
	 private static Object getImplementation(String key, Object... args){

	     Object retval = null;

	     if(retval==null){
	       try {

	    	   // The instance is cached only after construction succeeds, so a failure leaves the
	    	   // key absent and the next getter call tries again.
	    	   retval = createImplementationInstance(key, args);
	    	   instanceCache.put(key, retval);

	       }catch (Exception e)
	       {
	    	   // Collects the runtime class names of the arguments, comma-separated, for the error
	    	   // message.
	    	   StringBuilder builder = new StringBuilder();
	    	   for(Object o:args){
	    		   builder.append(o.getClass().getName()+",");
	    	   }

	    	   // An ImplementationException, which createClass throws for a missing class name,
	    	   // gives the caller null. Any other failure, such as ClassNotFoundException or a
	    	   // constructor that throws, is rethrown wrapped, with the key and the configured
	    	   // class name in the message.
	    	   if(!(e instanceof ImplementationException)){
	    		   throw new ImplementationException("Error getting implementation: key="+key + ", className="+Capabilities.getImplementation(key)+"(args="+builder+")", e);
	    	   } else {
	    		   return null;
	    	   }
	       }
	    }

	    return retval;
	 }

	 private static Object createImplementationInstance(String key, Object... args) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Class<? extends Object> implClass = createClass(key);
		Object retval = null;
		// The getters here never pass null, because varargs with no arguments arrive as an empty
		// array. The else branch covers a direct null.
		if(args != null){
			Class[] classes = buildClassArray(args);
			Object[] objects = buildObjectArray(args);
			// Example: a single ObjectClassPair(ctx, Context.class) gives classes {Context.class}
			// and objects {ctx}, so this calls the public constructor Impl(Context).
			retval = implClass.getConstructor(classes).newInstance(objects);
		} else {
			retval = implClass.getConstructor().newInstance();
		}
		Ln.i("Create implementation for key=%s", key);
		return retval;
	}

	/**
	 * Keeps argument order, so that classes[i] describes objects[i]. A plain argument contributes
	 * its runtime class, which must then match the constructor's parameter type exactly.
	 */
	private static Class[] buildClassArray(Object... args){
		List<Class> result = new ArrayList<Class>();
		for(Object element : args) {
			if(element instanceof ObjectClassPair) {
				result.add(((ObjectClassPair) element).clazz);
			} else {
			  result.add(element.getClass());
			}
		}
		return result.toArray(new Class[result.size()]);
	}

	/**
	 * Unwraps each ObjectClassPair to its object and passes other arguments through, in the same
	 * order as buildClassArray.
	 */
	private static Object[] buildObjectArray(Object... objects){
		List<Object> result = new ArrayList<Object>();
		for(Object obj : objects) {
			if(obj instanceof ObjectClassPair) {
			  result.add(((ObjectClassPair) obj).object);
			} else {
				result.add(obj);
			}
		}
		return result.toArray(new Object[result.size()]);
	}


	/**
	 * An empty configured name raises ImplementationException. Otherwise Class.forName loads the
	 * class, throwing ClassNotFoundException if it does not exist.
	 */
	private static Class<? extends Object> createClass(String key) throws ClassNotFoundException {
		 String impl_classname_l = Capabilities.getImplementation(key);
		 Class<? extends Object> clazz = null;
         if(Strings.isEmpty(impl_classname_l)){
        	throw new ImplementationException("No implementation found for key:"+key);
         } else {
        	clazz = Class.forName(impl_classname_l);
         }
		return clazz;
	}

}
