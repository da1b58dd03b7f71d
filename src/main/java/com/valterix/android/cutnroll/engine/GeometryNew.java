/*
 * Static 2D geometry helpers for flat float arrays laid out as x0,y0,x1,y1,… and for Vector2
 * arrays: shoelace area and centroid, point-in-polygon tests, distances between shapes and a
 * segment intersection solver. Polygons are closed, so the last vertex is joined back to the
 * first. Area keeps the sign of the shoelace sum, so reversing vertex order flips the area's sign
 * but leaves the centroid unchanged. No state is shared, and two methods report through a
 * caller-supplied array or vector.
 */
package com.valterix.android.cutnroll.engine;

import com.badlogic.gdx.math.Vector2;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

public class GeometryNew {

	/**
	 * Equal to the double machine epsilon (2^-52); InsidePolygon uses it as the tolerance for a
	 * point lying on a slanted edge.
	 */
	public final static double DBL_EPSILON = 2.220446049250313E-16;

	

	/**
	 * Returns the smallest distance between any edge of the first polygon and any edge of the
	 * second, trying all len1*len2 pairs with JTS. It is zero when edges touch or cross and
	 * Float.MAX_VALUE if either array has no vertices. A polygon lying wholly inside the other
	 * still gets a positive distance.
	 */
	public static float computeDistanceBetweenBodies(float[] v1, float[] v2){
		int len1 = v1.length/2;
		int len2 = v2.length/2;
		float distance = Float.MAX_VALUE;
		Line[] lines1 = polygonToLines(v1);
		Line[] lines2 = polygonToLines(v2);
		
		
		for(int k = 0; k < len2; k++){
			for(int i = 0; i < len1; i++){
				float d = (float) Math.abs(CGAlgorithms.distanceLineLine(lines1[i].p0, lines1[i].p1, lines2[k].p0, lines2[k].p1));
				if(d < distance){
					distance = d;
				}
			}
		}
		return distance;
	}
	
	/**
	 * Builds one edge per vertex: edge k-1 runs from vertex k-1 to vertex k, and the last edge
	 * joins vertex 0 with the last vertex, so a triangle gives 3 edges. An odd trailing float is
	 * ignored.
	 */
	public static Line[] polygonToLines(float[] vertices) {
		int len = vertices.length / 2;
		Line[] lines = new Line[len];
		Vector2 vec0, vec1;
		for(int k = 1; k <= len; k++){
			if(k == len){
				vec0 = new Vector2(vertices[0],vertices[1]);
				vec1 = new Vector2(vertices[(k-1)*2],vertices[(k-1)*2+1]);
				lines[k-1] = new Line(vec0, vec1);
			}
			else{
				vec0 = new Vector2(vertices[(k-1)*2],vertices[(k-1)*2+1]);
				vec1 = new Vector2(vertices[(k)*2],vertices[(k)*2+1]);
				lines[k-1] = new Line(vec0, vec1);
			}
		}
		return lines;
	}

	/**
	 * Segment end points converted from libGDX Vector2 to JTS Coordinate so they can be passed
	 * straight to CGAlgorithms.
	 */
	static class Line{ 
		Coordinate p0;
		Coordinate p1;

		public Line(Vector2 p0, Vector2 p1){
			this.p0 = new Coordinate(p0.x,p0.y);
			this.p1 = new Coordinate(p1.x,p1.y);
		}

	}
	
