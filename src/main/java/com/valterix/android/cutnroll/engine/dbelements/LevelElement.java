/*
 * Holds one level's settings: background, index, the ids of its objects and help objects, the
 * star, hole, hero and ad positions, the cut limit and the hero melting time. The constructor
 * stores the lists and arrays as given, not copies.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import com.valterix.android.cutnroll.engine.GameEngine;

import java.util.ArrayList;

public class LevelElement {
    public String background;
    public int levelIndex;
    public ArrayList<String> objectIds;
    public int[] starsPositions;
    public GameEngine.Vector2I holePosition;
    public GameEngine.Vector2I heroPosition;
    public String[] adsPosition;
    public ArrayList<String> helpObjectIDs;
    /**
     * Both size fields start at these values and the constructor never sets them, so they can
     * change only through later assignment.
     */
    public int levelHeight = 480;
    public int levelWidth = 1065;
    public int cutLimit;
    public int heroMeltingTime;

    public LevelElement(String background, int levelIndex, ArrayList<String> objectIds, ArrayList<String> helpObjectIDs, int[] starsPositions, GameEngine.Vector2I holePosition, GameEngine.Vector2I heroPosition, int cutLimit, int heroMeltingTime,String[] adsPosition) {
        this.background = background;
        this.levelIndex = levelIndex;
        this.objectIds = objectIds;
        this.cutLimit = cutLimit;
        this.starsPositions = starsPositions;
        this.holePosition = holePosition;
        this.heroPosition = heroPosition;
        this.adsPosition = adsPosition;
        this.heroMeltingTime = heroMeltingTime;
        this.helpObjectIDs = helpObjectIDs;
    }
}
