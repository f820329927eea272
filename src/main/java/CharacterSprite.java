/*
 * Runs one tile-based sprite that walks, rises or falls, is pushed back and can end up inactive,
 * and draws it from clipped sprite sheets. spawn places it and starts a fall. Each update, while
 * the sprite is within 128 pixels of the target horizontally, calls advance to settle it against
 * the tile under its feet, then chasePlayer to choose walking, idling or a pose from the target's
 * position and a timer, then steps the animation for the current mode and state. setState rewinds
 * frame and loads frameCount and ticks from a per-action table, and the update switch counts ticks
 * down to move through frames and chain to the next state. move shortens horizontal steps using
 * tileCost values from the row just above the feet, and draw reads action, state, frame and facing
 * to pick a sheet cell and its clip window.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sprite whose behaviour is keyed by three codes. mode is the movement mode: 0 for walking
 * on the ground, 30 for rising or falling, and 40 for being pushed back against its facing. state
 * picks the animation within that mode. action picks both the sprite sheet and the frame counts
 * and delays that setState loads. draw treats x as the horizontal centre and y as the bottom edge
 * of the frame, in pixels, over 16-pixel tiles.
 */
public final class CharacterSprite extends Fighter2 {
    /**
     * Read only by draw in states 42 and 43: when true the 9 by 9 elementImage overlay is clipped
     * from the top of the body cell (clipY), when false from the feet line screenY.
     */
    public boolean leftFacing = true;
    /**
     * Set by chasePlayer: true while the target is seen but more than 21 pixels away, false once
     * it is 21 or closer, and a random coin flip when a wander decision fires. update's walk state
     * 2 keeps stepping only while it is true and otherwise drops back to idle state 1 in the same
     * update.
     */
    public boolean alerted = false;
    /**
     * Counts down by one on each chasePlayer call that takes the close-range or the unseen branch;
     * when it drops below zero a decision is made and it is reloaded from randomRange(5, 30) or
     * randomRange(10, 50). Starting at 0, the first such call makes it -1 and decides at once. The
     * far seen branch neither decrements nor reloads it.
     */
    public int thinkTimer = 0;
    /**
     * Reset to 110 by spawn. Set to 0 when advance switches to state 43, or when a mode 40 end
     * sequence for action 0 or 1 finishes.
     */
    public int health = 110;

    /**
     * Starts at (32, 32) with action 0; spawn sets the mode, state and facing.
     */
    public CharacterSprite() {
        this.x = 32;
        this.y = 32;
        this.action = (byte)0;
    }

    /**
     * Places the sprite at (tx, ty) with sheet act and restarts it as a falling sprite with facing
     * 1, the direction in which move increases x. action is stored before setState runs, because
     * setState picks its table by action. setState(32) only stores the state and rewinds frame, so
     * frameCount and ticks keep their old values; neither the falling step in update nor advance
     * reads them.
     */
    public final void spawn(int tx, int ty, byte act) {
        this.action = act;
        this.x = tx;
        this.y = ty;
        this.health = 110;
        this.inactive = false;
        this.facing = 1;
        this.setMode(30);
        this.setState(32);
    }

    /**
     * Settles the sprite against the tile that holds its feet pixel. Within that tile the feet
     * offset ix = y & 15 is compared with a band from tileCost(tile, 1) to 16 - tileCost(tile, 0):
     * inside the band y is snapped to the band top, and what happens outside it depends on mode.
     * update calls this first, so it sees the position left by the previous update's movement.
     */
    public final void advance() {
        int ix;
        byte tile;
        int iy;
        if (this.mode == 0) {
            // The map is indexed row first: y picks the row and x the column, each divided by the
            // 16-pixel tile size. Example: x = 40, y = 37 reads tileMap[2][2].
            tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
            iy = TileMap.tileCost(tile, 1);
            // Feet above the band top: the sprite turns round and steps 3 pixels the new way with
            // y unchanged; move may shorten or cancel that step at a wall.
            if ((ix = this.y & 0xF) < iy) {
                // facing flips between 0 and 1 before the step, so the 3 pixels go away from the
                // side the sprite had been facing.
                this.facing = this.facing == 0 ? 1 : 0;
                this.move(3, this.facing);
                return;
            } else if (ix > 0x10 - TileMap.tileCost(tile, 0)) {
                // Feet past the band bottom: the sprite switches to falling (mode 30, state 32),
                // which update then moves down 6 pixels per update until a later advance call
                // finds a band.
                this.setMode(30);
                this.setState(32);
                return;
            } else if (this.y != (this.y >> 4 << 4) + iy) {
                // Inside the band y is snapped to the band top. Example: y = 37 is offset 5 in the
                // tile starting at 32; with tileCost(tile, 1) = 4 and tileCost(tile, 0) = 8 the
                // band is 4 to 8, so y becomes 36. When y already has that value nothing changes.
                this.y = (this.y >> 4 << 4) + iy;
                return;
            }
        } else if (this.mode == 30) {
            // Only falling state 32 is tested; rising state 31 leaves advance without any tile
            // check, so a rising sprite passes through tiles until update switches it to 32.
            if (this.state == 32) {
                tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
                iy = TileMap.tileCost(tile, 1);
                ix = this.y & 0xF;
                // A tile whose tileCost(tile, 1) equals 7 and that isDeadlyTile accepts moves the
                // sprite into mode 40, state 43, with health 0. There is no return after this,
                // so the landing test below still runs in the same call. When the feet are within
                // the band, that test replaces mode 40 with mode 0 idle.
                if (iy == 7 && TileMap.isDeadlyTile(tile)) {
                    this.setMode(40);
                    this.setState(43);
                    this.health = 0;
                }
                // Landing needs the feet offset inside the same band that mode 0 and mode 40 use;
                // outside it the sprite simply keeps falling.
                if (ix < iy || ix > 0x10 - TileMap.tileCost(tile, 0)) return;
                this.setMode(0);
                this.setState(1);
                // The mode changes to walking idle before y is snapped, and because update calls
                // advance ahead of its mode switch, the same update runs the idle animation
                // instead of another 6-pixel drop.
                this.y = (this.y >> 4 << 4) + iy;
                return;
            }
        } else if (this.mode == 40) {
            // Mode 40 never changes mode here; the sequences in update end it. advance only sinks
            // the sprite or holds it on the band.
            tile = TileMap.tileMap[this.y >> 4][this.x >> 4];
            iy = TileMap.tileCost(tile, 1);
            ix = this.y & 0xF;
            // Same band test as the other modes; here a hit only snaps y to the band top.
            if (ix >= iy && ix <= 0x10 - TileMap.tileCost(tile, 0)) {
                this.y = (this.y >> 4 << 4) + iy;
                return;
            }
            // Outside the band the pushed-back sprite sinks 3 pixels per update, half the 6-pixel
            // fall speed of mode 30.
            this.y += 3;
        }
    }