	/**
	 * A circle is passed as [centreX, centreY, radius] and a polygon as a vertex array. Only
	 * result.x receives the minimum, while result.y stays Float.MAX_VALUE. For two polygons only
	 * vertex-to-vertex distances are measured.
	 */
	public static void minDistanceBetweenPolygons(float[] v1, boolean isPolygon1, float[] v2, boolean isPolygon2, Vector2 result ){
	
		int len1 = v1.length/2;
		int len2 = v2.length/2;

		// Starting at Float.MAX_VALUE lets any real distance replace it.
		result.set(Float.MAX_VALUE, Float.MAX_VALUE);

		float distance;
		if(isPolygon1 && isPolygon2){
			for(int k = 0; k < len1; k++){
				for(int i = 0; i < len2; i++ ){
					float delx = v2[i*2] - v1[k*2];
					float dely = v2[i*2+1] - v1[k*2+1];
					distance = (float) Math.sqrt(delx*delx + dely*dely); 

					if( distance < result.x){
						result.x = distance;
					}
				}
			}
		}
		else if(!isPolygon1 && isPolygon2){
			for(int k = 0; k < len2; k++){
				// The radius is taken off the distance to the centre, so a vertex on the circle
				// gives zero.
				float delx = v2[k*2] - v1[0];
				float dely = v2[k*2+1] - v1[1];
				distance = (float) Math.sqrt(delx*delx + dely*dely) - v1[2]; 
				if(distance < result.x){
					result.x = distance;
				}
			}
		}
		else if(isPolygon1 && !isPolygon2){
			for(int k = 0; k < len1; k++){
				float delx = v2[0] - v1[k*2];
				float dely = v2[1] - v1[k*2+1];
				distance = (float) Math.sqrt(delx*delx + dely*dely) - v2[2]; 
				if(distance < result.x){
					result.x = distance;
				}
			}
		}
		else if(!isPolygon1 && !isPolygon2){
			float delx = v2[0] - v1[0];
			float dely = v2[1] - v1[1];
			// Centre distance minus both radii, so overlapping circles give a negative value:
			// centres (0,0) and (3,4) with radii 1 and 2 give 5 - 2 - 1 = 2.
			distance = (float) Math.sqrt(delx*delx + dely*dely) - v2[2] - v1[2]; 

			if(distance < result.x){
				result.x = distance;
			}
		}
	}

	public static boolean InsidePolygon(float[] vertices,Vector2 p) {

		Vector2[] v = GameEngine.floatArrayToVectorArray(vertices);
		return InsidePolygon(v,p);

	}

	/**
	 * Crossing-number test with a ray from p toward +x. It returns true as soon as p is found on a
	 * vertex or an edge, so boundary points count as inside. It needs at least one vertex.
	 */
	public static boolean InsidePolygon(Vector2[] polygon,Vector2 p) {
		
		boolean bound = true;
		int    i;
		int    __count = 0;


		Vector2  p1, p2;
		int    N = polygon.length;
		p1 = polygon[0];
		for(i=1; i<=N; ++i)
		{
			if( p==p1 || (p.x==p1.x && p.y==p1.y) )
			{ 
				return bound;
			}
			// i runs up to N so that i%N wraps to vertex 0 and the closing edge is tested.
			p2 = polygon[i%N];
			// An edge wholly above or below p cannot cross the horizontal ray.
			if( p.y < Math.min(p1.y,p2.y) || p.y > Math.max(p1.y,p2.y) )
			{
				p1 = p2; continue;
			}
			// p.y lies strictly between the edge's end heights, so the ray can cross the edge's
			// interior. Only edges reaching at or beyond p.x to the right can be crossed.
			if( p.y > Math.min(p1.y,p2.y) && p.y < Math.max(p1.y,p2.y) )
			{
				if( p.x<=Math.max(p1.x,p2.x) )
				{
					if( p1.y==p2.y && p.x>=Math.min(p1.x,p2.x) ) 
					{
						return bound;
					}
					if( p1.x==p2.x )
					{
						if( p1.x==p.x ) 
						{
							return bound;
						}
						else
						{ 
							++__count;
						}
					}
					else
					{
						// The edge meets the horizontal line through p at this x, found by
						// interpolation: edge (0,0)-(4,2) with p.y = 1 gives 1*4/2 + 0 = 2.
						double xinters = ((p.y-p1.y)*(p2.x-p1.x)) / (p2.y-p1.y) + p1.x;
						if( Math.abs(p.x-xinters)<DBL_EPSILON) 
						{
							return bound;
						}
						if( p.x<xinters ) 
						{
							++__count;
						}
					}
				}
			}
			else
			{ 

				// p.y equals an end height. Only end p2 is handled here, because p1 was this same
				// vertex as p2 on the previous step, so each vertex is examined once.
				if( p.y == p2.y && p.x <= p2.x )
				{

					// The neighbours on both sides of the vertex decide the count. If p1 and p3
					// straddle the ray, the outline passes through and it counts once. If both lie
					// on one side, the ray only grazes the vertex and counts twice, leaving the
					// parity unchanged.
					Vector2  p3 = polygon[(i+1)%N];
					if( p.y >= Math.min(p1.y,p3.y) && p.y <= Math.max(p1.y,p3.y) ) 
					{
						++__count;
					}
					else
					{ 
						__count += 2;
					}
				}
			}
			p1 = p2; 

		}

		// An odd crossing count means p is inside.
		if( __count%2 == 0) {
			bound = false;
		}
		else {
			bound = true;
		}
		return bound;

	}
	

	
	
