/*
 * Static helpers for shapes kept as flat float arrays, where a polygon is x,y pairs and a circle
 * is {cx, cy, R}. The getVerticesFloatArray overloads read one fixture of a Box2D body into such
 * an array in scaled world coordinates. The other methods translate, scale, un-rotate or bound
 * those arrays, either in place or on a copy. createTextureVertices chains copyVertices,
 * toDefaultCoordinates, alignVertices, verticesToRectangle and addToFloatArray to move a shape
 * into positive local coordinates. Every fixture read goes through one static scratch vector
 * shared by all calls.
 */
package com.valterix.android.cutnroll.engine;

import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public class Vertices {

    /**
     * Scratch vector for the getVerticesFloatArray overloads; each read overwrites it and the
     * circle branches replace it with the vector from getPosition, so no caller should keep a
     * reference to it.
     */
    private static Vector2 temp = new Vector2();

    /**
     * Builds the bounding box of a polygon by tracking the smallest and largest x and y over all
     * pairs; RectF.top receives the smallest y and RectF.bottom the largest. For {0,0, 4,0, 4,2}
     * the result is left 0, top 0, right 4, bottom 2.
     */
    public static RectF verticesToRectangle(float[] vertices) {
        int amountVertices = vertices.length / 2;
        if (amountVertices >= 3) {
            float locRight = vertices[0];
            float locTop = vertices[1];
            float locLeft = vertices[0];
            float locBottom = vertices[1];
            for (int i = 1; i < amountVertices; i++) {
                if (vertices[i * 2] > locRight) locRight = vertices[i * 2];
                if (vertices[i * 2] < locLeft) locLeft = vertices[i * 2];
                if (vertices[i * 2 + 1] > locTop) locTop = vertices[i * 2 + 1];
                if (vertices[i * 2 + 1] < locBottom) locBottom = vertices[i * 2 + 1];
            }
            return new RectF(locLeft, locBottom, locRight, locTop);
        } else {
            // circle stored as {cx, cy, R}
            if (amountVertices < 3) {
                // Any array with fewer than three pairs, meaning under six floats, is read as a
                // circle, so {5,5,2} gives the square from (3,3) to (7,7).
                return new RectF(vertices[0] - vertices[2], vertices[1] - vertices[2], vertices[0] + vertices[2], vertices[1] + vertices[2]);
            }
            return null;
        }
    }

    /**
     * Translates every point in place, so the caller's Vector2 objects are changed rather than
     * replaced.
     */
    public static void addToVertices(Vector2[] vertices, Vector2 dxdy) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].add(dxdy);
        }
    }

    public static void addToVertices(Vector2[] vertices, float dx, float dy) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].add(dx, dy);
        }
    }

    /**
     * Shifts each x,y pair in place. An odd length, such as a circle triple {cx, cy, R}, fails the
     * check and leaves the array untouched.
     */
    public static void addToFloatArray(float[] vertices, float dx, float dy) {
        int amountVertices = vertices.length;
        if (amountVertices % 2 == 0) {
            for (int i = 0; i < amountVertices; i += 2) {
                vertices[i] += dx;
                vertices[i + 1] += dy;
            }
        }
    }

    /**
     * Moves each pair so that center becomes the origin, then rotates it by the negated angle to
     * undo a body rotation, and the result stays relative to center. With angle pi/2, the relative
     * point (1,0) becomes (0,-1).
     */
    public static void toDefaultCoordinates(float[] vertices, Vector2 center, float angleInRad) {
        float angle = angleInRad;
        angle = 0 - angle;
        double sinAngle = Math.sin(angle);
        double cosAngle = Math.cos(angle);
        int amountVertices = vertices.length / 2;
        for (int i = 0; i < amountVertices; i++) {
            vertices[i * 2] -= center.x;
            vertices[i * 2 + 1] -= center.y;
            double xRot = vertices[i * 2] * cosAngle - vertices[i * 2 + 1] * sinAngle;
            double yRot = vertices[i * 2] * sinAngle + vertices[i * 2 + 1] * cosAngle;
            vertices[i * 2] = (float) xRot;
            vertices[i * 2 + 1] = (float) yRot;
        }
    }

    /**
     * Returns a new array and leaves the input unchanged. The angle is in radians, and a zero
     * angle skips the rotation step.
     */
    public static float[] createTextureVertices(float[] vertices, Vector2 center, float angle) {
        float[] v = copyVertices(vertices);
        if (angle != 0) {
            toDefaultCoordinates(v, center, angle);
        }
        alignVertices(center, v);
        final RectF tempRectF = verticesToRectangle(v);
        // Shifts by the absolute left and top of the bounds, so a box whose minimum corner is
        // negative lands on the origin. After aligning, {-2,-1, 2,-1, 2,1} has left -2 and top -1,
        // and it becomes {0,0, 4,0, 4,2}. A circle triple has odd length, so this shift leaves it
        // as it is.
        addToFloatArray(v, Math.abs(tempRectF.left), Math.abs(tempRectF.top));
        return v;
    }

    /**
     * Subtracts center from every pair in place. For a circle triple only cx and cy move, because
     * the loop covers length / 2 pairs, which is one pair.
     */
    public static void alignVertices(Vector2 center, float[] vertices) {
        int amountVertices = vertices.length / 2;
        for (int i = 0; i < amountVertices; i++) {
            vertices[i * 2] -= center.x;
            vertices[i * 2 + 1] -= center.y;
        }
    }

    /**
     * Multiplies every float, so in a circle triple the radius scales together with the center.
     */
    public static void mulVertices(float[] vertices, float scalar) {
        int amountVertices = vertices.length;
        for (int i = 0; i < amountVertices; i++) {
            vertices[i] *= scalar;
        }
    }

    /**
     * Scales a copy, so the caller's array keeps its values.
     */
    public static float[] copyAndMulVertices(float[] vertices, float scalar) {
        float[] v = new float[vertices.length];
        System.arraycopy(vertices, 0, v, 0, vertices.length);
        mulVertices(v, scalar);
        return v;
    }

    public static float[] copyVertices(float[] vertices) {
        float[] v = new float[vertices.length];
        System.arraycopy(vertices, 0, v, 0, vertices.length);
        return v;
    }

    /**
     * Rewrites a circle {cx, cy, R} in place as the four corners of its bounding square, starting
     * at (cx-R, cy-R). The array needs at least eight slots, and the three inputs are read before
     * slots 0 to 2 are overwritten. A circle at (0,0) with radius 1 becomes (-1,-1), (1,-1),
     * (1,1), (-1,1).
     */
    public static float[] circleToPolygon(float[] vertices) {
        float R = vertices[2];
        float cx = vertices[0];
        float cy = vertices[1];
        vertices[0] = cx - R;
        vertices[1] = cy - R;
        vertices[2] = cx + R;
        vertices[3] = cy - R;
        vertices[4] = cx + R;
        vertices[5] = cy + R;
        vertices[6] = cx - R;
        vertices[7] = cy + R;
        return vertices;
    }

    /**
     * Writes fixture f_index of the body into the caller's array and returns that same array, with
     * -1 meaning the first fixture. Polygon vertices pass through the body transform into world
     * coordinates and are then multiplied by scale. Any other shape type is cast to a circle and
     * stored as {cx, cy, R}. The array must hold 2 × vertex count floats for a polygon or 3 for a
     * circle. An index past the last fixture returns the array unchanged.
     */
    public static float[] getVerticesFloatArray(Body body, float scale, int f_index, float[] vertices) {
        if (f_index == -1) f_index = 0;
        Transform transform = body.getTransform();
        int fixturesAmount = body.getFixtureList().size;
        Array<Fixture> fixtureList = body.getFixtureList();
        float[] verticesResult = vertices;
        for (int i_fixture = 0; i_fixture < fixturesAmount; i_fixture++) {
            if (i_fixture != f_index) continue;
            Fixture fixture = fixtureList.get(i_fixture);
            if (fixture.getType() == Shape.Type.Polygon) {
                PolygonShape poly = (PolygonShape) fixture.getShape();
                int vertexCount = poly.getVertexCount();

                for (int i = 0; i < vertexCount; i++) {
                    poly.getVertex(i, temp);
                    transform.mul(temp);
                    verticesResult[i * 2] = temp.x * scale;
                    verticesResult[i * 2 + 1] = temp.y * scale;
                }
            } else {
                CircleShape circle = (CircleShape) fixture.getShape();
                temp = circle.getPosition();
                transform.mul(temp);
                verticesResult[0] = temp.x * scale;
                verticesResult[1] = temp.y * scale;
                verticesResult[2] = circle.getRadius() * scale;

            }
            // Only the one matching fixture is read, so the loop ends here.
            break;
        }
        return verticesResult;
    }

    /**
     * Works like the four-argument version but subtracts (cx, cy) from each point after scaling,
     * which makes the result relative to that point; the radius is only scaled.
     */
    public static float[] getVerticesFloatArray(Body body, float scale, int f_index, float[] vertices, float cx, float cy) {
        if (f_index == -1) f_index = 0;
        Transform transform = body.getTransform();
        int fixturesAmount = body.getFixtureList().size;
        Array<Fixture> fixtureList = body.getFixtureList();
        float[] verticesResult = vertices;
        for (int i_fixture = 0; i_fixture < fixturesAmount; i_fixture++) {
            if (i_fixture != f_index) continue;
            Fixture fixture = fixtureList.get(i_fixture);
            if (fixture.getType() == Shape.Type.Polygon) {
                PolygonShape poly = (PolygonShape) fixture.getShape();
                int vertexCount = poly.getVertexCount();

                for (int i = 0; i < vertexCount; i++) {
                    poly.getVertex(i, temp);
                    transform.mul(temp);
                    verticesResult[i * 2] = temp.x * scale - cx;
                    verticesResult[i * 2 + 1] = temp.y * scale - cy;
                }
            } else {
                CircleShape circle = (CircleShape) fixture.getShape();
                temp = circle.getPosition();
                transform.mul(temp);
                verticesResult[0] = temp.x * scale - cx;
                verticesResult[1] = temp.y * scale - cy;
                verticesResult[2] = circle.getRadius() * scale;

            }
            break;
        }
        return verticesResult;
    }

    /**
     * Allocating version that sizes the array to 2 × vertex count for a polygon or 3 for a circle.
     * It returns null when no fixture has index f_index, for example on a body with no fixtures.
     */
    public static float[] getVerticesFloatArray(Body body, float scale, int f_index) {
        if (f_index == -1) f_index = 0;
        Transform transform = body.getTransform();
        int fixturesAmount = body.getFixtureList().size;
        Array<Fixture> fixtureList = body.getFixtureList();
        float[] vertices = null;
        for (int i_fixture = 0; i_fixture < fixturesAmount; i_fixture++) {
            if (i_fixture != f_index) continue;
            Fixture fixture = fixtureList.get(i_fixture);

            if (fixture.getType() == Shape.Type.Polygon) {
                PolygonShape poly = (PolygonShape) fixture.getShape();
                int vertexCount = poly.getVertexCount();
                vertices = new float[vertexCount * 2];

                for (int i = 0; i < vertexCount; i++) {
                    poly.getVertex(i, temp);
                    transform.mul(temp);
                    vertices[i * 2] = temp.x * scale;
                    vertices[i * 2 + 1] = temp.y * scale;
                }
            } else {
                vertices = new float[3];
                CircleShape circle = (CircleShape) fixture.getShape();
                temp = circle.getPosition();
                transform.mul(temp);
                vertices[0] = temp.x * scale;
                vertices[1] = temp.y * scale;
                vertices[2] = circle.getRadius() * scale;
            }
            break;
        }
        return vertices;
    }

}
