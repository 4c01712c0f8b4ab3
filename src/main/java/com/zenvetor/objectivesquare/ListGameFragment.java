/*
 * Shows one section's levels as a paged grid of thumbnails. onCreateView sizes the grid from the
 * screen, works out how many pages are needed and which page holds each level, and builds a footer
 * row of page-number buttons. A ViewPager then gets one PlaceholderFragment per page from
 * SectionsPagerAdapter. The grid size, level count and sectionId are static, so every page
 * fragment reads the values set by the last onCreateView, and setSectionId must be called before
 * the view is built. updateScreen jumps to the page holding currentLevel, and updatePageNumbers
 * highlights that page's button and scrolls the footer so the button can be seen.
 */
package com.zenvetor.objectivesquare;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetor.objectivesquare.LevelManager.stateLevel;

import java.lang.reflect.Field;
import java.util.List;

public class ListGameFragment extends OSFragment { 
 
/** The {@link android.support.v4.app.FragmentPagerAdapter} that provides a fragment for each page. */
SectionsPagerAdapter mSectionsPagerAdapter = null;
private ViewPager mViewPager;
private LinearLayout footer = null;
private HorizontalScrollView scroll = null;
/**
 * Holds one footer button per page, indexed by zero-based page number; pageNb gives its length.
 */
private Button[] pageNumbersButtons = null;
private int currentLevel, pageNb;
/**
 * Static so that PlaceholderFragment and its click handlers can read the section shown; the value
 * is read each time it is used, not copied in.
 */
static int sectionId;
/**
 * Grid size computed in onCreateView; PlaceholderFragment builds nbLines rows of nbColumns cells
 * from it.
 */
private static int nbColumns,nbLines;
private static int nbPages;
private static int nbLevels;
/**
 * Maps a level index to the zero-based page that shows it; used by updateScreen to open the right
 * page.
 */
private static int[] pageOfLevel = null;

public void setSectionId(int id) {
	sectionId = id;
}

/**
 * Starts on the first level, or for a tester on the level being tested, so the next
 * updateScreen(-1) opens that level's page.
 */
public void resetPage() {
	currentLevel = 0;
    if(ObjectiveSquare.isTester) {
    	currentLevel = LevelManager.getInstance().getCurrentLevelTested(sectionId);
    }
}

public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	setRetainInstance(false);
    View layout = inflater.inflate(R.layout.fragment_list_game, container, false);
    footer = (LinearLayout)layout.findViewById(R.id.footer);
    scroll = (HorizontalScrollView)layout.findViewById(R.id.scroll);
    
    Resources r = getResources();
    
    Typeface tf = ObjectiveSquare.getFontRegular();
    TextView pageTitle = (TextView)layout.findViewById(R.id.pageTitle);
    pageTitle.setText(LevelManager.getInstance().getSection(sectionId).sectionName);
    pageTitle.setTypeface(tf);
    
    
    // Calcul des elements de page
    int dp=ObjectiveSquare.dp2px(1);
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int width = displaymetrics.widthPixels;
    int headerSize = (int)r.getDimension(R.dimen.height_title_page);
    int adSize = listener.getBannerSize();
    // The height left for the grid drops the title strip twice and the ad banner.
    int height = displaymetrics.heightPixels - 2*headerSize - adSize;
    
    // calcul du nombre de colonnes et de lignes en fonction de la taille de l'ecran
    int dpMinWidth = (int) (Math.floor(width / (dp*80 + dp*4)));
    // Both counts use int division, so Math.floor changes nothing. For example, with width 1080
    // and dp 3, the first gives 1080/252 = 4 and the second gives 1080/172 = 6.
    int pxMinWidth = (int) (Math.floor(width / (dp*4 + 160)));
    // Takes the smaller of the two counts, but never below min_column_number; with the numbers
    // above that is 4.
    nbColumns = Math.max(r.getInteger(R.integer.min_column_number), Math.min(dpMinWidth, pxMinWidth));
    // Cells are square, so the side found here also sets how many rows fit. With 4 columns: (1080
    // - 48) / 4 = 258.
    int widthCalculated = (width-nbColumns*4*dp) / nbColumns;
    // With a grid height of 1470: (1470 + 12) / (12 + 258) = 5 rows, but never fewer than
    // min_line_number.
    int pxMinHeight = (int) (Math.floor((height+dp*4) / (dp*4 + widthCalculated)));
    nbLines = Math.max(r.getInteger(R.integer.min_line_number), pxMinHeight);
    
