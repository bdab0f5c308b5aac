/*
 * Renders a list of MissionVo items as rows of the item_course layout, each showing driver name,
 * amount, departure, arrival, date and a state badge. The adapter keeps its own reference to the
 * list given at construction, and getCount, getCourse and getView read that field. setList
 * replaces only this field, so those methods follow the new list while ArrayAdapter's own methods
 * keep the list passed to super.
 */
package com.dz.vitvit.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dz.vitvit.client.R;
import com.dz.vitvit.client.vo.MissionVo;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends ArrayAdapter<MissionVo> {

	
	private Context context = null;
    private List<MissionVo> list = new ArrayList<MissionVo>();

	public List<MissionVo> getList() {
		return list;
	}

	public void setList(List<MissionVo> list) {
		this.list = list;
	}

	public CourseAdapter(Context context, List<MissionVo> list) {
		super(context, R.layout.item_course, list);
		this.context = context;
		this.list=list;
	}
	   
	 public MissionVo getCourse(int position) {
		 return list.get(position);
	 }
	 
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new view is inflated on every call and convertView is not reused, so each row gets
	    // fresh TextViews.
	    View view = inflater.inflate(R.layout.item_course, parent, false);
	    
	    TextView client = (TextView) view.findViewById(R.id.course_client);
	    TextView montant = (TextView) view.findViewById(R.id.course_montant);
	    TextView depart = (TextView) view.findViewById(R.id.course_depart);
	    TextView arrive = (TextView) view.findViewById(R.id.course_arriver);
	    TextView date = (TextView) view.findViewById(R.id.course_date);
	    TextView badge = (TextView) view.findViewById(R.id.course_badge);
	    
	    MissionVo c = getCourse(position);
	    
	    // An empty driver name is replaced by the Pas_chauffeur string.
	    client.setText(c.getChauffeur().isEmpty() ? context.getString(R.string.Pas_chauffeur) : c.getChauffeur());
	    date.setText(c.getDate());
	    // The amount gets a DZ suffix with no space, e.g. an amount of 1500 reads 1500DZ.
	    montant.setText(c.getMontant()+"DZ");
	    depart.setText(c.getDepart_longue());
	    arrive.setText(c.getArrivee_longue());
	    badge.setText(c.getEtat());
	    // The badge background depends on the exact state text, so the match is case- and
	    // accent-sensitive; any other state keeps the layout's default background and only turns
	    // the text black.
	    switch(c.getEtat()) {
		    case "Terminée" : 
		    	badge.setBackgroundResource(R.drawable.badge_terminer);
		    	break;
		    case "Annulée" :   
		    	badge.setBackgroundResource(R.drawable.badge_annuler);
		    	break;
		    case "En Attente" :   
		    	badge.setBackgroundResource(R.drawable.badge_attente);
		    	break;
		    default : badge.setTextColor(Color.BLACK);
	    }	    
	    return view;
	  }	

}
