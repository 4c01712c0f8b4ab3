/*
 * Loads level packs from asset text files, tracks each level's progress in SharedPreferences and
 * derives stars, pack unlocks and analytics events from that progress. loadLevels must run first:
 * it builds the section list (index 0 is the Initiation pack, followed by title entries and real
 * packs), reads or migrates each pack's packed state string, and records which packs are open.
 * Later calls such as upgradeLevelState, getStarNumber and notifyUnlockedSections work on that
 * in-memory list and write changes back to preferences. Votes and joker counts are read and
 * written per level under keys built by getLevelCode.
 */
package com.zenvetor.objectivesquare;

import static com.zenvetor.objectivesquare.ObjectiveSquare.D;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zenvetor.objectivesquare.ObjectiveSquare.typeElement;
import com.zenvetor.objectivesquare.Utils.Element;
import com.zenvetor.objectivesquare.Utils.State;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LevelManager {
	/**
	 * The states map to the digits 0 to 4 in declaration order through stateToInt, so a larger
	 * number is always a better result; upgradeLevelState compares these numbers to decide whether
	 * a new result replaces the old one.
	 */
	enum stateLevel {
		locked, unlocked, done, wellDone, perfect
	}; // well done = 2 etoiles / perfect = 3 etoiles

	static int firstRealSection = 1;

	/**
	 * Capacity of every levelStates array, so a pack file may hold at most this many lines before
	 * indexing runs past the array.
	 */
	private static final int MAX_LEVELS_BY_SECTION = 5400;
	public int starNumber = 0;
	private Vector<Section> sections = null;
	public boolean areLevelsLoaded = false;
	/**
	 * One accessibility flag per index in sections, filled by loadLevels and compared by
	 * notifyUnlockedSections; it has 100 slots, so the section list must stay below 100 entries.
	 */
	private boolean[] sectionsAvailables;

	// #region Singleton stuff
	private static LevelManager uniqueInstance = null;

	private LevelManager() {
		sections = new Vector<Section>();
	}

	/**
	 * Synchronized so two threads calling it before the first instance exists still share one
	 * instance.
	 */
	public static synchronized LevelManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new LevelManager();
		}
		return uniqueInstance;
	}

	// #endregion

	// #region Section
	public static class Section {
		private Vector<Level> levels = null;
		String sectionName;
		String sectionCode;
		/**
		 * Count of leading levels that are promoted from locked to unlocked whenever states are
		 * loaded, so a pack starts with this many playable levels.
		 */
		int levelsUnlocked;
		boolean isTitle, isTest;
		boolean isSectionTest = false;
		/**
		 * One digit per level, indexed by level number; stays null for titles and for the
		 * Initiation pack, which is why callers skip index 0.
		 */
		int[] levelStates;
		String sectionFile;

		/**
		 * Title entries have no levels, so size() returns 0 and every loop over their levels does
		 * nothing.
		 */
		Section(String name) {
			sectionName = name;
			isTitle = true;
		}

		/**
		 * Levels are read from the asset right away, but levelStates stays null until loadLevels
		 * fills it.
		 */
		Section(String name, String code, String file, int levelsUnlocked) {
			sectionName = name;
			sectionCode = code;
			sectionFile = file;
			this.levelsUnlocked = levelsUnlocked;
			levels = new Vector<Level>();
			loadLevelsFromFile();
			isTitle = false;
		}

		/**
		 * Regular packs chain: each one opens once the previous pack's current level index reaches
		 * 20, which means its first 20 levels are no longer unlocked or locked. Star packs open at
		 * fixed totals across all packs, and any code not listed, including the easy pack, is
		 * open.
		 */
		boolean isSectionAccessible() {
			if (ObjectiveSquare.isTester)
				return true;
			Resources r = ObjectiveSquare.context.getResources();
			LevelManager lm = LevelManager.getInstance();
			if (sectionCode.compareTo(r.getString(R.string.code_standard_easy)) == 0)
				return true;
			// Example: if the easy pack has levels 0 to 19 done and level 20 unlocked,
			// getCurrentLevel returns 20, so the normal pack opens.
			if (sectionCode.compareTo(r.getString(R.string.code_standard_normal)) == 0)
				return lm.getSection(
						lm.getSectionId(r
								.getString(R.string.code_standard_easy)))
						.getCurrentLevel() >= 20;
			if (sectionCode.compareTo(r
					.getString(R.string.code_standard_difficult)) == 0)
				return lm.getSection(
						lm.getSectionId(r
								.getString(R.string.code_standard_normal)))
						.getCurrentLevel() >= 20;

			if (sectionCode.compareTo(r.getString(R.string.code_standard_advanced)) == 0)
				return lm.getSection(
						lm.getSectionId(r
								.getString(R.string.code_standard_difficult)))
						.getCurrentLevel() >= 20;

			if (sectionCode.compareTo(r.getString(R.string.code_standard_expert)) == 0)
				return lm.getSection(
						lm.getSectionId(r
								.getString(R.string.code_standard_advanced)))
						.getCurrentLevel() >= 20;

			if (sectionCode.compareTo(r.getString(R.string.code_game_gas)) == 0)
				return lm.getStarNumber() >= 200;

			if (sectionCode.compareTo(r.getString(R.string.code_other_apps_gasd)) == 0)
				return lm.getStarNumber() >= 400;

			if (sectionCode.compareTo(r.getString(R.string.code_other_apps_sgas)) == 0)
				return lm.getStarNumber() >= 600;

			if (sectionCode.compareTo(r.getString(R.string.code_other_apps_sbpg)) == 0)
				return lm.getStarNumber() >= 800;
			if (sectionCode.compareTo(r.getString(R.string.code_other_apps_pts)) == 0)
				return lm.getStarNumber() >= 1000;

			return true;
		}

		/**
		 * Builds the message that matches the rule in isSectionAccessible for the same code; codes
		 * without a rule there get an empty string.
		 */
		String reasonSectionNotAccesible() {
			Resources r = ObjectiveSquare.context.getResources();

			if (sectionCode
					.compareTo(r.getString(R.string.code_standard_normal)) == 0)
				return String.format(r.getString(R.string.unlock_pack_levels),
						r.getString(R.string.levels_standard_normal), 20,
						r.getString(R.string.levels_standard_easy));
			if (sectionCode
					.compareTo(r.getString(R.string.code_standard_difficult)) == 0)
				return String.format(r.getString(R.string.unlock_pack_levels),
						r.getString(R.string.levels_standard_difficult), 20,
						r.getString(R.string.levels_standard_normal));

			if (sectionCode
					.compareTo(r.getString(R.string.code_standard_advanced)) == 0)
				return String
						.format(r.getString(R.string.unlock_pack_levels),
								r.getString(R.string.levels_standard_advanced),
								20, r.getString(R.string.levels_standard_difficult));

			if (sectionCode
					.compareTo(r.getString(R.string.code_standard_expert)) == 0)
				return String
						.format(r.getString(R.string.unlock_pack_levels),
								r.getString(R.string.levels_standard_expert),
								20, r.getString(R.string.levels_standard_advanced));

			if (sectionCode.compareTo(r.getString(R.string.code_game_gas)) == 0)
				return String.format(
						r.getString(R.string.unlock_pack_stars),
						r.getString(R.string.levels_game_gas), 200);

			if (sectionCode
					.compareTo(r.getString(R.string.code_other_apps_gasd)) == 0)
				return String
						.format(r.getString(R.string.unlock_pack_stars),
								r.getString(R.string.levels_other_apps_gasd),
								400);

			if (sectionCode
					.compareTo(r.getString(R.string.code_other_apps_sgas)) == 0)
				return String
						.format(r.getString(R.string.unlock_pack_stars),
								r.getString(R.string.levels_other_apps_sgas),
								600);

			if (sectionCode
					.compareTo(r.getString(R.string.code_other_apps_sbpg)) == 0)
				return String
						.format(r.getString(R.string.unlock_pack_stars),
								r.getString(R.string.levels_other_apps_sbpg),
								800);
			if (sectionCode
					.compareTo(r.getString(R.string.code_other_apps_pts)) == 0)
				return String.format(
						r.getString(R.string.unlock_pack_stars),
						r.getString(R.string.levels_other_apps_pts), 1000);
			return "";
		}

		/**
		 * Writes one digit per level, so states locked, done, perfect for three levels become
		 * "024".
		 */
		String getStringLevelStates() {
			StringBuffer outputBuffer = new StringBuffer(MAX_LEVELS_BY_SECTION);
			for (int i = 0; i < size(); i++) {
				outputBuffer
						.append(Integer.toString(levelStates[i]));
			}
			return outputBuffer.toString();
		}

		/**
		 * Each character is parsed as a single digit, so a non-digit character throws
		 * NumberFormatException. Entries past the string's length stay 0 (locked).
		 */
		void loadLevelStates(String states) {
			levelStates = new int[MAX_LEVELS_BY_SECTION];
			for (int i = 0; i < states.length(); i++) {
				String state = Character.toString(states.charAt(i));
				int iState = state.compareTo("") != 0 ? Integer.parseInt(state)
						: 0;
				// Re-applies the starting unlocks on every load, so a level reset to locked inside
				// the first levelsUnlocked entries comes back as unlocked.
				if (iState == stateToInt(stateLevel.locked)
						&& i < levelsUnlocked)
					iState = stateToInt(stateLevel.unlocked);
				levelStates[i] = iState;
			}
		}

		public int size() {
			return (levels == null) ? 0 : levels.size();
		}

		/**
		 * Reads one Level per line of the asset. An IOException ends reading silently and keeps
		 * the levels parsed so far; the count returned equals levels.size().
		 */
		int loadLevelsFromFile() {
			int nbLevels = 0;
			levels.clear();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						ObjectiveSquare.context.getAssets().open(sectionFile),
						"UTF-8"));
				String mLine = reader.readLine();
				while (mLine != null) {
					nbLevels++;
					levels.add(new Level(mLine));
					mLine = reader.readLine();
				}
			} catch (IOException e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			return nbLevels;
		}

		/**
		 * Returns -1 when the section has no levels.
		 */
		int getCurrentLevel() {
			// return the first level unlocked
			int size = size();
			for (int l = 0; l < size; l++)
				if (levelStates[l] == stateToInt(stateLevel.unlocked))
					return l;
			// no level unlocked -> return the first one locked
			for (int l = 0; l < size; l++)
				if (levelStates[l] == stateToInt(stateLevel.locked))
					return l;
			// no level locked -> return the last one
			return size - 1;
		}

		/**
		 * Example: states done, perfect, locked give 1 + 3 + 0 = 4 stars.
		 */
		int getSectionStarNumber() {
			int nbStars = 0;
			for (int l = 0; l < size(); l++) {
				stateLevel sl = intToState(levelStates[l]);
				switch (sl) {
				case done:
					nbStars += 1;
					break;
				case wellDone:
					nbStars += 2;
					break;
				case perfect:
					nbStars += 3;
					break;
				}
			}
			return nbStars;
		}

		int getNbLevelsDone() {
			int nbLevelsDone = 0;
			for (int l = 0; l < size(); l++) {
				stateLevel sl = intToState(levelStates[l]);
				if (sl == stateLevel.locked || sl == stateLevel.unlocked)
					continue;
				nbLevelsDone++;
			}
			return nbLevelsDone;
		}

		/**
		 * Also true for a section with no levels, since 0 equals 0.
		 */
		boolean isSectionFinished() {
			return getNbLevelsDone() == size();
		}

		boolean isSectionAllStars() {
			return getSectionStarNumber() == size() * 3;
		}

	}

	// #endregion

	// #region Level
	public static class Level {
		/**
		 * squares and objectives are parallel: entry i of both comes from the same group of tokens
		 * and shares its color character and index.
		 */
		Vector<Element> squares;
		Vector<Element> objectives;
		Vector<Element> changeDirs;
		public String code;
		public int lX, lY;
		public int nbSquares;
		public int nbChangeDir;
		public int nbSolution;
		/**
		 * Each entry is the index of the square to move, found by color; a color that matches no
		 * square is stored as -1.
		 */
		public int[] solution;

		/**
		 * Returns a new vector on every call, one State per square taken from its starting
		 * position and direction, so callers can change it freely.
		 */
		Vector<State> getStartStates() {
			Vector<State> startStates = new Vector<State>(nbSquares);
			for (int i = 0; i < nbSquares; i++) {
				Element e = squares.get(i);
				State s = new State(e.x, e.y, e.dir);
				startStates.add(s);
			}
			return startStates;
		}

		private int getIdColor(char color) {
			for (int i = 0; i < nbSquares; i++)
				if (squares.get(i).color == color)
					return i;
			return -1;
		}

		/**
		 * A line has the form "code;definition;solution". The definition starts with width,
		 * height, square count and change-direction count. Each square then takes six tokens:
		 * color, x, y, direction, and the objective's x and y. Each change-direction cell takes
		 * four tokens, of which the first is skipped. The solution is a move count followed by
		 * that many color characters.
		 */
		Level(String line) {
			String[] globalElems = line.split(";");
			String def;
			code = globalElems[0];
			def = globalElems[1];
			squares = new Vector<Element>();
			objectives = new Vector<Element>();
			changeDirs = new Vector<Element>();
			String[] elems = def.split(" ");
			lX = Integer.parseInt(elems[0]);
			lY = Integer.parseInt(elems[1]);
			nbSquares = Integer.parseInt(elems[2]);
			nbChangeDir = Integer.parseInt(elems[3]);
			int pos = 4;
			int i = 0;
			for (; i < nbSquares; i++) {
				Element s = new Element(typeElement.square,
						elems[pos].charAt(0), Integer.parseInt(elems[pos + 1]),
						Integer.parseInt(elems[pos + 2]),
						D(elems[pos + 3].charAt(0)), i);
				squares.add(s);
				Element o = new Element(typeElement.objective,
						elems[pos].charAt(0), Integer.parseInt(elems[pos + 4]),
						Integer.parseInt(elems[pos + 5]), i);
				objectives.add(o);
				pos = pos + 6;
			}
			// Example: with 2 squares, change-direction tokens start at pos 4 + 2 * 6 = 16, and
			// the second one starts at 20.
			for (i = 0; i < nbChangeDir; i++) {
				Element c = new Element(typeElement.changeDir,
						Integer.parseInt(elems[pos + 1]),
						Integer.parseInt(elems[pos + 2]),
						D(elems[pos + 3].charAt(0)));
				changeDirs.add(c);
				pos = pos + 4;
			}
			// Now load the solution

			elems = globalElems[2].split(" ");
			nbSolution = Integer.parseInt(elems[0]);
			solution = new int[nbSolution];
			for (i = 0; i < nbSolution; i++)
				solution[i] = getIdColor(elems[i + 1].charAt(0));
		}
	}

	// #endregion

	public void loadLevels() {
		// Every resource array is read by the same index i, so all of them must have matching
		// lengths; only the section name array's length bounds the loop.
		sections.clear();
		int size;
		Vector<String> groupNames = new Vector<String>();
		Vector<String> sectionNames = new Vector<String>();
		Vector<String> sectionGroup = new Vector<String>();
		Vector<String> sectionCodes = new Vector<String>();
		Vector<String> sectionFileNames = new Vector<String>();
		Vector<String> sectionUnlockedLevels = new Vector<String>();
		ObjectiveSquare.loadArray(groupNames, R.array.group_names);
		size = ObjectiveSquare.loadArray(sectionNames, R.array.section_name);
		ObjectiveSquare.loadArray(sectionGroup, R.array.section_group);
		ObjectiveSquare.loadArray(sectionCodes, R.array.section_code);
		ObjectiveSquare.loadArray(sectionFileNames, R.array.section_file);
		ObjectiveSquare.loadArray(sectionUnlockedLevels,
				R.array.section_unlocked_levels);

		String curSectionGroup = "";
		int curSectionGroupId = 0;
		sectionsAvailables = new boolean[100];
		// Index 0 always holds this built-in pack, which getLevelState reports as perfect and
		// upgradeLevelState and getStarNumber skip.
		sections.add(new Section("Initiation", "Initiation", "initiation.txt",
				0));
		
		for (int i = 0; i < size; i++) {
			Section s;
			// Get the section group -> add a group to the sections
			if (sectionGroup.get(i) != curSectionGroup) {
				// Group titles are taken from group_names in order, so the nth group change uses
				// the nth group name.
				curSectionGroup = sectionGroup.get(i);
				sections.add(new Section(groupNames.get(curSectionGroupId)));
				curSectionGroupId++;
			}
			// An empty display name marks a test pack: it is shown by its file name and is skipped
			// by notifyUnlockedSections.
			boolean isSectionTest = false;
			String nameSection;
			if (sectionNames.get(i).compareTo("") == 0) {
				// No name for this section -> set the filename
				nameSection = sectionFileNames.get(i);
				isSectionTest = true;
			} else
				nameSection = sectionNames.get(i);

			s = new Section(nameSection, sectionCodes.get(i),
					sectionFileNames.get(i),
					Integer.parseInt(sectionUnlockedLevels.get(i)));
			s.isTest = isSectionTest;
			// Taken before the add, so it is the index the new section will have in sections.
			int idSection = sections.size();
			sections.add(s);
			if (s.isTitle)
				continue;
			// Get the level states for this section, load them from the per-level preferences if not available
			String levelStates = ObjectiveSquare.prefs.getString(
					getSectionCode(idSection), "");
			// No packed string yet, so each level's state is read from its old per-level key and
			// the result is saved as one packed string; later loads take the else branch.
			if (levelStates.compareTo("") == 0) {
				s.levelStates = new int[MAX_LEVELS_BY_SECTION];
				for (int j = 0; j < s.size(); j++) {
					int stateToLoad = stateToInt(getOldLevelState(idSection, j));
					if (stateToLoad == stateToInt(stateLevel.locked)
							&& j < s.levelsUnlocked)
						stateToLoad = stateToInt(stateLevel.unlocked);
					s.levelStates[j] = stateToLoad;
				}
				saveSectionLevelState(idSection);
			} else
				s.loadLevelStates(levelStates);
		}
		// Get the availability for each "real" section (not a title)
		for (int i = 0; i < sections.size(); i++) {
			Section s = sections.get(i);
			if (s.isTitle)
				continue;
			// Availability is computed only after every pack's states are loaded, because
			// star-based rules add up stars across all packs.
			sectionsAvailables[i] = s.isSectionAccessible();
		}
		areLevelsLoaded = true;
	}

	/**
	 * Titles have no levels and index 0 is ignored by upgradeLevelState, so only real packs are
	 * reset. Each level write starts its own save thread, and the starting unlocks come back on
	 * the next loadLevels.
	 */
	public void resetCompletion() {
		for (int s = 0; s < getSectionNb(); s++)
			for (int l = 0; l < sections.get(s).size(); l++) {
				upgradeLevelState(s, l, stateLevel.locked, true);
			}
	}

	public Section getSection(int sectionId) {
		return sections.get(sectionId);
	}

	public int getSectionNb() {
		return sections.size();
	}

	public Level getLevel(int sectionId, int levelId) {
		return sections.get(sectionId).levels.get(levelId);
	}

	/**
	 * The key is "com.zenvetor.objectivesquare.<sectionCode>.<levelId>". The ".jokers" and ".vote"
	 * suffixes are appended to it.
	 */
	private String getLevelCode(int sectionId, int levelId) {
		return "com.zenvetor.objectivesquare." + getSection(sectionId).sectionCode + "."
				+ Integer.toString(levelId);
	}

	/**
	 * Key of the packed state string for a pack; per-level keys from getLevelCode extend it with a
	 * dot and the level index.
	 */
	private String getSectionCode(int sectionId) {
		return "com.zenvetor.objectivesquare." + getSection(sectionId).sectionCode;
	}

	/**
	 * Title entries are skipped because they have no code; returns -1 when no pack matches.
	 */
	private int getSectionId(String code) {
		for (int s = 0; s < getSectionNb(); s++) {
			Section section = sections.get(s);
			if (section.isTitle)
				continue;
			if (section.sectionCode.compareTo(code) == 0)
				return s;
		}
		return -1;
	}

	/**
	 * Section 0 has no state array, so it always reports perfect.
	 */
	stateLevel getLevelState(int sectionId, int levelId) {
		return (sectionId == 0) ? stateLevel.perfect : intToState(getSection(sectionId).levelStates[levelId]);
	}

	/**
	 * Reads the per-level key used before packed strings existed; a missing key reads as 0, which
	 * is locked.
	 */
	stateLevel getOldLevelState(int sectionId, int levelId) {
		return intToState(ObjectiveSquare.prefs.getInt(getLevelCode(sectionId, levelId),
				0));
	}

	/**
	 * Any value outside 0 to 4 reads as locked.
	 */
	public static stateLevel intToState(int state) {
		switch (state) {
		default:
		case 0:
			return stateLevel.locked;
		case 1:
			return stateLevel.unlocked;
		case 2:
			return stateLevel.done;
		case 3:
			return stateLevel.wellDone;
		case 4:
			return stateLevel.perfect;
		}
	}

	public static int stateToInt(stateLevel state) {
		switch (state) {
		default:
		case locked:
			return 0;
		case unlocked:
			return 1;
		case done:
			return 2;
		case wellDone:
			return 3;
		case perfect:
			return 4;
		}
	}

	/**
	 * Example: a level stored as perfect (4) that is finished as wellDone (3) keeps 4 unless
	 * allowDowngrade is set. Section 0 is never written.
	 */
	void upgradeLevelState(int sectionId, int levelId, stateLevel state, boolean allowDowngrade) {
		if (sectionId > 0) {
			Section s = getSection(sectionId);
			int currentState = s.levelStates[levelId];
			int newState = stateToInt(state); 
			if ((newState > currentState) || allowDowngrade) {
				s.levelStates[levelId] = newState;
				saveSectionLevelState(sectionId);
			}
		}
	}