    LevelManager.Section curSection = LevelManager.getInstance().getSection(sectionId);
	nbLevels = curSection.size();
	int maxLevelByPage = nbColumns*nbLines; // nombre de niveaux max sur une page
	// Rounds up so that a partly filled last page still counts; for example, 45 levels at 20 per
	// page give 3 pages.
	nbPages = (int)Math.ceil((double)nbLevels /(maxLevelByPage)); // on arrondi au supérieur la division
	pageOfLevel = new int[nbLevels];
	// Level i goes on page i / maxLevelByPage, matching the first level each PlaceholderFragment
	// shows; with 20 per page, level 44 is on page 2.
	for (int i=0;i<nbLevels;i++)
		pageOfLevel[i]=i/maxLevelByPage;
	
	
    // Create the adapter that will return a fragment for each page.
	mSectionsPagerAdapter = new SectionsPagerAdapter(this.getChildFragmentManager());

    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) layout.findViewById(R.id.pager);
    
    // getCount returns nbPages, so there is one button per page.
    pageNb = mSectionsPagerAdapter.getCount();
    pageNumbersButtons = new Button[pageNb];
    int padding = r.getDimensionPixelOffset(R.dimen.page_number_padding);
    int size = r.getDimensionPixelOffset(R.dimen.size_page_number);
    
    for (int i=0;i<pageNb;i++) {
    	Button b = new Button(getActivity());
    	pageNumbersButtons[i] = b;
    	// A final copy is needed because the anonymous listener cannot capture the changing loop
    	// variable.
    	final int page = i; // permet de ne pas avoir i mais la variable d'itération
    	b.setText(Integer.toString(i+1));
    	b.setTextColor(Color.WHITE);
    	b.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.text_size_page_number));
    	b.setTypeface(tf);
    	LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(size, size);
    	b.setPadding(padding, padding, padding, padding);
    	footer.addView(b, lp);
    	b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(page);
				// Refreshes the highlight straight away rather than waiting for the page change
				// callback.
				updatePageNumbers();
				
			}
		});
    }
    
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
        	updatePageNumbers();
        }
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
    });
    
    Button go_back = (Button)layout.findViewById(R.id.go_back);
	ObjectiveSquare.setBackgroundState(go_back, R.drawable.ic_back,  R.drawable.ic_back_sel, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	go_back.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			listener.leaveFragment();
		}
	});
	
	// Passing -1 keeps currentLevel as resetPage or an earlier call left it.
	updateScreen(-1);
    return layout;
}

/**
 * forceLevel -1 keeps the current level; any other value must be a valid level index, because it
 * indexes pageOfLevel. Nothing is done before the view exists or while the fragment is detached.
 */
public void updateScreen(int forceLevel)
	{
		if ((mViewPager == null) || (getActivity() == null))
			return;
		
		if (forceLevel != -1)
			currentLevel = forceLevel ;
			
		// Setting the adapter again makes the pager rebuild its pages, so level states changed
		// elsewhere are shown.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The page jump is posted through a Handler so that it runs after this call returns, once
		// the new adapter is in place. A jump to another page fires onPageSelected, which
		// refreshes the footer again.
		new Handler().post (new Runnable (){
			public void run (){
				mViewPager.setCurrentItem(pageOfLevel[currentLevel], false);
				}
			});
		
		updatePageNumbers();
	}

/**
 * Needs onCreateView to have run, since it uses mViewPager, the buttons and the scroll view.
 */
