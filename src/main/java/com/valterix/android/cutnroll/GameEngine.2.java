package com.valterix.android.cutnroll;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameEngine{
	
	private int availableCuts;
	
	/** Active body trackers */
	List<BodyTracker> trackers = new ArrayList<BodyTracker>();
	
	/** True when the game is paused */
	public boolean isPaused;
	
	/** Display width in pixels.*/
	static int displayWidth;
	/** Display height in pixels.*/
	static int displayHeight;
	
	boolean isCompleted;
	boolean isFailed;
	
	/** Display scale is used to scale some parameters for displays with different resolutions.
	 * NOTE: for 854x480 resolution displayScale = Y scale, for 320x240 displayScale = X scale,
	 * for other resolutions the smaller of both scales is used */
	float displayScale;
	
	
	/** Used to store bodies' density, friction and restitution*/
	public static class PhysParams{
		/**
		 * -1 marks a value not given, as with the angle-only constructor.
		 */
		float density = -1;
		float friction= -1;
		float restitution= -1;
		int angle;
		public PhysParams(float dens, float fric, float rest){
			this.density = dens;
			this.friction=fric;
			this.restitution=rest;
		}
		public PhysParams(int angle){
			this.angle=angle;
		}
		public PhysParams(int angle, float[] physParams) {
			this.angle = angle;
			// A null array leaves density, friction and restitution at -1; a non-null one must
			// hold at least three values.
			if(physParams!=null){
				this.density=physParams[0];
				this.friction=physParams[1];
				this.restitution=physParams[2];
			}
		}
	}
	
	/**Holds the reference to the Box2D World object*/
	public World world;
	/** Scale that relates pixels and game world coordinate units */
	float worldScale;
	float fullScale;
	/** List of all the game objects */
	ArrayList<GameObject> gameObjects;
	
	/** Hero's game body */
	GameObject heroBody;
	
	/** World scale for the current display size; its x value is used as worldScale */
	Vector2 bodyScaleK;
	
	ArrayList<ChainBody> chainBodies = new ArrayList<ChainBody>();
	
	ArrayList<NailBody> nailBodies = new ArrayList<NailBody>();
	
	/** Minimal position change, relative to the display width */
	float minimalPositionChanging;
	
	int[] tempPositionTraxckerCounters;
	
	String directory;
	File gameStateFile;
	
	
	AnimationObject heroObject;
	AnimationObject doorObject;
	
	
	
	int starsCollected;
	boolean[] starsExists;
	
	

	public String getGameBodyId(Body b){
		for(GameObject gb: gameObjects){
			if(b==gb.body){
				return gb.id;
			}
		}
		return null;
	}
	public GameObject getGameBody(Body b){
		for(GameObject gb: gameObjects){
			if(b==gb.body){
				return gb;
			}
		}
		return null;
	}
	public GameObject getGameBody(String id){
		for(GameObject b: gameObjects){
			if(id!=null && id.equals(b.id)){
				return b;
			}
		}
		return null;
	}
	
	/**
	 * Reads length UTF-16 chars written by writeChars; a length of 0 gives null rather than an
	 * empty string.
	 */
	private String readStringFromStream(ObjectInputStream in, int length) throws IOException
	{
		if(length!=0){
			char[] charArray = new char[length];
			for(int k=0; k<length; k++){
				charArray[k] = in.readChar();
			}
			return new String(charArray);
		}else{
			return null;
		}
	}
	
	
	/**
	 * Reads only the header: two ints are skipped to reach the three state flags. Returns null if
	 * the file cannot be read.
	 */
	public GameActivity.GameStateBoolens getStateBooleans(){
		
		GameActivity.GameStateBoolens booleans = new GameActivity.GameStateBoolens();
		
		try {
			FileInputStream fileInputStream = new FileInputStream(gameStateFile);
			ObjectInputStream in = new ObjectInputStream(fileInputStream);
			
			//all bodies length and available cuts num
			in.readInt(); in.readInt();
			
			//readBooleans from gamestate
			booleans.isPaused = in.readBoolean();
			booleans.isCompleted = in.readBoolean();
			booleans.isFailed = in.readBoolean();
			
			fileInputStream.close();
			in.close();
			
		} catch (IOException ioe) {
			p("ERROR:"+ioe);
			ioe.printStackTrace();
			booleans=null;
		}
		
		return booleans;
	}

	
	/**
	 * Restores a saved level in two passes over the same file: the first keeps existing bodies
	 * whose ids were saved and destroys the rest, the second rebuilds dynamic polygons and moves
	 * surviving dynamic bodies. Every read must mirror saveState field for field, or all later
	 * values are misread.
	 */
	public void loadState(){
		try {
			FileInputStream fileInputStream = new FileInputStream(gameStateFile);
			ObjectInputStream in = new ObjectInputStream(fileInputStream);
			
			//Array that will hold all valid bodies (whose index position will be = to body index position in gameObjects ArrayList)
			ArrayList<GameObject> correctedGameObjectsOrder = new ArrayList<GameObject>();
			
			//all bodies length
			int bodiesCount = in.readInt();
			//all available cuts num
			availableCuts = in.readInt();
			
			
			//PASS BODIES BOOLEAN STATES
			in.readBoolean();
			in.readBoolean();
			in.readBoolean();
			
			
			//ONLY BODIES AND THEIR IDS
			for(int k=0; k<bodiesCount; k++){
				//Shape type
				int shapeType = in.readInt();
				//Body type
				int bodyType = in.readInt();
				//Body ordered num
				in.readInt();
				//Body id
				int idLength = in.readInt();
				String id = readStringFromStream(in, idLength);
				p("id="+id);
				
				//if polygon
				if(shapeType==12){
					
					//if static
					if(bodyType==0){
						GameObject b = getGameBody(id);
						if(b!=null){
							correctedGameObjectsOrder.add(b);
						}else{
							correctedGameObjectsOrder.add(null);
							p("Body nulled!");
							p("id="+id);
						}
									
					//if dynamic
					} else if(bodyType==1){
						//IS UNBREAKABLE
						in.readBoolean();
						//CAN BE CUT
						in.readBoolean();
						//VERSICES STRING
						int stringLength = in.readInt();
						readStringFromStream(in, stringLength);
						//ANGLE
						in.readFloat();
						//START ANGLE AND CENTER
						in.readFloat();in.readFloat();in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						in.readFloat();in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						in.readFloat();
						//GET LINEAR VELOCITY
						in.readFloat();in.readFloat();
						
						//if has body physics parameters
						boolean hasPhysParams = in.readBoolean();
						if(hasPhysParams){
						//readPhysParams			
							in.readFloat(); in.readFloat(); in.readFloat();
						}
						//TEXTURE PATH
						stringLength = in.readInt();
						readStringFromStream(in, stringLength);
						//TEXTURE TYPE
						in.readInt();
						//TEXTURE VERTICES
						stringLength = in.readInt();
						readStringFromStream(in, stringLength);
					
						//replaced by a newly created body in the second pass
						correctedGameObjectsOrder.add(null);
					}
				}else if(shapeType==10){
					
					//if static
					if(bodyType==0){
						GameObject b = getGameBody(id);
						if(b!=null){
							correctedGameObjectsOrder.add(b);
						}else{
							correctedGameObjectsOrder.add(null);
							p("Body nulled!");
						}
						
					//if dynamic	
					} else if(bodyType==1){
						GameObject b = getGameBody(id);
						//ANGLE
						in.readFloat();
						//START ANGLE AND CENTER
						in.readFloat();in.readFloat();in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						in.readFloat();in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						in.readFloat();
						//GET LINEAR VELOCITY
						in.readFloat();in.readFloat();
						
						if(b!=null){
							correctedGameObjectsOrder.add(b);
						}else{
							correctedGameObjectsOrder.add(null);
							p("Body nulled!");
						}
					}
				}else if(shapeType==11){
					
					//if static
					if(bodyType==0){
						GameObject b = getGameBody(id);
						if(b!=null){
							correctedGameObjectsOrder.add(b);
						}else{
							correctedGameObjectsOrder.add(null);
							p("Body nulled!");
						}
						
					//if dynamic	
					} else if(bodyType==1){
						GameObject b = getGameBody(id);
						//ANGLE
						in.readFloat();
						//START ANGLE AND CENTER
						in.readFloat();in.readFloat();in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						in.readFloat();in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						in.readFloat();
						//GET LINEAR VELOCITY
						in.readFloat();in.readFloat();
						
						if(b!=null){
							correctedGameObjectsOrder.add(b);
						}else{
							correctedGameObjectsOrder.add(null);
							p("Body nulled!");
						}
					}
				}
				
				
			}
			
			
			int bodiesN = gameObjects.size();
			for(int k=0; k<bodiesN; k++){
				GameObject b = gameObjects.get(k);
				if(!correctedGameObjectsOrder.contains(b)){
					// Removing an object shrinks gameObjects, so k is stepped back and bodiesN
					// lowered to revisit the element that slid into this index; without both
					// adjustments an element would be skipped or the loop would read past the end.
					destroyGameBody(b);
					k--;
					//and the corrected size of array after delete current body
					bodiesN--;
					p("was destroyed  k="+k+"    id="+b.getId());
				}
			}
			

			fileInputStream.close();
			in.close();
			
			
			// The file is read a second time because the first pass only decided which existing
			// bodies survive; the stream must be re-opened and every header field skipped again so
			// the second pass sees the same record order.
			FileInputStream fileInputStream1 = new FileInputStream(gameStateFile);
			in = new ObjectInputStream(fileInputStream1);
			
			//all bodies length
			in.readInt();
			//all available cuts num
			in.readInt();
			
			
			//PASS BODIES BOOLEAN STATES
			in.readBoolean();
			in.readBoolean();
			in.readBoolean();		
			
			
			for(int k=0; k<bodiesCount; k++){
				//Shape type
				int shapeType = in.readInt();
				//Body type
				int bodyType = in.readInt();
				//Body ordered num
				int bodyOrderedNum = in.readInt();
				//Body id
				int idLength = in.readInt();
				String id = readStringFromStream(in, idLength);
				p("id="+id);
				
				//if polygon
				if(shapeType==12){
					
					//if dynamic
					if(bodyType==1){
						//IS UNBREAKABLE
						in.readBoolean();
						//CAN BE CUT
						in.readBoolean();
						//VERSICES STRING
						int stringLength = in.readInt();
						String str = readStringFromStream(in, stringLength);
						float[] vertices = DBReader.createFloatArrayFromString(str);
						//ANGLE
						float angle = in.readFloat();
						//START ANGLE AND CENTER
						in.readFloat();
						in.readFloat();
						in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						float angularDamping = in.readFloat();
						float angularVelocity = in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						float linearDamping = in.readFloat();
						//GET LINEAR VELOCITY
						Vector2 linearVelocity = new Vector2();
						linearVelocity.x = in.readFloat();
						linearVelocity.y = in.readFloat();
						
						//if has body physics parameters
						PhysParams physParams = null;
						boolean hasPhysParams = in.readBoolean();
						if(hasPhysParams){
						//readPhysParams			
							physParams = new PhysParams(in.readFloat(), in.readFloat(), in.readFloat());
						}
						
						//TEXTURE PATH
						stringLength = in.readInt();
						str = readStringFromStream(in, stringLength);
						String texture=str;
						//TEXTURE TYPE
						in.readInt();
						//TEXTURE VERTICES
						stringLength = in.readInt();
						String textureVertices = readStringFromStream(in, stringLength);
						float[] textureVerticesFloat = DBReader.createFloatArrayFromString(textureVertices);
						
						Polygon polygon = new Polygon(vertices);
						polygon.convert();
						
						PolygonShape shape = new PolygonShape();
						shape.set(polygon.points);
						
						BodyDef bodyDef = new BodyDef();
						
						bodyDef.type = BodyDef.BodyType.DynamicBody;			
						bodyDef.position.set(polygon.position);
						bodyDef.angle = angle;
						Body polygonBody = world.createBody(bodyDef);

						FixtureDef fixtureDef = createFixtureDef(shape, bodyType, shapeType, physParams);							
						
						polygonBody.createFixture(fixtureDef);
						GameObject newGameBody = new GameObject(bodyType, shapeType, polygonBody, true, vertices);
						polygonBody.setAngularDamping(angularDamping);
						polygonBody.setAngularVelocity(angularVelocity);
						polygonBody.setLinearDamping(linearDamping);
						polygonBody.setLinearVelocity(linearVelocity.cpy());
						
						Paint shader = findShaderInObjectsArray(texture);
						
						if(shader!=null){
							newGameBody.setShader(shader, textureVerticesFloat, getGameTexture(texture));
						}else{
							p("SHADER NOT FOUND!");
						}
						newGameBody.setPhysParams(physParams);
						newGameBody.id=id;
						
						// bodyOrderedNum is the index k written by saveState, so each recreated
						// polygon lands in the null slot the first pass reserved for it; a record
						// whose body was not found keeps a null slot, so later indices still match.
						correctedGameObjectsOrder.set(bodyOrderedNum, newGameBody);
					}
				}else if(shapeType==10){
					
					//if dynamic	
					if(bodyType==1){
						//ANGLE
						float angle = in.readFloat(); 
						//START ANGLE
						float startAngle = in.readFloat();
						//CENTER
						float cx = in.readFloat();
						float cy = in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						in.readFloat();
						in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						in.readFloat();
						//GET LINEAR VELOCITY
						Vector2 linearVelocity = new Vector2();
						linearVelocity.x = in.readFloat();
						linearVelocity.y = in.readFloat();

						// The stored angle and start angle are summed to get the body rotation;
						// saveState always writes 0 as the start angle, so the result is the saved
						// bodyAngle, e.g. 0.5 + 0 = 0.5 radians.
						if(correctedGameObjectsOrder.get(bodyOrderedNum)!=null)
							correctedGameObjectsOrder.get(bodyOrderedNum).body.setTransform(new Vector2(cx, cy), angle+startAngle);
					}
				}else if(shapeType==11){
					
					//if dynamic	
					if(bodyType==1){
						//ANGLE
						float angle = in.readFloat();
						//START ANGLE
						float startAngle = in.readFloat();
						//CENTER
						float cx = in.readFloat();
						float cy = in.readFloat();
						//GET DAMPING AND ANGULAR VELOCITY
						in.readFloat();
						in.readFloat();
						//GET BODY'S INERTIA
						in.readFloat();
						//GET LINEAR DAMPING
						in.readFloat();
						//GET LINEAR VELOCITY
						Vector2 linearVelocity = new Vector2();
						linearVelocity.x = in.readFloat();
						linearVelocity.y = in.readFloat();
						
						p("angle + startAngle="+(angle+startAngle));
						
						if(correctedGameObjectsOrder.get(bodyOrderedNum)!=null)
							correctedGameObjectsOrder.get(bodyOrderedNum).body.setTransform(new Vector2(cx, cy), angle+startAngle);
					}
				}
				
				
			}
			
			
			//READ POSITION TRACKER COUNTERS VALUES
			//---------------------------------------------------------------------------------------
			int tempLength = in.readInt();
			if(tempLength>0){
				tempPositionTraxckerCounters = new int[tempLength];
				for(int k=0; k<tempLength; k++){
					tempPositionTraxckerCounters[k] = in.readInt();
				}
			}
			
			//use the array of corrected bodies, without the slots of saved bodies not found
			correctedGameObjectsOrder.removeAll(Collections.singleton(null));
			this.gameObjects = correctedGameObjectsOrder;
			//---------------------------------------------------------------------------------------
			
			
			//NAIL GET BODY ID AND NAILS INDEXES
			int nailsNum = in.readInt();
			if(nailsNum>0){
				p("NAILS: "+nailsNum);
				for(int k=0; k<nailsNum; k++){
					int bodyIdLength = in.readInt();
					String bodyId = readStringFromStream(in, bodyIdLength);
					p("id="+bodyId);
					// A nail saved without a target body has only a zero length and no nail index,
					// so the index is read only when an id was present.
					if(bodyId!=null){
						
						int nailIndex = in.readInt();
						p("nailId="+nailIndex);
						
						// Only the first NailBody with a matching nailId is rebuilt; a saved entry
						// with no match is consumed and ignored.
						for(NailBody nb:  nailBodies){
							if(nb.nailId==nailIndex){
								GameObject gb = getGameBody(bodyId);
								p("find by nailId!   "+gb);
								if(gb!=null){
									nb.reinitialize(gb.body);
									gb.addNailBody(nb);
								}
								break;								
							}
						}
						
					}
				}
			}
			

			//GET STARS COLLECTED
			starsCollected = in.readInt();
			int size = in.readInt();
			// Any size other than 3 leaves starsExists unchanged and reads no flags, matching
			// saveState, which writes 0 when the array is null.
			if(size==3){
				starsExists = new boolean[3];
				starsExists[0] = in.readBoolean();
				starsExists[1] = in.readBoolean();
				starsExists[2] = in.readBoolean();
			}
			
			
			
			//HERO
			//---------------------------------------------------------------------------------------
			heroObject.isExist = in.readBoolean();
			int animationType = in.readInt();
			if(heroObject.isExist){
				// Animation type 14 is stored without angle and centre, so nothing more is read
				// for it; the hero is hidden and the door is left on its last sprite.
				if(animationType==14){
					heroObject.isExist=false;
					heroObject.stopIfRunning();
					doorObject.stopIfRunning();
					doorObject.index = doorObject.spritesIndexes[doorObject.spritesIndexes.length-1];
				}else{
					float angle = in.readFloat();
					float cx =  in.readFloat();
					float cy =  in.readFloat();
					
					// The hero centre is saved in pixels and its angle in degrees, so both are
					// converted to world units and radians; e.g. a centre of 320 with worldScale
					// 32 becomes 10.
					heroBody.body.setTransform(new Vector2(cx/worldScale, cy/worldScale), (float)Math.toRadians(angle));
				}
			}else{
				heroObject.stopIfRunning();
				doorObject.stopIfRunning();
				doorObject.index = doorObject.spritesIndexes[doorObject.spritesIndexes.length-1];
			}
			//---------------------------------------------------------------------------------------
			
			
			
			//CHAINS
			//---------------------------------------------------------------------------------------
			int totalChains = in.readInt();
			if(totalChains>0){
				for(int k=0; k<totalChains; k++){
					int chainId = in.readInt();
					for(ChainBody cb: chainBodies){
						if(cb.chainId==chainId){

							ArrayList<Integer> joinedIdsHistory = new ArrayList<Integer>();
							ArrayList<Integer> breakedIdsHistory = new ArrayList<Integer>();
							
							int size2 = in.readInt();
							for(int d=0; d<size2; d++){
								joinedIdsHistory.add(in.readInt());
							}
							size2 = in.readInt();
							for(int d=0; d<size2; d++){
								breakedIdsHistory.add(in.readInt());
							}
							Vector2[] positions = new Vector2[in.readInt()];
							for(int d=0; d<positions.length; d++){
								positions[d] = new Vector2(in.readFloat(), in.readFloat());
							}
							
							
							cb.setHistory(joinedIdsHistory, breakedIdsHistory);
							
							if(positions.length>0)
								cb.setPositions(positions);
							
							break;

						}
					}

				}
			}
			//---------------------------------------------------------------------------------------
			
			
			fileInputStream1.close();			
			in.close();
		
		} catch (IOException ioe) {
			p("ERROR:"+ioe);
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Writes the level state in the order loadState reads it, then pauses the game whether or not
	 * the write succeeded.
	 */
	public void saveState() {
		try {
			
			int bodiesCount = gameObjects.size();
			
			p("saving state...");
			
			File dir = new File(directory);
		    if (!dir.exists()) {
		      dir.mkdir();	
		      p("create directory");
		    }else{
		    	p("directory is exist");
		    }
		    
			FileOutputStream fileOutputStream = new FileOutputStream(gameStateFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
			
			
			//Set number of bodies
			out.writeInt(bodiesCount);
			//Set number of available cuts
			out.writeInt(availableCuts);
			
			//WRITE GAME STATE BOOLENS
			out.writeBoolean(isPaused);
			out.writeBoolean(isCompleted);
			out.writeBoolean(isFailed);
			
			if(!isPaused){
				isPaused=true;
			}
			
			
			for(int k=0; k<bodiesCount; k++){
				GameObject b = gameObjects.get(k);
				
				//if polygon
				if(b.shapeType==12){
					
					//if static
					if(b.bodyType==0){
						out.writeInt(b.shapeType);
						
						out.writeInt(b.bodyType);
						
						// The index k is stored so loadState can put a rebuilt body back at the
						// same position in gameObjects.
						out.writeInt(k);
						
						// A null id is written as length 0, which readStringFromStream turns back
						// into null.
						if(b.id!=null){
							out.writeInt(b.id.length());
							out.writeChars(b.id);
						}else{
							out.writeInt(0);
						}
						
					//if dynamic
					} else if(b.bodyType==1){
						out.writeInt(b.shapeType);
						
						out.writeInt(b.bodyType);
						
						//Body ordered num
						out.writeInt(k);
						
						//Body id
						if(b.id!=null){
							out.writeInt(b.id.length());
							out.writeChars(b.id);
						}else{
							out.writeInt(0);
						}
						
						//bodyProperties
						
						//IS UNBREAKABLE
						if(b.texture!=null){
							out.writeBoolean(false);
						}else{
							out.writeBoolean(true);
						}
						//CAN BE CUT
						out.writeBoolean(b.canBeCut);
						//VERSICES STRING
						float[] versicesFloat = getVerticesFloatArray(b.body);
						String vert = SaveLoad.arrayToString(versicesFloat);
						out.writeInt(vert.length());
						out.writeChars(vert);
						//ANGLE
						out.writeFloat(b.bodyAngle);
						//START ANGLE AND CENTER
						out.writeFloat(0);
						out.writeFloat(b.center.x);
						out.writeFloat(b.center.y);
						//GET DAMPING AND ANGULAR VELOCITY
						out.writeFloat(b.body.getAngularDamping());
						out.writeFloat(b.body.getAngularVelocity());
						//GET BODY'S INERTIA
						out.writeFloat(b.body.getInertia());
						//GET LINEAR DAMPING
						out.writeFloat(b.body.getLinearDamping());
						//GET LINEAR VELOCITY
						out.writeFloat(b.body.getLinearVelocity().x);
						out.writeFloat(b.body.getLinearVelocity().y);
						
						//if has body physics parameters
						if(b.physParams==null){
							out.writeBoolean(false);
						}else{
							out.writeBoolean(true);
							//writePhysParams
							out.writeFloat(b.physParams.density);
							out.writeFloat(b.physParams.friction);
							out.writeFloat(b.physParams.restitution);
						}
						//TEXTURE PATH
						if(b.texture!=null){
							out.writeInt(b.texture.path.length());
							out.writeChars(b.texture.path);
						}else{
							out.writeInt(0);
						}
						//TEXTURE TYPE
						out.writeInt(b.textureType);
						//TEXTURE VERTICES
						String texvert = SaveLoad.arrayToString(b.textureVertices);
						out.writeInt(texvert.length());
						out.writeChars(texvert);
						
					}
				}else if(b.shapeType==10){
					out.writeInt(b.shapeType);
					
					out.writeInt(b.bodyType);
					
					out.writeInt(k);
					
					if(b.id!=null){
						out.writeInt(b.id.length());
						out.writeChars(b.id);
					}else{
						out.writeInt(0);
					}
					
					//if dynamic	
					if(b.bodyType==1){
						//bodyProperties
						//ANGLE
						out.writeFloat(b.bodyAngle);
						//START ANGLE AND CENTER
						out.writeFloat(0);
						out.writeFloat(b.center.x);
						out.writeFloat(b.center.y);
						//GET DAMPING AND ANGULAR VELOCITY
						out.writeFloat(b.body.getAngularDamping());
						out.writeFloat(b.body.getAngularVelocity());
						//GET BODY'S INERTIA
						out.writeFloat(b.body.getInertia());
						//GET LINEAR DAMPING
						out.writeFloat(b.body.getLinearDamping());
						//GET LINEAR VELOCITY
						out.writeFloat(b.body.getLinearVelocity().x);
						out.writeFloat(b.body.getLinearVelocity().y);
						
					}
				}else if(b.shapeType==11){
					out.writeInt(b.shapeType);
					
					out.writeInt(b.bodyType);
					
					out.writeInt(k);
					
					if(b.id!=null){
						out.writeInt(b.id.length());
						out.writeChars(b.id);
					}else{
						out.writeInt(0);
					}
					
					//if dynamic	
					if(b.bodyType==1){
						//bodyProperties
						//ANGLE
						out.writeFloat(b.bodyAngle);
						//START ANGLE AND CENTER
						out.writeFloat(0);
						out.writeFloat(b.center.x);
						out.writeFloat(b.center.y);
						//GET DAMPING AND ANGULAR VELOCITY
						out.writeFloat(b.body.getAngularDamping());
						out.writeFloat(b.body.getAngularVelocity());
						//GET BODY'S INERTIA
						out.writeFloat(b.body.getInertia());
						//GET LINEAR DAMPING
						out.writeFloat(b.body.getLinearDamping());
						//GET LINEAR VELOCITY
						out.writeFloat(b.body.getLinearVelocity().x);
						out.writeFloat(b.body.getLinearVelocity().y);
						
					}
				}
				
			}

			//SAVE POSITION TRACKERS COUNTERS CURRENT VALUES
			//---------------------------------------------------------------------------------------
			if(tempPositionTraxckerCounters == null || tempPositionTraxckerCounters.length == 0) {
				out.writeInt(0);
			} else {
				int tempLength = tempPositionTraxckerCounters.length;
				out.writeInt(tempLength);
				for(int k=0; k<tempLength; k++){
					out.writeInt(tempPositionTraxckerCounters[k]);
				}
			}
			//---------------------------------------------------------------------------------------
			
			
			//NAIL WRITE BODY ID AND NAILS INDEXES
			int nailBodiesSize = nailBodies.size();
			out.writeInt(nailBodiesSize);
			for(int k=0; k<nailBodiesSize; k++){
				NailBody nb = nailBodies.get(k);
				String id =getGameBodyId(nb.toBody);
				if(id!=null){
					p("nail id="+id);
					out.writeInt(id.length());
					out.writeChars(id);
					out.writeInt(nb.nailId);
				
				}else{
					p("nail id=null");
					out.writeInt(0);
				}
			}
			

			//WRITE STARS COLLECTED
			out.writeInt(starsCollected);
			if(starsExists!=null){
				out.writeInt(3);
				out.writeBoolean(starsExists[0]);
				out.writeBoolean(starsExists[1]);
				out.writeBoolean(starsExists[2]);
				
			}else{
				out.writeInt(0);
			}
			
			
			//HERO
			//---------------------------------------------------------------------------------------
			out.writeBoolean(heroObject.isExist);
			out.writeInt(heroObject.params.type);
			
			// Angle and centre are omitted for type 14 and for a hero no longer there, which
			// loadState also expects.
			if(heroObject.isExist && heroObject.params.type!=14){
				//Angle
				out.writeFloat(heroObject.bodyAngle);
				out.writeFloat(heroObject.getCenterX());
				out.writeFloat(heroObject.getCenterY());
			}
			//---------------------------------------------------------------------------------------
			
			
			
			//CHAINS
			//---------------------------------------------------------------------------------------
			if(chainBodies!=null&&chainBodies.size()>0){
				//Write total Chain bodies num
				out.writeInt(chainBodies.size());
				for(int k=0; k<chainBodies.size(); k++){
					ChainBody cb = chainBodies.get(k);
					out.writeInt(cb.chainId);
					//JOINTS AND LINKS DELETE HISTORY
					out.writeInt(cb.jDeleteHistory.size());
					for(int d: cb.jDeleteHistory) out.writeInt(d);
					out.writeInt(cb.bDeleteHistory.size());
					for(int d: cb.bDeleteHistory) out.writeInt(d);
					//LINKS POSITIONS, none once the chain is cut
					Vector2[] positions = cb.isCutted ? new Vector2[0] : cb.getPositions();
					out.writeInt(positions.length);
					for(Vector2 v: positions){
						out.writeFloat(v.x);
						out.writeFloat(v.y);
					}
				}
			}else{
				out.writeInt(0);
			}
			
			out.flush();
			out.close();


		} catch (IOException ioe) {
			p("ioe="+ioe);
		}
		isPaused=true;
		
	}
	
	
	
	public void setDisplayParameters(int screenDisplayWidth, int screenDisplayHeight){
		displayWidth = screenDisplayWidth;
		displayHeight = screenDisplayHeight;
		
		//SET DISPLAY VALUES
		Vector2 d = GameActivity.getDisplayScale(screenDisplayWidth, screenDisplayHeight);
		// 854x480 uses the Y scale and 320x240 the X scale; every other size takes the smaller of
		// the two so content fits both ways.
		if(screenDisplayWidth==854&&screenDisplayHeight==480){
			this.displayScale=d.y;
		}else if(screenDisplayWidth==320&&screenDisplayHeight==240){
			this.displayScale=d.x;
		}else{
			this.displayScale=Math.min(d.x, d.y);
		}
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		
		//SET WORLD SCALE VALUES
		bodyScaleK = GameActivity.getWorldScale(screenDisplayWidth, screenDisplayHeight);
		this.worldScale=bodyScaleK.x;
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		
		//SET FULL SCALE VALUES
		this.fullScale = this.displayScale/this.worldScale;
		
		
		// 32 pixels as a fraction of the width; e.g. on an 800 wide display this is 0.04.
		minimalPositionChanging = 32.0f/screenDisplayWidth;
	}
	
	
	public void pause(){
		isPaused=true;
		
		pauseTrackingTimer();
		
		pauseAllAnimation();		
		
		for(ChainBody cb: chainBodies){
			boolean isTimerStarted = cb.isTimerStarted;
		}

	}
	
		
	public void unpause(){
		isPaused=false;
		
		unpauseTrackingTimer();
		
		unpauseAllAnimation();

	}
}