/**
 * The write runs on a new thread and reads levelStates when it runs, so it saves whatever the
 * array holds at that moment rather than at the time of the call.
 */
void saveSectionLevelState(final int sectionId) {
	new Thread(new Runnable() {
		public void run() {
			   Section s = getSection(sectionId);
			   final SharedPreferences.Editor prefsEdit = ObjectiveSquare.prefs.edit();
			   prefsEdit.putString(getSectionCode(sectionId), s.getStringLevelStates());
			   prefsEdit.commit();
		}
	}).start();
}

	/**
	 * Starts at 1 to skip the Initiation pack, whose levelStates is null.
	 */
	int getStarNumber() {
		int nbStars = 0;
		for (int idSection = 1; idSection < sections.size(); idSection++) {
			Section section = sections.get(idSection);
			if (section.isTitle)
				continue;
			nbStars += sections.get(idSection).getSectionStarNumber();
		}
		return nbStars;
	}

	int getJokersUsedInTheLevel(int sectionId, int levelId) {
		return ObjectiveSquare.prefs.getInt(getLevelCode(sectionId, levelId) + ".jokers", 0);
	}

	/**
	 * Reads the current count and writes it back plus one, starting from 0 for a level with no
	 * key.
	 */
	void addAJokerUsedInTheLevel(int sectionId, int levelId) {
		final SharedPreferences.Editor prefsEdit = ObjectiveSquare.prefs.edit();
		prefsEdit.putInt(getLevelCode(sectionId, levelId) + ".jokers", getJokersUsedInTheLevel(sectionId, levelId)+1);
		prefsEdit.commit();
	}

	void setLevelVote(int sectionId, int levelId, int vote) {
		final SharedPreferences.Editor prefsEdit = ObjectiveSquare.prefs.edit();
		prefsEdit.putInt(getLevelCode(sectionId, levelId)+ ".vote", vote);
		prefsEdit.commit();
	}


	/**
	 * -1 means no vote was stored for the level.
	 */
	int getLevelVote(int sectionId, int levelId) {
		return ObjectiveSquare.prefs.getInt(getLevelCode(sectionId, levelId)+ ".vote", -1);
	}

	/**
	 * Finds the last level with a vote and returns the level after it. Example: with 30 levels and
	 * votes up to level 11, it returns 12. It returns 0 when nothing was voted or when the last
	 * level has a vote.
	 */
	int getCurrentLevelTested(int sectionId) {
		Section s = getSection(sectionId);
		int size = s.size();
		for (int l=size-1; l>=0; l--)
			if (getLevelVote(sectionId, l)!=-1) {
				return (l==size-1)? 0 : l+1;
			}
		return 0;
		
	}