public void updatePageNumbers() {

    int currentPage = mViewPager.getCurrentItem();
    
    Resources res = getResources();
    Drawable page_number = res.getDrawable(R.drawable.page_number);
    Drawable page_number_current = getResources().getDrawable(R.drawable.page_number_current);
    for (int i=0;i<pageNb;i++) {
    	boolean curPage = (i==currentPage);
    	ObjectiveSquare.setBackground(pageNumbersButtons[i], curPage?page_number_current:page_number);
    	pageNumbersButtons[i].setTextColor(res.getColor(curPage?R.color.white:R.color.black));
    }
    
    // positionnement ascesneur
    int xPos = pageNumbersButtons[currentPage].getLeft();
    int buttonWidth = pageNumbersButtons[currentPage].getWidth();
    if (xPos<scroll.getScrollX()) {
    	scroll.smoothScrollTo(xPos, 0);
    } else if ((xPos-scroll.getScrollX()+buttonWidth)>scroll.getWidth()) {
    	scroll.smoothScrollTo(xPos+buttonWidth-scroll.getWidth(), 0);
    }
}

@Override
public void onDetach() {
	super.onDetach();
	// reinitialise le gestionnaire de fragments enfants par reflexion
	try {
		// Clears the support Fragment's private child manager field, so the next
		// getChildFragmentManager after a new attach builds a fresh one. If the field is missing,
		// or cannot be set, a RuntimeException is thrown.
		Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		childFragmentManager.setAccessible(true);
		childFragmentManager.set(this, null);
	} catch (NoSuchFieldException e) {
		throw new RuntimeException(e);
	} catch (IllegalAccessException e) {
		throw new RuntimeException(e);
	}
}

