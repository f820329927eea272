/*
 * Runs and draws a player fighter on a map of 16-pixel tiles, with x as the body's horizontal
 * centre and y as its feet line. Input methods such as startLeft, climbUp, punch and kick only
 * pick a mode group and state through setMode and setState. update then calls adjustToTile to fit
 * y to the tile under the feet, and advances the chosen animation, moving the body through move,
 * which cuts each step to the tiles' walkable reach. Timing lives in the inherited frame,
 * frameCount and ticks fields that setState loads. draw reads state, frame, facing and alternate
 * to cut one sprite cell.
 */
import javax.microedition.lcdui.Graphics;

public final class Fighter extends Fighter2
{
  public int shurikens = 0;
  /**
   * This flag alternates the climb and hang frames. It is toggled by those animations and
   * kept separate from facing.
   */
  private boolean alternate = false;
  /**
   * Starts at 110 and is restored by reset; in this class only adjustToTile changes it, setting 0
   * when a falling fighter meets a deadly tile whose floor value is 7.
   */
  public int health = 110;
  /**
   * Grows by one per hit while the rapid punch of state 7 runs and stops at 34. At 34, punch from
   * idle starts the special state 8, and setState(8) puts it back to 0. While it is below 34, draw
   * adds a target overlay in state 7. Only reset and setState(8) clear it, so hits from separate
   * rapid punches add up.
   */
  public int hitCount = 0;

  /**
   * Sets only the position; state, mode and the animation fields keep whatever Fighter2 and the
   * field initialisers give them until reset is called.
   */
  public Fighter()
  {
    this.x = 32;
    this.y = 32;
  }

  /**
   * Restores the start-of-life values: idle in mode 0, facing right, health 110, shurikens 10,
   * hitCount cleared.
   */
  public final void reset(int x, int y)
  {
    this.x = x;
    this.y = y;
    this.health = 110;
    this.shurikens = 10;
    this.hitCount = 0;
    this.inactive = false;
    this.facing = 1;
    this.setMode(0);
    // setState(1) also zeroes frame and loads the idle timing, so a fighter reset partway through
    // any animation starts the idle loop from its first frame.
    this.setState(1);
  }

  /**
   * Runs at the start of every update and keeps y consistent with the tile holding the feet point,
   * at row y >> 4 and column x >> 4. Standing (mode 0) it either snaps y to the tile's floor or
   * starts a fall; falling (state 32) it detects deadly tiles, landings and rope grabs; in mode 40
   * it lowers the body onto a floor. Modes 10 and 20 and the rising state 31 are left alone.
   */
  public final void adjustToTile()
  {
    byte tile;
    int offset;
    int floor;
    if(this.mode == 0)
    {
      tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
      // tileCost(tile, 1) is the lowest offset inside the tile where feet may rest and 16 -
      // tileCost(tile, 0) the highest. A standing y is held exactly at row * 16 + floor.
      floor = TileMap.tileCost(tile, 1);
      // Example: floor 4 and tileCost(tile, 0) of 2 give a band from 4 to 14. y = 70 has offset 6
      // and snaps to 68; y = 79 has offset 15, above the band, and starts a fall.
      if((offset = this.y & 15) < floor)
      {
        this.setMode(30);
        this.setState(32);
      }
      else if(offset > 16 - TileMap.tileCost(tile, 0))
      {
        this.setMode(30);
        this.setState(32);
      }
      else if(this.y != (this.y >> 4 << 4) + floor)
      {
        this.y = (this.y >> 4 << 4) + floor;
      }
    }
    else if(this.mode == 30)
    {
      if(this.state == 32)
      {
        tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
        floor = TileMap.tileCost(tile, 1);
        offset = this.y & 15;
        // The dying state 43 is entered with health forced to 0, so code reading health sees the
        // death on the same update.
        if(floor == 7 && TileMap.isDeadlyTile(tile))
        {
          this.setMode(40);
          this.setState(43);
          this.health = 0;
        }
        // Landing uses the same band test as standing in mode 0 and snaps y to the floor. The next
        // mode 0 check therefore finds the feet in the band and keeps the fighter standing.
        if(offset >= floor && offset <= 16 - TileMap.tileCost(tile, 0))
        {
          this.setMode(0);
          this.setState(1);
          this.y = (this.y >> 4 << 4) + floor;
        }
        // The rope test looks 21 pixels above y. When that point is less than 5 pixels into
        // its tile, y is pulled up so that y - 21 lands on the tile boundary. Example: y = 57
        // gives 36 & 15 = 4, so y becomes 53.
        if(TileMap.isRopeTile(TileMap.tileMap[(this.y - 21) >> 4][this.x >> 4]) && (this.y - 21 & 15) < 5)
        {
          this.setMode(20);
          this.setState(21);
          this.y -= this.y - 21 & 15;
        }
      }
    }
    else if(this.mode == 40)
    {
      // While in mode 40 the body sinks 3 pixels per update until the feet are inside the tile's
      // band, then snaps to its floor, so a fighter knocked back over an edge drops without
      // leaving the hurt or dying state.
      tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
      floor = TileMap.tileCost(tile, 1);
      if((offset = this.y & 15) >= floor && offset <= 16 - TileMap.tileCost(tile, 0))
      {
        this.y = (this.y >> 4 << 4) + floor;
      }
      else
      {
        this.y += 3;
      }
    }

  }