/**
 * Example: with a 10-step solution, 10 steps or fewer is perfect, 11 to 15 is wellDone (up to 1.5
 * times), and 16 or more is done.
 */
stateLevel getCalculatedLevelState(int nbSteps, int nbStepsSolution) {
	return ((nbSteps <= nbStepsSolution) ? stateLevel.perfect
			: ((nbSteps <= 1.5f * nbStepsSolution) ? stateLevel.wellDone
					: stateLevel.done));
						


}

/**
 * Only a change from closed to open shows an alert; a pack that closes just updates its stored
 * flag.
 */
void notifyUnlockedSections(Context c) {
	for (int i =1 ; i< sections.size(); i++) {
		Section s = sections.get(i);
		if (s.isTitle || s.isTest)
			continue;
		boolean isSectionAccessible = s.isSectionAccessible(); 
		// Alerts when a section becomes accessible, and stores every change so each unlock is
		// announced only once. Test sections are never announced.
		if (sectionsAvailables[i] != isSectionAccessible) {
			// New section unlocked
			if (isSectionAccessible)
				ObjectiveSquare.alert(String.format(c.getResources().getString(R.string.unlocked_pack),
						s.sectionName), c);
			sectionsAvailables[i] = isSectionAccessible;
		}
	}
}

/**
 * Unlike notifyUnlockedSections, test packs are included here. The boolean preference written by
 * updateStatistics makes each kind of event go out at most once per pack.
 */