	/**
	 * Signed shoelace area from separate x and y arrays, positive for counter-clockwise order with
	 * y up. For the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1 and a closing 0, so
	 * 2 * 0.5 = 1. An empty array throws on the closing term.
	 */
	public static float computePolygonAreaA(float[] x, float[] y)
	{
		int  n     = x.length;
		float area = 0.0f;

		for( int i=0; i<n-1; i++ )
		{
			area += x[i]*y[i+1] - x[i+1]*y[i]; 
		}

		area += x[n-1]*y[0] - x[0]*y[n-1];

		area *= 0.5; 

		return area; 
	} 





	/**
	 * The sum is weighted by area and divided by the total area, so the result is the centroid.
	 */
	public static Vector2 computeCentroid(float[] vertices) {

		List<Vector2> vs = new ArrayList<>();
		int len = vertices.length / 2;
		for(int k = 0;k < len; k++){
			vs.add(new Vector2(vertices[k*2], vertices[k*2+1]));
		}

		int count = vs.size();

		// Checked only when the JVM runs with assertions enabled.
		assert(count >= 3);

		Vector2 c = new Vector2();

		float area = 0.0f;

		// The fan origin stays at (0,0). Vector2.sub changes p2 and p3 in place and returns them,
		// so e1 and e2 are those same objects. The points survive unchanged only because this
		// reference is zero.
		Vector2 pRef = new Vector2();

		float inv3 = 1.0f / 3.0f;

		for (int i = 0; i < count; ++i)
		{

			Vector2	p1 = pRef;
			Vector2 p2 = vs.get(i);
			Vector2	p3 = i + 1 < count ? vs.get(i+1) : vs.get(0);

			Vector2 e1 = p2.sub(p1);
			Vector2 e2 = p3.sub(p1);

			float D =  cross(e1,e2);

			float triangleArea = 0.5f * D;
			area += triangleArea;


			// Each triangle's centroid, (p1+p2+p3)/3, is weighted by its signed area.
			c.x += triangleArea * inv3 * (p1.x + p2.x + p3.x);
			c.y += triangleArea * inv3 * (p1.y + p2.y + p3.y);
		}

		// A zero total area gives infinite or NaN coordinates.
		c.scl(1.0f / area);

		return c;
	}

	public static float cross(Vector2 a, Vector2 b){
		return (a.x * b.y) - (a.y * b.x);
	}
	public static Vector2 computePolygonCentroid(float[] vertices){
		int len = vertices.length / 2;
		float[] x = new float[len];
		float[] y = new float[len];
		for(int k = 0; k < len; k++){
			x[k] = vertices[k*2];
			y[k] = vertices[k*2 + 1];
		}

		return computePolygonCentroid(x,y);

	}


