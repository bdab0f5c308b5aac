/*
 * Owns the SQLite schema for the app's local database and stores user records in the utilisateur
 * table. onCreate builds both utilisateur and first_connexion, and onUpgrade drops and rebuilds
 * them, so any version change erases stored users and the first-connection marker. The other
 * methods run insert, read, update and delete statements against utilisateur. They catch every
 * exception and report failure as false, or as a partial or empty list.
 */
package com.dz.vitvit.client.bdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class UtilisateurRepository extends SQLiteOpenHelper {
	
	public UtilisateurRepository(Context context, String nomBase, SQLiteDatabase.CursorFactory cursor, int version) {
		super(context, nomBase, cursor, version);
		// Forces creation or upgrade of the schema as soon as the helper is built.
		getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase bd) {		
		// This column order fixes the positions used by the positional INSERT and by the
		// index-based reads in findAllUtilisateur.
		String requete = "create table utilisateur (id integer primary key autoincrement,id_user text,tel text,nom text,prenom text,token text)";
		bd.execSQL(requete);

		String req1 = "create table first_connexion (id integer primary key autoincrement,connect text)";
		bd.execSQL(req1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {
		bd.execSQL("drop table if exists utilisateur");
		bd.execSQL("drop table if exists first_connexion");
		onCreate(bd);
	}

	public boolean create(Utilisateur utilisateur){
		try{
			SQLiteDatabase bd = this.getWritableDatabase();
			// The leading NULL leaves the id to autoincrement; the five placeholders follow the
			// column order id_user, tel, nom, prenom, token.
			String req = "INSERT INTO utilisateur VALUES (NULL,?,?,?,?,?)";	
				        
			SQLiteStatement s = bd.compileStatement(req);
			s.clearBindings();
			// bindString throws on a null argument, and the catch turns that into a false result
			// with no row inserted.
			s.bindString(1,utilisateur.getIdUser());
			s.bindString(2,utilisateur.getTel());
			s.bindString(3, utilisateur.getNom());
			s.bindString(4, utilisateur.getPrenom());
			s.bindString(5, utilisateur.getToken());			
			s.executeInsert();
			bd.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}		
	}
	
	public List<Utilisateur> findAllUtilisateur(){
		List<Utilisateur> list = new ArrayList<Utilisateur>();
		try{
			SQLiteDatabase bd = this.getWritableDatabase();
			Cursor c = bd.rawQuery("SELECT * FROM utilisateur",null);
		    while (c.moveToNext()){
		    	Utilisateur u = new Utilisateur();		    	
		    	// Index 0 is the autoincrement id, and indexes 1 to 5 map to the columns in
		    	// creation order.
		    	u.setId(c.getInt(0));
		    	u.setIdUser(c.getString(1));
		        u.setTel(c.getString(2));
		        u.setNom(c.getString(3));		        
				u.setPrenom(c.getString(4));
				u.setToken(c.getString(5));
		        list.add(u);
		    }		    
		    c.close();
		}catch(Exception e){
			 e.printStackTrace();
		 }
		return list;
	}
	
	public boolean update(Utilisateur u){
		try{
			// On crée une instance de SQLiteDatabase
			SQLiteDatabase bd = this.getWritableDatabase();
			
			// Only nom and prenom change; id_user, tel and token keep their stored values.
			String requete = "UPDATE utilisateur SET nom = ? , prenom = ? WHERE id = ?" ;
			SQLiteStatement s = bd.compileStatement(requete);

			s.clearBindings();
			s.bindString(1,u.getNom());
			s.bindString(2,u.getPrenom());
			// The id is bound as text, e.g. 3 becomes "3", and the integer affinity of id makes
			// SQLite compare it as the number 3.
			s.bindString(3,u.getId()+"");

			s.execute();
			
			bd.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}		
	}
	
	public boolean delete(Utilisateur u){
		try{
			SQLiteDatabase bd = this.getWritableDatabase();	
			// On initialise la variable requete
			String requete = "DELETE FROM utilisateur WHERE id=?";
			SQLiteStatement s = bd.compileStatement(requete);			
			s.clearBindings();
			
			// Here the id is bound as a double, e.g. 3 becomes 3.0, which still equals the stored
			// integer 3 in SQLite's numeric comparison.
			s.bindDouble(1,u.getId());
			// S'exécute toujours dans un try catch
			s.execute();				
			return true;			
		}catch(Exception e){			
			e.printStackTrace();
			return false;			
		}		
	}

	public boolean deleteAll(){
		try{
			SQLiteDatabase bd = this.getWritableDatabase();			
			// Removes every user row but leaves first_connexion untouched.
			String requete = "DELETE FROM utilisateur";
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

}