    /**
     * Does nothing at all, not even tile settling, when x is more than 128 pixels either side of
     * targetX; exactly 128 away still updates. Otherwise the order is advance, chasePlayer, then
     * the animation switch, so both the tile result and the chase decision are in place before
     * frames are stepped. Mode values other than 0, 30 and 40 skip the switch.
     */
    public final void update(int targetX, int targetY) {
        if (this.x < targetX - 128 || this.x > targetX + 128) {
            return;
        }
        this.advance();
        this.chasePlayer(targetX, targetY);
        switch (this.mode) {
            case 0: {
                switch (this.state) {
                    case 1: {
                        // Tick countdown used throughout: setState(1) loads ticks 2, so --ticks
                        // gives 1, then 0, then -1 on the third update, when frame advances and
                        // ticks is reloaded with 2. Each idle frame therefore shows for 3 updates,
                        // and with frameCount 2 the pair repeats every 6 updates.
                        if (--this.ticks < 0) {
                            if (++this.frame >= this.frameCount) {
                                // Past the last frame setState(1) restarts the loop from frame 0
                                // with fresh ticks rather than wrapping frame in place.
                                this.setState(1);
                                break;
                            }
                            this.ticks = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // chasePlayer has already run in this update, so a target that came within
                        // 21 pixels stops the walk here. The same happens right after a wander
                        // decision that rolled alerted false: its setState(2) is undone in the
                        // same update.
                        if (!this.alerted) {
                            this.setState(1);
                        } else {
                            if (--this.ticks < 0) {
                                if (++this.frame >= this.frameCount) {
                                    this.frame = 0;
                                }
                                this.ticks = 2;
                            }
                            // The 2-pixel step happens on every walking update, independent of
                            // frame timing. setState(2) loads ticks 0, so frame 0 is advanced on
                            // the very first walking update.
                            this.move(2, this.facing);
                            break;
                        }
                        break;
                    }
                    // States 3, 4 and 5 are one-shot poses: with frameCount 1 the first frame
                    // advance ends them. For action 0, state 3 loads ticks 3, so frame 0 holds for
                    // 4 updates before setState(1) returns to idle.
                    case 3: {
                        if (--this.ticks < 0) {
                            if (++this.frame >= this.frameCount) {
                                this.setState(1);
                                break;
                            }
                            this.ticks = 2;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (--this.ticks < 0) {
                            if (++this.frame >= this.frameCount) {
                                this.setState(1);
                                break;
                            }
                            this.ticks = 2;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (--this.ticks < 0) {
                            if (++this.frame >= this.frameCount) {
                                this.setState(1);
                                break;
                            }
                            this.ticks = 2;
                            break;
                        }
                        break;
                    }
                    // State 6 holds each later frame for 4 updates (ticks 3). setState has no
                    // entry for 6, so frame rewinds to 0 but frameCount and the first ticks value
                    // are whatever the previous state left.
                    case 6: {
                        if (--this.ticks < 0) {
                            if (++this.frame < this.frameCount) {
                                this.ticks = 3;
                                break;
                            }
                            this.setState(1);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 30: {
                switch (this.state) {
                    case 31: {
                        // Rising: frameCount 1 and ticks 1 from setState(31) mean the second
                        // update advances frame to 1 and switches to falling state 32.
                        if (--this.ticks < 0) {
                            if (++this.frame >= this.frameCount) {
                                this.setState(32);
                            } else {
                                this.ticks = 2;
                            }
                        }
                        // Runs on every rising update, including the one that switched to 32, so a
                        // rise lasts 2 updates and lifts y by 12 pixels.
                        this.y -= 6;
                        break;
                    }
                    case 32: {
                        // Falling has no limit here; only advance ends it, by finding the feet
                        // inside a tile's band at the start of a later update.
                        this.y += 6;
                        break;
                    }
                }
                break;
            }
            case 40: {
                // Short push-back: setState(41) loads frameCount 2 and ticks 0, so the first
                // update advances to frame 1 and pushes 4 pixels, and two updates later frame 2
                // reaches frameCount and the sprite starts falling.
                if (this.state == 41) {
                    if (--this.ticks < 0) {
                        if (++this.frame < this.frameCount) {
                            this.ticks = 1;
                            // Pushes go against the facing: facing 0 moves with direction 1 (x
                            // increasing) and facing 1 with direction 0. move can shorten the 4
                            // pixels at a wall, and facing itself is left as it was.
                            this.move(4, (this.facing == 0) ? 1 : 0);
                            break;
                        }
                        this.setMode(30);
                        this.setState(32);
                        break;
                    }
                    break;
                }
                if (this.state == 42) {
                    // Action 0 knock-down: frames 1 and 2 each last one update and push 4 pixels,
                    // frame 3 pushes again and holds for 11 updates (ticks 10), frames 4 and 5
                    // hold 2 updates each, and on the 18th update frame 6 reaches frameCount and
                    // drops the sprite into falling. That gives 12 pixels of push in total.
                    if (this.action == 0) {
                        if (--this.ticks < 0) {
                            if (++this.frame < this.frameCount) {
                                this.ticks = 0;
                                if (this.frame <= 2) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    break;
                                } else if (this.frame == 3) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    this.ticks = 10;
                                    break;
                                } else if (this.frame > 3) {
                                    this.ticks = 1;
                                    break;
                                }
                                break;
                            }
                            this.setMode(30);
                            this.setState(32);
                            break;
                        }
                        break;
                    } else if (this.action == 1) {
                        // Action 1 uses frameCount 7 and pushes only on frame 1. Frames 2 and 3
                        // hold 2 updates each, frame 4 holds 11 (ticks 10), frames 5 and 6 hold 2
                        // each, and frame 7 ends in the fall, for only 4 pixels of push in total.
                        if (--this.ticks < 0) {
                            if (++this.frame < this.frameCount) {
                                this.ticks = 0;
                                if (this.frame <= 1) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    break;
                                } else if (this.frame <= 3) {
                                    this.ticks = 1;
                                    break;
                                } else if (this.frame == 4) {
                                    this.ticks = 10;
                                    break;
                                } else if (this.frame > 4) {
                                    this.ticks = 1;
                                    break;
                                }
                                break;
                            }
                            this.setMode(30);
                            this.setState(32);
                            break;
                        }
                        break;
                    }
                    // Other actions: the same timing and 12 pixels of push as action 0, but the
                    // sequence ends in walking idle (mode 0, state 1) instead of falling; advance
                    // then applies the mode 0 band test on the next update.
                    if (--this.ticks < 0) {
                        if (++this.frame < this.frameCount) {
                            this.ticks = 0;
                            if (this.frame <= 2) {
                                this.move(4, (this.facing == 0) ? 1 : 0);
                                break;
                            } else if (this.frame == 3) {
                                this.move(4, (this.facing == 0) ? 1 : 0);
                                this.ticks = 10;
                                break;
                            } else if (this.frame > 3) {
                                this.ticks = 1;
                                break;
                            }
                            break;
                        }
                        this.setMode(0);
                        this.setState(1);
                        break;
                    }
                    break;
                } else {
                    // Every mode 40 state other than 41 and 42 ends up here. These sequences
                    // finish by setting inactive instead of changing state. frame then stays past
                    // frameCount, so once ticks is below zero the end step repeats on every later
                    // update.
                    if (this.action == 0) {
                        // action 0: frames 1 to 3 each push back 4 pixels. Frames 3, 4 and 5 are
                        // then held for 4, 3 and 6 updates. The end sets health to 0 as well as
                        // inactive.
                        if (--this.ticks < 0) {
                            if (++this.frame < this.frameCount) {
                                this.ticks = 0;
                                if (this.frame <= 2) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    break;
                                } else if (this.frame == 3) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    this.ticks = 3;
                                    break;
                                } else if (this.frame == 4) {
                                    this.ticks = 2;
                                    break;
                                } else if (this.frame == 5) {
                                    this.ticks = 5;
                                    break;
                                }
                                break;
                            }
                            this.health = 0;
                            this.inactive = true;
                            break;
                        }
                        break;
                    } else if (this.action == 1) {
                        // action 1: only frame 1 pushes back. Frames 2 and 3 take 2 updates each
                        // and frame 4 takes 6. The end also sets health to 0.
                        if (--this.ticks < 0) {
                            if (++this.frame < this.frameCount) {
                                this.ticks = 0;
                                if (this.frame <= 1) {
                                    this.move(4, (this.facing == 0) ? 1 : 0);
                                    break;
                                } else if (this.frame <= 3) {
                                    this.ticks = 1;
                                    break;
                                } else if (this.frame == 4) {
                                    this.ticks = 5;
                                    break;
                                }
                                break;
                            }
                            this.health = 0;
                            this.inactive = true;
                            break;
                        }
                        break;
                    }
                    // Other actions: frames 1 to 3 push back and frame 3 is held for 21 updates.
                    // The end sets inactive but leaves health as it was.
                    if (--this.ticks < 0) {
                        if (++this.frame < this.frameCount) {
                            this.ticks = 0;
                            if (this.frame <= 2) {
                                this.move(4, (this.facing == 0) ? 1 : 0);
                                break;
                            } else if (this.frame == 3) {
                                this.move(4, (this.facing == 0) ? 1 : 0);
                                this.ticks = 20;
                                break;
                            }
                            break;
                        }
                        this.inactive = true;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Enters a state: stores it, rewinds frame to 0, and loads frameCount and ticks from the table
     * for the current action (0, 1, or any other value), so action must already be set. frameCount
     * is the frame number at which update ends or loops the sequence, and a first frame holds for
     * one more update than its ticks value: ticks 2 gives 3 updates, ticks 0 gives 1.
     */
    public final void setState(final int state) {
        this.state = state;
        this.frame = 0;
        if (this.action == 0) {
            switch (state) {
                case 1: {
                    this.frameCount = 2;
                    this.ticks = 2;
                    return;
                }
                case 2: {
                    this.frameCount = 3;
                    this.ticks = 0;
                    return;
                }
                case 3: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 4: {
                    this.frameCount = 1;
                    this.ticks = 4;
                    return;
                }
                case 5: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 31: {
                    this.frameCount = 1;
                    this.ticks = 1;
                    return;
                }
                // State 32 keeps the earlier frameCount and ticks; the falling step in update
                // reads neither.
                case 32: {
                    return;
                }
                case 41: {
                    this.frameCount = 2;
                    this.ticks = 0;
                    return;
                }
                case 42: {
                    this.frameCount = 6;
                    this.ticks = 0;
                    return;
                }
                case 43: {
                    this.frameCount = 6;
                    this.ticks = 0;
                    return;
                }
                // States with no entry here, such as 6, likewise keep the previous frameCount and
                // ticks; only state and frame change.
                default: {
                    return;
                }
            }
        } else if (this.action == 1) {
            // Action 1 differs from action 0 in state 4 (ticks 3 instead of 4), state 42
            // (frameCount 7, matching its seven-frame sequence in update) and state 43 (frameCount
            // 5).
            switch (state) {
                case 1: {
                    this.frameCount = 2;
                    this.ticks = 2;
                    return;
                }
                case 2: {
                    this.frameCount = 3;
                    this.ticks = 0;
                    return;
                }
                case 3: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 4: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 5: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 31: {
                    this.frameCount = 1;
                    this.ticks = 1;
                    return;
                }
                case 32: {
                    return;
                }
                case 41: {
                    this.frameCount = 2;
                    this.ticks = 0;
                    return;
                }
                case 42: {
                    this.frameCount = 7;
                    this.ticks = 0;
                    return;
                }
                case 43: {
                    this.frameCount = 5;
                    this.ticks = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        } else {
            // Every other action, 5 included, walks with four frames, holds state 5 for ticks 4,
            // and ends state 43 at frameCount 4; draw's walk for this sheet uses frames 0 to 3.
            switch (state) {
                case 1: {
                    this.frameCount = 2;
                    this.ticks = 2;
                    return;
                }
                case 2: {
                    this.frameCount = 4;
                    this.ticks = 0;
                    return;
                }
                case 3: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 4: {
                    this.frameCount = 1;
                    this.ticks = 3;
                    return;
                }
                case 5: {
                    this.frameCount = 1;
                    this.ticks = 4;
                    return;
                }
                case 31: {
                    this.frameCount = 1;
                    this.ticks = 1;
                    return;
                }
                case 32: {
                    return;
                }
                case 41: {
                    this.frameCount = 2;
                    this.ticks = 0;
                    return;
                }
                case 42: {
                    this.frameCount = 6;
                    this.ticks = 0;
                    return;
                }
                case 43: {
                    // With frameCount 4, the other-action end sequence in update finishes right
                    // after its 21-update hold on frame 3.
                    this.frameCount = 4;
                    this.ticks = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Stores the mode only; state, frame and timers are untouched, so the calls in this class pair
     * it with setState.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Draws the current cell with (x, y) as bottom centre, shifted by the camera. Each body branch
     * clips to the cell size, in most branches placed so its bottom row is screenY - 1 and it
     * straddles screenX, then draws the whole sheet offset so only that cell lands in the clip:
     * clipX minus the cell's left column and clipY minus its top row. The clip stays at the last
     * window set, except in the action 5 marker step.
     */
    @Override
    public final void draw(final Graphics graphics, final int cameraX, final int cameraY) {
        final int screenX = this.x - cameraX;
        int screenY = this.y - cameraY;
        // clipX and clipY are assigned inside the setClip calls and reused: the sheet offset is
        // computed from them, and the elementImage overlays take clipY as the top of the body
        // cell.
        int clipX = 0;
        int clipY = 0;
        // Action 0 reads enemyImage. For facing 1 the plain Graphics call uses anchor 20, TOP |
        // LEFT in MIDP. For facing 0 the call goes through GameCanvas.directGraphics with 8192 as
        // a further argument, and x is clipX - 108 + left + width for the cell whose facing-1 x is
        // clipX - left; action 1 uses 84 and the remaining sheet 185 in that place.
        if (this.action == 0) {
            switch (this.state) {
                // States without a cell here, such as 6, draw nothing for this sheet.
                default: {
                    break;
                }
                case 1: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 12, clipY = screenY - 23, 24, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24, clipY, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 22, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 83 + 22, clipY, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 23, 24, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY, 20);
                    } else {
                        // Example: idle frame 1 with facing 1 clips from screenX - 11 across 22
                        // pixels and draws the sheet at clipX - 83, so sheet columns 83 to 104
                        // fill the window; the facing-0 form adds 83 + 22 to clipX - 108.
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 22, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 83, clipY, 20);
                    }
                    break;
                }
                case 2: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 22, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 83 + 22, clipY, 20, 8192);
                        } else if (this.frame == 1) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                            // Walk frame 1 uses a 24-pixel-tall cell whose top is 23 pixels down
                            // the sheet, hence clipY - 23 as the sheet's y.
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 88 + 20, clipY - 23, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 63 + 20, clipY, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 22, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 83, clipY, 20);
                    } else if (this.frame == 1) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 88, clipY - 23, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 63, clipY, 20);
                    }
                    break;
                }
                case 3: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 13, clipY = screenY - 23, 26, 23);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 62 + 26, clipY - 24, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 13, clipY = screenY - 23, 26, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 62, clipY - 24, 20);
                    }
                    break;
                }
                case 4: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 24, 24, 24);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24, clipY - 23, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 24, 24, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY - 23, 20);
                    }
                    break;
                }
                case 5: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 16, 24, 16);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 39 + 24, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 16, 24, 16);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 39, clipY, 20);
                    }
                    break;
                }
                // Rising and falling share one cell. With an odd width of 15 the two facings split
                // it differently: facing 0 spans screenX - 7 to screenX + 7, facing 1 spans
                // screenX - 8 to screenX + 6.
                case 31:
                case 32: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 7, clipY = screenY - 21, 15, 21);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24 + 15, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 21, 15, 21);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 24, clipY, 20);
                    }
                    break;
                }
                case 41: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 21, 26);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 41 + 21, clipY - 16, 20, 8192);
                        // elementImage overlay on frame 0 only: a 9 by 9 window whose top is the
                        // body cell's top, clipY, showing the element sheet from 19 pixels down.
                        // Its left edge is screenX - 4 for facing 0 and screenX - 5 for facing 1.
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 4, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                        }
                    } else {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 26, 21, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 41, clipY - 16, 20);
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        }
                    }
                    break;
                }
                // Frames 0 and 1 reuse the state 41 body with an overlay placed by leftFacing,
                // frame 2 a 17-wide cell, frames 3 and 4 a 34 by 5 strip on the feet line, and
                // frame 5 the same cell as state 5. Frame 6 never needs a cell, because reaching
                // it in update switches to state 32 within the same call.
                case 42: {
                    if (this.facing == 0) {
                        if (this.frame <= 1) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 21, 26);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 41 + 21, clipY - 16, 20, 8192);
                            // leftFacing picks where the overlay window sits, at the body top
                            // clipY or at the feet line screenY; the element sheet is drawn 19
                            // pixels above the window either way.
                            if (this.leftFacing) {
                                graphics.setClip(screenX - 4, clipY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                            } else {
                                graphics.setClip(screenX - 4, screenY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 19, 20);
                            }
                        } else if (this.frame == 2) {
                            graphics.setClip(clipX = screenX - 8, clipY = screenY - 21, 17, 21);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24 + 17, clipY - 21, 20, 8192);
                        } else if (this.frame == 3 || this.frame == 4) {
                            graphics.setClip(clipX = screenX - 17, clipY = screenY - 5, 34, 5);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24 + 34, clipY - 42, 20, 8192);
                        } else if (this.frame == 5) {
                            graphics.setClip(clipX = screenX - 12, clipY = screenY - 16, 24, 16);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 39 + 24, clipY, 20, 8192);
                        }
                    } else if (this.frame <= 1) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 26, 21, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 41, clipY - 16, 20);
                        if (this.leftFacing) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        } else {
                            graphics.setClip(screenX - 5, screenY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 19, 20);
                        }
                    } else if (this.frame == 2) {
                        graphics.setClip(clipX = screenX - 9, clipY = screenY - 21, 17, 21);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 24, clipY - 21, 20);
                    } else if (this.frame == 3 || this.frame == 4) {
                        graphics.setClip(clipX = screenX - 17, clipY = screenY - 5, 34, 5);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 24, clipY - 42, 20);
                    } else if (this.frame == 5) {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 16, 24, 16);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 39, clipY, 20);
                    }
                    break;
                }
                // Action 0 state 43 matches state 42 up to frame 2, but its last branch is a plain
                // else, so the 34 by 5 strip stays drawn for frame 3 onward, including the values
                // past frameCount that the end step in update keeps producing.
                case 43: {
                    if (this.facing == 0) {
                        if (this.frame <= 1) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 21, 26);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 41 + 21, clipY - 16, 20, 8192);
                            if (this.leftFacing) {
                                graphics.setClip(screenX - 4, clipY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                            } else {
                                graphics.setClip(screenX - 4, screenY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 19, 20);
                            }
                        } else if (this.frame == 2) {
                            graphics.setClip(clipX = screenX - 8, clipY = screenY - 21, 17, 21);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24 + 17, clipY - 21, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 17, clipY = screenY - 5, 34, 5);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 108 + 24 + 34, clipY - 42, 20, 8192);
                        }
                    } else if (this.frame <= 1) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 26, 21, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 41, clipY - 16, 20);
                        if (this.leftFacing) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        } else {
                            graphics.setClip(screenX - 5, screenY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 19, 20);
                        }
                    } else if (this.frame == 2) {
                        graphics.setClip(clipX = screenX - 9, clipY = screenY - 21, 17, 21);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 24, clipY - 21, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 17, clipY = screenY - 5, 34, 5);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 24, clipY - 42, 20);
                    }
                    break;
                }
            }
        } else if (this.action == 1) {
            // Action 1 also draws from enemyImage, but with 84 in place of 108 in the facing-0
            // offsets and its own set of cell positions.
            switch (this.state) {
                default: {
                    break;
                }
                case 1: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 23, 21, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 21, clipY, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 44 + 20, clipY - 24, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 21, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 44, clipY - 24, 20);
                    }
                    break;
                }
                // Walk frame 2 repeats the frame 0 cell, so the three walk frames show cells A, B,
                // A.
                case 2: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 23, 21, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 21, clipY, 20, 8192);
                        } else if (this.frame == 1) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 21 + 19, clipY, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 23, 21, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 21, clipY, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 21, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY, 20);
                    } else if (this.frame == 1) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 21, clipY, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 21, 23);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY, 20);
                    }
                    break;
                }
                case 3: {
                    if (this.facing == 0) {
                        // This cell's window is 24 tall but starts at screenY - 23, so it reaches
                        // one row below the feet line, unlike the other body cells of this sheet.
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 23, 17, 24);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 40 + 17, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 9, clipY = screenY - 23, 17, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 40, clipY, 20);
                    }
                    break;
                }
                case 4: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 24, 24, 24);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 20 + 24, clipY - 24, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 24, 24, 24);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 20, clipY - 24, 20);
                    }
                    break;
                }
                case 5: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 13, clipY = screenY - 18, 27, 18);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 57 + 27, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 14, clipY = screenY - 18, 27, 18);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 57, clipY, 20);
                    }
                    break;
                }
                case 31:
                case 32: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 17, 16, 17);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 64 + 16, clipY - 18, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 17, 16, 17);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 64, clipY - 18, 20);
                    }
                    break;
                }
                case 41: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                        GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 20, clipY - 23, 20, 8192);
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 4, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                        }
                    } else {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY - 23, 20);
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        }
                    }
                    break;
                }
                // Seven frames to match frameCount 7: frames 0 and 1 show the state 41 body with
                // the overlay, frames 2 and 6 share a 16 by 14 cell, and frames 3 to 5 a 13 by 4
                // strip on the feet line.
                case 42: {
                    if (this.facing == 0) {
                        if (this.frame <= 1) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 20, clipY - 23, 20, 8192);
                            if (this.leftFacing) {
                                graphics.setClip(screenX - 4, clipY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                            } else {
                                graphics.setClip(screenX - 4, screenY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 19, 20);
                            }
                        } else if (this.frame == 2 || this.frame == 6) {
                            graphics.setClip(clipX = screenX - 8, clipY = screenY - 14, 16, 14);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 64 + 16, clipY - 35, 20, 8192);
                        } else if (this.frame == 4 || this.frame == 3 || this.frame == 5) {
                            graphics.setClip(clipX = screenX - 6, clipY = screenY - 4, 13, 4);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 65 + 13, clipY - 35, 20, 8192);
                        }
                    } else if (this.frame <= 1) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY - 23, 20);
                        if (this.leftFacing) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        } else {
                            graphics.setClip(screenX - 5, screenY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 19, 20);
                        }
                    } else if (this.frame == 2 || this.frame == 6) {
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 14, 16, 14);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 64, clipY - 35, 20);
                    } else if (this.frame == 4 || this.frame == 3 || this.frame == 5) {
                        graphics.setClip(clipX = screenX - 7, clipY = screenY - 4, 13, 4);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 65, clipY - 35, 20);
                    }
                    break;
                }
                // Covers frames 0 to 4 only; the end step in update pushes frame to 5 and beyond,
                // for which no branch matches and nothing is drawn.
                case 43: {
                    if (this.facing == 0) {
                        if (this.frame <= 1) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 20, clipY - 23, 20, 8192);
                            if (this.leftFacing) {
                                graphics.setClip(screenX - 4, clipY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                            } else {
                                graphics.setClip(screenX - 4, screenY, 9, 9);
                                graphics.drawImage(GameCanvas.elementImage, screenX - 4, screenY - 19, 20);
                            }
                        } else if (this.frame == 2) {
                            graphics.setClip(clipX = screenX - 8, clipY = screenY - 14, 16, 14);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 64 + 16, clipY - 35, 20, 8192);
                        } else if (this.frame == 4 || this.frame == 3) {
                            graphics.setClip(clipX = screenX - 6, clipY = screenY - 4, 13, 4);
                            GameCanvas.directGraphics.drawImage(GameCanvas.enemyImage, clipX - 84 + 65 + 13, clipY - 35, 20, 8192);
                        }
                    } else if (this.frame <= 1) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 26, 20, 26);
                        graphics.drawImage(GameCanvas.enemyImage, clipX, clipY - 23, 20);
                        if (this.leftFacing) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        } else {
                            graphics.setClip(screenX - 5, screenY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, screenY - 19, 20);
                        }
                    } else if (this.frame == 2) {
                        graphics.setClip(clipX = screenX - 8, clipY = screenY - 14, 16, 14);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 64, clipY - 35, 20);
                    } else if (this.frame == 4 || this.frame == 3) {
                        graphics.setClip(clipX = screenX - 7, clipY = screenY - 4, 13, 4);
                        graphics.drawImage(GameCanvas.enemyImage, clipX - 65, clipY - 35, 20);
                    }
                    break;
                }
            }
        } else {
            // Every other action, 5 included, draws from playerImage with 185 in the facing-0
            // offsets.
            switch (this.state) {
                default: {
                    break;
                }
                case 1: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 11, clipY = screenY - 24, 22, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 22, clipY, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 23, 21, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 61 + 21, clipY, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 24, 22, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX, clipY, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 21, 23);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 61, clipY, 20);
                    }
                    break;
                }
                case 2: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 23, 21, 23);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 61 + 21, clipY, 20, 8192);
                        } else if (this.frame == 1 || this.frame == 3) {
                            // Walk frames 1 and 3 share a cell, so the four walk frames cycle A,
                            // B, C, B.
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 22 + 19, clipY, 20, 8192);
                        } else {
                            graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 41 + 20, clipY, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 23, 21, 23);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 61, clipY, 20);
                    } else if (this.frame == 1 || this.frame == 3) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 22, clipY, 20);
                    } else {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 20, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 41, clipY, 20);
                    }
                    break;
                }
                case 3: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 13, clipY = screenY - 23, 26, 23);
                        GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 82 + 26, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 13, clipY = screenY - 23, 26, 23);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 82, clipY, 20);
                    }
                    break;
                }
                case 4: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 24, 23, 24);
                        GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 141 + 23, clipY, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 24, 23, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 141, clipY, 20);
                    }
                    break;
                }
                case 5: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 14, clipY = screenY - 19, 29, 19);
                        // State 5 here takes a 29-wide cell 40 pixels down the sheet; the odd
                        // width makes the two facings start at screenX - 14 and screenX - 15.
                        GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 130 + 29, clipY - 40, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 15, clipY = screenY - 19, 29, 19);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 130, clipY - 40, 20);
                    }
                    break;
                }
                case 31:
                case 32: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 11, clipY = screenY - 21, 23, 21);
                        GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 159 + 23, clipY - 39, 20, 8192);
                    } else {
                        graphics.setClip(clipX = screenX - 12, clipY = screenY - 21, 23, 21);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 159, clipY - 39, 20);
                    }
                    break;
                }
                case 41: {
                    if (this.facing == 0) {
                        graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                        GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 19, clipY, 20, 8192);
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 4, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                        }
                    } else {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY, 20);
                        if (this.frame == 0) {
                            graphics.setClip(screenX - 5, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                        }
                    }
                    break;
                }
                // State 42 for this sheet always overlays elementImage at the body top on frame 0
                // without consulting leftFacing, and spends frames 1 and 2 on the same body cell.
                case 42: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 19, clipY, 20, 8192);
                            graphics.setClip(screenX - 4, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                        } else if (this.frame == 1 || this.frame == 2) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 19, clipY, 20, 8192);
                        } else if (this.frame == 3) {
                            graphics.setClip(clipX = screenX - 19, clipY = screenY - 7, 38, 7);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 92 + 38, clipY - 53, 20, 8192);
                        } else if (this.frame == 4) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 16, 19, 16);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 164 + 19, clipY, 20, 8192);
                        } else if (this.frame == 5) {
                            graphics.setClip(clipX = screenX - 17, clipY = screenY - 16, 34, 16);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 34, clipY - 24, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY, 20);
                        graphics.setClip(screenX - 5, clipY, 9, 9);
                        graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                    } else if (this.frame == 1 || this.frame == 2) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY, 20);
                    } else if (this.frame == 3) {
                        graphics.setClip(clipX = screenX - 19, clipY = screenY - 7, 38, 7);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 92, clipY - 53, 20);
                    } else if (this.frame == 4) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 16, 19, 16);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 164, clipY, 20);
                    } else if (this.frame == 5) {
                        graphics.setClip(clipX = screenX - 17, clipY = screenY - 16, 34, 16);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY - 24, 20);
                    }
                    break;
                }
                // Covers frames 0 to 3, matching frameCount 4; frames past 3, which the end step
                // produces, draw nothing.
                case 43: {
                    if (this.facing == 0) {
                        if (this.frame == 0) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 19, clipY, 20, 8192);
                            graphics.setClip(screenX - 4, clipY, 9, 9);
                            graphics.drawImage(GameCanvas.elementImage, screenX - 4, clipY - 19, 20);
                        } else if (this.frame == 1 || this.frame == 2) {
                            graphics.setClip(clipX = screenX - 9, clipY = screenY - 24, 19, 24);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 122 + 19, clipY, 20, 8192);
                        } else if (this.frame == 3) {
                            graphics.setClip(clipX = screenX - 19, clipY = screenY - 7, 38, 7);
                            GameCanvas.directGraphics.drawImage(GameCanvas.playerImage, clipX - 185 + 92 + 38, clipY - 53, 20, 8192);
                        }
                    } else if (this.frame == 0) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY, 20);
                        graphics.setClip(screenX - 5, clipY, 9, 9);
                        graphics.drawImage(GameCanvas.elementImage, screenX - 5, clipY - 19, 20);
                    } else if (this.frame == 1 || this.frame == 2) {
                        graphics.setClip(clipX = screenX - 10, clipY = screenY - 24, 19, 24);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 122, clipY, 20);
                    } else if (this.frame == 3) {
                        graphics.setClip(clipX = screenX - 19, clipY = screenY - 7, 38, 7);
                        graphics.drawImage(GameCanvas.playerImage, clipX - 92, clipY - 53, 20);
                    }
                    break;
                }
            }
        }
        // Action 5 idle adds a marker from GameCanvas.drawTarget, 14 pixels above the feet and
        // shifted 2 pixels: screenX + 2 for facing 0, screenX - 2 for facing 1. The low bit of
        // GameCanvas.fps makes its last argument alternate between 0 and 1.
        if (this.action == 5 && this.state == 1) {
            // The clip is reset to a 128 by 96 window at the origin first, since the previous
            // setClip left only the body cell's window open.
            graphics.setClip(0, 0, 128, 96);
            if (this.facing == 0) {
                GameCanvas.drawTarget(graphics, screenX + 2, screenY - 17 + 3, GameCanvas.fps & 0x1);
                return;
            }
            GameCanvas.drawTarget(graphics, screenX - 2, screenY - 17 + 3, GameCanvas.fps & 0x1);
        }
    }

    /**
     * Reference point 17 pixels above the feet; the action 5 marker in draw sits 3 pixels below
     * it, at y - 14.
     */
    public final int getBaseY() {
        return this.y - 17;
    }

    // Moves horizontally by up to distance pixels, limited by the tile walls in the row above the feet
    public final void move(final int distance, final int direction) {
        // Direction 0 moves left (x decreases), any other value right. The body's edges are taken
        // 5 pixels either side of x, and tiles come from row (y - 1) >> 4, the row holding the
        // pixel just above the feet. Callers in this class pass 2, 3 or 4, so the target pixel is
        // never more than one tile from the edge.
        if (direction == 0) {
            int edge = this.x - 5;
            int target = edge - distance;
            // An unaligned left edge lies inside its tile at offset edge & 15; remaining is its
            // distance to that tile's right side.
            if ((edge & 0xF) != 0) {
                int wall = TileMap.tileCost(TileMap.tileMap[this.y - 1 >> 4][edge >> 4], 2);
                int remaining = 16 - (edge & 0xF);
                // Crossing into the tile to the left: offset is the distance to the boundary and
                // nextWall how far past it the edge may go. Example: edge 37 gives offset 5;
                // distance 8 with nextWall 16 gives 3 <= 16, so x drops by 8; distance 10 with
                // nextWall 3 gives 5 > 3, so x drops by 8 and the edge stops at 29, 3 pixels into
                // the tile.
                if (target >> 4 != edge >> 4) {
                    int nextWall = TileMap.tileCost(TileMap.tileMap[this.y - 1 >> 4][target >> 4], 2);
                    int offset = 16 - remaining;
                    if (distance - offset <= nextWall) {
                        this.x -= distance;
                        return;
                    }
                    this.x -= offset + nextWall;
                    return;
                }
                // Staying within the same tile, tileCost(…, 2) is the furthest the edge may go
                // from the tile's right side. It moves only when that exceeds remaining, the
                // edge's distance from that side; a smaller value leaves x unchanged.
                if (wall > remaining) {
                    if (distance <= wall - remaining) {
                        this.x -= distance;
                        return;
                    }
                    this.x -= wall - remaining;
                    return;
                }
            } else {
                // An edge exactly on a boundary checks the tile to its left, column (edge >> 4) -
                // 1, and moves by at most its tileCost(…, 2); zero blocks the move. Example: x =
                // 37 gives edge 32, so column 1 is checked, and wall 16 with distance 3 moves x to
                // 34.
                int wall = TileMap.tileCost(TileMap.tileMap[this.y - 1 >> 4][(edge >> 4) - 1], 2);
                if (wall > 0) {
                    if (distance <= wall) {
                        this.x -= distance;
                        return;
                    }
                    this.x -= wall;
                    return;
                }
            }
        } else {
            // Moving right uses the right edge x + 5 and tileCost(…, 3), measured from the tile's
            // left side: inside a tile the edge may advance only up to that value.
            int edge = this.x + 5;
            int wall = TileMap.tileCost(TileMap.tileMap[this.y - 1 >> 4][edge >> 4], 3);
            int offset = edge & 0xF;
            int target = edge + distance;
            // Same tile: moves only when wall exceeds the edge's offset. Example: edge 40 (offset
            // 8) with wall 12 allows 4 pixels, so distance 4 moves fully and distance 6 is cut to
            // 4.
            if (target >> 4 == edge >> 4) {
                if (wall > offset) {
                    if (distance <= wall - offset) {
                        this.x += distance;
                        return;
                    }
                    this.x += wall - offset;
                    return;
                }
            } else {
                // Crossing into the next tile right: 16 - offset reaches the boundary and nextWall
                // is how far into the new tile the edge may go. Example: edge 46 (offset 14),
                // distance 4 and nextWall 0 move x by 2 and stop the edge at 48; nextWall 16
                // allows all 4.
                int nextWall = TileMap.tileCost(TileMap.tileMap[this.y - 1 >> 4][target >> 4], 3);
                if (distance - (16 - offset) <= nextWall) {
                    this.x += distance;
                    return;
                }
                this.x += 16 - offset + nextWall;
            }
        }
    }

    /**
     * Chooses behaviour from the distance to (targetX, targetY). The target counts as seen when it
     * is under 64 pixels away horizontally, under 26 vertically, and on the side the sprite faces:
     * facing 1 when x <= targetX, facing 0 otherwise. Seen and more than 21 away the sprite walks,
     * seen and closer it stands and now and then takes pose 3 or 4, and unseen it wanders on a
     * timer. Its state changes apply only in mode 0, so falls and push-backs run on, though
     * alerted and facing still change.
     */
    public final void chasePlayer(final int targetX, final int targetY) {
        int dx;
        if ((dx = this.x - targetX) < 0) {
            dx = -dx;
        }
        int dy;
        if ((dy = this.y - targetY) < 0) {
            dy = -dy;
        }
        if (dx < 64 && dy < 26 && this.facing == ((this.x <= targetX) ? 1 : 0)) {
            if (dx > 21) {
                this.alerted = true;
                // A sprite already walking is left alone, so setState(2) does not keep rewinding
                // the walk cycle; outside mode 0 only alerted changes.
                if (this.mode != 0 || this.state == 2) {
                    return;
                }
                this.setState(2);
            } else {
                // Close range: alerted is cleared, which update reads straight after to stop any
                // walk, and the timer decides when the next pose starts.
                this.alerted = false;
                if (--this.thinkTimer < 0) {
                    // When randomRange(0, 100) returns below 20 an idle sprite takes state 4,
                    // otherwise state 3; the timer is reloaded either way, even when the sprite
                    // was busy and no state changed.
                    if (GameCanvas.randomRange(0, 100) < 20) {
                        if (this.mode == 0 && this.state == 1) {
                            this.setState(4);
                        }
                    } else if (this.mode == 0 && this.state == 1) {
                        this.setState(3);
                    }
                    this.thinkTimer = GameCanvas.randomRange(5, 30);
                }
            }
        } else if (--this.thinkTimer < 0) {
            // Wander decision on timer expiry: a fresh random facing, a new timer from
            // randomRange(10, 50), and a random alerted flag. Facing is picked without looking at
            // the target, so the sprite may turn toward it and see it on a later call.
            this.facing = ((GameCanvas.randomRange(0, 100) < 50) ? 0 : 1);
            this.thinkTimer = GameCanvas.randomRange(10, 50);
            this.alerted = (GameCanvas.randomRange(0, 100) < 50);
            // A walk started here lasts past this update only if alerted came out true; otherwise
            // update's state 2 case returns the sprite to idle in the same update.
            if (this.mode == 0 && this.state != 2) {
                this.setState(2);
            }
        }
    }
}
