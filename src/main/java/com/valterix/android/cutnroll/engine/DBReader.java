/*
 * Loads a level package from XML, either a bundled asset or a chosen test file, into three static
 * caches: levels by index, game objects by id and help objects by id. The constructor fills the
 * caches when they are stale, on the caller's thread. run(), on the new thread, replays one level
 * into a GameEngine from the cache, adding bodies first and linking elements after.
 * destroyDBCache() empties the caches so the next constructor parses again. Static helpers turn
 * attribute strings into type codes and arrays, and each helper returns -1 or null for absent
 * input.
 */
package com.valterix.android.cutnroll.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.valterix.android.cutnroll.GameActivity;

import com.valterix.android.cutnroll.engine.dbelements.ChainElement;
import com.valterix.android.cutnroll.engine.dbelements.GameElement;
import com.valterix.android.cutnroll.engine.dbelements.GunElement;
import com.valterix.android.cutnroll.engine.dbelements.HelpElement;
import com.valterix.android.cutnroll.engine.dbelements.JointElement;
import com.valterix.android.cutnroll.engine.dbelements.LevelElement;
import com.valterix.android.cutnroll.engine.dbelements.NailElement;
import com.valterix.android.cutnroll.engine.dbelements.SpringElement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends Thread so that loading a level into the engine can run off the UI thread, while parsing
 * is done by the constructor. The parsed data sits in static fields, so every instance in the
 * process sees the same cache.
 */
public class DBReader extends Thread {

	/**
	 * Used with String.split, which takes a regular expression; a plain comma needs no escaping
	 * there.
	 */
	public static final String SEPARATOR = ",";

	/**
	 * Takes either a name ("RESIZE", "UNION") or its number ("0", "1") and returns the code, or
	 * -1. A number outside the set, such as "7", also gives -1. An unknown non-numeric name
	 * reaches Integer.parseInt, and its NumberFormatException is not caught here.
	 */
	public int getTextureType(String s) {
		int result;
		if (isUsing(s)) {
			// Names are matched first, so that only strings that match no name are tried as
			// numbers.
			if (s.contentEquals(TEXTURE_RESIZE_STR))
				result = TEXTURE_RESIZE;
			else if (s.contentEquals(TEXTURE_UNION_STR))
				result = TEXTURE_UNION;
			else {
				result = Integer.parseInt(s);
				if (!((result == TEXTURE_RESIZE) | (result == TEXTURE_UNION))) {
					print("ERROR: invalid db:textureType value");
					result = -1;
				}
			}
		} else {
			print("ERROR: invalid db:textureType value");
			result = -1;
		}
		return 	result;
	}

	/**
	 * These values are what the numeric form of the attribute must equal.
	 */
	public static final int TEXTURE_RESIZE = 0;
	public static final int TEXTURE_UNION = 1;

	/**
	 * Same name-or-number scheme as getTextureType, over the six shape codes 10 to 15; anything
	 * else gives -1, and an unknown non-numeric name throws from parseInt.
	 */
	public int getShapeType(String s) {
		int i;
		if (isUsing(s)) {
			if (s.contentEquals(RECT_SHAPE_STR))
				i = RECT_SHAPE;
			else if (s.contentEquals(POLYGON_SHAPE_STR))
				i = POLYGON_SHAPE;
			else if (s.contentEquals(CIRCLE_SHAPE_STR))
				i = CIRCLE_SHAPE;
			else if (s.contentEquals(TRIANGLE_SHAPE_STR))
				i = TRIANGLE_SHAPE;
			else if (s.contentEquals(TRIANGLE_RIGHT_SHAPE_STR))
				i = TRIANGLE_RIGHT_SHAPE;
			else if (s.contentEquals(TRIANGLE_LEFT_SHAPE_STR))
				i = TRIANGLE_LEFT_SHAPE;
			else {
				i = Integer.parseInt(s);
				if (!((i == RECT_SHAPE) | (i == POLYGON_SHAPE)
						| (i == CIRCLE_SHAPE) | (i == TRIANGLE_SHAPE)
						| (i == TRIANGLE_RIGHT_SHAPE) | (i == TRIANGLE_LEFT_SHAPE))) {
					print("ERROR: invalid db:shapeType value");
					i = -1;
				}
			}
		} else {
			print("ERROR: invalid db:shapeType value");
			i = -1;
		}
		return i;
	}

	/**
	 * The numeric form is checked against these exact values. CIRCLE is 10, the lowest of the six,
	 * and is not the first name checked.
	 */
	public static final int RECT_SHAPE = 11;
	public static final int POLYGON_SHAPE = 12;
	public static final int CIRCLE_SHAPE = 10;
	public static final int TRIANGLE_SHAPE = 13;
	public static final int TRIANGLE_RIGHT_SHAPE = 14;
	public static final int TRIANGLE_LEFT_SHAPE = 15;

	/**
	 * Unlike the other type parsers, absent input gives -1 with no message. getBodyType relies on
	 * this when one half of a combined value is empty.
	 */
	private int getSpecificBodyType(String s) {
		int i;
		if (isUsing(s)) {
			if (s.contentEquals(HOT_STR))
				i = HOT;
			else if (s.contentEquals(ICE_STR))
				i = ICE;
			else if (s.contentEquals(FRAGILE_STR))
				i = FRAGILE;
			else {
				i = Integer.parseInt(s);
				if (!((i == HOT) | (i == ICE) | (i == FRAGILE))) {
					print("ERROR: invalid specificBodyType value");
					i = -1;
				}
			}
		} else {
			i = -1;
		}
		return i;
	}

	/**
	 * Multiples of ten, so that one of them can be added to a body type of 0 or 1 and split off
	 * again later. For example, DYNAMIC_BODY + ICE = 21.
	 */
	public static final int HOT = 10;
	public static final int ICE = 20;
	public static final int FRAGILE = 30;

