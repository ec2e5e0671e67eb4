/*
 * Tracks which display list is current in a tree rooted at a RootDisplayList. It routes highlight,
 * selection and horizontal navigation calls to that list, and tells an MDisplayEngineNotifier when
 * to rebuild the list or switch the view. The root and its direct items form the main display;
 * away from it, the current list is cast to MainDisplayItemList. View switches are deferred
 * through a CogWait that calls back WaitExpired. Static helpers turn timestamps into relative text
 * (seconds, minutes or hours ago, today, yesterday, or an explicit date) using localized string
 * resources.
 */
package com.soldaria.midp;

import android.content.res.Configuration;
import android.provider.Settings;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DisplayEngine implements MCogWaitNotifier
{
    private ReplicationEngine replicationEngine;
    private MDisplayEngineNotifier notifier;
    /**
     * Holds a DisplayEngineView code; it starts as THUMBNAIL_VIEW and is the value WaitExpired
     * hands to the notifier.
     */
    private int currentView;
    private RootDisplayList mainDisplay;
    /**
     * The list that navigation and highlight calls act on; several getters below dereference it
     * without a null check.
     */
    private DisplayItemList currentItemList;
    /**
     * Defers view switches: setCurrentView starts it and WaitExpired recognises it by identity.
     */
    private CogWait iSwitchView;

    public DisplayEngine(ReplicationEngine replicationEngine,
        MDisplayEngineNotifier notifier)
    {
        this.replicationEngine = replicationEngine;
        this.notifier = notifier;
        currentView = DisplayEngineView.THUMBNAIL_VIEW;
        mainDisplay = new RootDisplayList(this);
        iSwitchView = new CogWait(this);
        // Points the engine at the root before initialise runs. When the root has items it counts
        // as the main display, so ItemSelected is not called here.
        SetCurrentItem(mainDisplay, true);
    }

    public void initialise()
    {
        // Resets to the root first, which undoes any selection made since construction, then lets
        // the root initialise its contents.
        currentItemList = mainDisplay;
        mainDisplay.initialise();
    }

    public void createMenus(AppEngine appengine,
        CommandFactory commandfactory, MMenuWorker menuworker)
    {
    }

    public void setCurrentView(int currentview)
    {
        currentView = currentview;
        // The switch is reported only when the wait expires. The notifier gets currentView as it
        // stands then, so a later call made before expiry decides the view.
        iSwitchView.AsynchronousWait();
    }

    // Menus are handled at the top level, so nothing is defined here
    ViewMenus FindMenu(int i) 
        { return null;  }
    ViewMenus CurrentMenu() 
        { return null;  }

    /**
     * True when the current list is the root itself or one of the root's direct items, matched by
     * identity over ItemCount entries. With no root items the loop never runs and the result is
     * false even at the root.
     */
    public boolean mainDisplay()
    {
        boolean flag = false;
        for(int i = 0; i < mainDisplay.ItemCount(); i++)
            if(currentItemList == mainDisplay.displayItem(i) || currentItemList == mainDisplay)
            {
                flag = true;
                break;
            }
        
        return flag;
    }

    public String title()
    {
        return currentItemList != null ? currentItemList.name() : null;
    }

    public String emptyText()
    {
        return currentItemList != null ? currentItemList.emptyText() : null;
    }

    public int currentView()
    {
        return currentView;
    }

    public MDisplayEngineNotifier notifier()
    {
        return notifier;
    }

    public void updateDisplay()
    {
        // On the main display, a structural change causes a full rebuild; otherwise ItemsChanged
        // reports the first changed index through the wrapper. Elsewhere, the current list, cast
        // to MainDisplayItemList, refreshes itself.
        if (mainDisplay())
        {
            if (currentItemList.Changed())
            {
                // Clearing before the rebuild stops the same change from causing another rebuild
                // on the next update.
                currentItemList.ClearChanged();
                notifier.RebuildList();
            } else
            {
                IntegerWrapper val = new IntegerWrapper(0);
                if (currentItemList.ItemsChanged(val))
                    RedrawList(val.value);
            }
        } else
        {
            CurrentMainItemList().RefreshView();
        }
    }

    public void RedrawList(int aFirstChanged)
    {
        // Only -1 causes a rebuild; any other index is ignored here.
        if(aFirstChanged == -1)
            notifier.RebuildList();
    }

    public synchronized RootDisplayList GetRootDisplayItem()
    {
        return mainDisplay;
    }

    public boolean IsSelected(DisplayItem itemselected)
    {
        // Identity comparison: true only when that exact object is the current list.
        return (DisplayItem)currentItemList == itemselected;
    }

    public DisplayItemList getCurrentItemList()
    {
        return currentItemList;
    }

    public int ItemCount()
    {
        return currentItemList.ItemCount();
    }

    public boolean HasBackItem()
    {
        // When the current list is flagged as an entry point, the flag is cleared and false is
        // returned. So the first call after arriving through an entry point reports no back item,
        // and later calls report one. Always false on the main display.
        boolean flag = false;
        if(!mainDisplay())
            if(currentItemList.isEntryPoint())
                currentItemList.setEntryPoint(false);
            else
                flag = true;
        return flag;
    }

    public boolean HasNextItem()
    {
        if(!mainDisplay())
        {
            // Off the main display the current list is cast to MainDisplayItemList; a null
            // horizontal navigator means there is no next item.
            MNavigatesHorizontally mnavigateshorizontally = CurrentMainItemList().NavigatesHorizontally();
            if(mnavigateshorizontally != null)
                return mnavigateshorizontally.HasNextItem();
        }
        return false;
    }

    public boolean HasPreviousItem()
    {
        if(!mainDisplay())
        {
            MNavigatesHorizontally mnavigateshorizontally = CurrentMainItemList().NavigatesHorizontally();
            if(mnavigateshorizontally != null)
                return mnavigateshorizontally.HasPreviousItem();
        }
        return false;
    }
   
    public void NextItem()
    {
        if(!mainDisplay())
        {
            // Does nothing on the main display or when the list has no horizontal navigator.
            MNavigatesHorizontally mnavigateshorizontally = CurrentMainItemList().NavigatesHorizontally();
            if(mnavigateshorizontally != null)
                mnavigateshorizontally.NextItem();
        }
    }

    public void PreviousItem()
    {
        if(!mainDisplay())
        {
            MNavigatesHorizontally mnavigateshorizontally = CurrentMainItemList().NavigatesHorizontally();
            if(mnavigateshorizontally != null)
                mnavigateshorizontally.PreviousItem();
        }
    }    

    public void ItemHighlighted(int i)
    {
        currentItemList.ItemHighlighted(i);
    }

    public void ItemHighlightedByIdentifier(long l)
    {
        currentItemList.ItemHighlightedByIdentifier(l);
    }

    public void TopIndexMoved(int i)
    {
        currentItemList.TopIndexMoved(i);
    }

    public int getHighlightedIndex()
    {
        return currentItemList.getHighlightedIndex();
    }
    
    public DisplayItem HighlightedItem()
    {
        return currentItemList.HighlightedItem();
    }

    public int TopIndex()
    {
        return currentItemList.TopIndex();
    }

    public void SelectHighlightedItem()
    {
        ItemSelected(true);
    }

    public void ItemSelected(boolean aScrollFwd)
    {
        // The highlighted item may open a new list; null leaves the current list unchanged.
        DisplayItemList displayitemlist = currentItemList.SelectHighlightedItem();
        if(displayitemlist != null)
            if(displayitemlist.ready())
            {
                // A ready list is entered with ItemSelected and a rebuild; a list that is not
                // ready becomes current without either.
                SetCurrentItem(displayitemlist, true);
                notifier.RebuildList();
            } else
            {
                SetCurrentItem(displayitemlist, false);
            }
    }

    public void SetCurrentItem(DisplayItemList displayitemlist, boolean flag)
    {
        currentItemList = displayitemlist;
        // Only when flag is true and the new list is outside the main display is it cast to
        // MainDisplayItemList and told it was selected.
        if(!mainDisplay() && flag)
        {
            MainDisplayItemList maindisplayitemlist = CurrentMainItemList();
            maindisplayitemlist.ItemSelected();
        }
    }

    MainDisplayItemList CurrentMainItemList()
    {
        // Unchecked cast: a current list of any other type throws ClassCastException.
        return (MainDisplayItemList)currentItemList;
    }
    
    public void ReturnFromSelection(DisplayItemList aList, boolean aRedraw)
    {
        // Never enters the selection; the list chosen by returnFromSelection is used only when
        // aList is null.
        SetCurrentSelection(aList, false, aRedraw);
    }

    synchronized void SetCurrentSelection(DisplayItemList aList
            , boolean aEnterSelection, boolean aRedraw)
    {
        Ln.d("DisplayEngine", "aRedraw: " + aRedraw);
        // Returning to the list already shown changes nothing and skips the redraw.
        if(aList != null && aList == currentItemList)
            return;
        DisplayItemList displayitemlist = null;
        if(mainDisplay != currentItemList)
        {
            // returnFromSelection is called whenever the current list is not the root, even when
            // aList then overrides its answer.
            MainDisplayItemList maindisplayitemlist = CurrentMainItemList();
            displayitemlist = maindisplayitemlist.returnFromSelection();
        }
        // Order of choice: aList first, then the return target unless it is null or the root;
        // otherwise the method exits with no change and no redraw.
        if(aList != null)
            currentItemList = aList;
        else
        if(displayitemlist != null && displayitemlist != mainDisplay)
            currentItemList = displayitemlist;
        else
            return;
        if(aRedraw)
            notifier.RebuildList();
    }

    public void SetMainView()
    {
        // Code 2 selects the contacts list in setRootItem.
        setRootItem(2);
    }

    @Override
    public void WaitExpired(CogWait wait)
    {
        // Only the view-switch wait is handled; other CogWait instances are ignored.
        if(wait == iSwitchView)
            notifier.SwitchView(currentView);
        
    }
    
    public static String getDateDisplayString(long aMillisTimestamp)
    {
        // Uses the general today and yesterday strings; getCommentsDateDisplayString differs only
        // by using the comment variants.
        String todayTimeText     = Utils.getContext().getString(R.string.today_time);
        String yesterdayTimeText = Utils.getContext().getString(R.string.yesterday_time);
        return getDateDisplayStringCommon(aMillisTimestamp, todayTimeText, yesterdayTimeText);
    }
    
    public String getCommentsDateDisplayString( long aMillisTimestamp )
    {
        String todayTimeText     = Utils.getContext().getString(R.string.comment_today_time);
        String yesterdayTimeText = Utils.getContext().getString(R.string.comment_yesterday_time);
        return getDateDisplayStringCommon(aMillisTimestamp, todayTimeText, yesterdayTimeText);
    }    
    
    /**
     * Formats a timestamp relative to now. A future time shows as date, separator and time. Times
     * under a minute, an hour or twelve hours ago show as a count, where counts above 1 use the
     * *_case_serial string and 0 or 1 the last_* one. Anything older shows as today, yesterday or
     * an explicit date, decided by calendar fields.
     */
    private static String getDateDisplayStringCommon(long aMillisTimestamp, String tTimeText, String yTimeText)
    {
    	
    	///////////////////////////////////////////////
        // 1: Create a Calendar instance for "today":
        ///////////////////////////////////////////////
                
        Configuration config = new Configuration();
        Settings.System.getConfiguration(ShoZuService.getService().getContentResolver(), config);
        Locale clientLocale = Utils.getClientLocale();
                
        // Fall back to Spanish when no client locale is set.
        if (clientLocale == null)
        {
        	clientLocale = new Locale("es");
        }
        
        // Calendar instance for "now".
        Calendar today = Calendar.getInstance(clientLocale);
        Date todayDate = today.getTime();
        
        
        ///////////////////////////////
        // 2: Get the timestamp's date:
        ///////////////////////////////
        
        // Calendar instance for the timestamp.
        Date tTime = new Date(aMillisTimestamp);     
        
        // Both calendars use the default time zone with the client locale, so the day, hour and
        // minute fields below are local.
        Calendar timeSharedCal = Calendar.getInstance(clientLocale);
        timeSharedCal.setTime(tTime);
        Date timeSharedDate = timeSharedCal.getTime();
        
        // Milliseconds difference between both dates.
        long millisTimeBetweenDates = todayDate.getTime() - timeSharedDate.getTime(); // In milliseconds

        
        //////////////////////////////////
        // 3: Format the display string:
        //////////////////////////////////
        StringBuffer displayStrBuf = new StringBuffer();
        
        // The timeshared date lies in the future.
        if (millisTimeBetweenDates < 0)
        {
        	appendDate(displayStrBuf,timeSharedCal);
    		displayStrBuf.append(" " + Utils.getContext().getString(R.string.at_future_date) + " ");
    		appendTime(displayStrBuf, timeSharedCal);
        }
        
        else
        { 
	        // Formatted days, hours and minutes.
	        long timeSharedSec = millisTimeBetweenDates / 1000;
	        // Integer division truncates: 90 minutes gives 5400 seconds, 90 minutes and 1 hour, so
	        // the hour branch shows last_hours with 1.
	        long timeSharedMin = timeSharedSec / 60;
	        long timeSharedHou = timeSharedMin / 60;
	
	        // If the timeshared date is in the near past (less than 1 min ago).
	        if (timeSharedSec < 60) 
	        {        	
	        	int secondsSinceCreation = (int)timeSharedSec;
	        	if (timeSharedSec > 1)
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.seconds_case_serial,secondsSinceCreation));
	        	}
	        	else
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.last_seconds_case_serial,secondsSinceCreation));
	        	}
	        }
	
	        // If the timeshared date is in the near past (between 1 min and 1 hour ago).
	        else if (timeSharedMin < 60) 
	        {
	        	int minutesSinceCreation = (int)timeSharedMin;
	        	if (timeSharedMin > 1)
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.minutes_case_serial,minutesSinceCreation));
	        	}
	        	else
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.last_minutes_case_serial,minutesSinceCreation));
	        	}
	        }
	
	        // If the timeshared date is in the near past (between 1 hour and 12 hours ago).
	        else if (timeSharedHou < 12) 
	        {
	        	int hoursSinceCreation = (int)timeSharedHou;
	        	if (timeSharedHou > 1)
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.hours_case_serial,hoursSinceCreation));
	        	}
	        	else
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.last_hours_case_serial,hoursSinceCreation));
	        	}
	        }
	
	        // 12 hours or more ago: today, yesterday or an explicit date.
	        else
	        {
	        	// The month difference spans years: a December timestamp (MONTH 11) seen in
	        	// January (MONTH 0) of the next year gives 0 - 11 + 12 = 1.
	        	int yearDifference			  = today.get(Calendar.YEAR) - timeSharedCal.get(Calendar.YEAR);
	        	int monthsSinceCreation 	  = (today.get(Calendar.MONTH) - timeSharedCal.get(Calendar.MONTH)) + (12 * yearDifference);
	        	int daysSinceCreation   	  = (today.get(Calendar.DAY_OF_MONTH) - timeSharedCal.get(Calendar.DAY_OF_MONTH));
	        	
	            // This is used during the cases when months are different being the case when 
	        	// the sharing date is in the last day of month and the present date is in the 1st day of the next month.         		
	        	// (e.g. shared date 31st May - present date 1st June).
	        	if(monthsSinceCreation != 0)
	        	{
	        		if (monthsSinceCreation == 1)
	        		{
	        			// Counts days across one month boundary: from day 30 of a 30-day month to
	        			// day 2 gives 30 - 30 + 2 = 2, which shows as an explicit date.
	        			daysSinceCreation = timeSharedCal.getActualMaximum(Calendar.DAY_OF_MONTH) - timeSharedCal.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH);
	        		}
	        		
	        		else
	        		{
	        			// Two or more months apart always falls through to the explicit date.
	        			daysSinceCreation = -1;
	        		}
	        	}
	        	
	            //////////////////////////////////
	            // 4: today (like 23:59):
	            //////////////////////////////////            
	        	if(daysSinceCreation == 0)
	        	{
	        		// Same calendar day and at least 12 hours ago, for example 00:30 seen at
	        		// 13:00, shows the today text followed by the time.
	        		displayStrBuf.append(tTimeText);        			
	        		displayStrBuf.append(" ");
	        		appendTime(displayStrBuf, timeSharedCal);        			
	        	}
	        	
	            //////////////////////////////////
	            // 5: yesterday (like 23:59):
	            ////////////////////////////////// 
	        	else if(daysSinceCreation == 1)
	        	{
	        		displayStrBuf.append(Utils.getContext().getString(R.string.yesterday_time));
	        		displayStrBuf.append(" ");
	        		appendTime(displayStrBuf, timeSharedCal);
        		}
	        	else
	        	{
	                //////////////////////////////////
	                // 6: 2 or more days ago:
	                //////////////////////////////////
	        			appendDate(displayStrBuf,timeSharedCal);
	        			displayStrBuf.append(" ");
	        			displayStrBuf.append(Utils.getContext().getString(R.string.at_case_serial_date));	        		
	        			displayStrBuf.append(" ");
	            		appendTime(displayStrBuf, timeSharedCal);
            
	        	}
	        	
	        }
        } 
        
        return displayStrBuf.toString();
    }
    
    /**
     * Keeps everything before the first '-' as a prefix and returns "<prefix> - <relative text>".
     * Null gives an empty string, and anything other than six space-separated fields after the '-'
     * gives only the prefix. A missing '-' makes substring throw, and non-numeric day, time or
     * year fields throw from parseInt.
     */
    public static String getDateDisplayString(String iso8601Date)
    {
    	// Expected form: <prefix>-<Day> <Mon> <dd> <hh:mm:ss> <zone> <yyyy>
    	String res = "";
    	if(iso8601Date!= null)
    	{
    		res = iso8601Date.substring(0,iso8601Date.indexOf('-'));
    		iso8601Date = iso8601Date.substring(iso8601Date.indexOf('-') + 1,iso8601Date.length());
    		// Starts from the current instant in UTC, so fields that are not parsed, such as
    		// milliseconds, keep their current values.
    		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    		String[] dataArray = Util.split(iso8601Date, ' ');
	    	if(dataArray.length == 6)
	    	{
	    		calendar.set(Calendar.DAY_OF_WEEK,getWeekDay(dataArray[0]));
	    		calendar.set(Calendar.MONTH,getMonth(dataArray[1]));
	    		calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dataArray[2]));
	    		
	    		String[] timeArray = Util.split(dataArray[3], ':');
	    		calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeArray[0]));
	    		calendar.set(Calendar.MINUTE,Integer.parseInt(timeArray[1]));
	    		calendar.set(Calendar.SECOND,Integer.parseInt(timeArray[2]));
	    		// TimeZone.getTimeZone falls back to GMT for zone IDs it does not recognise.
	    		calendar.setTimeZone(TimeZone.getTimeZone(dataArray[4]));
	    		
	    		calendar.set(Calendar.YEAR, Integer.parseInt(dataArray[5]));
	    		
	    		res += " - " + getDateDisplayString(calendar.getTime().getTime());
	    	}
			
    	}
    		
    	return res;
    }
     
    /**
     * Maps English three-letter month abbreviations, in any case, to Calendar's zero-based MONTH
     * values; any other input, null included, gives 11.
     */
    public static int getMonth(String month)
    {
    	if("JAN".equalsIgnoreCase(month))
    		return 0;
    	if("FEB".equalsIgnoreCase(month))
    		return 1;
    	if("MAR".equalsIgnoreCase(month))
    		return 2;
    	if("APR".equalsIgnoreCase(month))
    		return 3;
    	if("MAY".equalsIgnoreCase(month))
    		return 4;
    	if("JUN".equalsIgnoreCase(month))
    		return 5;
    	if("JUL".equalsIgnoreCase(month))
    		return 6;
    	if("AUG".equalsIgnoreCase(month))
    		return 7;
    	if("SEP".equalsIgnoreCase(month))
    		return 8;
    	if("OCT".equalsIgnoreCase(month))
    		return 9;
    	if("NOV".equalsIgnoreCase(month))
    		return 10;
    	return 11;
    }
    
    /**
     * Returns Calendar DAY_OF_WEEK numbers, Sunday 1 through Saturday 7; unmatched input gives 7.
     */
    public static int getWeekDay(String weekDay)
    {
    	if("Sun".equalsIgnoreCase(weekDay))
    		return 1;
    	if("Mon".equalsIgnoreCase(weekDay))
    		return 2;
    	if("Tue".equalsIgnoreCase(weekDay))
    		return 3;
    	if("Wed".equalsIgnoreCase(weekDay))
    		return 4;
    	if("Thu".equalsIgnoreCase(weekDay))
    		return 5;
    	if("Fri".equalsIgnoreCase(weekDay))
    		return 6;
    	return 7;
    }
    
    private static void appendTime(StringBuffer displayStrBuf, Calendar dateField)
    {
        
    	// The hour is not padded but the minute is padded to two digits, giving for example 9:05
    	// or 14:30.
    	displayStrBuf.append(dateField.get(Calendar.HOUR_OF_DAY));        		
        displayStrBuf.append(":");
        int minuteValue = dateField.get(Calendar.MINUTE);
        if(minuteValue < 10)
        {
        	displayStrBuf.append("0"); 
        } 
        displayStrBuf.append(minuteValue);
            		
    }
    
    private static void appendDate(StringBuffer displayStrBuf, Calendar dateField)
    {
    	
    	displayStrBuf.append(dateField.get(Calendar.DAY_OF_MONTH));
        displayStrBuf.append("/");
        // Calendar months are zero-based, hence the +1. Day and month are not padded, so day 7
        // with MONTH 2 starts "7/3/".
        displayStrBuf.append(dateField.get(Calendar.MONTH)+1);
        displayStrBuf.append("/");
        displayStrBuf.append(dateField.get(Calendar.YEAR));
    			        			
    }
    
	public String FormatDateAndTime(long aMillisTimestamp) {
        // Instance wrapper around the static formatter, using the general today strings.
        return getDateDisplayString(aMillisTimestamp);
	}

    public void setRootItem(int i)
    {
    	
        MainDisplayItemList maindisplayitemlist = null;
        // 1 selects imaging, 2 contacts and 3 groups; any other code leaves everything unchanged.
        switch(i)
        {
        default:
            break;

        case 1: // '\001'
            maindisplayitemlist = GetRootDisplayItem().imagingDisplayItem();
            break;

        case 2: // '\002'
            maindisplayitemlist = GetRootDisplayItem().contactsDisplayItem();
            break;

        case 3: // '\003'
            maindisplayitemlist = GetRootDisplayItem().groupsDisplayItem();
            break;
        }
        if(maindisplayitemlist != null)
        {
            // The chosen list is selected first and then made current with a redraw.
            maindisplayitemlist.SelectItem();
            SetCurrentSelection(maindisplayitemlist, false, true);
        } 
    }
    
    //Helpful functions for retrieving contextual information from the DisplayEngine
    int currentViewType()
    {
        // Groups view codes: 1 for list-style views, 2 for single-item views, 0 for every other
        // code such as ITEM_VIEW or ABOUT_VIEW.
        int i = 0;
        switch(currentView)
        {
        case DisplayEngineView.SPLASH_VIEW:
        case DisplayEngineView.THUMBNAIL_VIEW:
        case DisplayEngineView.FEED_LIST_VIEW:
        case DisplayEngineView.CONTACT_LIST_VIEW:
        case DisplayEngineView.NOTIFICATION_LIST_VIEW:
        case DisplayEngineView.SETTINGS_LIST_VIEW:
        case DisplayEngineView.GROUP_LIST_VIEW:
        case DisplayEngineView.ADD_GROUP_VIEW:
            i = 1;
            break;

        case DisplayEngineView.MEDIA_VIEW:
        case DisplayEngineView.FEED_ITEM_VIEW:
        case DisplayEngineView.CONTACT_ITEM_VIEW:
        case DisplayEngineView.NOTIFICATION_ITEM_VIEW:
        case DisplayEngineView.SETTINGS_ITEM_VIEW:
        case DisplayEngineView.GROUP_ITEM_VIEW:
            i = 2;
            break;

        default:
            break;
        
        }
        return i;
    }
    

    public ReplicationEngine replicationEngine()
        { return replicationEngine; }
    public int viewableItems()
        { return 5;   }

	public void refreshComments() {
		// Casts the current list, so it only works while a MainDisplayItemList is current.
		CurrentMainItemList().refreshComments();
	}
}
