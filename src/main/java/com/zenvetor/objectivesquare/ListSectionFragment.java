/*
 * Lists every section from LevelManager.firstRealSection on, either as a plain title row or as a
 * tappable tile that opens the section's levels. Each tile's name, completion, description and
 * icon views are stored in Vectors under the section id, which leaves null slots for titles.
 * updateScreen later fills those views from LevelManager with progress, a lock or star icon, and,
 * for testers, vote counts. The scroll offset is saved in onPause and set again after the layout
 * is rebuilt.
 */
package com.zenvetor.objectivesquare;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

public class ListSectionFragment extends OSFragment{
	private LinearLayout root;
	/**
	 * Sparse lists indexed by section id; slots for title sections and for ids below
	 * firstRealSection stay null.
	 */
	private Vector<TextView> sectionNames = null;
	private Vector<TextView> sectionCompletions = null;
	private Vector<TextView> sectionDescriptions = null;
	private Vector<ImageView> sectionIcons = null;
	private ScrollView scroll = null;
	/**
	 * Kept across view rebuilds so the list reopens where it was left; resetScroll sets it back to
	 * the top.
	 */
	private int scrollPosition = 0;
	int curId = 0, page;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.fragment_list_section, container, false);
		LevelManager lm = LevelManager.getInstance();
		
		root = (LinearLayout)layout.findViewById(R.id.root);    
		
		sectionNames = new Vector<TextView>();
		sectionCompletions = new Vector<TextView>();
		sectionDescriptions = new Vector<TextView>();
		sectionIcons = new Vector<ImageView>();
		scroll = (ScrollView)layout.findViewById(R.id.scroll);
		
		TextView t = (TextView)layout.findViewById(R.id.pageTitle);
		t.setTypeface(ObjectiveSquare.getFontRegular());
	
		Button go_back = (Button)layout.findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.leaveFragment();
			}
		});
		ObjectiveSquare.setBackgroundState(go_back, R.drawable.ic_back,  R.drawable.ic_back_sel, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
		
        int size = lm.getSectionNb();
        
        for (int iSection=LevelManager.firstRealSection;iSection<size;iSection++) {
        	LevelManager.Section s = lm.getSection(iSection);
        	addSection(iSection, s.sectionName, s.isTitle);
        }
		
        updateScreen();
        
		// Posted so the scroll runs after the ScrollView has measured its new children; scrolling
		// straight away would have no content to move to.
		scroll.post(new Runnable() {
	        public void run() {
	            scroll.scrollTo(0, scrollPosition);
	        }
	    });	
        
		return layout;
	}
	
	private void addSection(int id, String name, boolean isTitle) {
		if (isTitle) {
			LinearLayout layout = (LinearLayout)LayoutInflater.from(this.getActivity()).inflate(R.layout.section_title, root, false);
			TextView t = (TextView)layout.findViewById(R.id.sectionName);
			t.setText(name);
			t.setTypeface(ObjectiveSquare.getFontRegular());
			root.addView(layout);
		} else {
			RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this.getActivity()).inflate(R.layout.section, root, false);
			
			TextView sectionName = (TextView)layout.findViewById(R.id.sectionName);
			TextView sectionCompletion = (TextView)layout.findViewById(R.id.sectionCompletion);
			TextView sectionDescription = (TextView)layout.findViewById(R.id.sectionDescription);
			ImageView sectionIcon = (ImageView)layout.findViewById(R.id.iconSection);
			
			// setSize grows all four lists together and fills the new slots with null; for
			// example, id 5 with a size of 3 grows them to 6 so set(5) works.
			if (sectionCompletions.size()<=id) {
				sectionCompletions.setSize(id+1);
				sectionDescriptions.setSize(id+1);
				sectionNames.setSize(id+1);
				sectionIcons.setSize(id+1);
			}
			
			sectionCompletions.set(id,sectionCompletion);
			sectionDescriptions.set(id,sectionDescription);
			sectionNames.set(id,sectionName);
			sectionIcons.set(id,sectionIcon);
			
				sectionCompletion.setVisibility(View.VISIBLE);
				sectionName.setText(name);
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{android.R.attr.state_pressed}, 
		                new ColorDrawable(getResources().getColor(R.color.grey_tile_selected)));
				states.addState(new int[]{}, 
		                new ColorDrawable(getResources().getColor(R.color.grey_tile)));
				ObjectiveSquare.setBackground(layout,states);
				sectionName.setTypeface(ObjectiveSquare.getFontRegular());
				sectionCompletion.setTypeface(ObjectiveSquare.getFontRegular());
			   
			   layout.setTag(id);
				
			   // Definition des actions
			   layout.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   // The section id is read back from the tag set on this tile.
					   int section = Integer.parseInt(v.getTag().toString());
					   LevelManager.Section s = LevelManager.getInstance().getSection(section);
					   // A section with no levels ignores taps; a locked one shows its reason in
					   // an alert instead of opening.
					   if (s.size()>0) {
						   if (s.isSectionAccessible()) {
						   		listener.showListGame(section);
						   } else {
							   ObjectiveSquare.alert(s.reasonSectionNotAccesible(), getActivity());
						   }
					   } 
				   }
			   });
			
				layout.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v, MotionEvent event) {
	    				switch(event.getAction()) {
			    			case MotionEvent.ACTION_DOWN: {
			    				ObjectiveSquare.setBackground(v, getResources().getDrawable(R.drawable.thumbails_pressed));
			    				break;
			    			}
			    			case MotionEvent.ACTION_UP:
			    			case MotionEvent.ACTION_CANCEL:
			    			case MotionEvent.ACTION_OUTSIDE:
			    			case MotionEvent.ACTION_SCROLL: {
			    				ObjectiveSquare.setBackground(v, getResources().getDrawable(R.drawable.thumbails_not_pressed));
			    				break;
			    			}
	    				}
	    				// Returning false lets the click listener still fire.
	    				return false;
	    			}
	    		});
				
			
				root.addView(layout);
		}
	}
	
	public void onPause() {
		super.onPause();
		// Saved here, while the old view still exists, so onCreateView can restore it.
		scrollPosition = scroll.getScrollY();
	}
	
	public void resetScroll() {
		scrollPosition = 0;
	}
	
	public void updateScreen() {
		
		// Returns if onCreateView has not run yet, because the lists are still null.
		if (sectionCompletions==null)
			return;
		LevelManager lm = LevelManager.getInstance();
		int nbSections = lm.getSectionNb();
		LevelManager.Section s;
		
		for (int iSection=LevelManager.firstRealSection;iSection<nbSections;iSection++) {
			// Title sections have no stored views, so they are skipped.
			if ( !lm.getSection(iSection).isTitle) {
				s = LevelManager.getInstance().getSection(iSection);
				// Shows the count of finished levels over the total, for example "7 / 20".
				sectionCompletions.get(iSection).setText(Integer.toString(s.getNbLevelsDone())+" / "+Integer.toString(s.size()));
				ImageView icon = sectionIcons.get(iSection);
				// The lock takes priority over the stars, so a locked section never shows a star
				// icon.
				if (!s.isSectionAccessible()) {
					icon.setImageResource(R.drawable.locked_filled);
				} else if (s.isSectionAllStars() ) {
					icon.setImageResource(R.drawable.star_section_filled);
				} else {
					icon.setImageResource(R.drawable.star_section_empty);
				}
				
				TextView sectionDescription = sectionDescriptions.get(iSection);
				if (ObjectiveSquare.isTester) {
					// Counts how many levels have each vote value; a negative vote is left out of
					// the counts.
					int[] compteur = new int[ObjectiveSquare.voteChoices.length];
					for (int l=0;l<s.size();l++) {
						int vote = lm.getLevelVote(iSection,l);
						if (vote>=0) {
							compteur[vote]++;
						}
					}
					String description = "";
					boolean begin=true;
					for (int v=0;v<ObjectiveSquare.voteChoices.length;v++) {
						if (compteur[v]>0) {
							if (begin) {
								begin=false;
							} else {
								description += "\n";
							}
							// Each vote value with a non-zero count adds one line, holding the
							// voteChoices entry one index higher and the count; lines are
							// separated by newlines with no leading break.
							description += ObjectiveSquare.voteChoices[v+1]+" : "+compteur[v];
						}
					}
					sectionDescription.setText(description);
					
					// If no level had a vote, the description view is removed from the layout
					// rather than left blank.
					if (description.compareTo("")==0) {
						sectionDescription.setVisibility(View.GONE);
					} else {
						sectionDescription.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	}

}