  /**
   * adjustToTile runs before the switch, so a mode or state change it makes is what this same
   * update animates. Example: a falling fighter whose feet reach the band is switched to idle and
   * runs the idle timer at once rather than falling another 5 pixels.
   */
  public final void update()
  {
    this.adjustToTile();
    // mode is the mode group (0, 10, 20, 30, 40) and state selects the animation within
    // it. Frames advance only when ticks drops below 0, so ticks = n holds each frame for n + 1
    // updates.
    switch(this.mode)
    {
      case 0:
        switch(this.state)
        {
          case 1:  //闲置
            // Idle has two frames with ticks 2, so each shows for 3 updates.
            if(--this.ticks < 0)
            {
              if(++this.frame >= this.frameCount)
              {
                // Restarting through setState(1) reloads frame 0 and ticks 2, which is how the
                // idle pose loops.
                this.setState(1);
              }
              else
              {
                this.ticks = 2;
              }
            }
            break;
          case 2:
            if((GameCanvas.pollKeys() & 4) == 0 && (GameCanvas.pollKeys() & 8) == 0)   //没按住方向键就回到站立
            {
              this.setState(1);
            }
            else   //按住方向键则按移动速度3一直移动
            {
              // Frames wrap instead of ending, and ticks 1 shows each of the four for 2 updates,
              // so one stride takes 8 updates.
              if(--this.ticks < 0)
              {
                if(++this.frame >= this.frameCount)
                {
                  this.frame = 0;
                }
                this.ticks = 1;
              }

              // The step runs on every update, not only when the frame changes, so one stride
              // covers 24 pixels unless move cuts a step short at a wall.
              this.move(3, this.facing);
            }
            break;
          case 3:  //拳击
            // With frameCount 1 the first expiry already ends the punch. setState(3) loads ticks
            // 3, so the punch lasts 4 updates and then chooses the rapid punch if bit 16 is still
            // held, or idle otherwise.
            if(--this.ticks < 0)
            {
              if(++this.frame >= this.frameCount)
              {
                if((GameCanvas.pollKeys() & 16) != 0)
                {
                  this.setState(7);
                }
                else
                {
                  this.setState(1);
                }
              }
              else
              {
                this.ticks = 3;
              }
            }
            break;
          case 4:  //飞身踢
            if(--this.ticks < 0)
            {
              // setState(4) loads ticks 3, so the single kick frame lasts 4 updates before idle.
              if(++this.frame >= this.frameCount)
              {
                this.setState(1);
              }
              else
              {
                this.ticks = 4;
              }
            }
            break;
          case 5:  //向下打
            if(--this.ticks < 0)
            {
              // setState(5) loads ticks 4, so this single frame lasts 5 updates.
              if(++this.frame >= this.frameCount)
              {
                this.setState(1);
              }
              else
              {
                this.ticks = 5;
              }
            }
            break;
          case 6:  //泰国式膝击
            if(--this.ticks < 0)
            {
              // Frame 0 holds for 5 updates (ticks 4 from setState) and frame 1 for 6 (ticks 5),
              // 11 updates in all.
              if(++this.frame >= this.frameCount)
              {
                this.setState(1);
              }
              else
              {
                this.ticks = 5;
              }
            }
            break;
          case 7:  //连续拳击
            // The key test comes before the timer, so releasing bit 16 stops the rapid punch on
            // the next update whatever frame it is on.
            if((GameCanvas.pollKeys() & 16) == 0)
            {
              this.setState(1);
            }
            else
            {
              // setState(7) loads ticks 1 and every hit reloads 0, so the first hit comes on the
              // second update and one more arrives on each update after. Starting from 0, hitCount
              // reaches 34 after 35 updates of holding.
              if(--this.ticks < 0)
              {
                if(++this.frame >= this.frameCount)
                {
                  this.frame = 0;
                }
                this.ticks = 0;
                this.hitCount++;  //每击一次hitCount+1，最多到34
                if(this.hitCount >= 34)
                {
                  this.hitCount = 34;
                }
              }

            }
            break;
          case 8:  //特别绝招
            if(--this.ticks < 0)
            {
              // Twelve frames with ticks 0 give one update per frame; hitCount was already cleared
              // when the state began.
              if(++this.frame >= this.frameCount)
              {
                this.setState(1);
              }
              else
              {
                this.ticks = 0;
              }
            }
        }
      // Case 0's inner switch ends without a break, so control falls into this default and leaves
      // the outer switch here.
      default:
        break;
      case 10:
        // State 11 is the rest pose on the pole: frame stays 0 and the timer is not run, so it
        // lasts until climbUp, climbDown, startLeft or startRight changes the state.
        if(this.state == 11)
        {
          this.frame = 0;
        }
        else if(--this.ticks < 0)
        {
          if(++this.frame >= this.frameCount)
          {
            // alternate flips at the end of each step, so the following rest pose is drawn on the
            // other side from the one before.
            this.alternate = !this.alternate;
            this.setState(11);
          }
          else
          {
            this.ticks = 0;
            // The else belongs to the frame test, so an upward step (facing 2) moves on frame 1
            // and a downward step (facing 3) on frame 2. Either way a step takes 3 updates and
            // moves exactly 16 pixels, one tile row.
            if(this.frame == 1)
            {
              if(this.facing == 2)  //facing=2是朝上，3是朝下，0是朝左，1是朝右
              {
                this.y -= 16;
              }
            }
            else if(this.facing == 3)
            {
              this.y += 16;
            }
          }
        }
        break;
      case 20:
        if(this.state == 21)
        {
          // State 21 is the resting hang; like the pole rest, its timer does not run.
          this.frame = 0;
        }
        else if(this.state == 22)
        {
          // The shimmy moves 4 pixels on frames 1 to 3 and ends on the fourth update, 12 pixels
          // per cycle, then flips alternate and returns to the resting hang.
          if(--this.ticks < 0)
          {
            if(++this.frame >= this.frameCount)
            {
              this.alternate = !this.alternate;
              this.setState(21);
            }
            else
            {
              this.move(4, this.facing);
              this.ticks = 0;
            }
          }

        }
        else if(--this.ticks < 0)
        {
          if(++this.frame >= this.frameCount)
          {
            this.setMode(30);
            this.setState(32);
          }

          this.move(5, this.facing);
          this.ticks = 1;
        }
        break;
      case 40:
        switch(this.state)
        {
          case 41:
            // The push goes against facing: facing 0 moves right and any other facing moves left.
            // State 41 moves 3 pixels once, on frame 1, and returns to idle after 3 updates.
            if(--this.ticks < 0)
            {
              if(++this.frame >= this.frameCount)
              {
                this.setMode(0);
                this.setState(1);
              }
              else
              {
                this.ticks = 1;
                this.move(3, this.facing == 0 ? 1 : 0);    //朝反方向移动
              }
            }
            break;
          case 42:
            // Frames 1, 2 and 3 each push 6 pixels, 18 in all. Frame 3 then holds for 11 updates
            // (ticks 10) and frames 4 and 5 for 2 each before the return to idle.
            if(--this.ticks < 0)
            {
              if(++this.frame >= this.frameCount)
              {
                this.setMode(0);
                this.setState(1);
              }
              else
              {
                this.ticks = 0;
                if(this.frame <= 2)
                {
                  this.move(6, this.facing == 0 ? 1 : 0);
                }
                else if(this.frame == 3)
                {
                  this.move(6, this.facing == 0 ? 1 : 0);
                  this.ticks = 10;
                }
                else if(this.frame > 3)
                {
                  this.ticks = 1;
                }
              }
            }
            break;
          default:
            // Reached for state 43 and any other mode 40 state. It gives the same 18-pixel push as
            // state 42, but frame 3 holds for 21 updates (ticks 20), and frame 4 already equals
            // the frameCount of 4 set for state 43.
            if(--this.ticks < 0)
            {
              // The last frame sets inactive instead of changing state, so the fighter stays on the
              // final frame of this animation.
              if(++this.frame >= this.frameCount)
              {
                // ticks is not reloaded here, so each later update passes the timer test again,
                // raises frame once more and sets inactive again.
                this.inactive = true;
              }
              else
              {
                this.ticks = 0;
                if(this.frame <= 2)
                {
                  this.move(6, this.facing == 0 ? 1 : 0);
                }
                else if(this.frame == 3)
                {
                  this.move(6, this.facing == 0 ? 1 : 0);
                  this.ticks = 20;
                }

              }
            }
        }
        break;
      case 30:
        switch(this.state)
        {
          case 31:
            // y rises 5 every update, including the one that ends the state. setState(31) loads
            // ticks 5, so the jump lasts 6 updates and lifts the body 30 pixels before the fall
            // begins.
            if(--this.ticks < 0)
            {
              if(++this.frame >= this.frameCount)
              {
                this.setState(32);
              }
              else
              {
                this.ticks = 2;
              }
            }

            this.y -= 5;
            break;
          case 32:
            // Falling moves exactly 5 per update, so whenever y - 21 crosses a tile boundary it
            // lands at least once on offsets 0 to 4, the window adjustToTile tests for a rope.
            // setState(32) sets no timing, and none is read here.
            this.y += 5;
        }
    }

  }