/** Classe permettant de remplir SectionsPagerAdapter **/
public static class PlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * sectionNumber is 1-based, as getItem passes position + 1; onCreateView subtracts 1 again.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_game_page, container, false);
        
        // Extraction du numero de page - 1 (pour commencer par 0)
        final int numPage = getArguments().getInt(ARG_SECTION_NUMBER) - 1;

        final Resources r = getActivity().getResources();
        int margin = ObjectiveSquare.dp2px(4);
        // paramètre liés aux vignettes
    	final LevelManager lm = LevelManager.getInstance();
        LinearLayout root = (LinearLayout)rootView.findViewById(R.id.root);   	
        int nbLevelsByPage = nbLines*nbColumns;
    	// The same per-page count as pageOfLevel uses; for example, page index 1 of a 4-by-5 grid
    	// starts at level 20 and ends at 39.
    	int firstLevelInThisPage = numPage*(nbLevelsByPage);
    	int curLevel = firstLevelInThisPage; // numero de niveau dans la section
    	Typeface tf = ObjectiveSquare.getFontRegular();
    	
        for (int line=0;line<nbLines;line++) {
        	
        	LinearLayout thumbails = new LinearLayout(getActivity());
        	thumbails.setOrientation(LinearLayout.HORIZONTAL);
        	LinearLayout pageNumbers = new LinearLayout(getActivity());
        	pageNumbers.setOrientation(LinearLayout.HORIZONTAL);
        	
        	for (int col=0;col<nbColumns;col++) {
        		LinearLayout.LayoutParams lpThumbail = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        		// Each cell takes an equal share of the row width. The first row has no top margin
        		// and the last row has no bottom margin.
        		lpThumbail.setMargins(margin, line==0?0:margin, margin, line==(nbLines-1)?0:margin);
        		// Cells past the last level become transparent views, so a short last page keeps
        		// its grid shape.
        		if (curLevel<nbLevels){
        			final int vote = lm.getLevelVote(sectionId, curLevel);
        			final stateLevel state = lm.getLevelState(sectionId, curLevel);
    				// Testers see locked levels as if they were open.
    				final boolean isLocked = (state==stateLevel.locked) && (!ObjectiveSquare.isTester);
    				final boolean isSolved = (state==stateLevel.done);
					final boolean isWellDone = (state==stateLevel.wellDone);
					final boolean isPerfect = (state==stateLevel.perfect);
    				
					RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.thumbail, null);
                	Thumbail thumbail = (Thumbail) rl.findViewById(R.id.thumbail);
                	// A locked level shows only the lock icon and gets no click or touch listener.
                	if (isLocked) {
	            		rl.findViewById(R.id.iconSection).setVisibility(View.VISIBLE);
	            		thumbail.setVisibility(View.GONE);
                	} else {
                		thumbail.setLevel(sectionId, curLevel);
                	}
                	
	   				// For a tester, a level with vote 0 is hidden but still takes its space in the
	   				// grid.
	   				if ((vote==0) && (ObjectiveSquare.isTester)) {
	   					rl.setVisibility(View.INVISIBLE);
	   				}
                	
                	// ajout du code du niveau
	   				final TextView numLevel = (TextView)rl.findViewById(R.id.numLevel);
	   				numLevel.setTypeface(tf);
	   				String code = lm.getLevel(sectionId, curLevel).code; 
                	numLevel.setText(code);
                	// The level code must be all digits, or parseInt throws. Codes of 100 or more
                	// are drawn at three quarters of the text size.
                	int codeNumber = Integer.parseInt(code);
                	if (codeNumber>=100) {
                		numLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, numLevel.getTextSize() * 3 / 4);
                	}
	   				// modification des paramètres pour le centrage si testeur
                	if (ObjectiveSquare.isTester) {
                		ObjectiveSquare.setBackground(numLevel, null);
                		numLevel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                	}
                	
                	// modification du niveau de résolution
	   				ImageView resolution = (ImageView)rl.findViewById(R.id.resolution);
	   				// At most one star image is set; any other state keeps the layout's default
	   				// image.
	   				if (isSolved) {
	   					resolution.setImageResource(R.drawable.resolution1star);
	   				} else if (isWellDone) {
	   					resolution.setImageResource(R.drawable.resolution2star);
	   				} else if (isPerfect) {
	   					resolution.setImageResource(R.drawable.resolution3star);
	   				}
	   				if (ObjectiveSquare.isTester) {
	   					resolution.setVisibility(View.GONE);
	   				}
	   				
	   				// affichage du vote si testeur
	   				TextView levelVote = (TextView)rl.findViewById(R.id.nbSteps);
	   				if ((ObjectiveSquare.isTester) && (vote>0)) {
		   				levelVote.setTypeface(tf);
	   					levelVote.setText(Integer.toString(vote));
	   				} else {
	   					levelVote.setVisibility(View.GONE);
	   				}
                	
                	// The level index is kept as the tag, and the click handler parses it back to
                	// open that level.
                	rl.setTag(curLevel);
                	
                	if (!isLocked) {
	                	rl.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Reads the static sectionId when clicked, so it opens the section
								// set at that moment.
								ListGameFragment.listener.showGame(sectionId, Integer.parseInt(v.getTag().toString()));
							}
						});
	                	rl.setOnTouchListener(new View.OnTouchListener() {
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
								// Returning false lets the click listener still get the event
								// after the pressed background is set.
								return false;
							}
						});
                	}
                	thumbails.addView(rl,lpThumbail);
        		} else {
        			View v = new View(getActivity());
        			v.setBackgroundColor(r.getColor(R.color.transparent));
        			thumbails.addView(v,lpThumbail);
        		}
        		curLevel++;
        	}
        	
        	// All rows share the page height equally; the row under them wraps its content.
        	root.addView(thumbails,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        	root.addView(pageNumbers,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	
        }
        
        return rootView;
    }
}

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);   	
    	// Drops the pages FragmentPagerAdapter left in this manager under its "android:switcher:"
    	// tags. Otherwise a reused tag would bring back a page built with an old grid size or old
    	// level states.
    	List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
        	FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f: fragments) {
                if (f != null && f.getTag() != null && f.getTag().contains("android:switcher:")) {
                    ft.remove(f);
                }
            }
            // Allows the removal to commit even after the activity's state has been saved.
            ft.commitAllowingStateLoss();
        }
	}

	@Override
	public Fragment getItem(int position) {
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return nbPages;
	}

}// Fin SectionsPagerAdapter

}
