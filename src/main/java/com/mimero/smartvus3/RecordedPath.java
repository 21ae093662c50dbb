/*
 * Path that mirrors moveTo and lineTo into a serializable list of points, which toPath later
 * rebuilds as a closed polygon. moveTo starts the list over, so only the latest contour is kept,
 * and reset empties it. set, addPath and the other Path calls change only the native path.
 */
package com.mimero.smartvus3;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordedPath extends Path implements Serializable {
    public static class PathPoint implements Serializable{
        PathPoint(float x,float y){
            this.x = x;
            this.y = y;
        }
        float x;
        float y;
    }
    private ArrayList<PathPoint> points = new ArrayList<>();
    public android.graphics.Path toPath(){
        // An empty list gives null rather than an empty Path. Points (0,0), (10,0) and (10,5) give
        // a closed triangle.
        if(points.size()==0)
            return null;
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for(int i = 1; i < points.size(); i++){
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        return path;
    }

    /**
     * Appends after the existing points without touching the native path or starting a new
     * contour.
     */
    public void addPoints(ArrayList<PathPoint> pending) {
        points.addAll(pending);
    }

    /**
     * Returns the live list, so a caller's changes alter this path's points.
     */
    public ArrayList<PathPoint> getPoints() {
        return points;
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        PathPoint p = new PathPoint(x,y);
        points.add(p);
        Log.d("ttt", "lineTo: ");
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.clear();
        PathPoint p = new PathPoint(x,y);
        points.add(p);
        Log.d("ttt", "moveTo: ");
    }

    @Override
    public void reset() {
        super.reset();
        points .clear();
    }

    @Override
    public void set(@NonNull Path src) {
        // Only the native path is copied; the point list keeps its old contents.
        super.set(src);
    }
}
