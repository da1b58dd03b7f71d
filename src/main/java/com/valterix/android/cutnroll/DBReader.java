/*
 * Reads a game package from the XML asset "database/package_N.xml". It turns each Level element,
 * with its ObjectElement, Nail, Chain and HelpElement children, into parameter objects, and hands
 * one level to a GameEngine. The constructor parses the package into three static maps shared by
 * all instances: levels by index, objects by id and help elements by id. It parses again only when
 * the maps are absent or empty, or when the package index changes. run(), on this thread, creates
 * or reuses an engine and calls setObjectsToEngine, which looks the level up in those maps. The
 * static getLevelList and getBackgoundImageName parse the file again on each call and do not touch
 * the caches.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.physics.box2d.World;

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
 * The constructor parses on the caller's thread; only run() does its work on this thread, and it
 * sets isFinished once the level has been handed to the engine.
 */
public class DBReader extends Thread{
	/**
	 * Every list attribute is split on this comma: vertices, physParams, positions and addObject.
	 */
	public final static String SEPARATOR="," ;
	private final String  HOT_STR = "HOT";
	private final String  ICE_STR = "ICE";
	private final String  FRAGILE_STR = "FRAGILE";
	
	private final String  HELP_TEXT_STR = "TEXT";
	private final String  HELP_IMAGE_STR = "IMAGE";
	
	private final String  STATIC_BODY_STR = "STATIC";
	private final String  DYNAMIC_BODY_STR = "DYNAMIC";
	
	private final String  TEXTURE_RESIZE_STR = "RESIZE";
	private final String  TEXTURE_UNION_STR = "UNION";
	
	private final String  CIRCLE_SHAPE_STR = "CIRCLE";
	private final String  RECT_SHAPE_STR = "RECT";
	private final String  POLYGON_SHAPE_STR = "POLYGON";
	private final String  TRIANGLE_SHAPE_STR = "TRIANGLE";
	private final String  TRIANGLE_RIGHT_SHAPE_STR = "TRIANGLE_RIGHT";
	private final String  TRIANGLE_LEFT_SHAPE_STR = "TRIANGLE_LEFT";
	
	/**
	 * These values are offsets added to STATIC_BODY or DYNAMIC_BODY, so one bodyType number
	 * carries both parts. "DYNAMIC|ICE" becomes 1 + 20 = 21, and parseAndSaveDataFromXML later
	 * subtracts ICE to get back to 1.
	 */
	public static final int HOT=10;
	public static final int ICE=20;
	public static final int FRAGILE=30;
	
	public static final int HELP_TEXT=0;
	public static final int HELP_IMAGE=1;
	
	public static final int STATIC_BODY=0;
	public static final int DYNAMIC_BODY=1;
	
	public static final int TEXTURE_RESIZE=0;
	public static final int TEXTURE_UNION=1;
	
	public static final int CIRCLE_SHAPE=10;
	public static final int RECT_SHAPE=11;
	public static final int POLYGON_SHAPE=12;
	public static final int TRIANGLE_SHAPE=13;
	public static final int TRIANGLE_RIGHT_SHAPE=14;
	public static final int TRIANGLE_LEFT_SHAPE=15;
	
	/**
	 * Chain kinds parsed by getChainType from "BODY"/"NAIL" or from the digits 1/2.
	 */
	public static final int CHAIN_BODY=1;
	public static final int CHAIN_NAIL=2;
	
	/**
	 * NAIL_NONE is never produced by getNailType, which returns -1 for anything other than a bolt
	 * or a rotate nail.
	 */
	public static final int NAIL_BOLT = 1;
	public static final int NAIL_ROTATE = 2;
	public static final int NAIL_NONE = 3;
	public static final String NAIL_ROTATE_STR = "ROTATE";
	public static final String NAIL_BOLT_STR = "BOLT";
		
	/**
	 * packageIndex and level are fixed by the constructor and used by run() and
	 * setObjectsToEngine.
	 */
	int packageIndex=0;
	int level;
	GameEngine gameEngine;
	Handler handler;
	boolean isFinished;
	/**
	 * The current background and the display size are applied only when run() has to build a new
	 * GameEngine.
	 */
	Bitmap currentBackgroundBitmap;
	String currentBackgroundName;
	public String groupBackground;
	int displayWidth;
	int displayHeight;
	
	static String testFilePath;
	/**
	 * The static caches outlive instances. oldPackageIndex is -1 when no package is cached, both
	 * at start and after destroyDBCache.
	 */
	static Map<Integer,GameEngine.LevelParams> levelsMap;
	static Map<String,GameElement> objectMap;
	static Map<String,HelpElement> helpObjMap;
	static int oldPackageIndex=-1;
	Context context;

	/**
	 * Parses the whole package file on every call and returns a map whose keys are the level
	 * indexes, with every value null. A level without cutIt:levelIndex is keyed 0, because
	 * getAttribute gives "" and parseINT turns it into 0; repeated indexes collapse into one key.
	 * If the asset cannot be opened or parsed, dom stays null and getDocumentElement throws
	 * NullPointerException.
	 */
	public static Map<Integer,String> getLevelList(Context context,int packageIndex){
		Document dom = null;	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			InputStream is;
			is = context.getResources().getAssets().open(getDBFileName(packageIndex));
			DocumentBuilder db = dbf.newDocumentBuilder();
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
		
		int levelIndex=0;
		
		Map<Integer,String> result= new HashMap<Integer, String>();
		
		final Element docRootEle = dom.getDocumentElement();
		final NodeList nodeListLevels = docRootEle.getElementsByTagName("Level");
		if(nodeListLevels!=null && nodeListLevels.getLength() > 0) {
			for(int i = 0 ; i < nodeListLevels.getLength();i++) {
				
				final Element levelElement = (Element)nodeListLevels.item(i);
				levelIndex=DBReader.parseINT(levelElement.getAttribute("cutIt:levelIndex"));
				
				result.put(levelIndex, null);
			}
			
			return result;
		}
		return result;
	}

