/*
 * Loads the indoor routing graph for one event from the local database on a background thread and
 * finds shortest routes over it with Dijkstra's algorithm. loadAsync fills edges and then posts a
 * SetupRunnable to the activity's UI thread; hasGraph reports whether edges is set.
 * computeShortestPaths rebuilds all search state from one start vertex, and pathTo reads its
 * predecessor map, so paths reflect the last start used.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.app.Activity;
import android.database.Cursor;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndoorRouter {
    private String mapId;
    private String eventId;
    private List<Edge> edges;

    /*Algorithm*/
    private Set<Vertex> visited;
    private Set<Vertex> frontier;
    /**
     * Predecessor of each reached vertex on its best known route, keyed by vertex id; the start
     * never gets an entry.
     */
    private Map<String, Vertex> previous;
    private Map<Vertex, Float> distances;

    public IndoorRouter(String mapId, String eventId) {
        this.mapId = mapId;
        this.eventId = eventId;
    }

    private boolean isVisited(Vertex vertex) {
        return visited.contains(vertex);
    }

    private float getDistance(Vertex vertex) {
        Float distance = distances.get(vertex);
        // A vertex not yet reached counts as infinitely far, so any real distance beats it in
        // relax.
        if (distance == null) return Float.MAX_VALUE;
        return distance;
    }

    /**
     * Edges are undirected: each edge touching the vertex yields its other end unless already
     * settled. Each call scans the whole edge list.
     */
    private List<Vertex> neighborsOf(Vertex vertex) {
        List<Vertex> result = new ArrayList<>();
        for (Edge e : edges) {
            if (e.start.equals(vertex) && !isVisited(e.end))
                result.add(e.end);
            else if (e.end.equals(vertex) && !isVisited(e.start))
                result.add(e.start);
        }
        return result;
    }

    /**
     * When going through this vertex shortens a neighbour's route, store the new distance, record
     * this vertex as its predecessor and queue the neighbour.
     */
    private void relax(Vertex vertex) {
        List<Vertex> neighbours = neighborsOf(vertex);
        for (Vertex target : neighbours) {
            if (getDistance(target) > getDistance(vertex) + edgeLength(vertex, target)) {
                distances.put(target, getDistance(vertex) + edgeLength(vertex, target));
                previous.put(target.id, vertex);
                frontier.add(target);
            }
        }
    }

    public boolean hasGraph() {
        return edges != null;
    }

    /**
     * Walks predecessors back from target to the start, then reverses to start-first order.
     * Returns null before any computation and for a target with no predecessor, which covers an
     * unreachable vertex and the start itself.
     */
    public LinkedList<Vertex> pathTo(Vertex target) {
        LinkedList<Vertex> result = new LinkedList<>();
        if(previous == null)
            return null;
        if(previous.get(target.id) == null)
            return null;
        result.add(target);
        while (previous.get(target.id) != null) {
            target = previous.get(target.id);
            result.add(target);
        }
        Collections.reverse(result);
        return result;
    }

    public static interface SetupListener {
        public void onSetupDone();
    }

    public static class Edge {
        public float length;
        public Vertex start;
        public Vertex end;

        public Edge(Cursor c) {
            start = new Vertex(c, "id1", "mapid1", "x1", "y1");
            end = new Vertex(c, "id2", "mapid2", "x2", "y2");
            length = c.getFloat(c.getColumnIndex("length"));
        }

        @Override
        public String toString() {
            return start + " " + end;
        }
    }

    public static class Vertex {
        public String id;
        public String mapId;
        public int x;
        public int y;

        public Vertex(String id, String mapId, String x, String y) {
            this.id = id;
            this.mapId = mapId;
            this.x = Integer.valueOf(x);
            this.y = Integer.valueOf(y);
        }

        public Vertex(Cursor c, String idColumn, String mapIdColumn, String xColumn, String yColumn) {
            this.id = c.getString(c.getColumnIndex(idColumn));
            this.mapId = c.getString(c.getColumnIndex(mapIdColumn));
            this.x = c.getInt(c.getColumnIndex(xColumn));
            this.y = c.getInt(c.getColumnIndex(yColumn));
        }

        /**
         * Equality and hashCode use only id, so vertices with the same id match in sets and maps
         * whatever their coordinates or map.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            Vertex other = (Vertex) o;
            if (id == null) {
                return other.id == null;
            } else return id.equals(other.id);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return id + " x:" + x + " y:" + y;
        }
    }

    class SetupThread extends Thread {
        private Activity activity;
        SetupListener listener;

        public SetupThread(Activity activity, SetupListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            List<Edge> result = new ArrayList<>();

            // Selects every path on any map of the event, joined with both endpoint points; the
            // column aliases match those read by Edge and Vertex.
            Cursor c = DatabaseHelper.getDatabase().rawQuery(
                        "SELECT mrp.length, mrp1.id AS id1, mrp1.x AS x1, mrp1.y AS y1, mrp1.mapid AS mapid1, " +
                        "mrp2.id AS id2, mrp2.x AS x2, mrp2.y AS y2, mrp2.mapid AS mapid2 " +
                        "FROM indoor_routing_paths mrp " +
                        "INNER JOIN map ON mrp.mapid = map.id " +
                        "INNER JOIN indoor_routing_points mrp1 ON mrp.map_routingpointid_start = mrp1.id " +
                        "INNER JOIN indoor_routing_points mrp2 ON mrp.map_routingpointid_end = mrp2.id " +
                        "WHERE map.eventid = ?", new String[]{eventId});

            if (c.moveToFirst()) {
                do {
                    result.add(new Edge(c));
                } while (c.moveToNext());
            }
            c.close();

            edges = result;

            activity.runOnUiThread(new SetupRunnable(this));
        }
    }

    private Vertex closestVertex(Set<Vertex> vertexes) {
        Vertex u = null;
        for (Vertex p : vertexes) {
            if (u == null || getDistance(p) < getDistance(u))
                u = p;
        }
        return u;
    }

    /**
     * Returns the length of the first edge joining a and b in either direction; relax only asks
     * about neighbours, which always share an edge.
     */
    private float edgeLength(Vertex a, Vertex b) {
        for (Edge e : edges) {
            if ((e.start.equals(a) && e.end.equals(b)) ||
                    (e.start.equals(b) && e.end.equals(a)))
                return e.length;
        }
        throw new RuntimeException("Should not happen");
    }

    public void loadAsync(Activity activity, SetupListener listener) {
        new SetupThread(activity, listener).start();
    }

    /**
     * Needs hasGraph() to be true, since neighbour lookup iterates edges. Each round settles the
     * frontier vertex with the least distance.
     */
    public void computeShortestPaths(Vertex start) {
        visited = new HashSet<>();
        frontier = new HashSet<>();
        distances = new HashMap<>();
        previous = new HashMap<>();

        distances.put(start, 0f);
        frontier.add(start);

        // Example: edges A-B 5, B-C 3, A-C 10 from A: settling A sets B=5 and C=10; B is closest
        // and lowers C to 8 with predecessor B; settling C ends the loop, and pathTo(C) gives A,
        // B, C.
        while(frontier.size() > 0) {
            frontier.removeAll(visited);
            Vertex vertex = closestVertex(frontier);
            visited.add(vertex);
            frontier.remove(vertex);
            relax(vertex);
        }
    }
}