  /**
   * Every call restarts at frame 0 and loads the state's frame count and first hold, so calling it
   * with the current state restarts that animation; the idle loop relies on this. State 32 and any
   * number not listed keep the previous frameCount and ticks.
   */
  public final void setState(int nState)
  {
    this.state = nState;
    this.frame = 0;
    switch(nState)
    {
      case 1:
        this.frameCount = 2;
        this.ticks = 2;

        break;
      case 2:
        this.frameCount = 4;
        this.ticks = 0;
        break;
      case 3:
        this.frameCount = 1;
        this.ticks = 3;
        break;
      case 4:
        this.frameCount = 1;
        this.ticks = 3;
        break;
      case 5:
        this.frameCount = 1;
        this.ticks = 4;
        break;
      case 6:
        this.frameCount = 2;
        this.ticks = 4;
        break;
      case 7:
        this.frameCount = 1;
        this.ticks = 1;
        break;
      case 8:
        this.frameCount = 12;
        this.ticks = 0;
        // Clearing here means the special move always spends the full count built up for it.
        this.hitCount = 0;
        break;
      default:
        break;
      case 11:
        this.frameCount = 1;
        this.ticks = 2;
        break;
      case 12:
        this.frameCount = 3;
        this.ticks = 0;
        break;
      case 21:
        this.frameCount = 1;
        this.ticks = 4;
        break;
      case 22:
        this.frameCount = 4;
        this.ticks = 0;
        break;
      case 23:
        this.frameCount = 2;
        this.ticks = 1;
        // The pull-up lifts the feet 27 pixels at once. From a hang at y = 53, where y - 21 sits
        // on the boundary at 32, y becomes 26, which is 6 pixels above the top of the rope tile's
        // row.
        this.y -= 27;
        break;
      case 31:
        this.frameCount = 1;
        this.ticks = 5;
        break;
      case 32:
        break;
      case 41:
        this.frameCount = 2;
        this.ticks = 0;
        break;
      case 42:
        this.frameCount = 6;
        this.ticks = 0;
        break;
      case 43:
        this.frameCount = 4;
        this.ticks = 0;
    }

  }