	/**
	 * Static counterpart of p(), logged at error level under a fixed tag.
	 */
	public static void ps(String s){
		Log.e("DBReader",s);
	}

	/**
	 * Returns the background of the last level, in document order, whose index is at most
	 * levelIndex and which names one, prefixed with the default folder. With levels 1 "a", 2 empty
	 * and 3 "b", a request for level 2 gives the folder plus "a". It returns null when no
	 * qualifying level has a background. Unlike parseAndSaveDataFromXML, it does not fall back to
	 * groupBackground.
	 */
	public static String getBackgoundImageName(Context context,int packageIndex,int levelIndex){
		Document dom = null;	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			InputStream is;
			is = context.getResources().getAssets().open(getDBFileName(packageIndex));
			DocumentBuilder db = dbf.newDocumentBuilder();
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
		
		final Element docRootEle = dom.getDocumentElement();
		final NodeList nodeListLevels = docRootEle.getElementsByTagName("Level");
		String result=null;
		if(nodeListLevels!=null && nodeListLevels.getLength() > 0) {
			for(int i = 0 ; i < nodeListLevels.getLength();i++) {
				final Element levelElement = (Element)nodeListLevels.item(i);
				String backgrnd=levelElement.getAttribute("cutIt:background");
				// A level without its own background keeps the last one given up to it.
				if (isUsing(backgrnd) && parseINT(levelElement.getAttribute("cutIt:levelIndex"))<=levelIndex){
					Log.e("DBReader", "" + backgrnd);
					result=GameActivity.DEFAULT_BACKGROUND_FOLDER + backgrnd;
				}
			}
		}
		return result;
	}

	/**
	 * After this, levelsMap is null, so the next constructor parses its package again whatever its
	 * index.
	 */
	public static void destroyDBCache(){
		if (levelsMap!=null){
			levelsMap.clear();
			levelsMap=null;
		}
			
		if (objectMap!=null){
			objectMap.clear();
			objectMap=null;
		}
		if (helpObjMap!=null){
			helpObjMap.clear();
			helpObjMap=null;
		}
		oldPackageIndex=-1;
	}

	/**
	 * Raw values of one Chain element. type is -1 when the chainType attribute is not recognised.
	 */
	public class Chain{
		int type;
		int stX;
		int stY;
		int endX;
		int endY;
		int R;
		String src;
		String linkTo;
		/**
		 * Inner (non-static) class, so instances can only be created through a DBReader instance,
		 * as parseAndSaveDataFromXML does.
		 */
		public Chain(int type,
				int stX,
				int stY,
				int endX,
				int endY,
				int R,
				String src,
				String linkTo){
			this.type=type;
			this.stX=stX;
			this.stY=stY;
			this.endX=endX;
			this.endY=endY;
			this.R=R;
			this.src=src;
			this.linkTo=linkTo;
		}
	}

	/**
	 * Raw values of one Nail element. speed and force are 0 when their attributes are missing.
	 */
	public class Nail{
		int type;
		int x;
		int y;
		int R;
		String src;
		float speed;
		float force;
		
		public Nail(int type,
				int x,
				int y,
				int R,
				String src,
				float speed,
				float force){
			this.type=type;
			this.x=x;
			this.y=y;
			this.R=R;
			this.src=src;
			this.speed=speed;
			this.force=force;
		}
	}

	/**
	 * One parsed ObjectElement. bodyType here has the HOT/ICE/FRAGILE offset already removed, so
	 * it is STATIC_BODY, DYNAMIC_BODY or -1, and the special kind is kept in specificParams
	 * instead.
	 */
	public class GameElement{
		int shapeType;
		int bodyType;
		int centerX;
		int centerY;
		float[] verticesArray;
		String objID;
		String imageSrc;
		int textureType;
		boolean canBeCut;
		GameEngine.PhysParams physParams;
		GameEngine.ChainParams chainParams;
		GameEngine.SpecificParams specificParams;
		GameEngine.NailParams nailParams;
		
		public GameElement(int shapeType,
				int bodyType,
				int centerX,
				int centerY,
				float[] verticesArray,
				String objID,
				String imageSrc,
				int textureType,
				boolean canBeCut,
				GameEngine.PhysParams physParams,
				GameEngine.ChainParams chainParams,
				GameEngine.SpecificParams specificParams,
				GameEngine.NailParams nailParams){
			
				this.shapeType=shapeType;
				this.bodyType=bodyType;
				this.centerX=centerX;
				this.centerY=centerY;
				this.verticesArray=verticesArray;
				this.objID=objID;
				this.imageSrc=imageSrc;
				this.textureType=textureType;
				this.canBeCut=canBeCut;
				this.physParams=physParams;
				this.chainParams=chainParams;
				this.specificParams=specificParams;
				this.nailParams=nailParams;
		} 
	}
	/**
	 * One parsed HelpElement. Its vertices are integers, whereas GameElement uses floats.
	 */
	public class HelpElement{
		int type;
		int centerX;
		int centerY;
		int[] verticesArray;
		String src;
		String textHelp;
		String hlpObjID;
		
