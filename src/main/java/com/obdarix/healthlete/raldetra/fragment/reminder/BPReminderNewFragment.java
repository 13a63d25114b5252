/*
 * Builds the screen for creating a reminder or editing an existing one, chosen by the ISSAVE
 * argument: true, or no arguments at all, starts a fresh reminder for today, while false loads the
 * row named by the _id argument. A DialView holds the chosen time and volume while the user drags
 * its handles, the week-day strip shares the reminder object, and small cards edit volume and
 * comment. Saving copies the dial's state into the reminder, adds or updates it, asks
 * ReminderScheduler to schedule the next reminder and finishes the activity. A background thread,
 * started in onResume and stopped in onPause, refreshes the current-time label every second.
 */
package com.obdarix.healthlete.raldetra.fragment.reminder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.bloodpressure.ScreenNavigator;
import app.binding.ViewHolder;
import app.core.AppUtils;
import app.core.RecordEntity;
import app.db.DbTable;
import app.db.EntryQuery;
import app.json.ReminderScheduler;
import app.model.PersonRecord;
import app.model.ReminderRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.view.DialView;
import com.obdarix.healthlete.raldetra.view.WeekDaysHorizontalView;

import navigation.FragmentNavigator;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as its own touch listener for the dial and root view and as the Runnable for the clock
 * thread; onClick is empty because each control gets its own listener.
 */
public class BPReminderNewFragment extends Fragment implements OnClickListener, OnTouchListener, Runnable {
	
	//-- member variables
	ViewHolder	binder;
	/**
	 * Created in initReminder for a new reminder or read from the database when editing; this is
	 * the object that save persists.
	 */
	ReminderRecord reminder;
	DialView dialView ;
	SeekBar volumeSeekBar;
	
	WeekDaysHorizontalView weekDaysView;
	/**
	 * True means save adds a new record. It is read from the ISSAVE argument, and a bundle without
	 * that key yields false, so that case is treated as an edit.
	 */
	boolean isSave = true;
	View rootView;
	/**
	 * Pattern from the APP_TIME_FORMAT preference, defaulting to h:mm a, used by the clock thread
	 * to format its label.
	 */
	private String timeFormat;
	/**
	 * Null whenever no clock runs; stopClock resets it so the next startClock makes a new Thread,
	 * since a Thread can be started only once.
	 */
	Thread clockThread;
    private CardView volumeCard;
    private CardView commentCard;
    PersonRecord profile;

    //-- related command & tool ids
	Integer[] controlIds = new Integer[] {
			R.id.imgDialVolumeControl,
			R.id.imgReminderAlertTone,
			R.id.imgReminderComment, 
			R.id.imgReminderStartDate
	};
	
	//-- current time label ids
	Integer[] timeIds = new Integer[] {
			R.id.txtCurrentTime
	};


	
	
	//-- control binding & event listeners
    HashMap<Integer, OnClickListener> clickListeners = new HashMap<Integer, OnClickListener>() {

		{
            // Keys must match controlIds, because initReminder looks up a listener for each of
            // those ids and attaches it to the matching image. The map is filled in an instance
            // initializer, so these inner listeners exist from construction.
            put(R.id.imgDialVolumeControl, new VolumeClickListener());
            put(R.id.imgReminderAlertTone, new RingtoneClickListener());
            put(R.id.imgReminderComment, new CommentClickListener());
            put(R.id.imgReminderStartDate, new DateClickListener());
        }
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bp_reminder_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_bp_reminder_add,container, false);


		// The binder resolves the control images and the time label once, so later code fetches
		// them by id.
		binder = new ViewHolder();
		binder.setRootView(rootView);
		binder.findViews(controlIds);
		binder.findViews(timeIds);

		// Touches on empty parts of the screen also reach onTouch, which closes any open editor
		// card.
		rootView.setOnTouchListener(this);