	/**
	 * Returns the base body type plus any specific type as one sum. A value with "|" is split and
	 * each half is parsed recursively. "DYNAMIC|ICE" gives 1 + 20 = 21, and "ICE|DYNAMIC" gives
	 * the same 21. The "|" must not come first (ind > 0); a leading "|" falls through to parseInt.
	 */
	private int getBodyType(String s) {
		int i = 0;
		if (isUsing(s)) {
			// combined form "BODY|SPECIFIC" in either order
			int ind = s.indexOf("|");
			if (ind > 0) {
				String s1 = s.substring(0, ind);
				String s2 = s.substring(ind + 1);
				int specType;
				// If the left half is a specific type name, the halves are taken as swapped, so
				// "HOT|STATIC" also gives 0 + 10 = 10.
				int type = (s1.contentEquals(HOT_STR) | s1.contentEquals(ICE_STR)
						| s1.contentEquals(FRAGILE_STR)) ? -1 : getBodyType(s1);
				// type is -1 either because s1 was a specific name or because s1 itself failed to
				// parse; in both cases the halves are read the other way round.
				if (type == -1) {
					type = getBodyType(s2);
					specType = getSpecificBodyType(s1);
				} else {
					specType = getSpecificBodyType(s2);
				}
				// Worked case for "STATIC|FRAGILE": 0 + 30 = 30. parseAndSaveDataFromXML later
				// splits 30 back into FRAGILE and STATIC.
				i = type + specType;
			} else {
				if (s.contentEquals(STATIC_BODY_STR))
					i = STATIC_BODY;
				else if (s.contentEquals(DYNAMIC_BODY_STR))
					i = DYNAMIC_BODY;
				else {
					// The numeric form accepts only the sums that the combined form can produce:
					// 0, 1, 10, 11, 20, 21, 30 and 31.
					i = Integer.parseInt(s);
					if (!((i == STATIC_BODY) | (i == DYNAMIC_BODY)
							| (i == HOT) | (i == ICE) | (i == DYNAMIC_BODY
									+ HOT)
							| (i == DYNAMIC_BODY + ICE) | (i == FRAGILE)
							| (i == DYNAMIC_BODY + FRAGILE))) {
						print("ERROR: invalid db:bodyType value");
						i = -1;
					}
				}
			}
		} else {
			print("ERROR: invalid db:bodyType value");
			i = -1;
		}
		return i;
	}

	public static final int STATIC_BODY = 0;
	public static final int DYNAMIC_BODY = 1;

	/**
	 * Name-or-number parser for help element types. The XML loader in this class does not call it
	 * and decides the help type by its own string comparison.
	 */
	public int getHelpObjectType(String s) {
		int result;
		if (isUsing(s)) {
			if (s.contentEquals(HELP_TEXT_STR))
				result = HELP_TEXT;
			else if (s.contentEquals(HELP_IMAGE_STR)) 
				result = HELP_IMAGE;
			else {
				result = Integer.parseInt(s);
				if (!((result == HELP_TEXT) | (result == HELP_IMAGE))) {
					print("ERROR: invalid db:type value (HelpTable)");
					result = -1;
				}
			}
		} else {
				print("ERROR: invalid db:type value (HelpTable)");
				result = -1;
		}
		return result;
	}

	public static final int HELP_TEXT = 0;
	public static final int HELP_IMAGE = 1;
	
	/**
	 * Treats null, the literal text "null" and the empty string as "not given". A string of only
	 * spaces counts as given. Nearly every parser here calls this before parsing.
	 */
	public static final boolean isUsing(String s) {
		return ((s != null) && !(s.equals("null") | s.equals("")));
	}

	/**
	 * Strips surrounding whitespace, every double quote and every "/>" before parsing, so `
	 * "42"/>` becomes 42. Absent input after stripping gives -1.
	 */
	private int getInteger(String s) {
		int i;
		s = s.trim().replaceAll("\"", "").replaceAll("/>", "");
		if (isUsing(s)) {
			i = Integer.parseInt(s);
		} else {
			i = -1;
		}
		return i;
	}

		
	/**
	 * Names are compared with contentEquals, so matching is exact and case-sensitive: "hot" is not
	 * HOT.
	 */
	private final String HOT_STR = "HOT";
	private final String ICE_STR = "ICE";
	private final String FRAGILE_STR = "FRAGILE";

	private final String HELP_TEXT_STR = "TEXT";
	private final String HELP_IMAGE_STR = "IMAGE";

	private final String STATIC_BODY_STR = "STATIC";
	private final String DYNAMIC_BODY_STR = "DYNAMIC";

	private final String TEXTURE_RESIZE_STR = "RESIZE";
	private final String TEXTURE_UNION_STR = "UNION";
	
	private final String CIRCLE_SHAPE_STR = "CIRCLE";
	private final String RECT_SHAPE_STR = "RECT";
	private final String POLYGON_SHAPE_STR = "POLYGON";
	private final String TRIANGLE_SHAPE_STR = "TRIANGLE";
	private final String TRIANGLE_RIGHT_SHAPE_STR = "TRIANGLE_RIGHT";
	private final String TRIANGLE_LEFT_SHAPE_STR = "TRIANGLE_LEFT";
	
	/**
	 * Chain endpoint kinds returned by getChainType.
	 */
	public static final int CHAIN_BODY = 1;
	public static final int CHAIN_NAIL = 2;

	/**
	 * Unlike the texture and shape parsers, a string that is neither name nor number is caught and
	 * mapped to -1 rather than thrown. The method is static, so it can be used without a reader
	 * instance.
	 */
	public static int getChainType(String s) {
		int i;
		if (isUsing(s)) {
			if (s.contentEquals(CHAIN_BODY_STR))
				i = CHAIN_BODY;
			else if (s.contentEquals(CHAIN_NAIL_STR))
				i = CHAIN_NAIL;
			else {
				try {
					i = Integer.parseInt(s);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					i = -1;
				}
				if (!((i == CHAIN_BODY) | (i == CHAIN_NAIL))) {
					i = -1;
				}
			}
		} else {
			i = -1;
		}
		return i;
	}

	/**
	 * Returns only NAIL_BOLT, NAIL_ROTATE or -1; NAIL_NONE never comes out of this method. A
	 * non-numeric unknown name is caught and gives -1.
	 */
	public static int getNailType(String s) {
		int i;

		if (isUsing(s)) {
			if (s.contentEquals(NAIL_BOLT_STR))
				i = NAIL_BOLT;
			else if (s.contentEquals(NAIL_ROTATE_STR))
				i = NAIL_ROTATE;
			else {
				try {
					i = Integer.parseInt(s);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					i = -1;
				}
				if (!((i == NAIL_BOLT) | (i == NAIL_ROTATE))) {
					i = -1;
				}
			}
		} else {
			i = -1;
		}
		return i;
	}

	/**
	 * Pieces are not trimmed, and split drops trailing empty pieces, so "a, b," gives ["a", " b"].
	 */
	public static String[] createStringArrayFromString(String s) {
		if (!isUsing(s)) {
			return null;
		}
		String[] tmp;
		tmp = s.split(SEPARATOR);
		return tmp;
	}