		public HelpElement(String hlpObjID,
				int type,
				int centerX,
				int centerY,
				int[] verticesArray,
				String src,
				String textHelp)
		{
			this.hlpObjID=hlpObjID;
			this.type=type;
			this.centerX=centerX;
			this.centerY=centerY;
			this.verticesArray=verticesArray;
			this.src=src;
			this.textHelp=textHelp;
		}
	} // end HelpElement class

	/**
	 * Accepts "TEXT", "IMAGE" or the digits 0/1 and returns -1 with a log line for other numbers
	 * or an empty value. A non-numeric unknown word throws NumberFormatException, because the
	 * parseInt here is not guarded.
	 */
	public int getHelpObjectType(String s){
		int result;
		if (isUsing(s)){
			if(s.contentEquals(HELP_TEXT_STR))
				result=HELP_TEXT;
			else{
				if (s.contentEquals(HELP_IMAGE_STR))
					result=HELP_IMAGE;
				else{
					result=Integer.parseInt(s);
					if(result==HELP_TEXT | result==HELP_IMAGE){
						;
					}else{
						p("ERROR: invalid db:type value (HelpTable)");
						result=-1;
					}
				}
			}

		}else{
			result=-1;
			p("ERROR: invalid db:type value (HelpTable)");
		}
		
		return result;
	}
	/**
	 * Maps "RESIZE"/"UNION" or "0"/"1" to the texture mode. "2" gives -1 with a log line, while an
	 * unknown word such as "TILE" throws NumberFormatException from the unguarded parseInt.
	 */
	public int getTextureType(String s) {
		int result;
		
		if (isUsing(s)){
			if(s.contentEquals(TEXTURE_RESIZE_STR))
				result=TEXTURE_RESIZE;
			else{
				if (s.contentEquals(TEXTURE_UNION_STR))
					result=TEXTURE_UNION;
				else{
					result=Integer.parseInt(s);
					if(result==TEXTURE_RESIZE | result==TEXTURE_UNION){
						;
					}else{
						p("ERROR: invalid db:textureType value");
						result=-1;
					}
				}
			}
		}else{
			result=-1;
			p("ERROR: invalid db:textureType value");
		}
		
		return result;
	}

	/**
	 * Accepts the six shape names or their codes 10 to 15. "12" gives POLYGON_SHAPE, "9" gives -1
	 * with a log line, and an unknown word throws NumberFormatException.
	 */
	public int getShapeType(String s) {
		int result;		
		
		if (isUsing(s)){
			if (s.contentEquals(RECT_SHAPE_STR))
				result=RECT_SHAPE;
			else{
				if (s.contentEquals(POLYGON_SHAPE_STR))
					result=POLYGON_SHAPE;
				else{
					if (s.contentEquals(CIRCLE_SHAPE_STR))
						result=CIRCLE_SHAPE;
					else{
						if (s.contentEquals(TRIANGLE_SHAPE_STR))
							result=TRIANGLE_SHAPE;
						else{
							if (s.contentEquals(TRIANGLE_RIGHT_SHAPE_STR))
								result=TRIANGLE_RIGHT_SHAPE;
							else{
								if (s.contentEquals(TRIANGLE_LEFT_SHAPE_STR))
									result=TRIANGLE_LEFT_SHAPE;
								else{
									result=Integer.parseInt(s);
									if(result==RECT_SHAPE | 
											result==POLYGON_SHAPE |
											result==CIRCLE_SHAPE |
											result==TRIANGLE_SHAPE |
											result==TRIANGLE_RIGHT_SHAPE |
											result==TRIANGLE_LEFT_SHAPE){
										;
									}else{
										p("ERROR: invalid db:shapeType value");
										result=-1;
									}
								}
							}
						}
					}
				}
			}
		}else{
			result=-1;
			p("ERROR: invalid db:shapeType value");
		}
		
		return result;
	}

