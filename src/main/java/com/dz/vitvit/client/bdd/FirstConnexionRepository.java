/*
 * Keeps a marker table, first_connexion, whose rows record that the app has been opened before.
 * create adds a row with the text 1, checkFirstTime reports true while the table has no rows, and
 * deleteAll clears it. onCreate and onUpgrade are empty, so this helper builds no tables. The
 * table must already exist, for example from UtilisateurRepository's onCreate when both helpers
 * open the same database name.
 */
package com.dz.vitvit.client.bdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class FirstConnexionRepository extends SQLiteOpenHelper {
	
	public FirstConnexionRepository(Context context, String nomBase, SQLiteDatabase.CursorFactory cursor, int version) {
		super(context, nomBase, cursor, version);
		// Opening the database here makes creation or upgrade happen at construction rather than
		// at the first query.
		getWritableDatabase();
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
		
	}
	
	public boolean create(){
		try{
			SQLiteDatabase bd = this.getWritableDatabase();
			// NULL lets SQLite choose the autoincrement id; the second column gets the text 1.
			String req = "INSERT INTO first_connexion VALUES (null,?)";
			SQLiteStatement s = bd.compileStatement(req);
			s.clearBindings();
			s.bindString(1,"1");
			s.executeInsert();
			// After closing, later calls reopen the database through getWritableDatabase.
			bd.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}		
	}
	
	public List<FirstConnexion> findAllFirstConnexion(){
		List<FirstConnexion> list = new ArrayList<FirstConnexion>();
		try{
			SQLiteDatabase bd = this.getWritableDatabase();
			// Columns are read by position, 0 the id and 1 the connect text; if an error occurs,
			// the rows read so far are returned.
			Cursor c = bd.rawQuery("SELECT * FROM first_connexion",null);
		    while (c.moveToNext()){
		    	FirstConnexion first = new FirstConnexion();		    	
		    	first.setId(c.getInt(0));		    
		    	first.setConnect(c.getString(1));
		        list.add(first);
		    }		    
		    c.close();
		}catch(Exception e){
			 e.printStackTrace();
		 }
		return list;
	}
	
	public boolean deleteAll(){
		try{
			SQLiteDatabase bd = this.getWritableDatabase();			
			String requete = "DELETE FROM first_connexion";
			SQLiteStatement s = bd.compileStatement(requete);			
			s.clearBindings();			
			// S'exécute toujours dans un try catch
			s.execute();
			return true;			
		}catch(Exception e){			
			e.printStackTrace();
			return false;			
		}		
	}

    public boolean checkFirstTime() {
	    List<FirstConnexion> list = findAllFirstConnexion();
	    // A failed query also leaves the list empty, so it counts as a first time.
	    if(list.isEmpty())
	        return true;
	    return false;
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