  /**
   * Stores only the mode group and leaves state and frame alone; every call in this class is
   * followed directly by setState.
   */
  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * cameraX and cameraY are the view origin. x,y is the bottom centre of the sprite, so every clip
   * starts above it by the frame height. Each frame is cut from one sheet by clipping to a
   * frame-sized box and drawing the sheet shifted left by the frame's source column. Anchor 20 is
   * TOP | LEFT.
   */
  public final void draw(Graphics g, int cameraX, int cameraY)
  {
    int screenX = this.x - cameraX;
    int screenY = this.y - cameraY;
    switch(this.state)
    {
      // Idle frame 0 is the 22 by 24 cell at sheet column 0, and frame 1 the 21 by 23 cell at
      // column 61, which walking frame 0 and state 7 reuse.
      case 1:
        if(this.facing != 0)
        {
          if(this.frame == 0)
          {
            g.setClip(screenX - 11, screenY - 24, 22, 24);
            g.drawImage(GameCanvas.playerImage, screenX - 11, screenY - 24, 20);
          }
          else
          {
            g.setClip(screenX - 11, screenY - 23, 21, 23);
            g.drawImage(GameCanvas.playerImage, (screenX - 11) - 61, screenY - 23, 20);
          }
        }
        else if(this.frame == 0)
        {
          // Facing 0 draws through directGraphics.drawImage with 8192, offsetting x by -185 + c +
          // w where the other branch uses -c, for a cell at column c and w wide. For this cell (c
          // 0, w 22) that gives screenX - 11 - 163, the same cell counted from the far end of a
          // 185-pixel span.
          g.setClip(screenX - 11, screenY - 24, 22, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 11 - 185 + 22, screenY - 24, 20, 8192);
        }
        else
        {
          // The box starts one pixel further right than in the other facing, so an odd-width cell
          // is placed as the reflection about x: 21 wide spans x - 11 to x + 9 one way and x - 10
          // to x + 10 the other.
          g.setClip(screenX - 10, screenY - 23, 21, 23);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, (screenX - 10) - 185 + 61 + 21, screenY - 23, 20, 8192);
        }
        break;
      case 2:
        // Walking frames 1 and 3 share the 19-wide cell at column 22, frame 2 uses the 20-wide
        // cell at column 41, and frame 0 the idle cell at column 61.
        if(this.facing != 0)
        {
          if(this.frame == 0)
          {
            g.setClip(screenX - 11, screenY - 23, 21, 23);
            g.drawImage(GameCanvas.playerImage, (screenX - 11) - 61, screenY - 23, 20);
          }
          else if(this.frame != 1 && this.frame != 3)
          {
            g.setClip(screenX - 10, screenY - 24, 20, 24);
            g.drawImage(GameCanvas.playerImage, (screenX - 10) - 41, screenY - 24, 20);
          }
          else
          {
            g.setClip(screenX - 10, screenY - 24, 19, 24);
            g.drawImage(GameCanvas.playerImage, (screenX - 10) - 22, screenY - 24, 20);
          }
        }
        else if(this.frame == 0)
        {
          g.setClip(screenX - 10, screenY - 23, 21, 23);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 10 - 185 + 61 + 21, screenY - 23, 20, 8192);
        }
        else if(this.frame != 1 && this.frame != 3)
        {
          g.setClip(screenX - 10, screenY - 24, 20, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 10 - 185 + 41 + 20, screenY - 24, 20, 8192);
        }
        else
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 22 + 19, screenY - 24, 20, 8192);
        }
        break;
      case 3:
        if(this.facing != 0)
        {
          // The punch is one 26 by 23 cell at column 82.
          g.setClip(screenX - 13, screenY - 23, 26, 23);
          g.drawImage(GameCanvas.playerImage, screenX - 13 - 82, screenY - 23, 20);
        }
        else
        {
          g.setClip(screenX - 13, screenY - 23, 26, 23);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 82 + 26, screenY - 23, 20, 8192);
        }
        break;
      case 4:
        if(this.facing != 0)
        {
          // The kick is one 23 by 24 cell at column 141.
          g.setClip(screenX - 12, screenY - 24, 23, 24);
          g.drawImage(GameCanvas.playerImage, screenX - 12 - 141, screenY - 24, 20);
        }
        else
        {
          g.setClip(screenX - 11, screenY - 24, 23, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 11 - 185 + 141 + 23, screenY - 24, 20, 8192);
        }
        break;
      case 5:
        if(this.facing != 0)
        {
          // This 29 by 19 cell sits at column 130 and starts 40 pixels down the sheet, hence the
          // extra 40 taken from the y of drawImage.
          g.setClip(screenX - 15, screenY - 19, 29, 19);
          g.drawImage(GameCanvas.playerImage, screenX - 15 - 130, screenY - 19 - 40, 20);
        }
        else
        {
          g.setClip(screenX - 14, screenY - 19, 29, 19);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 14 - 185 + 130 + 29, screenY - 19 - 40, 20, 8192);
        }
        break;
      case 6:
        if(this.facing != 0)
        {
          // The knee strike uses the 13-wide cell at column 108 for both of its frames.
          g.setClip(screenX - 7, screenY - 23, 13, 23);
          g.drawImage(GameCanvas.playerImage, screenX - 7 - 108, screenY - 23, 20);
        }
        else
        {
          g.setClip(screenX - 6, screenY - 23, 13, 23);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 6 - 185 + 108 + 13, screenY - 23, 20, 8192);
        }
        break;
      case 7:
        if(this.facing != 0)
        {
          g.setClip(screenX - 11, screenY - 23, 21, 23);
          g.drawImage(GameCanvas.playerImage, screenX - 11 - 61, screenY - 23, 20);
          if(this.hitCount < 34)
          {
            // The clip is widened to the 128 by 96 region at the origin so the overlay is not cut
            // to the sprite box. The low bit of GameCanvas.fps picks argument 0 or 1 of
            // drawTarget, and the overlay sits 2 pixels to the facing side of x.
            g.setClip(0, 0, 128, 96);
            GameCanvas.drawTarget(g, screenX - 2, screenY - 17 + 3, GameCanvas.fps & 1);
          }
        }
        else
        {
          g.setClip(screenX - 10, screenY - 23, 21, 23);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 10 - 185 + 61 + 21, screenY - 23, 20, 8192);
          if(this.hitCount < 34)
          {
            g.setClip(0, 0, 128, 96);
            GameCanvas.drawTarget(g, screenX + 2, screenY - 17 + 3, GameCanvas.fps & 1);
          }
        }
        break;
      case 8:
        if(this.facing != 0)
        {
          // The 26 by 20 cell at column 159, row 19, is lifted by 6, 12, 17, 21, 24, 26, 26, 24,
          // 21, 17, 12 and 6 pixels over frames 0 to 11, with the clip box moved by the same
          // amounts. Several bursts around the body each step through drawExplosion phases on
          // successive frames, starting on different frames; calls placed before drawImage come
          // before the sprite in paint order.
          if(this.frame == 0)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 0);
            g.setClip(screenX - 13, screenY - 20 - 6, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 6, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 0);
          }
          else if(this.frame == 1)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 1);
            g.setClip(screenX - 13, screenY - 20 - 12, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 12, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 1);
          }
          else if(this.frame == 2)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 2);
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 0);
            g.setClip(screenX - 13, screenY - 20 - 17, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 17, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 2);
          }
          else if(this.frame == 3)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 3);
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 1);
            g.setClip(screenX - 13, screenY - 20 - 21, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 21, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 3);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 0);
          }
          else if(this.frame == 4)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 4);
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 2);
            g.setClip(screenX - 13, screenY - 20 - 24, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 24, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 0);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 4);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 1);
          }
          else if(this.frame == 5)
          {
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 5);
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 3);
            g.setClip(screenX - 13, screenY - 20 - 26, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 26, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 1);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 2);
          }
          else if(this.frame == 6)
          {
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 4);
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 0);
            g.setClip(screenX - 13, screenY - 20 - 26, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 26, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 2);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 0);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 3);
          }
          else if(this.frame == 7)
          {
            GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 5);
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 1);
            g.setClip(screenX - 13, screenY - 20 - 24, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 24, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 3);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 1);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 4);
          }
          else if(this.frame == 8)
          {
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 2);
            g.setClip(screenX - 13, screenY - 20 - 21, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 21, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 4);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 2);
            GameCanvas.drawExplosion(g, screenX, screenY - 25, 5);
          }
          else if(this.frame == 9)
          {
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 3);
            g.setClip(screenX - 13, screenY - 20 - 17, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 17, 20);
            GameCanvas.drawExplosion(g, screenX, screenY - 15, 5);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 3);
          }
          else if(this.frame == 10)
          {
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 4);
            g.setClip(screenX - 13, screenY - 20 - 12, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 12, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 4);
          }
          else if(this.frame == 11)
          {
            GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 5);
            g.setClip(screenX - 13, screenY - 20 - 6, 26, 20);
            g.drawImage(GameCanvas.playerImage, screenX - 13 - 159, screenY - 20 - 19 - 6, 20);
            GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 5);
          }
        }
        else if(this.frame == 0)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 0);
          g.setClip(screenX - 13, screenY - 20 - 6, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 6, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 0);
        }
        else if(this.frame == 1)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 1);
          g.setClip(screenX - 13, screenY - 20 - 12, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 12, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 1);
        }
        else if(this.frame == 2)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 2);
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 0);
          g.setClip(screenX - 13, screenY - 20 - 17, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 17, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 2);
        }
        else if(this.frame == 3)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 3);
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 1);
          g.setClip(screenX - 13, screenY - 20 - 21, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 21, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 3);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 0);
        }
        else if(this.frame == 4)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 4);
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 2);
          g.setClip(screenX - 13, screenY - 20 - 24, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 24, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 0);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 20, 4);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 1);
        }
        else if(this.frame == 5)
        {
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 5);
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 3);
          g.setClip(screenX - 13, screenY - 20 - 26, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 26, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 1);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 2);
        }
        else if(this.frame == 6)
        {
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 4);
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 0);
          g.setClip(screenX - 13, screenY - 20 - 26, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 26, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 2);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 0);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 3);
        }
        else if(this.frame == 7)
        {
          GameCanvas.drawExplosion(g, screenX + 15, screenY - 20, 5);
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 1);
          g.setClip(screenX - 13, screenY - 20 - 24, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 24, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 3);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 1);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 4);
        }
        else if(this.frame == 8)
        {
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 2);
          g.setClip(screenX - 13, screenY - 20 - 21, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 21, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 4);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 2);
          GameCanvas.drawExplosion(g, screenX, screenY - 25, 5);
        }
        else if(this.frame == 9)
        {
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 3);
          g.setClip(screenX - 13, screenY - 20 - 17, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 17, 20, 8192);
          GameCanvas.drawExplosion(g, screenX, screenY - 15, 5);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 3);
        }
        else if(this.frame == 10)
        {
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 4);
          g.setClip(screenX - 13, screenY - 20 - 12, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 12, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 4);
        }
        else if(this.frame == 11)
        {
          GameCanvas.drawExplosion(g, screenX - 5, screenY - 20, 5);
          g.setClip(screenX - 13, screenY - 20 - 6, 26, 20);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 13 - 185 + 159 + 26, screenY - 20 - 19 - 6, 20, 8192);
          GameCanvas.drawExplosion(g, screenX - 15, screenY - 10, 5);
        }
        break;
      default:
        break;
      case 11:
        // States 11 and 12 flip on alternate, not facing, so successive climb cycles alternate
        // sides.
        if(this.alternate)
        {
          g.setClip(screenX - 8, screenY - 30, 16, 30);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 8 - 185 + 106 + 16, screenY - 30 - 23, 20, 8192);
        }
        else
        {
          g.setClip(screenX - 8, screenY - 30, 16, 30);
          g.drawImage(GameCanvas.playerImage, screenX - 8 - 106, screenY - 30 - 23, 20);
        }
        break;
      // State 12 tests the opposite of state 11, so a step shows the side the rest pose did not.
      // Because update flips alternate when the step ends, the rest pose that follows matches the
      // step just drawn.
      case 12:
        if(!this.alternate)
        {
          g.setClip(screenX - 8, screenY - 30, 16, 30);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 8 - 185 + 106 + 16, screenY - 30 - 23, 20, 8192);
        }
        else
        {
          g.setClip(screenX - 8, screenY - 30, 16, 30);
          g.drawImage(GameCanvas.playerImage, screenX - 8 - 106, screenY - 30 - 23, 20);
        }
        break;
      case 21:
        // The clip is 37 high but starts 21 above the feet line, so the hanging body reaches 16
        // pixels below y; the cells sit at row 23. alternate, flipped after each shimmy, chooses
        // column 79 (13 wide) or column 65 (14 wide).
        if(this.facing != 0)
        {
          if(this.alternate)
          {
            g.setClip(screenX - 7, screenY - 21, 13, 37);
            g.drawImage(GameCanvas.playerImage, screenX - 7 - 79, screenY - 21 - 23, 20);
          }
          else
          {
            g.setClip(screenX - 7, screenY - 21, 14, 37);
            g.drawImage(GameCanvas.playerImage, screenX - 7 - 65, screenY - 21 - 23, 20);
          }
        }
        else if(this.alternate)
        {
          g.setClip(screenX - 6, screenY - 21, 13, 37);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 6 - 185 + 79 + 13, screenY - 21 - 23, 20, 8192);
        }
        else
        {
          g.setClip(screenX - 7, screenY - 21, 14, 37);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 7 - 185 + 65 + 14, screenY - 21 - 23, 20, 8192);
        }
        break;
      case 22:
        // Frame 0 has no drawing in any branch. setState(22) loads ticks 0, so update moves to
        // frame 1 on its first call. alternate selects between two cell sets whose third frame is
        // the same cell at column 50.
        if(this.facing != 0)
        {
          if(this.alternate)
          {
            if(this.frame != 0)
            {
              if(this.frame == 1)
              {
                g.setClip(screenX - 9, screenY - 21, 17, 34);
                g.drawImage(GameCanvas.playerImage, screenX - 9 - 17, screenY - 21 - 24, 20);
              }
              else if(this.frame == 2)
              {
                g.setClip(screenX - 8, screenY - 21, 16, 32);
                g.drawImage(GameCanvas.playerImage, screenX - 8 - 34, screenY - 21 - 24, 20);
              }
              else
              {
                g.setClip(screenX - 8, screenY - 21, 15, 35);
                g.drawImage(GameCanvas.playerImage, screenX - 8 - 50, screenY - 21 - 24, 20);
              }
            }
          }
          else if(this.frame != 0)
          {
            if(this.frame == 1)
            {
              g.setClip(screenX - 9, screenY - 21, 17, 34);
              // No column is subtracted here: this is the 17-wide cell at column 0 of row 24.
              g.drawImage(GameCanvas.playerImage, screenX - 9, screenY - 21 - 24, 20);
            }
            else if(this.frame == 2)
            {
              g.setClip(screenX - 7, screenY - 21, 14, 30);
              g.drawImage(GameCanvas.playerImage, screenX - 7 - 92, screenY - 21 - 23, 20);
            }
            else
            {
              g.setClip(screenX - 8, screenY - 21, 15, 35);
              g.drawImage(GameCanvas.playerImage, screenX - 8 - 50, screenY - 21 - 24, 20);
            }
          }
        }
        else if(this.alternate)
        {
          if(this.frame != 0)
          {
            if(this.frame == 1)
            {
              g.setClip(screenX - 8, screenY - 21, 17, 34);
              GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 8 - 185 + 17 + 17, screenY - 21 - 24, 20, 8192);
            }
            else if(this.frame == 2)
            {
              g.setClip(screenX - 8, screenY - 21, 16, 32);
              GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 8 - 185 + 34 + 16, screenY - 21 - 24, 20, 8192);
            }
            else
            {
              g.setClip(screenX - 7, screenY - 21, 15, 35);
              GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 7 - 185 + 50 + 15, screenY - 21 - 24, 20, 8192);
            }
          }
        }
        else if(this.frame != 0)
        {
          if(this.frame == 1)
          {
            g.setClip(screenX - 8, screenY - 21, 17, 34);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 8 - 185 + 17, screenY - 21 - 24, 20, 8192);
          }
          else if(this.frame == 2)
          {
            g.setClip(screenX - 7, screenY - 21, 14, 30);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 7 - 185 + 92 + 14, screenY - 21 - 23, 20, 8192);
          }
          else
          {
            g.setClip(screenX - 7, screenY - 21, 15, 35);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 7 - 185 + 50 + 15, screenY - 21 - 24, 20, 8192);
          }
        }
        break;
      case 23:
        // Frame 0 is the 19 by 16 cell at column 164 and frame 1 the 34 by 16 cell at column 122,
        // row 24; both boxes end on the feet line.
        if(this.facing != 0)
        {
          if(this.frame == 0)
          {
            g.setClip(screenX - 10, screenY - 16, 19, 16);
            g.drawImage(GameCanvas.playerImage, screenX - 10 - 164, screenY - 16, 20);
          }
          else
          {
            g.setClip(screenX - 17, screenY - 16, 34, 16);
            g.drawImage(GameCanvas.playerImage, screenX - 17 - 122, screenY - 16 - 24, 20);
          }
        }
        else if(this.frame == 0)
        {
          g.setClip(screenX - 9, screenY - 16, 19, 16);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 164 + 19, screenY - 16, 20, 8192);
        }
        else
        {
          g.setClip(screenX - 17, screenY - 16, 34, 16);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 17 - 185 + 122 + 34, screenY - 16 - 24, 20, 8192);
        }
        break;
      case 31:
      case 32:
        // Rising and falling share the 23 by 21 cell at column 159, row 39.
        if(this.facing != 0)
        {
          g.setClip(screenX - 12, screenY - 21, 23, 21);
          g.drawImage(GameCanvas.playerImage, screenX - 12 - 159, screenY - 21 - 39, 20);
        }
        else
        {
          g.setClip(screenX - 11, screenY - 21, 23, 21);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 11 - 185 + 159 + 23, screenY - 21 - 39, 20, 8192);
        }
        break;
      case 41:
        // The body is the 19 by 24 cell at column 122. On frame 0 a 9 by 9 piece of elementImage,
        // taken from its row 19 at column 0, is drawn at the top of that box.
        if(this.facing != 0)
        {
          g.setClip(screenX - 10, screenY - 24, 19, 24);
          g.drawImage(GameCanvas.playerImage, screenX - 10 - 122, screenY - 24, 20);
          if(this.frame == 0)
          {
            g.setClip(screenX - 5, screenY - 24, 9, 9);
            g.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 24 - 19, 20);
          }
        }
        else
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 122 + 19, screenY - 24, 20, 8192);
          if(this.frame == 0)
          {
            g.setClip(screenX - 4, screenY - 24, 9, 9);
            g.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 24 - 19, 20);
          }
        }
        break;
      case 42:
        // Frame 0 matches state 41, frames 1 and 2 repeat the body cell, frame 3 is a 38 by 7 cell
        // (column 92, row 53) along the feet line, and frames 4 and 5 reuse the two cells of state
        // 23.
        if(this.facing != 0)
        {
          if(this.frame == 0)
          {
            g.setClip(screenX - 10, screenY - 24, 19, 24);
            g.drawImage(GameCanvas.playerImage, screenX - 10 - 122, screenY - 24, 20);
            g.setClip(screenX - 5, screenY - 24, 9, 9);
            g.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 24 - 19, 20);
          }
          else if(this.frame != 1 && this.frame != 2)
          {
            if(this.frame == 3)
            {
              g.setClip(screenX - 19, screenY - 7, 38, 7);
              g.drawImage(GameCanvas.playerImage, screenX - 19 - 92, screenY - 7 - 53, 20);
            }
            else if(this.frame == 4)
            {
              g.setClip(screenX - 10, screenY - 16, 19, 16);
              g.drawImage(GameCanvas.playerImage, screenX - 10 - 164, screenY - 16, 20);
            }
            else if(this.frame == 5)
            {
              g.setClip(screenX - 17, screenY - 16, 34, 16);
              g.drawImage(GameCanvas.playerImage, screenX - 17 - 122, screenY - 16 - 24, 20);
            }
          }
          else
          {
            g.setClip(screenX - 10, screenY - 24, 19, 24);
            g.drawImage(GameCanvas.playerImage, screenX - 10 - 122, screenY - 24, 20);
          }
        }
        else if(this.frame == 0)
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 122 + 19, screenY - 24, 20, 8192);
          g.setClip(screenX - 4, screenY - 24, 9, 9);
          g.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 24 - 19, 20);
        }
        else if(this.frame != 1 && this.frame != 2)
        {
          if(this.frame == 3)
          {
            g.setClip(screenX - 19, screenY - 7, 38, 7);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 19 - 185 + 92 + 38, screenY - 7 - 53, 20, 8192);
          }
          else if(this.frame == 4)
          {
            g.setClip(screenX - 9, screenY - 16, 19, 16);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 164 + 19, screenY - 16, 20, 8192);
          }
          else if(this.frame == 5)
          {
            g.setClip(screenX - 17, screenY - 16, 34, 16);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 17 - 185 + 122 + 34, screenY - 16 - 24, 20, 8192);
          }
        }
        else
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 122 + 19, screenY - 24, 20, 8192);
        }
        break;
      case 43:
        // Frames 0 to 3 match state 42. Frame 4 and later, reached once update sets inactive, fall
        // through every branch, so no sprite is painted from then on.
        if(this.facing != 0)
        {
          if(this.frame == 0)
          {
            g.setClip(screenX - 10, screenY - 24, 19, 24);
            g.drawImage(GameCanvas.playerImage, screenX - 10 - 122, screenY - 24, 20);
            g.setClip(screenX - 5, screenY - 24, 9, 9);
            g.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 24 - 19, 20);
          }
          else if(this.frame != 1 && this.frame != 2)
          {
            if(this.frame == 3)
            {
              g.setClip(screenX - 19, screenY - 7, 38, 7);
              g.drawImage(GameCanvas.playerImage, screenX - 19 - 92, screenY - 7 - 53, 20);
            }
          }
          else
          {
            g.setClip(screenX - 10, screenY - 24, 19, 24);
            g.drawImage(GameCanvas.playerImage, screenX - 10 - 122, screenY - 24, 20);
          }
        }
        else if(this.frame == 0)
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 122 + 19, screenY - 24, 20, 8192);
          g.setClip(screenX - 4, screenY - 24, 9, 9);
          g.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 24 - 19, 20);
        }
        else if(this.frame != 1 && this.frame != 2)
        {
          if(this.frame == 3)
          {
            g.setClip(screenX - 19, screenY - 7, 38, 7);
            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 19 - 185 + 92 + 38, screenY - 7 - 53, 20, 8192);
          }
        }
        else
        {
          g.setClip(screenX - 9, screenY - 24, 19, 24);
          GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, screenX - 9 - 185 + 122 + 19, screenY - 24, 20, 8192);
        }
    }

    // Drawn after the sprite so the text lies on top; only deathCount 0 has a message. The colour
    // arguments are 16777215 (0xFFFFFF, white) and 16711680 (0xFF0000, red).
    if(GameCanvas.respawning)
    {
      g.setClip(0, 0, 128, 96);
      g.setFont(GameCanvas.font);
      // halfWidth is half the text width plus 2 pixels of margin. The text is centred on screenX
      // with anchor 33 (HCENTER | BOTTOM).
      int halfWidth = (GameCanvas.font.stringWidth("我要把敌人都消灭") >> 1) + 2;
      switch(GameCanvas.deathCount)
      {
        case 0:
          // If the centred text would pass x = 128, it is shifted left by the overflow. Example:
          // screenX = 120 and halfWidth = 20 draws at 112.
          if(screenX + halfWidth > 128)
          {
            GameCanvas.drawOutlinedText(g, "我要把敌人都消灭", screenX - (screenX + halfWidth - 128), screenY - 34, 33, 16777215, 16711680);
          }
          else
          {
            GameCanvas.drawOutlinedText(g, "我要把敌人都消灭", screenX, screenY - 34, 33, 16777215, 16711680);
          }
      }
    }

  }

  /**
   * The point 17 pixels above the feet; climbUp tests the tile there for a pole before it starts a
   * climb.
   */
  public final int getTop()
  {
    return this.y - 17;
  }

  // direction为0时向左移动，否则向右；移动距离受所在格子可走范围限制
  public final void move(int distance, int direction)
  {
    int target;
    int spare;
    int edge;
    int wall;
    // The body is treated as 10 pixels wide, with edges at x - 5 and x + 5. Tiles are read from
    // the row of pixel y - 1, so feet resting on a row boundary test the row the body stands in,
    // not the one below. tileCost(tile, 2) is how far leftward movement may reach measured from a
    // tile's right side, and tileCost(tile, 3) how far rightward movement may reach from its left
    // side.
    if(direction == 0)
    {
      edge = this.x - 5;
      target = edge - distance;
      if((edge & 15) != 0)    //x不在格子边界上
      {
        wall = TileMap.tileCost(TileMap.tileMap[(this.y - 1) >> 4][edge >> 4], 2);
        // 16 - spare equals the left edge's offset inside its tile, which is the distance to that
        // tile's left boundary. Example: edge = 37 gives offset 5; a step of 8 overshoots by 3,
        // and a left reach of 2 in the next tile clamps the move to x -= 7.
        spare = 16 - (edge & 15);
        if(target >> 4 != edge >> 4)    //移动后进入左边的格子
        {
          int nextWall = TileMap.tileCost(TileMap.tileMap[(this.y - 1) >> 4][target >> 4], 2);
          if(distance - (16 - spare) <= nextWall)
          {
            this.x -= distance;
          }
          else
          {
            this.x -= 16 - spare + nextWall;
          }
        }
        else if(wall > spare)    //tileCost比spare大才可以动
        {
          if(distance <= wall - spare)
          {
            this.x -= distance;
          }
          else
          {
            this.x -= wall - spare;
          }
        }
      }
      else if((wall = TileMap.tileCost(TileMap.tileMap[(this.y - 1) >> 4][(edge >> 4) - 1], 2)) > 0)
      {
        if(distance <= wall)
        {
          this.x -= distance;
        }
        else
        {
          this.x -= wall;
        }
      }
    }
    else
    {
      edge = this.x + 5;
      wall = TileMap.tileCost(TileMap.tileMap[(this.y - 1) >> 4][edge >> 4], 3);
      // spare is the right edge's offset inside its 16-pixel tile. When the step crosses into the
      // next tile, the overshoot distance - (16 - spare) must fit that tile's right reach, or the
      // step is clamped. Example: offset 8 and a step of 10 overshoots by 2; a reach of 0 in the next
      // tile gives x += 8, stopping on the boundary.
      spare = edge & 15;
      if((target = edge + distance) >> 4 != edge >> 4)
      {
        int nextWall = TileMap.tileCost(TileMap.tileMap[(this.y - 1) >> 4][target >> 4], 3);
        if(distance - (16 - spare) <= nextWall)
        {
          this.x += distance;
        }
        else
        {
          this.x += 16 - spare + nextWall;
        }
      }
      else if(wall > spare)
      {
        if(distance <= wall - spare)
        {
          this.x += distance;
        }
        else
        {
          this.x += wall - spare;
        }
      }
    }

  }

  /**
   * The effect depends on mode: standing it starts a climb or a jump, on a pole it steps up or
   * leaves at the top, and hanging it pulls up. During a jump or fall (mode 30) and in mode 40 it
   * does nothing.
   */
  public final void climbUp()
  {
    if(this.mode == 0)
    {
      // A pole tile at head height starts a climb. Otherwise the fighter jumps.
      if(TileMap.isPoleTile(TileMap.tileMap[this.getTop() >> 4][this.x >> 4]))
      {
        this.setMode(10);
        this.setState(11);
      }
      else
      {
        this.setMode(30);
        this.setState(31);
      }
    }
    else if(this.mode != 30)
    {
      if(this.mode == 10)
      {
        // The tile tested is the one holding pixel y - 17, one row above the row of the feet. With
        // no pole there, the climber leaves at the top and is set 16 pixels higher as an idle
        // stand, which the next adjustToTile then snaps or drops.
        if(!TileMap.isPoleTile(TileMap.tileMap[(this.y - 1 - 16) >> 4][this.x >> 4]))
        {
          this.setMode(0);
          this.setState(1);
          this.y -= 16;
        }
        else if(this.state == 11)
        {
          this.facing = 2;
          this.setState(12);
        }
      }
      else if(this.mode == 20 && this.state != 23)
      {
        this.setState(23);
      }
    }

  }

  /**
   * Standing, a pole in the tile holding the feet starts a descent and moves the body one tile
   * down into that pole cell; without a pole, only the idle pose changes, into the strike of state
   * 5. On a pole it steps down or leaves at the bottom, and hanging it lets go.
   */
  public final void climbDown()
  {
    if(this.mode == 0)
    {
      if(TileMap.isPoleTile(TileMap.tileMap[this.y >> 4][this.x >> 4]))
      {
        this.setMode(10);
        this.setState(11);
        this.y += 16;
      }
      else if(this.state == 1)
      {
        this.setState(5);
      }
    }
    else if(this.mode == 10)
    {
      // The test uses y + 1, the pixel just under the feet. If no pole is there, the climb
      // ends where the fighter stands.
      if(!TileMap.isPoleTile(TileMap.tileMap[(this.y + 1) >> 4][this.x >> 4]))
      {
        this.setMode(0);
        this.setState(1);
      }
      else if(this.state == 11)
      {
        // As with climbing up, a step only begins from the rest pose 11.
        this.facing = 3;
        this.setState(12);
      }
    }
    else if(this.mode == 20)
    {
      // A hang is entered with y - 21 exactly on a tile boundary. Dropping 5 first moves it to
      // offset 5, outside the 0 to 4 window that adjustToTile uses to grab a rope, so the fall
      // does not catch the same rope on its next update.
      this.y += 5;
      this.setMode(30);
      this.setState(32);
    }

  }

  public final void startLeft()
  {
    if(this.mode != 40)   //mode为40时不改变朝向
    {
      this.facing = 0;
    }

    // Only the idle pose becomes a walk; attacks and a walk already under way keep running, and
    // only facing changes.
    if(this.mode == 0)
    {
      if(this.state == 1)
      {
        this.setState(2);
      }
    }
    else if(this.mode == 30)
    {
      // facing has just been set to 0, so this steers the airborne body 3 pixels left per call.
      this.move(3, this.facing);
    }
    else if(this.mode == 20)
    {
      // The tile checked is at hang height (y - 21), 8 pixels to the side. If it is not a rope
      // tile, the fighter pulls up. Otherwise a hang in state 21 shimmies sideways as state 22.
      if(!TileMap.isRopeTile(TileMap.tileMap[(this.y - 21) >> 4][(this.x - 8) >> 4]))
      {
        if(this.state != 23)
        {
          this.setState(23);
        }
      }
      else if(this.state == 21)
      {
        this.setState(22);
      }
    }
    else if(this.mode == 10)
    {
      // Leaving the pole keeps y unchanged; the next adjustToTile snaps it to a floor or starts a
      // fall.
      this.setMode(0);
      this.setState(1);
    }

  }

  /**
   * Mirrors startLeft with facing 1 and a rope test 8 pixels to the right of x.
   */
  public final void startRight()
  {
    if(this.mode != 40)
    {
      this.facing = 1;
    }

    if(this.mode == 0)
    {
      if(this.state == 1)
      {
        this.setState(2);
      }
    }
    else if(this.mode == 30)
    {
      this.move(3, this.facing);
    }
    else if(this.mode == 20)
    {
      if(!TileMap.isRopeTile(TileMap.tileMap[(this.y - 21) >> 4][(this.x + 8) >> 4]))
      {
        if(this.state != 23)
        {
          this.setState(23);
        }
      }
      else if(this.state == 21)
      {
        this.setState(22);
      }
    }
    else if(this.mode == 10)
    {
      this.setMode(0);
      this.setState(1);
    }

  }

  public final void punch()
  {
    // Acts only from idle on the ground. A full hitCount of 34 turns the press into the special
    // move of state 8 instead of a plain punch.
    if(this.mode == 0 && this.state == 1)
    {
      if(this.hitCount >= 34)
      {
        this.setState(8);
      }
      else
      {
        this.setState(3);
      }
    }

  }

  /**
   * Acts only from idle on the ground and starts the single-frame kick of state 4; other states
   * ignore the call.
   */
  public final void kick()
  {
    if(this.mode == 0 && this.state == 1)
    {
      this.setState(4);
    }

  }

  /**
   * Has the same guard as kick and starts the two-frame strike of state 6.
   */
  public final void lowKick()
  {
    if(this.mode == 0 && this.state == 1)
    {
      this.setState(6);
    }

  }
}