	/**
	 * Returns HOT, ICE or FRAGILE for a name or for its code 10/20/30. An empty or "null" value
	 * returns -1 without logging; a word that is not a known name throws NumberFormatException.
	 */
	private int getSpecificBodyType(String s){
		int result;
		if (isUsing(s)){
			if (s.contentEquals(HOT_STR))
				result=HOT;
			else{
				if (s.contentEquals(ICE_STR))
					result=ICE;
				else{
					if (s.contentEquals(FRAGILE_STR))
						result=FRAGILE;
					else{
						result=Integer.parseInt(s); 	
						if (result==HOT | result==ICE | result== FRAGILE){
							;
						}else{
							result=-1;
							p("ERROR: invalid specificBodyType value");
						}
					}
				}
			}
		}else{
			result=-1;
		}
		return result;
	}
	/**
	 * Returns a body base (0/1) plus an optional special offset. "DYNAMIC|HOT" gives 1 + 10 = 11.
	 * "HOT|DYNAMIC" also gives 11: getBodyType("HOT") fails its parseInt and returns -1, which
	 * logs an error, then the halves are swapped. Only the first '|' splits, and a single number
	 * is accepted only if it is one of the eight valid sums.
	 */
	private int getBodyType(String s){
		int result;
		
		if (isUsing(s)){
			int ind;
			ind=s.indexOf("|");
			// A '|' at index 0 is not treated as a pair, so "|HOT" goes on to Integer.parseInt and
			// gives -1.
			if (ind > 0){
				// that mean that s contain combination
				String s1, s2;
				s1=s.substring(0, ind);
				s2=s.substring(ind+1);
				int t1,t2;
				// The recursive call decides which half holds the base type. The other half is
				// read as the special kind.
				t1=getBodyType(s1);
				t2=0;
				if (t1==-1){
					t1=getBodyType(s2);
					t2=getSpecificBodyType(s1);	
				}else{
					t2=getSpecificBodyType(s2);	
				}
				
				result=t1+t2;
			}else{
				if (s.contentEquals(STATIC_BODY_STR))
					result=STATIC_BODY;
				else{
					if (s.contentEquals(DYNAMIC_BODY_STR))
						result=DYNAMIC_BODY;
					else{
						// This is the only branch that catches a non-number, so the combination
						// path can probe a half such as "HOT" and get -1 back instead of an
						// exception.
						try{
							result=Integer.parseInt(s);
						}catch(NumberFormatException e){
							result=-1;
						}
						if (result==STATIC_BODY | result==DYNAMIC_BODY |
								result==HOT | result==ICE | 
								result==10+DYNAMIC_BODY | result==20+DYNAMIC_BODY |
								result==FRAGILE |result==FRAGILE+DYNAMIC_BODY){
							; //ok
						}else{
							p("ERROR: invalid db:bodyType value"); 
							result=-1; //error
						}
					}
				}
			}
		}else{
			result=-1;
			p("ERROR: invalid db:bodyType value");
		}//end if
		
		return result;	
	}
	/**
	 * Besides null and "", the literal text "null" also counts as absent. This lets attributes
	 * written as null in the XML be skipped.
	 */
	public static final boolean isUsing(String x){
		return x!=null && !(x.equals("null")| x.equals(""))?true:false;
	}
	/**
	 * Strips quotes and a trailing "/>" before parsing, so the text "12"/> gives 12. Blank input
	 * gives -1, and any other leftover text throws NumberFormatException.
	 */
	private int getInteger(String s){
		String tmp=s.trim().replaceAll("\"", "");
		tmp=tmp.replaceAll("/>", "");
	
		if (DBReader.isUsing(tmp)){
			return Integer.parseInt(tmp);
		}else
			return -1;
	}

	/**
	 * String.split drops trailing empty pieces, so "a,b," yields two elements. The pieces are not
	 * trimmed.
	 */
	public static String[] createStringArrayFromString(String srcStr){
		if (!DBReader.isUsing(srcStr))
			return null;
		String[] tmp=srcStr.split(SEPARATOR);
		return tmp;
	}
	public static ArrayList<String> createArrayFromString(String srcStr){
		if (!DBReader.isUsing(srcStr))
			return null;
	
		String[] tmp=srcStr.split(SEPARATOR);
		ArrayList<String> strArray = new ArrayList<String>(Arrays.asList(tmp));
		return strArray;
	}
	/**
	 * Float.parseFloat ignores surrounding spaces, so "1, 2.5" parses here. Any piece that is not
	 * a number throws NumberFormatException out of the parse loop.
	 */
	public static float[] createFloatArrayFromString(String srcStr){
		if (!DBReader.isUsing(srcStr))
			return null;
		
		String[] tmp=srcStr.split(SEPARATOR);	
		float[] res=new float[tmp.length];
		for(int i=0;i< res.length;i++){
			res[i]=Float.parseFloat(tmp[i]);
		}

		return res;
	}
	
	/**
	 * Integer.parseInt does not trim, so "10, 20" throws NumberFormatException on " 20". Integer
	 * lists must be written without spaces.
	 */
	public static int[] createIntArrayFromString(String srcStr){
		if (!DBReader.isUsing(srcStr))
			return null;
		
		String[] tmp=srcStr.split(SEPARATOR);
		int[] intArray = new int[tmp.length];
		
		for (int i=0;i<intArray.length;i++){
			intArray[i]=Integer.parseInt(tmp[i]);
		}
		return intArray;
	}
	/**
	 * Unlike the texture and shape getters, a non-numeric value is caught here: the stack trace is
	 * printed and -1 is returned. Numbers other than 1 or 2 also give -1, silently.
	 */
	public static int getChainType(String s){
		int result;
		if (isUsing(s)){
			if(s.contentEquals("BODY")){
				result=CHAIN_BODY;
			}
			else {
				if(s.contentEquals("NAIL")){
					result=CHAIN_NAIL;
				}else{
					try{
						result=Integer.parseInt(s);
						
						if(result==CHAIN_BODY | result==CHAIN_NAIL){
							;
						}else
							result=-1;
					}
					catch (NumberFormatException nfe) 
					{  
					      nfe.printStackTrace(); 
					      result=-1;
					} 
				}
				
			}
		}else
			result=-1;
		
		return result;
	}
	/**
	 * Same pattern as getChainType, for "BOLT"/"ROTATE" or the digits 1/2. Every other value gives
	 * -1.
	 */
	public static int getNailType(String s){
		int result;
		if (isUsing(s)){
			if(s.contentEquals(NAIL_BOLT_STR)){
				result=NAIL_BOLT;
			}
			else {
				if(s.contentEquals(NAIL_ROTATE_STR)){
					result=NAIL_ROTATE;
				}else{
					try{
						result=Integer.parseInt(s);
						
						if(result==NAIL_BOLT | result==NAIL_ROTATE){
							;
						}else
							result=-1;
					}
					catch (NumberFormatException nfe) 
					{  
					      nfe.printStackTrace(); 
					      result=-1;
					} 
				}
				
			}
		}else
			result=-1;
		
		return result;
	}	
	/**
	 * A missing attribute reads as "" through DOM getAttribute and becomes 0. Non-numeric text
	 * throws NumberFormatException.
	 */
	public static int parseINT(String s){
		if(s!=null && !s.equals(""))
			return Integer.parseInt(s);
		else
			return 0;
	}
	public float parseFLT(String s){
		if(s!=null && !s.equals(""))
			return Float.parseFloat(s);
		else
			return 0;
	}