	/**
	 * Each edge's cross term weights the sum of its end points, and the total is divided by 6
	 * times the signed area, so orientation cancels. For the unit square the cross terms are
	 * 0,1,1,0, giving cx = (1*0 + 2*1 + 1*1 + 0*0)/6 = 0.5.
	 */
	public static Vector2 computePolygonCentroid(float[] x, float[] y){
		float cx = 0,cy = 0;
		int n = x.length;
		float a;

		for(int i=0; i<n-1; i++){
			a=x[i]*y[i+1]-x[i+1]*y[i];
			cx += (x[i]+x[i+1])*a; 
			cy += (y[i]+y[i+1])*a;
		}
		a = x[n-1]*y[0]-x[0]*y[n-1];
		cx += (x[n-1]+x[0])*a; 
		cy += (y[n-1]+y[0])*a;
		float area = computePolygonAreaA(x,y);
		cx /= (6*area); 
		cy /= (6*area);

		return new Vector2(cx,cy);
	}


	public static Vector2 computePolygonCentroid(Vector2[] v){
		float cx = 0,cy = 0;
		int n = v.length;
		float a;

		for(int i=0; i<n-1; i++){
			a=v[i].x*v[i+1].y-v[i+1].x*v[i].y;
			cx += (v[i].x + v[i+1].x)*a; 
			cy += ( v[i].y + v[i+1].y)*a;
		}
		a = v[n-1].x*v[0].y-v[0].x*v[n-1].y;
		cx += (v[n-1].x+v[0].x)*a; 
		cy += (v[n-1].y+v[0].y)*a;
		float area = computePolygonArea(v);

		cx /= (6*area); 
		cy /= (6*area);

		return new Vector2(cx,cy);
	}

	/**
	 * Shoelace sum over an interleaved array, where vertex i sits at v[2i], v[2i+1].
	 */
	public final static float computePolygonArea(float[] v) {
		int n = v.length/2;
		float area = 0;
		int i; 

		for (i = 0; i < n-1; i++)
		{
			area += v[i*2]*v[(i+1)*2+1] - v[(i+1)*2]*v[i*2+1]; 
		}

		area += v[(n-1)*2]*v[1] - v[0]*v[(n-1)*2+1]; 
		area *= 0.5f;
		return area;
	}


	public static float computePolygonArea(float[] x, float[] y){
		int n = x.length;
		float area = 0;
		int i;

		for (i = 0; i < n-1; i++)
		{
			area += x[i]*y[i+1] - x[i+1]*y[i];
		}

		area += x[n-1]*y[0] - x[0]*y[n-1]; 
		area *= 0.5;
		return area;

	}


	public static float computePolygonArea(Vector2[] v){
		int n = v.length;
		float area = 0;
		int i;

		for (i = 0; i < n-1; i++)
		{
			area += v[i].x*v[i+1].y - v[i+1].x*v[i].y;
		}

		area += v[n-1].x*v[0].y - v[0].x*v[n-1].y; 
		area *= 0.5;
		return area;

	}


	/**
	 * Even-odd test that toggles isInside for each edge crossed by a ray from the point toward -x.
	 * Unlike InsidePolygon, a point on the boundary has no guaranteed result.
	 */
	public static boolean isPointInsidePolygon(float[] x, float[] y, float pointX, float pointY) {
		boolean isInside = false;

		int nPoints = x.length;
		for (int i=0, j=0; i < nPoints; i++)
		{
			// j is the next vertex and wraps to 0 on the last one, so the closing edge is tested.
			if (++j == nPoints)
				j=0;
			// An edge counts only if one end lies strictly below pointY and the other at or above
			// it. This keeps a vertex on the ray from being counted twice when the outline passes
			// through it. Horizontal edges never pass, so the division below never has a zero
			// divisor.
			if ((((y[i]<pointY) && (y[j] >= pointY)) || ((y[j]<pointY) && (y[i] >=pointY))))
			{
				if (( x[i]+(pointY-y[i])/(y[j]-y[i])*(x[j]-x[i])) < pointX)
				{
					if (isInside) isInside=false; else isInside=true;
				}
			}
		}
		return isInside;
	}