void sendStatistics() {
	for (int i =1 ; i< sections.size(); i++) {
		Section s = sections.get(i);
		if (s.isTitle)
			continue;
		if (s.isSectionAccessible()) {
			if (!ObjectiveSquare.prefs.getBoolean(ObjectiveSquare.package_is_unlocked+s.sectionCode, false))
				updateStatistics("Packs débloqués", ObjectiveSquare.package_is_unlocked, s.sectionCode);
		}
		if (s.isSectionFinished()) {			
			if (!ObjectiveSquare.prefs.getBoolean(ObjectiveSquare.package_is_finished+s.sectionCode, false))
				updateStatistics("Packs terminés", ObjectiveSquare.package_is_finished, s.sectionCode);
		}
		if (s.isSectionAllStars()) {			
			if (!ObjectiveSquare.prefs.getBoolean(ObjectiveSquare.package_is_all_stars+s.sectionCode, false))
				updateStatistics("Packs all stars", ObjectiveSquare.package_is_all_stars, s.sectionCode);
		}
				
	}
}

/**
 * The flag is committed before the event is sent, so a later sendStatistics call will not send the
 * same event again.
 */
private void updateStatistics(String eventAction, String prefix, String code) {
	final SharedPreferences.Editor prefsEdit = ObjectiveSquare.prefs.edit();
	prefsEdit.putBoolean(prefix+code, true);
	prefsEdit.commit();

	EasyTracker et = EasyTracker.getInstance(ObjectiveSquare.context);
	et.send(MapBuilder
			.createEvent("Packs de niveaux",   // Event category (required)
					eventAction,  // Event action (required)
					code,   // Event label
					null)            // Event value
					.build()
			);
}

