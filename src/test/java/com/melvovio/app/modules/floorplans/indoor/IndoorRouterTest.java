/*
 * Loads the indoor router for one plan and checks shortest paths between its points. loadRouter
 * opens the Floor plan menu first and then waits for the loadAsync callback, so
 * computeShortestPaths runs only on loaded points. pathTo reads the result of computeShortestPaths
 * from a chosen source.
 */
package com.melvovio.app.modules.floorplans.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvovio.app.modules.ModuleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class IndoorRouterTest extends ModuleTest {

    private IndoorRouter loadRouter() throws InterruptedException {
        openMenu("Floor plan");
        IndoorRouter router = new IndoorRouter("15001", "3001");
        // Set by the load callback and polled by waitFor until the load is done.
        AtomicBoolean done = new AtomicBoolean();
        router.loadAsync(launcher, () -> done.set(true));
        waitFor(done::get);
        return router;
    }

    @Test
    public void routeFollowsTheShortestPathOverTheHallsPoints() throws InterruptedException {
        IndoorRouter router = loadRouter();
        router.computeShortestPaths(new IndoorRouter.Vertex("18001", "15001", "100", "100"));
        LinkedList<IndoorRouter.Vertex> path = router.pathTo(new IndoorRouter.Vertex("18003", "15001", "400", "400"));
        // From 100,100 to 400,400 the path goes through 400,100, two legs of 300 each.
        assertEquals("[18001 x:100 y:100, 18002 x:400 y:100, 18003 x:400 y:400]", path.toString());
    }

    @Test
    public void noRouteToThePointItself() throws InterruptedException {
        IndoorRouter router = loadRouter();
        router.computeShortestPaths(new IndoorRouter.Vertex("18001", "15001", "100", "100"));
        // A path from the source to itself is null, not a one-point list.
        assertNull(router.pathTo(new IndoorRouter.Vertex("18001", "15001", "100", "100")));
    }
}