	/**
	 * Copies the fixed-size Arrays.asList view into a new ArrayList, so the caller may add to or
	 * remove from the result. Input of only commas, such as ",,", yields an empty list.
	 */
	public static ArrayList<String> createArrayFromString(String s) {
		ArrayList<String> result;
		if (!isUsing(s)) {
			result = null;
		} else {
			String[] tmp;
			tmp = s.split(SEPARATOR);
			result = new ArrayList<String>(Arrays.asList(tmp));
		}
		return result;
	}
	
	/**
	 * Each piece goes through Float.parseFloat, which ignores surrounding whitespace, so "0.5,
	 * 1,0.2" gives {0.5f, 1f, 0.2f}. Any non-numeric piece throws NumberFormatException to the
	 * caller.
	 */
	public static float[] createFloatArrayFromString(String s) {
		float[] floatArray;
		if (!isUsing(s)) {
			floatArray = null;
		} else {
			String[] tmp;
			tmp = s.split(SEPARATOR);
			floatArray = new float[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				floatArray[i] = Float.parseFloat(tmp[i]);
			}
		}
		return floatArray;
	}

	/**
	 * Integer.parseInt does not trim, so "240, 400" throws on " 400"; integer lists must have no
	 * spaces.
	 */
	public static int[] createIntArrayFromString(String s) {
		int[] intArray;

		if (!isUsing(s)) {
			intArray = null;
		} else {
			String[] tmp;
			tmp = s.split(SEPARATOR);
			intArray = new int[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				intArray[i] = Integer.parseInt(tmp[i]);
			}
		}

		return intArray;
	}

	/**
	 * Maps only null and "" to null; the literal text "null" is returned unchanged, unlike
	 * isUsing.
	 */
	public static String parseSTR(String s) {
		return (s == null || s.equals("")) ? null : s;
	}

	/**
	 * DOM getAttribute returns "" for a missing attribute, so every missing numeric attribute
	 * becomes 0 here rather than an error.
	 */
	public static int parseINT(String s) {
		return (s == null || s.equals("")) ? 0 : Integer.parseInt(s);
	}

	/**
	 * Same as parseINT for floats; a missing attribute gives 0f.
	 */
	public float parseFLT(String s){
		return (s == null || s.equals("")) ? 0 : Float.parseFloat(s);
	}

	/**
	 * Package whose XML is in the static caches, or -1 when none is. The constructor compares
	 * against it only when it is 0 or more.
	 */
	static int oldPackageIndex = -1;

	/**
	 * Test file path used for the cached parse. The constructor compares it through
	 * String.valueOf, so two nulls match as "null".
	 */
	static String testFilePath;

	/**
	 * Package of this instance; handed to the engine with the level parameters and used in log
	 * text.
	 */
	int packageIndex;

	/**
	 * Clears and drops all three caches and resets oldPackageIndex, so the next constructor always
	 * parses again. Until then, getLevelParams returns null, because its map lookup throws and is
	 * caught.
	 */
	public static void destroyDBCache() {
		if (levelsMap != null) {
			levelsMap.clear();
			levelsMap = null;
		}
		if (objectMap != null) {
			objectMap.clear();
			objectMap = null;
		}

		if (helpObjMap != null) {
			helpObjMap.clear();
			helpObjMap = null;
		}
		oldPackageIndex = -1;
	}

	/**
	 * Nail kinds matched by getNailType; the names are public so other classes can compare them.
	 */
	public static final String NAIL_BOLT_STR = "BOLT";
	public static final int NAIL_BOLT = 1;
	public static final String NAIL_ROTATE_STR = "ROTATE";
	public static final int NAIL_ROTATE = 2;
	public static final int NAIL_NONE = 3;

	private static final String CHAIN_NAIL_STR = "NAIL";
	private static final String CHAIN_BODY_STR = "BODY";

	/**
	 * May be null at construction; run() then builds and initializes its own engine.
	 */
	GameEngine gameEngine;

	int level;
	Handler handler;
	Context context;

	/**
	 * Set to true only at the end of run(), after every element has been handed to the engine.
	 */
	public boolean isFinished;

	/**
	 * Drops this instance's references to the engine, context, handler and background. The static
	 * caches are left alone; destroyDBCache() clears those.
	 */
	public void destroy() {
		groupBackground = null;
		currentBackgroundName = null;
		currentBackgroundBitmap = null;
		gameEngine = null;
		handler = null;
		context = null;
	}