	private void p(String s){
		Log.e(this.getClass().getName(),s);
	}

	/**
	 * Package 3 maps to "database/package_3.xml" inside the app's assets.
	 */
	public static String getDBFileName(int packageIndex){
		return "database/package_"+packageIndex+".xml";
	}

	/**
	 * Opens package files from 0 upward until open throws IOException, and returns the last index
	 * that opened. With files 0, 1 and 2, index reaches 3 on the failing open, and 2 is returned.
	 * With no files it returns -1. If more than 500 packages open, it stops and returns -1.
	 */
	public static int getMaxPackageIndex(Context context){
		InputStream is=null;
		int index=0;
		
		try {
			
			while(true){
				is = context.getResources().getAssets().open(getDBFileName(index));
				index++;
				
				if(index > 500){
					//don`t load 
					return -1;
				}
				is.close();
			}
		} catch (IOException e) {
			ps("index="+index);
			
		}
		
		return index-1;
	}
	/**
	 * Fills the static levelsMap, objectMap and helpObjMap, so the caller must create those maps
	 * first, as the constructor does. Errors in the data are logged through p() and parsing
	 * continues with defaults, and the method returns 1 on every path that completes.
	 */
	public int parseAndSaveDataFromXML(Document dom){
		final Element docRootEle = dom.getDocumentElement();
		
		// Background used by any level that has no cutIt:background of its own.
		groupBackground=docRootEle.getAttribute("cutIt:groupBackground");

		// shared by all levels: a level that leaves them out keeps the previous level's values
		GameEngine.Vector2I holePosition=null;
		GameEngine.Vector2I heroPosition=null;
		int[] starsPositions=null;

		final NodeList nodeListLevels = docRootEle.getElementsByTagName("Level");
		
		if(nodeListLevels!=null && nodeListLevels.getLength() > 0) {
			for(int i = 0 ; i < nodeListLevels.getLength();i++) {
				
				final Element levelElement = (Element)nodeListLevels.item(i);
				
				String backgrnd=levelElement.getAttribute("cutIt:background");
				int levelID=parseINT(levelElement.getAttribute("cutIt:levelIndex"));
				
				int cutLimit=parseINT(levelElement.getAttribute("cutIt:cutLimit"));
				String starPosTmp=levelElement.getAttribute("cutIt:starsPosition");
				String holePosTmp=levelElement.getAttribute("cutIt:holePosition");
				String heroPosTmp=levelElement.getAttribute("cutIt:heroPosition");
				String adsPosTmp=levelElement.getAttribute("cutIt:adsPosition");
				int heroMeltingTime=parseINT(levelElement.getAttribute("cutIt:heroMeltingTime"));
				String textHelp;
				
				ArrayList<String> objectIDs=new ArrayList<String>();
				ArrayList<String> helpObjectIDs=new ArrayList<String>();
				
				// getElementsByTagName searches all descendants, so ObjectElements nested deeper
				// inside a Level are collected too.
				final NodeList nodeListObjects = levelElement.getElementsByTagName("ObjectElement");
				if(nodeListObjects!=null && nodeListObjects.getLength() > 0) {
					for(int j = 0 ; j < nodeListObjects.getLength();j++) {
						final Element objectElement = (Element)nodeListObjects.item(j);
						String objID=objectElement.getAttribute("cutIt:id");
						// An object without an id is logged and left out of the level's list, but
						// it is still stored in objectMap under its empty id.
						if (isUsing(objID))
							objectIDs.add(objID);
						else
							p("ERROR: invalid object ID \n\t levelIndex="+levelID);
						
						String bodyTypeTmp=objectElement.getAttribute("cutIt:bodyType");
						String shapeTypeTmp=objectElement.getAttribute("cutIt:shapeType");
						int centerX=parseINT(objectElement.getAttribute("cutIt:centerX"));
						int centerY=parseINT(objectElement.getAttribute("cutIt:centerY"));
						String verticesTmp=objectElement.getAttribute("cutIt:vertices");
						boolean canBeCut=Boolean.parseBoolean(objectElement.getAttribute("cutIt:canBeCut"));
						String imageSrc=objectElement.getAttribute("cutIt:src");
						String textureTypeTmp=objectElement.getAttribute("cutIt:textureType");
						int angle=parseINT(objectElement.getAttribute("cutIt:angle"));
						String physParamsTmp=objectElement.getAttribute("cutIt:physParams");
						
						String addObjectTmp=objectElement.getAttribute("cutIt:addObject");
						int spec=parseINT(objectElement.getAttribute("cutIt:spec"));
						
						
						GameEngine.NailParams nailParams=null;
						GameEngine.ChainParams chainParams=null;
						GameEngine.PhysParams physParams=null;
						GameEngine.SpecificParams specificParams=null;
						
						// Each Nail below the object becomes one entry of the array given to
						// NailParams. An object without nails keeps nailParams null.
						final NodeList nodeListNails = objectElement.getElementsByTagName("Nail");
						if(nodeListNails!=null && nodeListNails.getLength() > 0) {
							Nail[] nailObj=new Nail[nodeListNails.getLength()];
							for(int k = 0 ; k < nodeListNails.getLength();k++) {
								final Element nailElement = (Element)nodeListNails.item(k);
								String nType=nailElement.getAttribute("cutIt:nailType");
								int nX=parseINT(nailElement.getAttribute("cutIt:nailX"));
								int nY=parseINT(nailElement.getAttribute("cutIt:nailY"));
								int nR=parseINT(nailElement.getAttribute("cutIt:nailRad"));
								String nSrc=nailElement.getAttribute("cutIt:nailSrc");
								float nSpeed=parseFLT(nailElement.getAttribute("cutIt:nailSpeed"));
								float nForce=parseFLT(nailElement.getAttribute("cutIt:nailForce"));
								
								nailObj[k]= new Nail(getNailType(nType), nX, nY, nR, nSrc,nSpeed,nForce);
							}
							nailParams=new GameEngine.NailParams(nailObj);
						}
						
						final NodeList nodeListChain = objectElement.getElementsByTagName("Chain");
						if(nodeListChain!=null && nodeListChain.getLength() > 0) {
							Chain[] chainObj=new Chain[nodeListChain.getLength()];
							for(int k = 0 ; k < nodeListChain.getLength();k++) {
								final Element chainElement = (Element)nodeListChain.item(k);
								int chType=getChainType(chainElement.getAttribute("cutIt:chainType"));
								int chStX=parseINT(chainElement.getAttribute("cutIt:chainStartX"));
								int chStY=parseINT(chainElement.getAttribute("cutIt:chainStartY"));
								int chEndX=parseINT(chainElement.getAttribute("cutIt:chainEndX"));
								int chEndY=parseINT(chainElement.getAttribute("cutIt:chainEndY"));
								int chR=parseINT(chainElement.getAttribute("cutIt:chainNRad"));
								String chSrc=chainElement.getAttribute("cutIt:chainNSrc");
								String chLink=chainElement.getAttribute("cutIt:chainLinkTo");
								
								chainObj[k]= new Chain(chType, chStX, chStY, chEndX, chEndY, chR, chSrc,chLink);
							}
							chainParams=new GameEngine.ChainParams(chainObj);
						}
						

						
						// physParams must hold exactly three numbers. Any other count is logged
						// and ignored.
						if (isUsing(physParamsTmp)){
							float[] fixture=createFloatArrayFromString(physParamsTmp);
							if(fixture!=null && fixture.length==3){
								physParams= new GameEngine.PhysParams(angle,fixture);
							}else
								p("ERROR: wrong field cutIt:physParams Object="+objID+"\n\t levelIndex="+levelID);
						}
						
						// A nonzero angle alone still creates PhysParams, with a null fixture
						// array.
						if(physParams==null && angle!=0){
							physParams= new GameEngine.PhysParams(angle,null);
						}

						int bodyType,shapeType,textureType;
						
						bodyType=getBodyType(bodyTypeTmp);
						shapeType=getShapeType(shapeTypeTmp);
						textureType=getTextureType(textureTypeTmp);
						// Splits the combined body code back apart. 21 matches the ICE test, an
						// ICE SpecificParams is created, and bodyType becomes 1. A -1 from
						// getBodyType matches none of the three tests and stays -1.
						if(bodyType==HOT | bodyType==HOT+DYNAMIC_BODY){
							specificParams=new GameEngine.SpecificParams(HOT);
							bodyType-=HOT;
						}
						if(bodyType==ICE | bodyType==ICE+DYNAMIC_BODY){
							specificParams=new GameEngine.SpecificParams(ICE);
							bodyType-=ICE;
							// spec is reused per kind: milliseconds for ICE, destroy energy for
							// FRAGILE. It is applied only when positive.
							if(spec>0){
								specificParams.timeInMiliSec=spec;
							}
						}
						if(bodyType==FRAGILE | bodyType==FRAGILE+DYNAMIC_BODY){
							specificParams=new GameEngine.SpecificParams(FRAGILE);
							bodyType-=FRAGILE;
							if(spec>0){
								specificParams.destroyEnergy=spec;
							}	
						}
						
						// Ids of extra objects are attached to SpecificParams. When the body has
						// no special kind, the SpecificParams is created with kind -1 just to
						// carry this list.
						if (isUsing(addObjectTmp)){
							ArrayList<String> addBodyArray=createArrayFromString(addObjectTmp);
							if (addBodyArray.size()>0){
								if(specificParams==null)
									specificParams=new GameEngine.SpecificParams(-1);
								specificParams.addingArray=addBodyArray;
							}
						}
						float[] verticesArray=createFloatArrayFromString(verticesTmp);
						if(verticesArray==null)
							p("ERROR: invalid parameter db:vertices. "+
									"Object="+objID+"\n\t levelIndex="+levelID);
						if(!isUsing(imageSrc))
							p("ERROR: invalid parameter db:image. "+
									"Object="+objID+"\n\t levelIndex="+levelID);
						
						GameElement object= new GameElement(shapeType, bodyType,
								centerX, centerY, verticesArray,
								objID, imageSrc, textureType,
								canBeCut,physParams,chainParams,specificParams,nailParams);
						
						// Objects are keyed by id alone across every level of the package, so a
						// repeated id replaces the earlier entry for every level that lists it.
						objectMap.put(objID, object);
					} 
				}
				
				final NodeList nodeHelpObj = levelElement.getElementsByTagName("HelpElement");
				if (nodeHelpObj != null ){
					if (nodeHelpObj.getLength() > 0) {
						for (int j=0;j<nodeHelpObj.getLength();j++){
							final Element helpElement=(Element)nodeHelpObj.item(j);
							String hlpObjID=new String(helpElement.getAttribute("cutIt:id"));
							if (isUsing(hlpObjID))
								helpObjectIDs.add(hlpObjID);
							else
								p("ERROR: invalid Help object ID \n\t levelIndex="+levelID);
							
							String bodyTypeTmp=helpElement.getAttribute("cutIt:type");
							int centerX=parseINT(helpElement.getAttribute("cutIt:centerX"));
							int centerY=parseINT(helpElement.getAttribute("cutIt:centerY"));
							String verticesTmp=helpElement.getAttribute("cutIt:vertices");
							int type;						
							
							String src;
							src=helpElement.getAttribute("cutIt:src");
							textHelp=helpElement.getAttribute("cutIt:text");
							// Only the exact text "TEXT" gives a text help. Anything else,
							// including "" or "0", is treated as an image and must then have a
							// src.
							if(bodyTypeTmp.equals(HELP_TEXT_STR)){
								type=HELP_TEXT;
							}else{
								type=HELP_IMAGE;
								if (!isUsing(src))
									p("ERROR: invalid parameter cutIt:src. "+
											"Object="+hlpObjID+"\n\t levelIndex="+levelID);
							}
							int[] verticesArray = createIntArrayFromString(verticesTmp);
							if(verticesArray==null)
								p("ERROR: invalid parameter db:vertices. "+
										"Object="+hlpObjID+"\n\t levelIndex="+levelID);
						
							HelpElement ho=new HelpElement(hlpObjID,type, centerX, centerY, verticesArray, src, textHelp);
							helpObjMap.put(hlpObjID, ho);
							
						}
					}
				} // nodeHelpObj!= null
				// Falls back to groupBackground. When both are absent, backgrnd stays "" and the
				// level gets the bare folder path.
				if(!isUsing(backgrnd)){
					if(!isUsing(groupBackground))
						p("ERORR: invalid field cutIt:background \n\t levelIndex="+levelID);
					else
						backgrnd=groupBackground;
				}
				backgrnd=GameActivity.DEFAULT_BACKGROUND_FOLDER+backgrnd;
				if(cutLimit<=0)
					p("ERORR: cutIt:cutLimit <= 0 \n\t levelIndex="+levelID);
				if(levelID<=0)
					p("ERORR: cutIt:index <= 0 \n\t levelIndex="+levelID);
				
				// A malformed holePosition is logged and leaves the previous level's value in
				// place. A first level without a valid one gets null.
				if (isUsing(holePosTmp)){
					int[] tmp = createIntArrayFromString(holePosTmp);

					if(tmp!=null && tmp.length==2)
						holePosition=new GameEngine.Vector2I(tmp);
					else
						p("ERROR: wrong field cutIt:holePosition \n\t levelIndex="+levelID);
				}
				else
					p("ERROR: emppty field cutIt:holePosition \n\t levelIndex="+levelID);
				
				if (isUsing(starPosTmp)){
					int[] tmp = createIntArrayFromString(starPosTmp);
					if(tmp!=null && tmp.length==6)
						starsPositions=tmp;
					else
						p("ERROR: wrong field db:starsPosition \n\t levelIndex="+levelID);
				}
				else
					p("ERROR: emppty field db:starsPosition \n\t levelIndex="+levelID);
				
				// Unlike holePosition, the hero position has no length check, so any count of
				// integers is passed to Vector2I.
				if (isUsing(heroPosTmp))
					heroPosition=new GameEngine.Vector2I(createIntArrayFromString(heroPosTmp));	
				else
					p("ERROR: emppty field db:heroPosition \n\t levelIndex="+levelID);
				
				String[] adsPosition=null;
				if (isUsing(adsPosTmp)){
					// String.split takes a regular expression, so the '|' is escaped. "top|bottom"
					// gives two entries.
					adsPosition=adsPosTmp.split("\\|");
				}else
					p("ERROR: wrong field cutIt:adsPosition \n\t levelIndex="+levelID);
				
				
				GameEngine.LevelParams levelParam = new GameEngine.LevelParams(
						backgrnd, levelID,  objectIDs,helpObjectIDs,
						starsPositions, holePosition, heroPosition,cutLimit,heroMeltingTime,adsPosition);
				// A later Level with the same index replaces the earlier one.
				levelsMap.put(levelID, levelParam);
			} // for each level 
			
			return 1;
		}
		return 1;
	} // end parseAndSaveDataFromXML

