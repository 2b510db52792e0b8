/*
 * Holds one agent's type and position, and each update runs three steps in order: spawn, a ground
 * scan, then falling. Spawn scatters type-7 cells around the agent, scan checks the ground once
 * and then clears its flag, and falling drops the agent with growing speed until it hits ground.
 * Draw switches between two sprite frames.
 */
package app.ui;

import app.anim.Cell;
import app.game.DisplayState;
import app.menu.GameScreen;
import graphics.Canvas;
import bullet.BlastCell;

public class Agent {
   public boolean spawn;
   public boolean scan;
   public boolean falling;
   int fallSpeed = 0;
   public int type;
   public int x;
   public int y;

   public Agent(int cellType, int x, int y) {
      this.type = cellType;
      this.x = x;
      this.y = y;
      // Puts a type-1 cell at the start point; the new cell is not kept in a field here.
      new Cell(x, y, (byte) 1);
   }

   public void update() {
      if (this.spawn) {
         GameScreen.graphicsLevel = 2;
         // Puts type-7 cells on seven points around the agent, then removes it from agents. The
         // rest of this update still runs.
         int[][] spawnZone = GameScreen.buildPointTable(this.x, this.y, 7);

         for(int i = 0; i < 7; ++i) {
            new Cell(spawnZone[0][i], spawnZone[1][i], (byte) 7);
         }

         GameScreen.agents.removeElement(this);
      }

      // Starts falling unless something is directly below
      if (this.scan) {
         this.falling = true;

         // Checks 14 points on the agent's own row, from x-7 to x+6.
         for(int i = 0; i < 14; ++i) {
            if (GameScreen.ground.isHit(this.x - 7 + i, this.y)) {
               this.falling = false;
               this.fallSpeed = 0;
               break;
            }
         }

         this.scan = false;
      }

      // Falls with increasing speed until it lands
      if (this.falling) {
         int oldX = this.x;
         int oldY = this.y;
         // Speed rises by one each frame, so y moves 1, then 2, then 3 (1, 3, 6 in total).
         ++this.fallSpeed;
         this.y = oldY + this.fallSpeed;

         for(int i = 0; i < 14; ++i) {
            if (GameScreen.ground.isHit(this.x - 7 + i, this.y)) {
               this.falling = false;
               this.fallSpeed = 0;
               // On a hit, y is set from the traced point; if the trace returns null, y stays at
               // the row it overshot to.
               int[] trace = BlastCell.traceLine(oldX, oldY, this.x, this.y);
               if (trace != null) {
                  this.y = trace[1];
               }

               return;
            }
         }
      }

   }

   public void draw(Canvas g) {
      // Frame counts 0 to 5 give frames 0,1,1,0,1,1.
      int frame = DisplayState.frameCount % 3 == 0 ? 0 : 1;
      g.drawRegion(Cell.sheet, 0, frame * 15, 28, 15, 0, this.x, this.y, Canvas.HCENTER | Canvas.VCENTER, false);
   }
}