/**
 * Writes one line per voted level as "packName;levelCode;vote;choice" to a private file and
 * returns a send intent that attaches that file. If an IOException occurs, it prints the stack
 * trace and still returns the intent.
 */
Intent sendVotes() {
	String fileName = "votes.txt";
	File file = ObjectiveSquare.context.getFileStreamPath(fileName);
	FileOutputStream fOut;
	try {
		fOut = ObjectiveSquare.context.openFileOutput(fileName, Context.MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);

		String fileContent = ""; 
		for (int s=0; s< getSectionNb(); s++) {
			Section sec = getSection(s);
			if (sec.isTitle)
				continue;
			for (int l = 0; l < sec.size(); l++) {
				int vote = getLevelVote(s, l);
				if (vote < 0)
					continue;
				fileContent+=sec.sectionName+";";
				fileContent+=getLevel(s, l).code +";";
				fileContent+=Integer.toString(vote) + ";";
				// The array is indexed with vote + 1, so a vote of 0 reads entry 1.
				fileContent+=ObjectiveSquare.voteChoices[vote+1] + "\n";				

			}
		}
		osw.write(fileContent);
		osw.flush();
		osw.close();

		// File reading stuff
		FileInputStream fIn = ObjectiveSquare.context.openFileInput(fileName);
		InputStreamReader isr = new InputStreamReader(fIn);
		char[] inputBuffer = new char[fileContent.length()];
		isr.read(inputBuffer);
		isr.close();
		String readString = new String(inputBuffer);
		boolean isTheSame = fileContent.equals(readString);
		Log.i("File Reading stuff", "blue = " + isTheSame);

	} catch (IOException ioe) {
		ioe.printStackTrace();
	}
	// The attachment URI is built from the file path taken before writing, so it points to the
	// same private file.
	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	emailIntent.setType("vnd.android.cursor.dir/email");
	String to[] = {"votes@mail.example"};
	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

	// The mail app reads the private file through the FileProvider, by the granted permission.
	emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ObjectiveSquare.context, "com.zenvetor.objectivesquare.fileprovider", file));
	emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Objective Square Vote");
	return emailIntent;
}
	
}