	/**
	 * Skips the first two characters and reads four hex pairs as alpha, red, green and blue.
	 * "0xFF102030" gives a=255, r=16, g=32, b=48. On a short or non-hex string, the exception is
	 * caught and Color.WHITE is returned.
	 */
	public static int getColorFromString(String s){
		try{
			int r,g,b,a;
			int[] arr=new int[4];
			for(int i=0;i<4;i++){
				arr[i]=Integer.parseInt(s.substring(2+i*2,2+(i+1)*2),16);
			}
			
			a=arr[0];	r=arr[1];	g=arr[2];	b=arr[3];
			
			int result= Color.argb(a, r, g, b);
			return result;
			} catch(Exception e){
				e.printStackTrace();
				try{
					return Color.WHITE;
				} catch(Exception e1){
					e.printStackTrace();}
			
				return -1;
			}
	}

	public DBReader(Context context,Handler handle, int packageIndex,int level, GameEngine g){		
		this.context=context;
		handler=handle;			
		this.level=level;
		isFinished=false;
		this.gameEngine=g;
		this.packageIndex=packageIndex;
		
		// Parses when nothing is cached, or when a different package was cached. A second reader
		// for package 2 reuses the maps, and one for package 3 rebuilds them. If the parse throws,
		// the maps stay newly empty, so the next reader parses again because of the size check.
		if (levelsMap==null || levelsMap.size()==0 || (oldPackageIndex>=0 && oldPackageIndex!=packageIndex)){
			
			levelsMap=new HashMap<Integer, GameEngine.LevelParams>(0);
			objectMap=new HashMap<String, GameElement>(0);
			helpObjMap= new HashMap<String,DBReader.HelpElement>(0);
			oldPackageIndex=packageIndex;
			
			Document dom = null;	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				InputStream is;
				is = context.getResources().getAssets().open(getDBFileName(packageIndex));
				DocumentBuilder db = dbf.newDocumentBuilder();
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
			
			// If the asset failed to open or parse, dom is null here and parseAndSaveDataFromXML
			// throws NullPointerException.
			this.parseAndSaveDataFromXML(dom);
		}else{
			p("NOT PARCE DB!!!!!");
		}
		
	}

