/*
 * Builds and upgrades the app's SQLite database on top of DbHelper: tables() names the six record
 * tables, onCreateExtra seeds tags, and onUpgrade moves older data into the new layout. On
 * upgrade, the old REMINDER and BLOODPRESSURE tables are renamed to *_0 names, and text location
 * and posture values are turned into integer codes before the rename. The new tables are then
 * created and rows are copied across with casts. Tag seeding exists twice: seedTags stores
 * positions in iconIds, while seedTagsWithIcons stores drawable resource ids and writes through
 * the database handed to onUpgrade.
 */
package app.bloodpressure;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.analytics.UserActivityRecord;
import app.core.RecordEntity;
import app.db.DbTable;
import app.db.DbHelper;
import app.model.BloodPressureImportRecord;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import app.model.ReminderRecord;
import app.model.TagRecord;

import com.obdarix.healthlete.raldetra.R;

/**
 * Database helper that seeds the standard and internal tags and migrates older schemas into the
 * tables listed by tables().
 */
public class BloodPressureDbHelper extends DbHelper
{
	/**
	 * Set by the constructor and used only to read the tag string-array resources while seeding.
	 */
	Context context;
	/**
	 * Drawable ids in one flat list of 25: 7 activity, 8 mood, 6 weather and 4 location icons.
	 * seedTags stores positions in this array as TAG_ICON, so reordering or inserting an entry
	 * changes which icon every tag seeded that way shows.
	 */
	public final static int iconIds[] =
	{
			R.drawable.ic_activity_exercise , R.drawable.ic_activity_walking , R.drawable.ic_activity ,
			R.drawable.ic_activity_running , R.drawable.ic_activity_outdoor_game , R.drawable.ic_desk , R.drawable.ic_work,
			R.drawable.ic_mood_angry , R.drawable.ic_mood_anoyed , R.drawable.ic_mood_happy , R.drawable.ic_mood_fear , R.drawable.ic_mood_playful , R.drawable.ic_mood_sad , R.drawable.ic_mood_wonder , R.drawable.ic_mood_sad ,
			R.drawable.ic_sunny ,R.drawable.ic_rain ,  R.drawable.ic_snow_heavy , R.drawable.ic_sleet ,R.drawable.ic_thunderstorm , R.drawable.ic_overcast ,
			R.drawable.ic_home1,R.drawable.ic_work1 , R.drawable.ic_hotel , R.drawable.ic_hospital ,
	};
	public BloodPressureDbHelper(Context context, String name,
								  SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public DbTable[] tables()
	{
		// The order here is the order in which onUpgrade runs each table's create statement.
		return new DbTable[]{ new DbTable(new BloodPressureRecord()), new DbTable(new PersonRecord()),
				new DbTable(new ReminderRecord()), new DbTable(new TagRecord()) , new DbTable(new UserActivityRecord()) , new DbTable(new BloodPressureImportRecord())};
	}

	/**
	 * Any exception thrown while seeding, such as an index error from mismatched resource arrays,
	 * is caught here, so it does not leave onCreateExtra.
	 */
	@Override
	public void onCreateExtra()
	{
       try
       {
    	   seedTags();
       }
	   catch (Exception ex)
	   {

	   }
	}
	/**
	 * Inserts one Standard tag per name of each group, then the Internal tags. Group i takes its
	 * names from names[i] and each icon from iconData[i][j]; for example, the third mood name
	 * (i=1, j=2) gets 9, the position of ic_mood_happy in iconIds. The resources must hold at most
	 * four groups, and each name list can be no longer than its icon row (7, 8, 6, 4); otherwise
	 * an ArrayIndexOutOfBoundsException is thrown.
	 */
	private void seedTags()
	{
		int[][] iconData= { {0,1,2,3,4,5,6},{7,8,9,10,11,12,13,14},{15,16,17,18,19,20} , {21,22,23,24}} ;
		String[] groups = context.getResources().getStringArray(R.array.bp_tags_group);
		String[] mood = context.getResources().getStringArray(R.array.bp_tag_mood_list);
		String[] weather= context.getResources().getStringArray(R.array.bp_tag_weather_list);
		String[] location = context.getResources().getStringArray(R.array.bp_tag_location_list);
		String[] activity = context.getResources().getStringArray(R.array.bp_tag_activity_list);
		// The order here must match the group order in bp_tags_group, since both are indexed by
		// the same i.
		String[][] names = { activity ,  mood ,weather , location} ;
		for (int i= 0 ;i < groups.length ;i ++)
		{
			String[] tagData = names[i];
			for (int j=0; j < tagData.length ;j++)
			{
				RecordEntity tag = new TagRecord();
				tag.setFromString("TAG_GROUP", groups[i]);
				tag.setFromString("NAME", tagData[j]);
				tag.setFromString("NAME", tagData[j]);
				tag.setFromString("TRANSLATION", "");
				tag.setFromString("TAG_TYPE", "Standard");
				// A position in iconIds, not a resource id.
				tag.putInteger("TAG_ICON",iconData[i][j]);
				insert(new DbTable(tag));
			}
		}
			// These Internal tags follow the group loop, so they are inserted once, not once per
			// group.
			Integer noIcon = 0;
			RecordEntity tag = new TagRecord();
			tag.setFromString("TAG_GROUP", "Internal");
			tag.setFromString("NAME", "blood pressure");
			tag.setFromString("TRANSLATION", "");
			tag.setFromString("TAG_TYPE", "Internal");
			tag.putInteger("TAG_ICON", noIcon);
			insert(new DbTable(tag));

			RecordEntity bptag1 = new TagRecord();
			bptag1.setFromString("TAG_GROUP", "Internal");
			bptag1.setFromString("NAME", "blood pressure");
			bptag1.setFromString("TRANSLATION", "");
			bptag1.setFromString("TAG_TYPE", "Internal");
			bptag1.putInteger("TAG_ICON", noIcon);
			insert(new DbTable(bptag1));

			RecordEntity cholesteroltag1 = new TagRecord();
			cholesteroltag1.setFromString("TAG_GROUP", "Internal");
			cholesteroltag1.setFromString("NAME", "cholesterol");
			cholesteroltag1.setFromString("TRANSLATION", "");
			cholesteroltag1.setFromString("TAG_TYPE", "Internal");
			cholesteroltag1.putInteger("TAG_ICON", noIcon);
			insert(new DbTable(cholesteroltag1));

			RecordEntity bloodsugartag1 = new TagRecord();
			bloodsugartag1.setFromString("TAG_GROUP", "Internal");
			bloodsugartag1.setFromString("NAME", "blood sugar");
			bloodsugartag1.setFromString("TRANSLATION", "");
			bloodsugartag1.setFromString("TAG_TYPE", "Internal");
			bloodsugartag1.putInteger("TAG_ICON", noIcon);
			insert(new DbTable(bloodsugartag1));

			RecordEntity bloodsugartag = new TagRecord();
			bloodsugartag.setFromString("TAG_GROUP", "Internal");
			bloodsugartag.setFromString("NAME", "blood sugar");
			bloodsugartag.setFromString("TRANSLATION", "");
			bloodsugartag.setFromString("TAG_TYPE", "Internal");
			bloodsugartag.putInteger("TAG_ICON", noIcon);
			insert(new DbTable(bloodsugartag));

	}
	/**
	 * Writes the same tags as seedTags, but TAG_ICON holds the drawable resource id itself, and
	 * every row goes through insertWith on the database onUpgrade is working on. Nothing here
	 * catches exceptions, so a name list longer than its icon row ends onUpgrade with an
	 * ArrayIndexOutOfBoundsException.
	 */
	private void seedTagsWithIcons(SQLiteDatabase db)
	{
		int[][] iconData= { {R.drawable.ic_activity_exercise , R.drawable.ic_activity_walking , R.drawable.ic_activity ,
				R.drawable.ic_activity_running , R.drawable.ic_activity_outdoor_game , R.drawable.ic_desk , R.drawable.ic_work},
				{R.drawable.ic_mood_angry , R.drawable.ic_mood_anoyed , R.drawable.ic_mood_happy , R.drawable.ic_mood_fear , R.drawable.ic_mood_playful , R.drawable.ic_mood_sad , R.drawable.ic_mood_wonder , R.drawable.ic_mood_sad},
				{ R.drawable.ic_sunny ,R.drawable.ic_rain ,  R.drawable.ic_snow_heavy , R.drawable.ic_sleet ,R.drawable.ic_thunderstorm , R.drawable.ic_overcast }  ,
				{R.drawable.ic_home1,R.drawable.ic_work1 , R.drawable.ic_hotel , R.drawable.ic_hospital}  ,
		};
		String[] groups = context.getResources().getStringArray(R.array.bp_tags_group);
		String[] mood = context.getResources().getStringArray(R.array.bp_tag_mood_list);
		String[] weather= context.getResources().getStringArray(R.array.bp_tag_weather_list);
		String[] location = context.getResources().getStringArray(R.array.bp_tag_location_list);
		String[] activity = context.getResources().getStringArray(R.array.bp_tag_activity_list);
		String[][] names = { activity ,  mood ,weather , location} ;
		for (int i= 0 ;i < groups.length ;i ++)
		{
			String[] tagData = names[i];
			for (int j=0; j < tagData.length ;j++)
			{
				RecordEntity tag = new TagRecord();
				tag.setFromString("TAG_GROUP", groups[i]);
				tag.setFromString("NAME", tagData[j]);
				tag.setFromString("NAME", tagData[j]);
				tag.setFromString("TRANSLATION", "");
				tag.setFromString("TAG_TYPE", "Standard");
				tag.putInteger("TAG_ICON",iconData[i][j]);
				insertWith(new DbTable(tag),db);
			}
		}
			Integer noIcon = 0;
			RecordEntity tag = new TagRecord();
			tag.setFromString("TAG_GROUP", "Internal");
			tag.setFromString("NAME", "blood pressure");
			tag.setFromString("TRANSLATION", "");
			tag.setFromString("TAG_TYPE", "Internal");
			tag.putInteger("TAG_ICON", noIcon);
			insertWith(new DbTable(tag),db);

			RecordEntity bptag1 = new TagRecord();
			bptag1.setFromString("TAG_GROUP", "Internal");
			bptag1.setFromString("NAME", "blood pressure");
			bptag1.setFromString("TRANSLATION", "");
			bptag1.setFromString("TAG_TYPE", "Internal");
			bptag1.putInteger("TAG_ICON", noIcon);
			insertWith(new DbTable(bptag1),db);

			RecordEntity cholesteroltag1 = new TagRecord();
			cholesteroltag1.setFromString("TAG_GROUP", "Internal");
			cholesteroltag1.setFromString("NAME", "cholesterol");
			cholesteroltag1.setFromString("TRANSLATION", "");
			cholesteroltag1.setFromString("TAG_TYPE", "Internal");
			cholesteroltag1.putInteger("TAG_ICON", noIcon);
			insertWith(new DbTable(cholesteroltag1),db);

			RecordEntity bloodsugartag1 = new TagRecord();
			bloodsugartag1.setFromString("TAG_GROUP", "Internal");
			bloodsugartag1.setFromString("NAME", "blood sugar");
			bloodsugartag1.setFromString("TRANSLATION", "");
			bloodsugartag1.setFromString("TAG_TYPE", "Internal");
			bloodsugartag1.putInteger("TAG_ICON", noIcon);
			insertWith(new DbTable(bloodsugartag1),db);

			RecordEntity bloodsugartag = new TagRecord();
			bloodsugartag.setFromString("TAG_GROUP", "Internal");
			bloodsugartag.setFromString("NAME", "blood sugar");
			bloodsugartag.setFromString("TRANSLATION", "");
			bloodsugartag.setFromString("TAG_TYPE", "Internal");
			bloodsugartag.putInteger("TAG_ICON", noIcon);
			insertWith(new DbTable(bloodsugartag),db);

	}
	/**
	 * Every step runs whatever oldVersion is, except the nickname fill. Each execSQL call except
	 * the nickname updates catches and logs its SQLException, so a failed step lets the following
	 * steps still run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion)
	{
	        SQLiteDatabase            writableDatabase = null;
	       // A null or closed db falls back to getWritableDatabase; every later step uses
	       // writableDatabase.
	       if(db == null || !db.isOpen() )
	       {
	            writableDatabase      = getWritableDatabase();	
	       }
	       else
	       {
	    	    writableDatabase = db;
	       }
		/*
		 * Rename reminder table
		 * change the sunday monday etc format
		 * change existing bp entries using a one off computed data
		 */
	     
	       
	     if(  tableExists("REMINDER",writableDatabase)    )
	     {
	    	 try
	    	 {
	    		 // Frees the name REMINDER for the INSERT INTO REMINDER further down; the old rows
	    		 // stay in REMINDER_0 and are not copied anywhere here.
	    		 writableDatabase.execSQL("alter table REMINDER rename to REMINDER_0");
	    		 Log.i("UPGRADE_CHECK", "alter table worked");
	    	 }
	    	 catch (SQLException e)
	    	 {
	    		 Log.i("UPGRADE_CHECK", "alter table failed");
	    	 }
	     }
		       
	     // Text locations become integer codes, pairing by index with locationCodes, e.g. "Left Arm"
	     // becomes 3 and "Right Wrist" becomes 0.
	     String [] locations = {"Left Arm","Right Arm","Left Leg","Right Leg", "Left Wrist" ,"Right Wrist"  };
	     Integer []   locationCodes = { 3,2,5,4,1,0}; 
	     for (int i=0; i <locations.length;i++ )
	     {
	    	 StringBuilder query = new StringBuilder();
	    	 try
	    	 {
	    		 // These updates run on the old table before it is renamed; SQLite table names
	    		 // ignore case, so bloodPRESSURE is the BLOODPRESSURE renamed below. A row that
	    		 // already holds a code matches no name and is left as it is.
	    		 query.append("update bloodPRESSURE set Location  = ").append(locationCodes[i]).append (" where Location = '").append(locations[i]).append("'" );
	    		 writableDatabase.execSQL(query.toString());
	    		 Log.i("UPGRADE_CHECK", "location update worked");
	    	 }
	    	 catch( SQLException e)
	    	 {
	    		 Log.e("UPGRADE_CHECK", "location update did not worked");
	    		 Log.e("UPGRADE_CHECK", query.toString());
	    	 }
	     }
	    
		// Each posture name maps to its index: Upright 0, Horizontal 1, Seated 2, Reclined 3.
		String postureNames[] = { "Upright" , "Horizontal" ,"Seated" , "Reclined"};
		Integer[]  postureCodes = {0,1,2,3} ;
		for( int i = 0; i<postureNames.length ; i++)
		{
			StringBuilder query = new StringBuilder();
			try
			{
				query.append("update bloodPRESSURE set Posture  = ").append(postureCodes[i]).append (" where Posture = '").append(postureNames[i]).append("'" );
				writableDatabase.execSQL(query.toString());
				Log.i("UPGRADE_CHECK", "Posture worked");
			}
			catch (SQLException e)
			{
				Log.e("UPGRADE_CHECK", "Posture did not worked");
				Log.e("UPGRADE_CHECK", query.toString());
				Log.e("UPGRADE_CHECK",e.getMessage());
			}
		}
		      
	     try
	     {
	    	 // Both copy statements below read from BLOODPRESSURE_0, so this rename has to come
	    	 // after the code updates and before the copy.
	    	 writableDatabase.execSQL("alter table BLOODPRESSURE rename to BLOODPRESSURE_0");
    		 Log.i("UPGRADE_CHECK", "alter table worked");	 
	     }
       	 catch (SQLException e)
    	 {
    		 Log.e("UPGRADE_CHECK", "rename blood pressure table did not worked");
    	 }
	
	     
	     // Taken before the loop below, which may create TAGS, so it records whether tags were
	     // already there in the old database.
	     boolean tagsSeeded = tableExists("TAGS", writableDatabase);
	     for (DbTable table :tables())
	     {
	    	 Log.i("UPGRADE_CHECK", "Before table");
	    	 try
	    	 {
	    		 // A failed create is logged, and the loop moves on to the next table.
	    		 writableDatabase.execSQL( table.createTableSql());
	    		 Log.i("UPGRADE_CHECK", table.getTableName());
	    	 }
	    	 catch (SQLException ex)
	    	 {
	    		 
	    		 Log.e("UPGRADE_CHECK", "Table creation failed");
	    		 Log.e("UPGRADE_CHECK", table.getTableName());
		    	 
	    	 }
	    	 Log.i("UPGRADE_CHECK", "Before table");
	     }
	     	        
	      
	      // The three-argument tableExists check with "%weight%" picks the copy that carries
	      // WEIGHT. The else branch leaves WEIGHT out and also casts PERSONID to integer. Both
	      // copy _id so each reading keeps its row id, fill TAG with '', and cast the LOCATION and
	      // POSTURE codes set above to integer.
	      if( tableExists("BLOODPRESSURE_0",writableDatabase)  && tableExists("BLOODPRESSURE_0", "%weight%", writableDatabase)   )
	      {
	    	  try
	    	  {
	    		  writableDatabase.execSQL
	    		  (
	    				  " INSERT INTO  BLOOD_PRESSURE ( UPDATEDATE  ,  PULSE  , ONSETDATE  , STATUS  , SOURCEID  , LATITUDE  ,"   +
	    						  " PERSONID  , LOCATION  , CREATEDATE  , _id     , COMMENT  , VERSIONID  , USERNAME  , LONGITUDE  , DIASTOLIC  , "   +
	    						  " POSTURE  , SYSTOLIC  , USERID ,WEIGHT,TAG ) select  UPDATEDATE  ,  PULSE  , ONSETDATE  , STATUS  , SOURCEID  , LATITUDE  , "   +
	    						  " PERSONID  , cast(LOCATION as integer)  , CREATEDATE  , _id     , COMMENT  , VERSIONID  , USERNAME  , LONGITUDE  , DIASTOLIC   , "   +
	    						  " cast(POSTURE as integer)  , SYSTOLIC  , USERID , WEIGHT,'' from BLOODPRESSURE_0"
	    		  ) ;      
	    		  
	    		  Log.i("UPGRADE_CHECK", "insert table worked l= version 4");
	    	  }
	    	  catch (SQLException e)
	    	  {
	    		  Log.e("UPGRADE_CHECK", "insert did not worked");
	    		  Log.e("UPGRADE_CHECK", e.getMessage());
	    	  }
	      }
	      else
	      {
	    	  try
	    	  {
	    		  writableDatabase.execSQL
	    		  (
	    				" insert into blood_pressure  (updatedate , pulse , onsetdate , status , sourceid , latitude , personid , location ,"+ 
	    						  " createdate , _id , comment , versionid , username , longitude , diastolic , userid , posture , " +  
	    						  " systolic,TAG) select updatedate , pulse , onsetdate , status , sourceid , latitude , cast (personid as integer ), cast(LOCATION as integer) ," +
	    						  " createdate , _id , comment , versionid , username , longitude , diastolic , userid , cast(POSTURE as integer) ,"+ 
	    						  " systolic ,'' from BLOODPRESSURE_0 "
	    		  );
	    		  Log.i("UPGRADE_CHECK", "insert table worked less than version 4");
	    	  }
	    	  catch (SQLException e)
	    	  {
	    		  Log.e("UPGRADE_CHECK", "insert else did not worked ");
	    		  Log.e("UPGRADE_CHECK", e.getMessage());
	    	  }
	      }
	     
		if (tableExists("NEW_ALARM",writableDatabase))
		{
			try
			{
	    		  // Packs the seven day columns, read as 0 or 1, into the SELECTED_DAYS bitmask,
	    		  // from Sunday at 2 up to Saturday at 128. For example, Sunday and Wednesday set
	    		  // gives 2 + 16 = 18; the value 1 is never used.
	    		  writableDatabase.execSQL
	    		  (
	    				  " INSERT INTO  REMINDER (UPDATEDATE , SELECTED_DAYS , ONSETDATE, VOLUME, STATUS, SOURCEID, LATITUDE, PERSONID, SOUNDURI, CREATEDATE," +
                                  " REPEAT, STARTDATE,_id, COMMENT, VERSIONID, USERNAME, LONGITUDE, ISREPEAT, TAG, USERID)"                                       +         
	    						  " select UPDATEDATE , SUNDAY*2+ MONDAY*4 + TUESDAY*8 + WEDNESDAY*16 + THURSDAY*32 + FRIDAY*64 + SATURDAY*128"               +                    
	    						    " ,ONSETDATE, VOLUME, STATUS, SOURCEID, LATITUDE, PERSONID, SOUNDURI, CREATEDATE," +                                   
	    						 " REPEAT, STARTDATE,_id, COMMENT, VERSIONID, USERNAME, LONGITUDE, ISREPEAT, TAG, USERID from NEW_ALARM"        
	    		  ) ;      
	    		  
	    		  Log.i("UPGRADE_CHECK", "insert table worked l= version 4");  
			}
			catch (SQLException e)
			{
	   	     	  Log.e("UPGRADE_CHECK", "Reminder");
		    	  Log.e("UPGRADE_CHECK", e.getMessage());
			}
		}
	        
		    // A second attempt at the person table, for when it is still missing after the loop
		    // above.
		    if (!tableExists("PERSON",writableDatabase))
		    {
			    try
			    {
			    	writableDatabase.execSQL((new DbTable(new PersonRecord())).createTableSql());          	 
			    }
			    catch (SQLException e)
			    {
			    	Log.i("UPGRADE_CHECK", "person table create failed ");
			    }
		          
		    }
			       
	    // Fills empty nicknames from the first non-blank of firstname, lastname and relation, else
	    // 'Account'. Each update touches only rows that are still blank, so an earlier source
	    // wins: a row with a blank firstname and a set lastname gets lastname, and the relation
	    // update then skips it. These statements are not wrapped, so an SQLException here leaves
	    // onUpgrade before the tag seeding.
	    if (oldVersion<4)
	    {
	    	 
	         writableDatabase.execSQL(" update person set nickename = firstname  where (nickename is null or  nickename =  '') and (firstname != '' and firstname is not null )" );
	    	 writableDatabase.execSQL( "update person set nickename = lastname  where (nickename is null or  nickename =  '') and (lastname != '' and lastname is not null )");
	    	 writableDatabase.execSQL( "update person set nickename = relation  where (nickename is null or  nickename =  '') and (relation != '' and relation is not null ) " );
	    	 writableDatabase.execSQL(  "\t\tupdate person set nickename = 'Account'  where (nickename is null or  nickename =  '') " 	);
	     	 
	    }

		// Seeds only when the loop above made TAGS; creation or an earlier upgrade seeded it already.
		if (!tagsSeeded)
			seedTagsWithIcons(writableDatabase);
	}

}
