/*
 * Searches a four-connected tile grid, A*-style, from a start cell toward whichever of several
 * target tiles is reached first. Reusable PathNode objects in nodeGrid carry per-search state, a
 * PriorityQueue of nodes picks the next one to expand, and closedNodes records expanded nodes in
 * order. After each search every node is reset to state 2, so the next call starts from a fresh
 * grid.
 */
import java.util.Vector;

public final class PathFinder {
   PriorityQueue heap;
   PathNode[] closedNodes;
   PathNode[] nodeGrid;
   int closedCount;
   int gridWidth;
   int gridHeight;

   /**
    * Picks the target with the smallest Manhattan distance to (x, y); ties keep the earlier target
    * because the comparison is strict. With no targets the returned point is left as constructed.
    */
   private static Point2 nearestTarget(int x, int y, GameLevel level, Vector targets) {
      Point2 nearest = new Point2();
      int bestDistance = Integer.MAX_VALUE;

      for(int i = 0; i < targets.size(); ++i) {
         Integer target = (Integer)targets.elementAt(i);
         Point2 coords;
         int distance;
         if((distance = Math.abs((coords = level.getTileCoords(target.intValue())).x - x) + Math.abs(coords.y - y)) < bestDistance) {
            bestDistance = distance;
            nearest.x = coords.x;
            nearest.y = coords.y;
         }
      }

      return nearest;
   }

   /**
    * Returns true once a target tile is popped from the heap. Node states are 0 open, 1 closed, 2
    * untouched. The search also stops once closedNodes is full, so its length caps the work done
    * per call.
    */
   public final boolean findPath(int startX, int startY, Entity[] occupants, Vector path, GameLevel level, boolean ignoreOccupants, Vector targets) {
      boolean found = false;
      int startIndex = this.toIndex(startX, startY);
      nearestTarget(startX, startY, level, targets);
      Object none = null;
      PathNode node = this.nodeGrid[startIndex];

      node.state = 0;
      this.heap.insert(node);
      this.closedCount = 0;

      while(this.heap.size() > 0) {
         node = this.heap.remove();

         for(int i = 0; i < targets.size(); ++i) {
            Integer targetIndex = (Integer)targets.elementAt(i);
            if(node.index == targetIndex.intValue()) {
               found = true;
               break;
            }
         }

         if(found) {
            break;
         }

         for(int direction = 0; direction < 4; ++direction) {
            int x = node.x;
            int y = node.y;
            int neighbourIndex;
            switch(direction) {
            case 0:
               if(x + 1 == this.gridWidth) {
                  continue;
               }

               neighbourIndex = this.toIndex(x + 1, y);
               break;
            case 1:
               if(x == 0) {
                  continue;
               }

               neighbourIndex = this.toIndex(x - 1, y);
               break;
            case 2:
               if(y == 0) {
                  continue;
               }

               neighbourIndex = this.toIndex(x, y - 1);
               break;
            case 3:
               if(y + 1 == this.gridHeight) {
                  continue;
               }

               neighbourIndex = this.toIndex(x, y + 1);
               break;
            default:
               neighbourIndex = -1;
            }

            // With ignoreOccupants set, occupied cells are passed through; otherwise a neighbour
            // is taken only if occupants holds no entity at its index.
            if(ignoreOccupants || neighbourIndex >= 0 && neighbourIndex < this.gridWidth * this.gridHeight && occupants[neighbourIndex] == null) {
               PathNode neighbour = this.nodeGrid[neighbourIndex];
               int steps = node.steps + 1;
               // A closed node is reopened only for a strictly shorter step count, an untouched
               // node is always taken, and an open node only when the new route is shorter.
               if(neighbour.state == 1 ? neighbour.steps > steps : neighbour.state != 0 || neighbour.steps > steps) {
                  Point2 nearest;
                  // squared distance to the nearest target serves as the heuristic
                  int heuristic = ((nearest = nearestTarget(neighbour.x, neighbour.y, level, targets)).x - neighbour.x) * (nearest.x - neighbour.x) + (nearest.y - neighbour.y) * (nearest.y - neighbour.y);
                  neighbour.parent = node;
                  neighbour.steps = steps;
                  // For example, 4 steps at (2,3) with the nearest target at (5,7) gives 4 + 3*3 +
                  // 4*4 = 29.
                  int cost = steps + heuristic;
                  // Open nodes already sit in the heap, so only their cost field is rewritten;
                  // other nodes are inserted.
                  if(neighbour.state != 0) {
                     neighbour.cost = cost;
                     neighbour.state = 0;
                     this.heap.insert(neighbour);
                  } else if(neighbour.cost != cost) {
                     neighbour.cost = cost;
                  }
               }
            }
         }

         node.state = 1;
         // When the buffer is full the node is already marked closed but is not recorded.
         if(this.closedCount >= this.closedNodes.length) {
            break;
         }

         this.closedNodes[this.closedCount] = node;
         ++this.closedCount;
      }

      this.heap.clear();

      Point2 step;
      if(found) {
         // Follows parent links from the target back to the start, so the path lists the target
         // first and the start last.
         while(true) {
            (step = new Point2()).x = node.x;
            step.y = node.y;
            path.addElement(step);
            if(node.index == startIndex || node.parent == null) {
               break;
            }

            node = node.parent;
         }
      } else {
         // Without a target, the path holds every expanded cell in expansion order instead of a
         // route.
         for(int i = 0; i < this.closedCount; ++i) {
            (step = new Point2()).x = this.closedNodes[i].x;
            step.y = this.closedNodes[i].y;
            path.addElement(step);
         }
      }

      for(int row = 0; row < this.gridHeight; ++row) {
         for(int column = 0; column < this.gridWidth; ++column) {
            PathNode cell = this.nodeGrid[this.toIndex(column, row)];
            cell.parent = null;
            cell.steps = 0;
            cell.cost = 0.0F;
            cell.state = 2;
         }
      }

      return found;
   }

   /**
    * Row-major index: with gridWidth 10, (3,2) maps to 23.
    */
   public final int toIndex(int x, int y) {
      return this.gridWidth * y + x;
   }
}