	/**
	 * Parsing happens here on the calling thread, not in run(). The cache is rebuilt when it is
	 * missing or empty, when a different package is asked for, or when the test file path has
	 * changed since the last parse.
	 */
	public DBReader(Context context, Handler handler, int pkgIndex, int level,
			GameEngine engine) {
		this.context = context;
		this.handler = handler;
		this.level = level;
		isFinished = false;
		gameEngine = engine;

		packageIndex = pkgIndex;

		// the parsed database is cached statically and reused for the same package and file
		if ((levelsMap == null) || (levelsMap.size() == 0)
				|| ((oldPackageIndex >= 0) && (oldPackageIndex != pkgIndex))
				|| !String.valueOf(testFilePath).equals(String.valueOf(GameActivity.getTestFilePath()))) {
			// Fresh maps replace the old ones. Object and help ids act as keys across every level
			// of the package, so an id used in two levels keeps only the element parsed last.
			levelsMap = new HashMap<Integer, LevelElement>(0);
			objectMap = new HashMap<String, Object>(0);
			helpObjMap = new HashMap<String, HelpElement>(0);

			// Recorded before parsing, so the next constructor treats this package as cached even
			// if parsing below fails.
			oldPackageIndex = pkgIndex;
			Document dom = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try {
				// A file chosen on the level test screen replaces the bundled package.
				testFilePath = GameActivity.getTestFilePath();
				// try-with-resources closes the stream once parsing finishes or throws.
				try (InputStream is = testFilePath != null ? new FileInputStream(testFilePath)
						: context.getResources().getAssets().open(getDBFileName(pkgIndex))) {
					/* get a new instance of parser */
					DocumentBuilder db = dbf.newDocumentBuilder();

					/* parse the XML DOM tree */
					dom = db.parse(is);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Fills the maps created above; levels are keyed by their cutIt:levelIndex attribute.
			parseAndSaveDataFromXML(dom);
		}
	}

	/**
	 * Must be called before start() when no engine was passed in, because run() copies these
	 * values only into an engine it creates itself.
	 */
	public void setCurrentBackground(String currentBackgroundName,
			Bitmap currentBackgroundBitmap) {
		this.currentBackgroundName = currentBackgroundName;
		this.currentBackgroundBitmap = currentBackgroundBitmap;
	}

	public GameEngine getEngine() {
		return gameEngine;
	}

	public void setDisplayParameters(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}

	int displayWidth;
	int displayHeight;
	/**
	 * Root-level fallback background. It is set only when this instance parses, so on a cache hit
	 * it stays null.
	 */
	public String groupBackground;
	Bitmap currentBackgroundBitmap;
	String currentBackgroundName;

	/**
	 * Returns null when the index is not cached (HashMap.get) or when the cache was destroyed, in
	 * which case the exception is caught and the state is logged.
	 */
	public LevelElement getLevelParams(int levelIndex) {
		LevelElement result = null;

		try {
			result = levelsMap.get(levelIndex);
		} catch (Exception ex) {
			print("levelIndex=" + levelIndex + "  packageIndex="
					+ packageIndex);
			if (levelsMap == null) {
				print("levelsMap==null");
			} else {
				print("levelsMap.size()=" + levelsMap.size());
			}
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Replays a cached level into an existing engine, between onStartLevelReLoading and
	 * onEndLevelLoading. It passes the cached element instances themselves. Only chains are held
	 * back to a second pass; joints and everything else go in the first.
	 */
	public static void reSetObjectsToEngine(LevelElement levelParams,
			GameEngine gameEngine) {
		gameEngine.onStartLevelReLoading();
		String id;
		Object element;

		int len = levelParams.objectIds.size();

		// First pass adds every non-chain element, in the order of the level's id list.
		for (int k = 0; k < len; k++) {
			id = levelParams.objectIds.get(k);
			element = objectMap.get(id);
			if (!(element instanceof ChainElement)) {
				gameEngine.addGameElement(element);
			}
		}

		// chains are added last so the bodies they link to already exist
		for (int k = 0; k < len; k++) {
			id = levelParams.objectIds.get(k);
			element = objectMap.get(id);
			if (element instanceof ChainElement) {
				gameEngine.addGameElement(element);
			}
		}
		gameEngine.onEndLevelLoading();
	}

	/**
	 * Loads a level in a fixed order. First onStartLevelLoading, then the level parameters, then
	 * bodies, guns and springs. Chains and joints follow, then help elements, and last
	 * onEndLevelLoading. An id with no cached element passes null to addGameElement.
	 */
	public void setObjectsToEngine(int levelIndex) {
		gameEngine.onStartLevelLoading();

		LevelElement levelParams = getLevelParams(levelIndex);

		gameEngine.setLevelParameters(levelParams, packageIndex);

		String id;
		Object element;

		// objectIds holds ids in parse order: object elements, then guns, springs, joints and
		// chains.
		int len = levelParams.objectIds.size();

		for (int k = 0; k < len; k++) {
			id = levelParams.objectIds.get(k);
			element = objectMap.get(id);
			if (!(element instanceof ChainElement)
					&& !(element instanceof JointElement)) {
				gameEngine.addGameElement(element);
			}
		}

		// chains and joints are added last so the bodies they link to already exist
		for (int k = 0; k < len; k++) {
			id = levelParams.objectIds.get(k);
			element = objectMap.get(id);
			if (element instanceof ChainElement
					|| element instanceof JointElement) {
				print("element=" + element);
				gameEngine.addGameElement(element);
			}
		}

		// The parser always builds this list, so it is empty rather than null for a level without
		// help elements.
		if (levelParams.helpObjectIDs != null) {
			len = levelParams.helpObjectIDs.size();
			for (int k = 0; k < len; k++) {
				id = levelParams.helpObjectIDs.get(k);
				HelpElement hlpElement = helpObjMap.get(id);
				// A help id missing from helpObjMap reaches addHelpElement as null.
				gameEngine.addHelpElement(hlpElement);
			}
		}
		
		gameEngine.onEndLevelLoading();
	}

	/**
	 * Process-wide caches shared by every DBReader. They are filled only by
	 * parseAndSaveDataFromXML and emptied by destroyDBCache.
	 */
	static Map<Integer, LevelElement> levelsMap;
	static Map<String, Object> objectMap;
	static Map<String, HelpElement> helpObjMap;

	/**
	 * Thread body. Without a supplied engine it builds one, copies in the background set earlier
	 * and calls initialize() before any level data is added. Both branches then load the same
	 * level and set isFinished.
	 */
	@Override
	public void run() {
		if (gameEngine == null) {
			gameEngine = new GameEngine(context, handler);
			gameEngine.backgroundName = currentBackgroundName;
			gameEngine.backgroundBitmap = currentBackgroundBitmap;
			gameEngine.initialize();
			setObjectsToEngine(level);
			isFinished = true;
		} else {
			setObjectsToEngine(level);
			isFinished = true;
		}
	}

	/**
	 * Level indices from the cache as a new list, in HashMap order, which is not sorted.
	 */
	public ArrayList<Integer> getLevelList() {
		return new ArrayList<Integer>(levelsMap.keySet());
	}

	/**
	 * For example, package 3 gives "database/package_3.xml" in the assets.
	 */
	public static String getDBFileName(int pkgIndex) {
		return "database/" + "package_" + pkgIndex + ".xml";

	}

	/**
	 * Opens package_0, package_1, and so on until one fails to open, and returns the last index
	 * that opened. With files 0 to 2, opening 3 throws and the method returns 3 - 1 = 2. With no
	 * package_0 it returns -1. It also returns -1 if package_0 through package_500 all exist.
	 */
	public static int getMaxPackageIndex(Context context) {
		int index = 0;
		try {
			do {
				InputStream is = context.getResources().getAssets()
						.open(getDBFileName(index));
				if (++index > 500) {
					return -1;
				}
				is.close();
			} while (true);
		} catch (IOException e) {
			ps("index="+index);
			return (index - 1);
		}
	}

	/**
	 * Walks every Level element and turns its attributes and child elements into cached element
	 * objects and one LevelElement. Problems are only logged; parsing goes on with defaults (0,
	 * null, -1), so one bad level does not stop the others. It returns 1 in every path that
	 * completes.
	 */
	public int parseAndSaveDataFromXML(Document dom) {
		/* get the root element */
		Element docRootEle = dom.getDocumentElement();
		groupBackground = docRootEle
				.getAttribute("cutIt:groupBackground");

		NodeList nodeListLevels;
		Element elementLevel;
		String backgrnd;
		int levelID;
		int cutLimit;

		String starPosTmp;
		String holePosTmp;
		String heroPosTmp;
		String adsPosTmp;
		ArrayList<String> objectIDs;
		ArrayList<String> helpObjectIDs;

		GameEngine.Vector2I holePosition = null;
		GameEngine.Vector2I heroPosition = null;
		int starsPositions[] = null;

		/* get a nodelist of elements */
		nodeListLevels = docRootEle.getElementsByTagName("Level");

		if (nodeListLevels == null || nodeListLevels.getLength() <= 0)
			return 1;

		for (int i = 0; i < nodeListLevels.getLength(); i++) {
			elementLevel = (Element) nodeListLevels.item(i);

			backgrnd = elementLevel
					.getAttribute("cutIt:background");

			// A missing levelIndex parses to 0 and the level is stored under key 0.
			levelID = parseINT(elementLevel
					.getAttribute("cutIt:levelIndex"));
			cutLimit = parseINT(elementLevel
					.getAttribute("cutIt:cutLimit"));

			starPosTmp = elementLevel
					.getAttribute("cutIt:starsPosition");
			holePosTmp = elementLevel
					.getAttribute("cutIt:holePosition");
			heroPosTmp = elementLevel
					.getAttribute("cutIt:heroPosition");
			adsPosTmp = elementLevel
					.getAttribute("cutIt:adsPosition");

			// 0 when the attribute is absent.
			int heroMeltingTime = parseINT(elementLevel
					.getAttribute("cutIt:heroMeltingTime"));

			objectIDs = new ArrayList<String>();
			helpObjectIDs = new ArrayList<String>();

			NodeList nodeListObjects = elementLevel
					.getElementsByTagName("ObjectElement");

			if (nodeListObjects != null && nodeListObjects.getLength() > 0) {

				Element objectElement;
				String objID;

				int bodyType;
				String bodyTypeTmp;
				String shapeTypeTmp;
				int centerX;
				int centerY;
				String verticesTmp;
				boolean canBeCut;
				String imageSrc;
				String textureTypeTmp;
				int angel;
				String physParamsTmp;
				String addObjectTmp;
				int spec;// specialParam

				int nType;
				int nX;
				int nY;
				int nR;
				String nSrc;
				float nSpeed;
				float nForce;

				int chStX;
				int chStY;
				int chEndX;
				int chEndY;
				int chR;
				String chSrc;
				String chLink;

				// Each ObjectElement becomes one GameElement, together with its nested Nail and
				// Chain children.
				for (int j = 0; j < nodeListObjects.getLength(); j++) {
					objectElement = (Element) nodeListObjects.item(j);
					objID = objectElement
							.getAttribute("cutIt:id");
					// An object without a usable id is still built and stored under that id, but
					// it is left out of objectIDs, so it is never added to the engine.
					if (isUsing(objID)) {
						objectIDs.add(objID);
					} else {
						print("ERROR: invalid object ID \n\t levelIndex="
								+ levelID);
					}

					bodyTypeTmp = objectElement
							.getAttribute("cutIt:bodyType");
					shapeTypeTmp = objectElement
							.getAttribute("cutIt:shapeType");
					centerX = parseINT(objectElement
							.getAttribute("cutIt:centerX"));
					centerY = parseINT(objectElement
							.getAttribute("cutIt:centerY"));
					verticesTmp = objectElement
							.getAttribute("cutIt:vertices");
					canBeCut = Boolean
							.parseBoolean(objectElement
									.getAttribute("cutIt:canBeCut"));
					imageSrc = objectElement
							.getAttribute("cutIt:src");
					textureTypeTmp = objectElement
							.getAttribute("cutIt:textureType");
					angel = parseINT(objectElement
							.getAttribute("cutIt:angle"));
					physParamsTmp = objectElement
							.getAttribute("cutIt:physParams");
					addObjectTmp = objectElement
							.getAttribute("cutIt:addObject");
					spec = parseINT(objectElement
							.getAttribute("cutIt:spec"));

					PhysParams physParams = null;
					SpecificParams specificParams = null;

					NailElement[] nailArray = null;
					NodeList nodeListNails = objectElement
							.getElementsByTagName("Nail");
					// Each nail records the id of the object it belongs to in bodyIds.
					if (nodeListNails != null && nodeListNails.getLength() > 0) {
						nailArray = new NailElement[nodeListNails.getLength()];
						Element nailElement;
						for (int k = 0; k < nodeListNails.getLength(); k++) {
							nailElement = (Element) nodeListNails.item(k);
							nType = getNailType(nailElement
									.getAttribute("cutIt:nailType"));
							nX = parseINT(nailElement
									.getAttribute("cutIt:nailX"));
							nY = parseINT(nailElement
									.getAttribute("cutIt:nailY"));
							nR = parseINT(nailElement
									.getAttribute("cutIt:nailRad"));
							nSrc = nailElement
									.getAttribute("cutIt:nailSrc");
							nSpeed = parseFLT(nailElement
									.getAttribute("cutIt:nailSpeed"));
							nForce = parseFLT(nailElement
									.getAttribute("cutIt:nailForce"));
							nailArray[k] = new NailElement(nType, nX, nY, nR,
									nSrc, nSpeed, nForce);
							nailArray[k].bodyIds.add(objID);
						}
					}

					ChainElement[] chainArray = null;
					NodeList nodeListChain = objectElement
							.getElementsByTagName("Chain");
					// Nested "Chain" tags are a different tag from level-level "ChainElement";
					// they use a constructor that takes the owning object's id.
					if (nodeListChain != null && nodeListChain.getLength() > 0) {
						chainArray = new ChainElement[nodeListChain.getLength()];
						Element chainElement;
						for (int k = 0; k < nodeListChain.getLength(); k++) {
							chainElement = (Element) nodeListChain.item(k);
							chStX = parseINT(chainElement
									.getAttribute("cutIt:chainStartX"));
							chStY = parseINT(chainElement
									.getAttribute("cutIt:chainStartY"));
							chEndX = parseINT(chainElement
									.getAttribute("cutIt:chainEndX"));
							chEndY = parseINT(chainElement
									.getAttribute("cutIt:chainEndY"));
							chR = parseINT(chainElement
									.getAttribute("cutIt:chainNRad"));
							chSrc = parseSTR(chainElement
									.getAttribute("cutIt:chainNSrc"));
							chLink = parseSTR(chainElement
									.getAttribute("cutIt:chainLinkTo"));
							chainArray[k] = new ChainElement(chStX, chStY,
									chEndX, chEndY, chR, chSrc, chLink, objID);
						}
					}

					// physParams must hold exactly three comma-separated numbers; any other count
					// is logged and leaves physParams null.
					if (isUsing(physParamsTmp)) {
						float tmp[] = createFloatArrayFromString(physParamsTmp);
						if (tmp == null || tmp.length != 3)
							print("ERROR: wrong field cutIt:physParams Object="
									+ objID + "\n\t levelIndex=" + levelID);
						else {
							physParams = new PhysParams(tmp);
						}
					}

					bodyType = getBodyType(bodyTypeTmp);
					int shape = getShapeType(shapeTypeTmp);
					int textureType = getTextureType(textureTypeTmp);

					// split the specific type off the body type
					if ((bodyType == HOT)
							|| (bodyType == HOT + DYNAMIC_BODY)) {
						specificParams = new SpecificParams(HOT);
						bodyType = bodyType - HOT;
					} else if (((bodyType == ICE)
							|| (bodyType == ICE + DYNAMIC_BODY))) {
						specificParams = new SpecificParams(ICE);
						bodyType = bodyType - ICE;
						if (spec > 0) {
							specificParams.meltingTime = spec;
						}
					} else if (((bodyType == FRAGILE)
							|| (bodyType == FRAGILE + DYNAMIC_BODY))) {
						specificParams = new SpecificParams(FRAGILE);
						bodyType = bodyType - FRAGILE;
						if (spec > 0) {
							specificParams.destroyEnergy = spec;
						}
					}

					// addObject is a comma list of ids. A SpecificParams of type -1 is created
					// only to carry the list when the body has no specific type. A value of only
					// commas yields an empty list and adds nothing.
					if (isUsing(addObjectTmp)) {
						ArrayList<String> addBodyArray = createArrayFromString(addObjectTmp);
						if (addBodyArray.size() > 0) {
							if (specificParams == null) {
								specificParams = new SpecificParams(-1);
							}
							specificParams.addingArray = addBodyArray;
						}
					}

					float verticesArray[] = createFloatArrayFromString(verticesTmp);

					// A missing vertex list or image is only logged; the GameElement is still
					// built with a null vertex array or an empty source.
					if (verticesArray == null) {
						print("ERROR: invalid parameter db:vertices. Object="
								+ objID + "\n\t levelIndex=" + levelID);
					}
					if (!isUsing(imageSrc)) {
						print("ERROR: invalid parameter db:image. Object="
								+ objID + "\n\t levelIndex=" + levelID);
					}

					GameElement object = new GameElement(shape, bodyType,
							centerX, centerY, verticesArray, angel, objID,
							imageSrc, textureType, canBeCut, physParams,
							chainArray, specificParams, nailArray);

					// Stored under its id even when that id failed the isUsing check above, so the
					// key may be "".
					objectMap.put(objID, object);

				}
			}

			// Guns take their projectile settings from shootPhysParams. parsePhysParams silently
			// yields null unless exactly three numbers are given.
			NodeList nodeGunObj = elementLevel
					.getElementsByTagName("GunElement");
			if (nodeGunObj != null && nodeGunObj.getLength() > 0) {
				Element gunElement;
				String objID;
				int centerX;
				int centerY;
				int angle;
				PhysParams physParams;
				String imageSrc;

				for (int j = 0; j < nodeGunObj.getLength(); j++) {
					gunElement = (Element) nodeGunObj.item(j);
					objID = gunElement.getAttribute("cutIt:id");

					if (isUsing(objID)) {
						objectIDs.add(objID);
					}

					centerX = parseINT(gunElement
							.getAttribute("cutIt:centerX"));
					centerY = parseINT(gunElement
							.getAttribute("cutIt:centerY"));
					angle = parseINT(gunElement
							.getAttribute("cutIt:angle"));
					physParams = parsePhysParams(gunElement
							.getAttribute("cutIt:shootPhysParams"));
					imageSrc = parseSTR(gunElement
							.getAttribute("cutIt:shootImageSrc"));

					GunElement object = new GunElement(centerX, centerY, angle,
							objID, imageSrc, physParams);

					objectMap.put(objID, object);
				}
			}

			// Springs are stored under their raw id attribute, like guns.
			NodeList nodeSpringObj = elementLevel
					.getElementsByTagName("SpringElement");
			if (nodeSpringObj != null && nodeSpringObj.getLength() > 0) {
				Element springElement;
				String objID;
				int centerX;
				int centerY;
				float[] vertices;
				int angle;
				PhysParams physParams;

				for (int j = 0; j < nodeSpringObj.getLength(); j++) {
					springElement = (Element) nodeSpringObj.item(j);
					objID = springElement
							.getAttribute("cutIt:id");

					if (isUsing(objID)) {
						objectIDs.add(objID);
					}

					centerX = parseINT(springElement
							.getAttribute("cutIt:centerX"));
					centerY = parseINT(springElement
							.getAttribute("cutIt:centerY"));
					String verticesStr = springElement
							.getAttribute("cutIt:vertices");
					// default spring size when no vertices are given
					vertices = new float[] { 50f, 50f };
					// Only an absent or empty attribute keeps the default { 50f, 50f }.
					if (!verticesStr.equals("")) {
						vertices = createFloatArrayFromString(verticesStr);
					}
					angle = parseINT(springElement
							.getAttribute("cutIt:angle"));
					physParams = parsePhysParams(springElement
							.getAttribute("cutIt:physParams"));

					SpringElement object = new SpringElement(centerX, centerY,
							vertices, angle, objID, physParams);

					objectMap.put(objID, object);

				}
			}
			// The joint id goes through parseSTR, so a missing id is stored under a null key,
			// which HashMap allows.
			NodeList nodeJointObj = elementLevel
					.getElementsByTagName("JointElement");
			if (nodeJointObj != null && nodeJointObj.getLength() > 0) {
				Element chainElement;
				int jtStX;// jointStartX
				int jtStY;
				int jtEndX;
				int jtEndY;
				int jtNailR;// jointNailR
				String jtNailImageSrc;// jointNailImageSrc
				String jtBodyStId;// jointBodyStId
				String jtBodyEndId;// jointBodyEndId
				String jtImageSrc;// jointImageSrc
				String objID;
				boolean canBeCut = false;

				for (int j = 0; j < nodeJointObj.getLength(); j++) {
					chainElement = (Element) nodeJointObj.item(j);
					jtStX = parseINT(chainElement
							.getAttribute("cutIt:jointStartX"));
					jtStY = parseINT(chainElement
							.getAttribute("cutIt:jointStartY"));
					jtEndX = parseINT(chainElement
							.getAttribute("cutIt:jointEndX"));
					jtEndY = parseINT(chainElement
							.getAttribute("cutIt:jointEndY"));
					jtNailR = parseINT(chainElement
							.getAttribute("cutIt:jointNRad"));
					jtNailImageSrc = parseSTR(chainElement
							.getAttribute("cutIt:jointNSrc"));
					jtBodyStId = parseSTR(chainElement
							.getAttribute("cutIt:jointStartBodyId"));
					jtBodyEndId = parseSTR(chainElement
							.getAttribute("cutIt:jointEndBodyId"));
					jtImageSrc = parseSTR(chainElement
							.getAttribute("cutIt:jointSrc"));
					objID = parseSTR(chainElement
							.getAttribute("cutIt:id"));
					// Boolean.parseBoolean is true only for "true" in any letter case, so a
					// missing attribute means the joint cannot be cut.
					canBeCut = Boolean.parseBoolean(chainElement
							.getAttribute("cutIt:canBeCut"));
					if (isUsing(objID)) {
						objectIDs.add(objID);
					}
					JointElement object = new JointElement(jtStX, jtStY, jtEndX,
							jtEndY, objID, jtImageSrc, jtBodyStId, jtBodyEndId,
							jtNailR, jtNailImageSrc, canBeCut);

					objectMap.put(objID, object);
				}
			}

			// Level-level chains link two bodies by their start and end ids, unlike the nested
			// Chain tags, which belong to one object.
			NodeList nodeChainObj = elementLevel
					.getElementsByTagName("ChainElement");
			if (nodeChainObj != null && nodeChainObj.getLength() > 0) {
				Element chainElement;
				String objID;
				int chStX;
				int chStY;
				int chEndX;
				int chEndY;
				int chNailRad;

				String chNailImageSrc;
				String chBodyStId;
				String chBodyEndId;
				String chImageSrc;
				boolean chIsCollision;

				for (int j = 0; j < nodeChainObj.getLength(); j++) {
					chainElement = (Element) nodeChainObj.item(j);

					chStX = parseINT(chainElement
							.getAttribute("cutIt:chainStartX"));
					chStY = parseINT(chainElement
							.getAttribute("cutIt:chainStartY"));
					chEndX = parseINT(chainElement
							.getAttribute("cutIt:chainEndX"));
					chEndY = parseINT(chainElement
							.getAttribute("cutIt:chainEndY"));

					chNailRad = parseINT(chainElement
							.getAttribute("cutIt:chainNRad"));

					chNailImageSrc = parseSTR(chainElement
							.getAttribute("cutIt:chainNSrc"));
					chBodyStId = parseSTR(chainElement
							.getAttribute("cutIt:chainStartBodyId"));
					chBodyEndId = parseSTR(chainElement
							.getAttribute("cutIt:chainEndBodyId"));
					chImageSrc = parseSTR(chainElement
							.getAttribute("cutIt:chainSrc"));
					// False unless the attribute is "true" in any letter case.
					chIsCollision = Boolean
							.parseBoolean(chainElement
									.getAttribute("cutIt:chainCollision"));
					objID = parseSTR(chainElement
							.getAttribute("cutIt:id"));
					if (isUsing(objID)) {
						objectIDs.add(objID);
					}
					ChainElement object = new ChainElement(chStX, chStY, chEndX,
							chEndY, chNailRad, objID, chImageSrc,
							chNailImageSrc, chBodyStId, chBodyEndId,
							chIsCollision);

					objectMap.put(objID, object);
				}
			}

			// Help elements go to their own map and id list, and setObjectsToEngine adds them
			// after all game elements.
			NodeList nodeHelpObj = elementLevel.getElementsByTagName("HelpElement");
			if (nodeHelpObj != null && nodeHelpObj.getLength() > 0) {
				Element helpElement;

				String hlpObjID;

				int type;
				String bodyTypeTmp;

				int centerX;
				int centerY;
				String verticesTmp;

				String src;
				String textHelp;

				for (int j = 0; j < nodeHelpObj.getLength(); j++) {
					helpElement = (Element) nodeHelpObj.item(j);

					hlpObjID= new String (helpElement.getAttribute("cutIt:id"));
					if (isUsing(hlpObjID)) {
						helpObjectIDs.add(hlpObjID);
					}

					bodyTypeTmp = helpElement.getAttribute("cutIt:type");
					centerX = parseINT(helpElement.getAttribute("cutIt:centerX"));
					centerY = parseINT(helpElement.getAttribute("cutIt:centerY"));

					verticesTmp = helpElement.getAttribute("cutIt:vertices");
					src = helpElement.getAttribute("cutIt:src");

					textHelp = helpElement.getAttribute("cutIt:text");

					// Only the exact name "TEXT" makes a text help. Anything else counts as an
					// image, including a missing type and the numeric "0", and only images are
					// checked for a source.
					if (bodyTypeTmp.equals(HELP_TEXT_STR)) {
						type = DBReader.HELP_TEXT;
					} else {
						type = DBReader.HELP_IMAGE;
						if (!isUsing(src)) {
							print("ERROR: invalid parameter cutIt:src. Object=" + hlpObjID + "\n\t levelIndex=" + levelID);
						}
					}

					// Help vertices are integers, unlike the float vertices of game elements, so
					// spaces in the list throw.
					int[] verticesArray = createIntArrayFromString(verticesTmp);

					if (verticesArray == null) {
						print("ERROR: invalid parameter db:vertices. Object=" + hlpObjID + "\n\t levelIndex=" + levelID);
					}
				
					HelpElement ho = new HelpElement(hlpObjID, type, centerX, centerY, verticesArray,src, textHelp);

					helpObjMap.put(hlpObjID, ho);
				}
			}

			// a level without its own background uses the group background
			if (!isUsing(backgrnd)) {
				if (!isUsing(groupBackground)) {
					print("ERORR: invalid field cutIt:background \n\t levelIndex="
							+ levelID);
				} else {
					backgrnd = groupBackground;
				}
			}

			// The folder prefix is added in every case, including when no background was found.
			backgrnd = GameActivity.DEFAULT_BACKGROUND_FOLDER + backgrnd;

			// These checks only log; the level is stored anyway.
			if (cutLimit <= 0) {
				print("ERORR: cutIt:cutLimit <= 0 \n\t levelIndex=" + levelID);
			}
			if (levelID <= 0) {
				print("ERORR: cutIt:index <= 0 \n\t levelIndex=" + levelID);
			}

			// Needs exactly two integers, for example "240,400"; otherwise the message is logged
			// and no new position is built.
			if (isUsing(holePosTmp)) {
				int[] tmp = createIntArrayFromString(holePosTmp);
				if (tmp == null || tmp.length != 2) {
					print("ERROR: wrong field cutIt:holePosition \n\t levelIndex="
							+ levelID);
				} else {
					holePosition = new GameEngine.Vector2I(tmp);
				}
			} else {
				print("ERROR: emppty field cutIt:holePosition \n\t levelIndex="
						+ levelID);
			}

			if (isUsing(starPosTmp)) {
				int[] tmp = createIntArrayFromString(starPosTmp);

				// Needs exactly six integers.
				if (tmp == null || tmp.length != 6) {
					print("ERROR: wrong field db:starsPosition \n\t levelIndex="
							+ levelID);
				} else {
					starsPositions = tmp;
				}
			} else {
				print("ERROR: emppty field db:starsPosition \n\t levelIndex="
						+ levelID);
			}

			// No length check here; the parsed array goes straight to Vector2I.
			if (isUsing(heroPosTmp)) {
				heroPosition = new GameEngine.Vector2I(
						createIntArrayFromString(heroPosTmp));
			} else {
				print("ERROR: emppty field db:heroPosition \n\t levelIndex="
						+ levelID);
			}

			String[] adsPosition = null;
			if (isUsing(adsPosTmp)) {
				// "|" is escaped because split takes a regular expression, so "a|b" gives {"a",
				// "b"}.
				adsPosition = adsPosTmp.split("\\|");
			} else {
				print("ERROR: wrong field cutIt:adsPosition \n\t levelIndex="
						+ levelID);
			}

			LevelElement levelParam = new LevelElement(backgrnd, levelID,
					objectIDs, helpObjectIDs, starsPositions, holePosition,
					heroPosition, cutLimit, heroMeltingTime, adsPosition);

			// A later level with the same index replaces the earlier one.
			levelsMap.put(levelID, levelParam);
		}
		return 1;
	}

	/**
	 * Quiet version of the physParams check used for ObjectElement: null unless the string holds
	 * exactly three numbers, and nothing is logged.
	 */
	private PhysParams parsePhysParams(String s) {
		PhysParams physParams = null;
		if (isUsing(s)) {
			float[] tmp = createFloatArrayFromString(s);
			if (tmp != null && tmp.length == 3) {
				physParams = new PhysParams(tmp);
			}
		}
		return physParams;
	}

	/**
	 * Parses the bundled asset again on each call, ignoring the static cache and any test file. It
	 * returns the level indices as keys, each with a null value; a missing levelIndex becomes key
	 * 0.
	 */
	public static Map<Integer, String> getLevelList(Context context,
			int pakcageIndex) {
		Document dom = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try (InputStream is = context.getResources().getAssets()
					.open(getDBFileName(pakcageIndex))) {
			/* get a new instance of parser */
			DocumentBuilder db = dbf.newDocumentBuilder();

			/* parse the XML DOM tree */
			dom = db.parse(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Element elementLevel, docRootEle = dom.getDocumentElement();
		int levelIndex;
		Map<Integer, String> result = new HashMap<Integer, String>();

		/* get a nodelist of elements */
		NodeList nodeListLevels = docRootEle.getElementsByTagName("Level");

		if (nodeListLevels != null && nodeListLevels.getLength() > 0) {
			for (int i = 0; i < nodeListLevels.getLength(); i++) {
				elementLevel = (Element) nodeListLevels.item(i);

				levelIndex = parseINT(elementLevel
						.getAttribute("cutIt:levelIndex"));

				result.put(levelIndex, null);
			}
			return result;
		}
		return result;
	}

	/**
	 * Parses the bundled asset again and returns the background of the first Level element, with
	 * the folder prefix. getAttribute returns "" rather than null for a missing attribute, so the
	 * null check passes on that first Level.
	 */
	public static String getBackgoundImageName(Context context,
			int pkgIndex, int levelIndex) {
		Document dom = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try (InputStream is = context.getResources().getAssets()
					.open(getDBFileName(pkgIndex))) {
			/* get a new instance of parser */
			DocumentBuilder db = dbf.newDocumentBuilder();

			/* parse the XML DOM tree */
			dom = db.parse(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Element elementLevel, docRootEle = dom.getDocumentElement();
		String backgroundImageName;
		NodeList nodeListLevels = docRootEle.getElementsByTagName("Level");
		if (nodeListLevels != null && nodeListLevels.getLength() > 0) {
			for (int i = 0; i < nodeListLevels.getLength(); i++) {
				elementLevel = (Element) nodeListLevels.item(i);
				backgroundImageName = elementLevel
						.getAttribute("cutIt:background");
				if (backgroundImageName != null) {
					Log.e("DBReader", "" + backgroundImageName);
					return GameActivity.DEFAULT_BACKGROUND_FOLDER+backgroundImageName;
				}
			}
		}
		return null;
	}

	/**
	 * Skips the first two characters and reads four two-digit hex pairs as alpha, red, green and
	 * blue. For "0xFF102030" that is A=255, R=16, G=32, B=48. On any failure it returns -1, which
	 * is the same int as opaque white, 0xFFFFFFFF.
	 */
	public static int getColorFromString(String color) {
		try {
			int[] ARGB = new int[4];
			for (int i = 0; i < ARGB.length; i++) {
				ARGB[i] = Integer.parseInt(
						color.substring(2 + 2 * i, 2 + 2 * i + 2), 16);
			}
			return Color.argb(ARGB[0], ARGB[1], ARGB[2], ARGB[3]);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return -1;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Empty body; the text passed in is discarded.
	 */
	public static void ps(String text) {
	}

	/**
	 * Empty body, so every ERROR message in this class produces no output.
	 */
	private void print(String text) {
	}

	public static final int JOINT = 7;

}