        // Loaded before the titles, which need its nickname, and before save, which stores its id
        // as the person id.
        profile = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());


		Resources res = getActivity().getResources();
		final Bundle extras = getArguments();

		// Without arguments isSave keeps its default of true.
		if (extras != null) {
			isSave = extras.getBoolean("ISSAVE");
		}

		if (res != null) {
			String title = res.getString(R.string.bp_drawer_menu_reminder_new_reminder) + " (" + profile.getNickname() + ")";
			getActivity().setTitle(title);
		}

		// This title replaces the one set just above, using the edit label when isSave is false.
		String title = (!isSave) ?
				res.getString(R.string.bp_drawer_menu_edit) + " (" + profile.getNickname() + ")" :
				res.getString(R.string.bp_drawer_menu_reminder_new_reminder) + " (" + profile.getNickname() + ")";
		getActivity().setTitle(title);


		// Must run after isSave is set, since it chooses between a fresh reminder and a loaded
		// one.
		initReminder();

		return rootView;
    }

	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
        DrawerActivity activity = (DrawerActivity) getActivity();

		switch (id) {
		
			case R.id.menu_reminder_list:
				activity.setCurrentTag("com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderListFragment");
				FragmentNavigator.navigateTo("com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderListFragment", getActivity(), null, R.id.fragmentMainContent);
				break;

			
			case R.id.menu_reminder_save:
				
				// Ensures the dial's values always have a record to go into.
				if (reminder == null)
					reminder = new ReminderRecord();
				
				applyDialToReminder();

				// Edit mode also reports RESULT_OK with isEdited to the activity that started this
				// one.
				if (isSave) {
					DataAccess.addRecord(reminder);
				}
				else {
					DataAccess.updateRecord(reminder);
					Intent intent = new Intent();
					intent.putExtra("isEdited", true);
					getActivity().setResult(Activity.RESULT_OK, intent);
				}

				//-- now rescedule the next reminder
				ReminderScheduler sch = new ReminderScheduler();
				// Called only after the reminder has been added or updated.
				sch.scheduleNextReminder(getActivity());

				// Finishing ends the whole host activity, unlike the list item, which swaps
				// fragments within it.
				getActivity().finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		//-- not used ... each control has its own listener
		
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// The clock runs only between onResume and onPause; here it is interrupted and joined.
		stopClock();
	}

	@Override
	public void onResume() {
		super.onResume();

		startClock();
	}


    public void initReminder() {

    	timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");

		if (isSave == true) {
			reminder = new ReminderRecord();
			Calendar	cal = Calendar.getInstance();
			
			reminder.setStartDate(cal.getTime());
			
			//-- set initial day selection
    		int selectedDays = 1 << cal.get(Calendar.DAY_OF_WEEK);
    		reminder.setSelectedDays(selectedDays);

			dialView = rootView.findViewById(R.id.dialViewReminderClock);
			weekDaysView = rootView.findViewById(R.id.layoutWeekDaysHorizontal);
			
			//-- bind the reminder to the week days and this fragment as dial touch listener
			weekDaysView.setReminder(reminder);
			dialView.setOnTouchListener(this);

			//-- bind the events
			for (Integer id : controlIds ) {
				OnClickListener listener = clickListeners.get(id);
				ImageView img = binder.getImageView(id);
				img.setOnClickListener(listener);
			}
		}
		else {
			//-- get the id to load
			long id = getArguments().getLong("_id");

			//-- retrieve this record
			RecordEntity criteria = new ReminderRecord();
			criteria.setId(id);
			EntryQuery query = EntryQuery.byId(criteria);
			// Queries by the id just set on the criteria record.
			Cursor cursor = DataAccess.queryByCriteria(query);
			
			// The row for this id is expected to exist; readRow reads from the current row.
			cursor.moveToFirst();
			
			//-- use dbTable
			DbTable table = new DbTable(criteria);
			// The current row is mapped into a record of the criteria's type, then cast.
			reminder = (ReminderRecord) table.readRow(cursor);
			// Closed once the row is read, since the record no longer needs it.
			cursor.close();

			weekDaysView = rootView.findViewById(R.id.layoutWeekDaysHorizontal);
			weekDaysView.setReminder(reminder);

			dialView = rootView.findViewById(R.id.dialViewReminderClock);

			Calendar time = Calendar.getInstance();
			long onsetDate = reminder.getOnsetDate().getTime();
			time.setTimeInMillis(onsetDate);
			
			// HOUR is 0 to 11 and AM_PM carries the half, which matches how applyDialToReminder
			// rebuilds the time; for example, an onset of 19:05 gives hours 7, minutes 5 and PM.
			dialView.hours = time.get(Calendar.HOUR);
			dialView.minutes = time.get(Calendar.MINUTE);
			dialView.amPmIndicator = time.get(Calendar.AM_PM);
			// With its label set, the first draw keeps this AM/PM instead of taking the clock's.
			dialView.amPmText = (dialView.amPmIndicator == Calendar.AM) ? "AM" : "PM";
			// The cast requires VOLUME to be held as an Integer; this volume is what save keeps if
			// the volume card is never opened.
			dialView.setVolume((Integer) reminder.getValue("VOLUME"));
			dialView.setOnTouchListener(this);
			// For example, hours 7 and minutes 5 give 7:05.
			dialView.timeText = String.format("%d:%02d", time.get(Calendar.HOUR), time.get(Calendar.MINUTE));

			
			for (Integer controlId : controlIds ) {
				OnClickListener listener = clickListeners.get(controlId);
				ImageView img = binder.getImageView(controlId);
				img.setOnClickListener(listener);
			}

			((EditText)rootView.findViewById(R.id.edtComment)).setText(reminder.getComment());

		}

    }
    
    
    /**
     * Looks the cards up on each call and keeps them in fields; it runs on every touch and from
     * both Done buttons.
     */
    public void hideEditors() {
        commentCard = rootView.findViewById(R.id.cardEditComment);
        volumeCard = rootView.findViewById(R.id.cardVolumeControl);
        
    	commentCard.setVisibility(View.GONE);
    	volumeCard.setVisibility(View.GONE);
    }

    
    public void applyDialToReminder() {

    	// Starts from the current moment, so the onset is today's date at the dial's time, with
    	// seconds and milliseconds left as they are now.
    	Calendar 	cal = Calendar.getInstance();
    	
		String amPmText = dialView.amPmText;
		
		
		int hours = dialView.hours;
		int minutes = dialView.minutes;
		
        cal.set(Calendar.HOUR, hours);
        cal.set(Calendar.MINUTE, minutes);
        // Any label other than AM counts as PM, and amPmText must be non-null here; for example,
        // hours 7, minutes 5 and PM give 19:05 today.
        int amPm = (amPmText.equals("AM")) ? Calendar.AM : Calendar.PM;
        cal.set(Calendar.AM_PM, amPm);

        reminder.setOnsetDate(cal.getTime());
        
        // The seek bar exists only after the volume card has been opened; otherwise the dial's
        // volume is stored: 5 for a new reminder, the stored one when editing.
        if (volumeSeekBar != null) {
        	reminder.setVolume(volumeSeekBar.getProgress());
        }
        else {
        	//-- default or stored volume
        	reminder.setVolume(dialView.getVolume());
        }

		// Ties the reminder to the current profile on every save, edits included.
		reminder.setPersonId(profile.getId());
		
		// Status A is written on each save.
		reminder.setFromString("STATUS", "A");

	}

    
    
    
    /*******************************************************************
	 *  Dial Views & Control Event Handling
	 *******************************************************************/

	class DateClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A Calendar for the current moment is passed with the reminder to the shared date
			// picker.
			Calendar myCalendar = Calendar.getInstance();
    		ScreenNavigator.showDatePickerForModel(getActivity(), myCalendar, reminder);
			
		}
		
	}

	class RingtoneClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Reminder Title");

		    // The picker is given media item 1 on external storage as its current selection.
		    Uri existingUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);

			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
		    // Request code 1 is what onActivityResult checks to recognise this picker's result.
		    startActivityForResult(intent, 1);
		    
		}
		
	}
	
	class CommentClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {


			// Each opening shows the card again and replaces the Done button's listener.
			commentCard = rootView.findViewById(R.id.cardEditComment);
			commentCard.setVisibility(View.VISIBLE);

			EditText comment = rootView.findViewById(R.id.edtComment);
			comment.setVisibility(View.VISIBLE);
			
			Button okButton = rootView.findViewById(R.id.btnDoneComment);
			okButton.setOnClickListener(new OnClickListener () {

				@Override
				public void onClick(View v) {
					
					String note = ((EditText)rootView.findViewById(R.id.edtComment)).getText().toString();
					// An empty note leaves any earlier comment unchanged, so clearing the text
					// does not remove a comment.
					if (note.length() > 0)
						reminder.setComment(note);
					
					hideEditors();
				}});
		}
		
	}
	
	class VolumeClickListener implements OnClickListener, OnSeekBarChangeListener {

		@Override
		public void onClick(View v) {


			volumeCard = rootView.findViewById(R.id.cardVolumeControl);
			volumeCard.setVisibility(View.VISIBLE);
			
			volumeSeekBar = rootView.findViewById(R.id.seekBarReminderVolumeControl);
			// The seek bar starts at the dial's volume. Once it exists, applyDialToReminder stores
			// its progress instead of the dial's.
			volumeSeekBar.setProgress(dialView.getVolume());
			volumeSeekBar.setOnSeekBarChangeListener(this);

			Button okButton = rootView.findViewById(R.id.btnDoneVolume);
			okButton.setOnClickListener(new OnClickListener () {

				@Override
				public void onClick(View v) {
					hideEditors();
				}});
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			//-- set the reminder volume and update user interface
			dialView.setVolume(progress);
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
			
		}

	}


	/*******************************************************************
	 *  Dial Views & Control Event Handling
	 *******************************************************************/
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Every touch, whether on the dial or the root view, goes to the dial and closes the
		// editor cards; returning true consumes it, so the later move and up events of the gesture
		// keep arriving.
		handleDialTouch(event);

		//-- ensure edit areas are hidden
		hideEditors();
		
		//-- now all ok
		return true;
	}


	private void handleDialTouch(MotionEvent event) {
		final int action = event.getAction();

		int index;
		// Masking strips the pointer index bits, so down and up events for any finger match these
		// cases.
		switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Presses a handle for every pointer currently down, passing each pointer's id.
				for (index=0;index<event.getPointerCount();index++) {
					dialView.pressHandle(event.getX(index),event.getY(index),event.getPointerId(index));
					dialView.invalidate();
				}
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
				for (index=0;index<event.getPointerCount();index++) {
					dialView.pressHandle(event.getX(index),event.getY(index),event.getPointerId(index));
					dialView.invalidate();
				}
			break;
			case MotionEvent.ACTION_MOVE:
				for (index=0;index<event.getPointerCount();index++) {
					// Move events carry positions for all pointers, so each one is forwarded with
					// its id.
					dialView.moveHandle(event.getX(index),event.getY(index),event.getPointerId(index));
					dialView.invalidate();
				}
			break;
			case MotionEvent.ACTION_UP:
				for (index=0;index<event.getPointerCount();index++) {
					// By the final up only one pointer remains, so this releases the last finger.
					dialView.releaseHandle(event.getX(index),event.getY(index),event.getPointerId(index));
					dialView.invalidate();
				}
			break;
			case MotionEvent.ACTION_POINTER_UP:
				// Only the lifted finger is released; the others still hold their knobs.
				index = event.getActionIndex();
				dialView.releaseHandle(event.getX(index),event.getY(index),event.getPointerId(index));
				dialView.invalidate();
			break;
		}

	}


	/****************************************************************************
	 *  current time clock
	 ****************************************************************************/


	public void startClock() {
		
		// A thread that already exists and is alive is left running, so repeated calls start at
		// most one clock.
		if (clockThread == null)
			clockThread = new Thread(this);
		
		if (clockThread.isAlive() == false) {
			clockThread.start();
		}
	}


	public void stopClock() {
	
		// join waits until run has ended before the field is cleared.
		if ((clockThread != null) && (clockThread.isAlive() == true)) {
			clockThread.interrupt();
			try {
				clockThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			clockThread = null;
		}
		
	}



	/**
	 * An interrupt during sleep ends the thread through the catch; one that arrives between sleeps
	 * is seen by the loop check on the field.
	 */
	@Override
	public void run() {
		try {
			//-- loop until interrupted and show the current time
			while (clockThread.isInterrupted() == false) {
	
				//-- update the current time every second
				Thread.sleep(1000);			

				// Views may only be changed on the UI thread, so the label update is posted there.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Calendar cal = Calendar.getInstance();
						// With h:mm a, 19:05 is shown as 7:05 PM; the CharSequence from format is
						// cast to String.
						String timeText = (String) DateFormat.format(timeFormat, cal.getTime());
	
						//-- update the label only
						binder.setStringText(R.id.txtCurrentTime, timeText);
					}
				});
			}
		}
		catch (InterruptedException e) {
			//-- do nothing
			return;
		}
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result for this picker's request code is handled; every result still
		// reaches the superclass.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			
			Uri	uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null URI, as when silent is chosen, leaves the stored sound unchanged.
			if (uri != null) {
			    String ringPath = uri.toString();
			    reminder.setSoundUri(ringPath);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	};

	
}