	public static boolean isPointInsidePolygon(Vector2[] vertices, Vector2 point) {
		int len = vertices.length;
		float[] x = new float[len];
		float[] y = new float[len];

		for(int k = 0; k < len; k++){
			x[k] = vertices[k].x;
			y[k] = vertices[k].y;
		}
		return isPointInsidePolygon(x, y, point.x, point.y);
	}

	public static boolean isPointInsidePolygon(float[] vertices, Vector2 point) {

		int len = vertices.length /2;
		float[] x = new float[len];
		float[] y = new float[len];

		for(int k = 0; k < len; k++){
			x[k] = vertices[k*2];
			y[k] = vertices[k*2 + 1];
		}
		return isPointInsidePolygon(x, y, point.x, point.y);
	}

	public static void p(String s)
	{
	}

	/**
	 * Absolute tolerance, so it behaves the same for small and large magnitudes.
	 */
	private static boolean equals(float a, float b, float limit)
	{
		return (Math.abs(a-b) < limit);
	}

	// HELPER METHOD 1
	private static boolean equals(float a, float b)
	{
		return equals(a, b, 1.0E-5f);
	}

	// HELPER METHOD 2
	private static float min(float a, float b, float c, float d)
	{
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	// HELPER METHOD 3
	private static float max(float a, float b, float c, float d)
	{
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	// HELPER METHOD 4
	public static float length(float x0, float y0, float x1, float y1)
	{
		float dx = x1 - x0;
		float dy = y1 - y0;
		return (float)Math.sqrt(dx*dx + dy*dy);
	}
	
	/**
	 * Intersects segment (x0,y0)-(x1,y1) with (x2,y2)-(x3,y3) using slope-intercept form. It
	 * returns 1 when the lines cross on both segments, 0 when they cross outside at least one, -1
	 * for parallel lines with no overlap and -2 for overlapping collinear segments. intersection
	 * needs two slots and is written for 1, 0 and -2.
	 */
	public static int findLineSegmentIntersection(
		float x0, float y0, float x1, float y1,
		float x2, float y2, float x3, float y3,
		float[] intersection
		)
	{
		// VARIABLES
		float a0 = 0, b0 = 0;
		float a1 = 0, b1 = 0;
		float x = 0, y = 0;
		float d0 = 0, d1 = 0;
		boolean b = false;

		// STEP 1
		if (equals(x0, x1))
		{
			
			// A slope of 1.0E10 marks a vertical segment, and the crossing step below checks for
			// this value to take x from the segment itself.
			a0 = 1.0E10f;
		}
		else
		{
			a0 = (y0-y1)/(x0-x1);
		}

		// STEP 2
		if (equals(x2, x3))
		{
			a1 = 1.0E10f;
		}
		else
		{
			a1 = (y2-y3)/(x2-x3);
		}

		// STEP 3
		b0 = y0-a0*x0;
		// Intercepts b = y - a*x of both lines.
		b1 = y2-a1*x2;

		// STEP 4
		if (equals(a0, a1))
		{
			// PARALLEL
			if (equals(b0, b1))
			{
				// COLINEAR
				if (equals(x0, x1))
				{
					// VERTICAL
					if (Math.min(y0, y1) < Math.max(y2, y3) && Math.max(y0, y1) > Math.min(y2, y3))
					{
						// OVERLAP
						// TAKE AN X
						y = (y0+y1+y2+y3 - min(y0, y1, y2, y3) - max(y0, y1, y2, y3))/2.0f;
						// The sum minus the min and the max leaves the two middle values, so this
						// is the middle of the overlap: ranges [0,4] and [2,6] give (12 - 0 - 6)/2
						// = 3, the centre of [2,4].
						x = (y-b0)/a0;
						intersection[0] = x;
						intersection[1] = y;
						return -2;
					}
					else
					{
						// NO OVERLAP
						return -1;
					}
				}
				else
				{
					// NOT VERTICAL
					if (Math.min(x0, x1) < Math.max(x2, x3) && Math.max(x0, x1) > Math.min(x2, x3))
					{
						// OVERLAP
						// TAKE A MID POINT
						x = (x0+x1+x2+x3 - min(x0, x1, x2, x3) - max(x0, x1, x2, x3))/2.0f;
						// Same middle-of-overlap rule applied along x.
						y = a0*x+b0;
						intersection[0] = x;
						intersection[1] = y;
						return -2;
					}
					else
					{
						// NO OVERLAP
						return -1;
					}
				}
			}
			else
			{
				// NOT COLINEAR
				return -1;
			}
		}
		else
		{
			// NOT PARALLEL
			if (equals(a0, 1.0E10f))
			{
				// With a vertical first segment, x is fixed at x0 and y comes from the second
				// line.
				x = x0;
				y = a1*x+b1;
			}
			else if (equals(a1, 1.0E10f))
			{
				x = x2;
				y = a0*x+b0;
			}
			else
			{
				// Solves a0*x + b0 = a1*x + b1.
				x = -(b0-b1)/(a0-a1);
				y = a0*x+b0;
			}

			// SET THE OUTPUTS
			intersection[0] = x;
			intersection[1] = y;
			
			// DETERMINE IF THIS LIES ON BOTH LINE SEGMENTS
			if (equals(x0, x1))
			{	// FIRST SEGMENT VERTICAL
				// d0 is the distance from the crossing to the nearer end when the crossing falls
				// outside the first segment along its main axis, and 0 otherwise; d1 does the same
				// for the second segment.
				if (y0 < y1)
				{
					if (y < y0)
					{
						d0 = length(x, y, x0, y0);
					}
					else if (y > y1)
					{
						d0 = length(x, y, x1, y1);
					}
					else
					{
						d0 = 0.0f;
					}
				}
				else
				{
					if (y < y1)
					{
						d0 = length(x, y, x1, y1);
					}
					else if (y > y0)
					{
						d0 = length(x, y, x0, y0);
					}
					else
					{
						d0 = 0.0f;
					}		
				}
			}
			else
			{
				// FIRST SEGMENT NOT VERTICAL
				if (x0 < x1)
				{
					if (x < x0)
					{
						d0 = length(x, y, x0, y0);
					}
					else if (x > x1)
					{
						d0 = length(x, y, x1, y1);
					}
					else
					{
						d0 = 0.0f;
					}
				}
				else
				{
					if (x < x1)
					{
						d0 = length(x, y, x1, y1);
					}
					else if (x > x0)
					{
						d0 = length(x, y, x0, y0);
					}
					else
					{
						d0 = 0.0f;
					}			
				}
			}
			
			if (equals(x2, x3))
			{	// SECOND SEGMENT VERTICAL
				if (y2 < y3)
				{
					if (y < y2)
					{
						d1 = length(x, y, x2, y2);
					}
					else if (y > y3)
					{
						d1 = length(x, y, x3, y3);
					}
					else
					{
						d1 = 0.0f;
					}
				}
				else
				{
					if (y < y3)
					{
						d1 = length(x, y, x3, y3);
					}
					else if (y > y2)
					{
						d1 = length(x, y, x2, y2);
					}
					else
					{
						d1 = 0.0f;
					}		
				}
			}
			else
			{
				// SECOND SEGMENT NOT VERTICAL
				if (x2 < x3)
				{
					if (x < x2)
					{
						d1 = length(x, y, x2, y2);
					}
					else if (x > x3)
					{
						d1 = length(x, y, x3, y3);
					}
					else
					{
						d1 = 0.0f;
					}
				}
				else
				{
					if (x < x3)
					{
						d1 = length(x, y, x3, y3);
					}
					else if (x > x2)
					{
						d1 = length(x, y, x2, y2);
					}
					else
					{
						d1 = 0.0f;
					}			
				}
			}

			// The crossing counts as on both segments only if both distances are within 1e-5 of
			// zero.
			b = equals(d0, 0.0f) && equals(d1, 0.0f);
			return b ? 1 : 0;
		}
	}
	

	
}