	/**
	 * Drops this instance's references only. The static caches stay filled for the next reader.
	 */
	public void destroy(){
		groupBackground=null;
		currentBackgroundName=null;
		currentBackgroundBitmap=null;
		gameEngine=null;
		handler=null;
		context=null;
		
		System.gc();
	}

	/**
	 * Copied into the engine only by the branch of run() that builds a new GameEngine.
	 */
	public void setCurrentBackground(String bkName,Bitmap bmp){
		currentBackgroundName=bkName;
		currentBackgroundBitmap=bmp;
	}
	public GameEngine getEngine(){
		return gameEngine;
	}

	public void setDisplayParameters(int width,int height){
		displayWidth=width;
		displayHeight=height;
	}

	/**
	 * HashMap.get gives null for an unknown level. The catch handles levelsMap being null
	 * (NullPointerException) by logging the cache state and also returning null.
	 */
	public GameEngine.LevelParams getLevelParams(int levelIndex){
		GameEngine.LevelParams res;
		try{
			res= levelsMap.get(levelIndex);
		}
		catch(Exception e){
			p("levelIndex="+levelIndex+"  packageIndex="+packageIndex);
			if (levelsMap==null){
				p("levelsMap==null");	
			}else{
				p("levelsMap.size()="+levelsMap.size());
			}
			e.printStackTrace();
			res=null;
		}
		
		return res;
	}
	/**
	 * Order matters: level parameters go to the engine first, then every object and help element
	 * by id, then processQueue, then the stars, door and hero positions, and finally applyAdds. An
	 * id missing from objectMap or helpObjMap passes null to the engine.
	 */
	public void setObjectsToEngine(int levelIndex){
		GameEngine.LevelParams levelParams;
		
		levelParams=this.getLevelParams(levelIndex);
		gameEngine.setLevelParameters(levelParams,packageIndex);
		
		GameElement o;
		int len = levelParams.objectIds.size();
		String id;
		int k;

		
		for(k=0; k<len; k++){
			id=levelParams.objectIds.get(k);
			o=objectMap.get(id);
			gameEngine.addGameElement(o);
		}
		HelpElement ho;
		// The null check guards helpObjectIDs, while objectIds is used without one.
		if(levelParams.helpObjectIDs!=null){
			len= levelParams.helpObjectIDs.size();
			
			for(int i=0;i<len;i++){
				id=levelParams.helpObjectIDs.get(i);
				ho=helpObjMap.get(id);
				gameEngine.addHelpElement(ho);
			}
		}
			gameEngine.processQueue(true);
			gameEngine.setStarsPositions(levelParams.starsPositions);
			gameEngine.setDoorPosition(levelParams.holePosition);
			gameEngine.setHeroPosition(levelParams.heroPosition,levelParams.heroMeltingTime);
			gameEngine.applyAdds();	
	}
	/**
	 * With no engine, it builds one, loads its native library, sets the background and display
	 * size before initialize(), then adds the level. With an existing engine, it only restores a
	 * missing Box2D World, using GameEngine.GRAVITY and sleeping bodies allowed, before adding the
	 * level.
	 */
	public void run() {
		if (gameEngine==null){
			gameEngine=new GameEngine(context,handler);
			gameEngine.loadNativeLibrary();
			
			gameEngine.backgroundName=currentBackgroundName;
			gameEngine.backgroundBitmap=currentBackgroundBitmap;
			gameEngine.setDisplayParameters(displayWidth, displayHeight);
			gameEngine.initialize();
			this.setObjectsToEngine(level);
			isFinished=true;
		}else{
			if(gameEngine.world==null){
				gameEngine.world=new World(GameEngine.GRAVITY,true);
			}
			this.setObjectsToEngine(level);
			isFinished=true;
		}
		
	}
	/**
	 * Lists the cached level indexes in HashMap order, which is not sorted.
	 */
	public ArrayList<Integer> getLevelList(){
		return new ArrayList<Integer>(levelsMap.keySet());
	}
}
