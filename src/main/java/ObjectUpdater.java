/**
 * Advances game sprites by one tick. Each public static method takes one Sprite, reads shared
 * state in GameState (player, scrollDelta, the directionOffsets and circleOffsets tables) and
 * LevelLoader, and rewrites the sprite's position, velocity, timers and state in place. Along the
 * way it spawns bullets, explosions or pickups through LevelLoader. The same Sprite fields mean
 * different things per routine: timer may be a target y, a cooldown or a count, and frame may be
 * an animation index, a phase clock or a divisor. Parents and children cooperate: updatePatrol,
 * updateBoss and updateSwoop arm children by writing timer -1, reloadTimer and counter, which
 * updateShooter reads to fire, while children dying in updateShooter lower parent.timer, which
 * those parents test to change phase. Five of the nine methods finish by setting srcX from width
 * times direction or frame.
 */
public class ObjectUpdater {
  
  /**
   * Per-tick update for moving sprites, dispatched on type; every branch sets frame, and the
   * srcX step at the end depends on it, except for type 60100.
   */
  public static void advanceState(Sprite self) {
    
    // Each case reads its own meaning of timer, counter and direction. A type with no case leaves
    // the sprite unchanged, except for the srcX step below, which then reuses the old frame.
    switch (self.type) {
      
      case 10100:
      
        // Clearing active does not end the tick: the bullet still moves and gets its frame below.
        if ((LevelLoader.currentLevel == 0) && !GameLogic.firstWaveStarted) {
          // destroy the bullet if level hasn't started
          self.active = false;
        }
        
        // dx and dy are not changed in this case, so the bullet flies in a straight line at a
        // constant step per tick.
        self.x += self.dx;
        self.y += self.dy;
      
        // The frame comes from the signs of dy and dx, so each table index is in 0..2 as passed
        // to neighborTable; a sprite moving up and right picks neighborTable[sign(dy)][sign(dx)].
        self.frame = (short) GameState.neighborTable[GameState.sign(self.dy)][GameState.sign(self.dx)];
        break;
      
      // timer holds a target y. While the fan travels toward it only y changes, and once y reaches
      // or passes it from either side, timer becomes 0 and stays 0, since nothing here sets it
      // back. For example, dy -2 and timer 40 with y 44 gives y 42, then 40, and timer drops to 0
      // on the next tick.
      case 20100:  // fan
        
        // check position to see if it is time to stop
        if ((self.dy < 0) && (self.y <= self.timer)) self.timer = 0;
        if ((self.dy > 0) && (self.y >= self.timer)) self.timer = 0;
        
        if (self.timer == 0) {
          
          if (self.tracksPlayer) {
            
            // The horizontal step is the player's x offset passed through GameState.clamp with -dx
            // and dx as bounds, so dx acts as a speed limit here rather than a velocity.
            int deltaX = GameState.clamp(GameState.player.x - self.x, -self.dx, self.dx);
            
            // direction here is 1 minus the value from GameState.sign. It is added to the base
            // frame 9 or 12 at the end of this case, so the drawn frame follows the side the step
            // went.
            self.direction = (byte) (1 - GameState.sign(deltaX));
            
            self.x += deltaX;
            
          } else {
          
            // Without tracking, the fan moves by dx first and then grows dx one step away from
            // zero, so it accelerates: dx 2 moves 2, then 3, then 4. A dx of 0 stays 0 and keeps
            // direction 0.
            self.x += self.dx;
            
            if (self.dx > 0) {
              self.direction = 1;
              self.dx++;
            } else if (self.dx < 0) {
              self.direction = -1;
              self.dx--;
            } else {
              self.direction = 0;
            }
            
          }
          
        }
        
        self.y += self.dy;
        
        // Base frame 12 is used only when dy is positive; dy 0 or negative gives 9. With dy 3 and
        // a growing positive dx, direction 1 makes frame 13.
        if (self.dy > 0) {
          self.frame = 12;
        } else {
          self.frame = 9;
        }
        
        self.frame += self.direction;
        break;
      
      // timer counts ticks, and the turn happens on the tick timer exceeds frameLimit; timer then
      // restarts from 0. The sprite therefore turns once every frameLimit + 2 ticks: with
      // frameLimit 3, timer goes 1, 2, 3, 4 and the fifth tick turns.
      case 30100:
        
        // turn by turnRate once the timer passes the frame limit
        if (self.timer > self.frameLimit) {
          // direction counts in half steps 0..15, and only direction/2 (0..7) indexes
          // directionOffsets, so one turn moves one full table entry per turnRate unit.
          self.direction += self.turnRate * 2;
          // One add or subtract of 16 brings direction back into 0..15 only while turnRate * 2 is
          // at most 16 in size. For example, 14 with turnRate 1 gives 16 and wraps to 0, and 0
          // with turnRate -1 gives -2 and wraps to 14.
          if (self.direction < 0) self.direction += 16;
          if (self.direction > 15) self.direction -= 16;
          self.timer = 0;
        } else {
          self.timer++;
        }
        
        // dx and dy scale the x and y parts of the table entry chosen by direction / 2, and that
        // same index becomes the frame, so the drawn heading matches the movement.
        self.x += self.dx * GameState.directionOffsets[self.direction / 2][0];
        self.y += self.dy * GameState.directionOffsets[self.direction / 2][1];
        
        self.frame = (short) (self.direction / 2);
        break;
      
      // The skimmer has two phases in state 0, keyed on timer. While timer is non-zero it slides
      // by dx and descends by dy toward a target y. Once timer is 0 it rides the scroll while
      // stepping direction up, and reaching direction 3 sends it to the exit branch, which climbs
      // by dy.
      case 40100:  // skimmer
      
        if (self.state == 0) {
          
          if (self.timer == 0) {
            
            // In the hover phase only the scroll moves it, at twice scrollDelta per tick.
            self.y += GameState.scrollDelta * 2;
            
            // reloadTimer counts down from reloadDelay, so direction steps once every reloadDelay
            // + 1 ticks. Starting from direction 0, reloadTimer 0 and reloadDelay 4, direction
            // becomes 1, 2 and 3 on ticks 1, 6 and 11.
            if (self.reloadTimer == 0) {
              self.direction++;
              self.reloadTimer = self.reloadDelay;
            } else {
              self.reloadTimer--;
            }
            
            // This check runs on the same tick direction reaches 3. The single bullet spawns only
            // if counter is negative, which the fixed-target branch below arranges by setting
            // counter to -1. state++ keeps the bullet from spawning again.
            if (self.direction == 3) {
              if (self.counter < 0) LevelLoader.spawnBullet(self.x, self.y, 0, 1, 0);
              self.state++;
            }
            
          } else {
        
            self.x += self.dx;
            
            short targetY;
            
            // timer -1 means the target is the player's current y, read afresh each tick; any
            // other non-zero timer is itself the target y.
            if (self.timer == -1) {
              
              targetY = GameState.player.y;
              
            } else {
          
              targetY = self.timer;
              self.counter = -1;
            
            }
            
            // Arrival is tested before the dy step, so the skimmer still moves by dy on the tick
            // it arrives. The test only catches arrival with y increasing.
            if (self.y >= targetY) self.timer = 0;
            
            self.y += self.dy;
          
          }
          
        } else {
          
          // Any non-zero state lands here: the skimmer keeps sliding by dx and moves by -dy,
          // reversing its descent.
          self.x += self.dx;
          self.y -= self.dy;
          
        }
        
        // Direction 0 draws frame 12, and each later direction draws 13 + direction, so direction
        // 1 gives 14 and direction 3 gives 16.
        if (self.direction == 0) {
          self.frame = 12;
        } else {
          self.frame = (short) (13 + self.direction);
        }
        break;
      
      // The ball runs three states in order. State 0 bleeds dx to 0 by one per tick, state 1 moves
      // only vertically while phaseTimer is used up, and state 2 steers dx toward targetDx.
      case 50100:  // ball
        
        switch (self.state) {
          
          case 0:
          
            if (self.dx != 0) {
              
              // x moves before dx decays, so dx 3 moves 3, 2 and 1 over three ticks; the fourth
              // tick only advances state, with no horizontal step.
              self.x += self.dx;
              
              if (self.dx > 0) {
                self.dx--;
              } else {
                self.dx++;
              }
              
            } else {
              self.state++;
            }
            
            self.y += self.dy;
            break;
          
          case 1:
          
            self.y += self.dy;
            
            // phaseTimer drops by the size of dy whichever way the ball moves. phaseTimer 10 with
            // dy -3 goes 7, 4, 1, -2, and state advances on that fourth tick. With dy 0 it does
            // not change, so the ball stays in state 1 while phaseTimer is positive.
            if (self.dy > 0) {
              self.phaseTimer -= self.dy;
            } else {
              self.phaseTimer += self.dy;
            }
            
            if (self.phaseTimer <= 0) self.state++;
            break;
          
          case 2:  // chasing target state
          
            self.x += self.dx;
            self.y += self.dy;
            
            // dx moves one step toward targetDx per tick and stops changing once equal.
            if (self.dx < self.targetDx) {
              self.dx++;
            } else if (self.dx > self.targetDx) {
              self.dx--;
            }
            
            // y is advanced by dy a second time in this state, so the ball moves 2 * dy vertically
            // per tick here.
            self.y += self.dy;
            break;
          
        }
        
        // Base frame 9 means dy is negative, 12 otherwise. Outside state 1 the frame shifts by one
        // toward the sign of dx, so a rising ball with dx 2 draws 10.
        if (self.dy < 0) {
          
          self.frame = 9;
          
          if (self.state != 1) {
            
            if (self.dx > 0) {
              self.frame++;
            } else if (self.dx < 0) {
              self.frame--;
            }
            
          }
          
        } else {
          
          self.frame = 12;
          
          if (self.state != 1) {
            
            if (self.dx > 0) {
              self.frame++;
            } else if (self.dx < 0) {
              self.frame--;
            }
            
          }
          
        }
        break;
      
      // The owl reuses the fan's rule: timer is a target y that becomes 0 once reached. Before
      // that, the owl moves by dy / 6 plus scroll while dy grows. After it, the owl moves by dy /
      // 5 plus scroll while dy shrinks, and also moves horizontally. counter is a volley cooldown
      // throughout state 0.
      case 60100:  // owl

        switch (self.state) {
          
          case 0:
          
            if (((self.dy < 0) && (self.y <= self.timer)) || ((self.dy > 0) && (self.y >= self.timer))) {
              self.timer = 0;
            }
            
            if (self.timer == 0) {
              
              // After the target, dy falls by one per tick, so the vertical step shrinks and then
              // reverses. With integer division, dy 9 moves 1, dy 4 through -4 move 0, and dy -5
              // moves -1, each plus scrollDelta.
              self.y += (self.dy / 5) + GameState.scrollDelta;
              self.dy--;
              
              if (self.tracksPlayer) {
                int deltaX = GameState.clamp(GameState.player.x - self.x, -self.dx, self.dx);
                
                self.x += deltaX;
              
              } else {
                
                // Unlike the fan, dx grows before it is applied, so dx 2 moves 3 on the first
                // tick. dx 0 stays 0 and the owl moves only vertically.
                if (self.dx > 0) {
                  self.dx++;
                } else if (self.dx < 0) {
                  self.dx--;
                }
                
                self.x += self.dx;
                
              }
              
            } else {
            
              // Before the target, dy grows by one per tick and the step is dy / 6 truncated, so
              // dy 0 through 5 add nothing beyond scrollDelta.
              self.y += (self.dy / 6) + GameState.scrollDelta;
              self.dy++;
              
            }
            
            // counter counts down to 0. At 0 a volley fires and counter is reset to reloadTimer,
            // so volleys come every reloadTimer + 1 ticks.
            if (self.counter > 0) {
              
              self.counter--;
              
            } else {
              
              // Each volley is three bullets whose third argument runs -1, 0, 1. The fourth
              // argument is -2 when the player's y is smaller than the owl's and 2 otherwise. All
              // three start at x + dx and at the y the owl would reach with a dy / 5 step.
              if (GameState.player.y < self.y) {
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), -1, -2, -2);
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), 0, -2, -2);
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), 1, -2, -2);
              } else {
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), -1, 2, -2);
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), 0, 2, -2);
                LevelLoader.spawnBullet((short) (self.x + self.dx), (short) (self.y + (self.dy / 5) + GameState.scrollDelta), 1, 2, -2);
              }
              
              self.counter = self.reloadTimer;
            }
            
            break;
          
          // Any other owl state leaves the sprite as it is.
          default:
            break;
          
        }
        break;
        
    }
    
    // Type 60100 never sets frame, so srcX is left as it was for it.
    if (self.type != 60100) self.srcX = (short) (self.frame * self.width);
    
  }
  
  /**
   * Per-tick update for turret-like sprites, dispatched on type; direction picks both the aim
   * entry in directionOffsets and the drawn frame, through srcX at the end.
   */
  public static void updateShooter(Sprite self) {
    
    // A type 10300 turret rides its parent at offset dx, dy. While alive it aims at the player
    // each tick, fires when timer is negative, then reloads to reloadTimer. With reloadTimer 3,
    // timer goes 3, 2, 1, 0, -1 and the turret fires every fifth tick. A parent can force an
    // immediate shot by setting timer to -1.
    if (self.type == 10300) {
      
      self.x = (short) (self.parent.x + self.dx);
      self.y = (short) (self.parent.y + self.dy);
      
      if (self.health > 0) {
        
        // turret tracks player
        self.direction = GameState.directionIndex(GameState.player.x - self.x, GameState.player.y - self.y);
        
        if (self.timer < 0) {
          
          // The bullet starts from the sprite position plus the directionOffsets entry for the
          // aim, scaled by offsetX and offsetY, so the start point follows the aim. directionIndex
          // must return an index inside that table.
          LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, 0, 0, -2);
          self.timer = self.reloadTimer;
          
        } else {
          
          self.timer--;
          
        }
        
      } else {
        
        // The first dead tick is the one where direction is still below 8. That tick takes one off
        // the parent's timer and sets the parent's reloadTimer to -1. After it, direction only
        // toggles between 8 and 9, so the parent's timer drops once per destroyed turret.
        // updatePatrol and updateBoss compare their own timer with 0 or 2 to change phase.
        if (self.direction < 8) {
          self.parent.timer--;
          
          self.parent.reloadTimer = -1;
          
          // show broken turret
          self.direction = 8;
          
        } else if (self.direction == 8) {
          self.direction = 9;
        } else {
          self.direction = 8;
        }
        
      }
      
    } else if (self.type == 20300) {
      
      // Type 20300 has two modes keyed on state. State 0 is a free piece that scrolls with the
      // level; state 100 is a piece anchored to a parent that fires in bursts the parent arms.
      switch (self.state) {
        
        case 0:
          
          self.y += GameState.scrollDelta;
          
          if (self.health > 0) {
         
            // In state 0, frame 0 is the open, firing phase and any other frame is the closed
            // phase. counter times how long each phase lasts.
            if (self.frame == 0) {
         
              // A stationary piece aims at the player. A moving one keeps its current direction
              // and instead hands its own dx and dy to the bullet.
              if ((self.dx == 0) && (self.dy == 0)) self.direction = GameState.directionIndex((GameState.player.x - self.x) * 8, (GameState.player.y - self.y) * 8);
              
              // With maxFrame above 0, counter runs to maxFrame and then frame 8 closes the piece.
              // With maxFrame 0 or less, the piece stays open.
              if (self.maxFrame > 0) {
                
                if (self.counter < self.maxFrame) {
                  
                  self.counter++;
                  
                } else {
                  
                  self.counter = 0;
                  self.frame = 8;
                  
                }
                
              }
              
              // The test is timer <= 0, so shots come every reloadTimer + 1 ticks, one tick sooner
              // than with the timer < 0 tests used for types 10300 and 20300 state 100.
              if (self.timer <= 0) {
                
                if ((self.dx == 0) && (self.dy == 0)) {
                  LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, 0, 0, 1);
                } else {
                  LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, self.dx, self.dy, 1);
                }
                self.timer = self.reloadTimer;
                
              } else {
                
                self.timer--;
                
              }
              
              self.imageId = 27;
              self.firing = true;
              
            } else {
              
              // While closed, counter runs up to cycleLength with frame held at 8 - direction;
              // then frame 0 reopens the piece.
              if (self.counter < self.cycleLength) {
              
                self.counter++;
                
                self.frame = (short) (8 - self.direction);
                
              } else {
                
                self.counter = 0;
                self.frame = 0;
                
              }
              
              self.imageId = -1;
              self.firing = false;
              
            }
            
          } else {  // already exhausted all health points
            
            // A piece that dies while open is released at once. One that dies while closed keeps
            // firing false and toggles direction between 9 and 10.
            if (self.firing) {
              LevelLoader.releaseActor(self);
            } else {
            
              self.firing = false;
              
              if (self.direction == 10) {
                self.direction = 9;
              } else {
                self.direction = 10;
              }
              
            }
            
          }
          break;
          
        // Anchored pieces fire only while reloadTimer is positive; reloadTimer drops by one each
        // tick, so it sets the burst length. counter chooses the aim: -1 tracks the player, and 0
        // and up index circleOffsets for a fixed spray.
        case 100:  // turret anchored state
          
          if (self.parent != null) {
           
            // align pieces to main chassis
            self.x = (short) (self.parent.x + self.dx);
            self.y = (short) (self.parent.y + self.dy);
            
          }
          
          if (self.health > 0) {
            
            if (self.reloadTimer > 0) {
              
              // counter -1 means aiming at the player; otherwise counter sweeps a fixed pattern
              // through circleOffsets.
              if (self.counter == -1) {
                
                self.direction = GameState.directionIndex(GameState.player.x - self.x, GameState.player.y - self.y);
              
              } else {
              
                // counter maps to the aim slot by quarters, with a +2 bias above 16: counter 10
                // gives direction 2, 16 gives 4, 18 gives 5 and 22 gives 6.
                if (self.counter <= 16) {
                  self.direction = (byte) (self.counter / 4);
                } else {
                  self.direction = (byte) ((self.counter + 2) / 4);
                }
              
              }
              
              if (self.timer < 0) {
                
                if (self.counter == -1) {
                  LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, 0, 0, -2);
                } else {
                  LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, GameState.circleOffsets[self.counter][0], GameState.circleOffsets[self.counter][1], -2);
                }
                
                // timer is set to 1 and nothing in this case lowers it, so each further shot waits
                // for a parent to set timer back to -1, as updatePatrol and updateBoss do for
                // their children.
                self.timer = 1;
                
              }
              
              self.reloadTimer--;
              
              self.firing = true;
              
            } else {
              
              // Once the burst is spent, direction 8 shows the idle pose and firing is cleared.
              self.direction = 8;
              self.firing = false;
              
            }
            
          } else {  // already exhausted all health points
            
            // Here firing marks a piece that was mid-burst. The parent's timer drops only when the
            // piece dies during a burst, and only once, because firing is then cleared.
            if (self.firing) {
              
              self.parent.timer--;
              
              self.firing = false;
              
            }
            
            // Dead pieces toggle direction between 9 and 10 each tick as the wreck animation.
            if (self.direction == 10) {
              self.direction = 9;
            } else {
              self.direction = 10;
            }
            
          }
          break;
        
      }
      
    } else if (self.type == 30300) {
      
      // Types 30300 and 40300 share this logic: scroll, aim at the player, and fire every
      // reloadTimer + 1 ticks, because the test is timer <= 0.
      self.y += GameState.scrollDelta;
      
      if (self.health > 0) {
        
        // cannon is alive and tracks player
        self.direction = GameState.directionIndex(GameState.player.x - self.x, GameState.player.y - self.y);
        
        if (self.timer <= 0) {
          
          LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, 0, 0, -2);
          self.timer = self.reloadTimer;
          
        } else {
          
          self.timer--;
          
        }
        
      } else {
        
        // cannon has exhausted all health points
        if (self.firing && (GameState.frameTimeMs > 0)) {
          
          LevelLoader.releaseActor(self);
          
        } else {
        
          // Release needs firing to be true already and frameTimeMs to be positive; nothing in
          // this branch sets firing to true. Otherwise the wreck toggles direction, giving 9 on
          // the first dead tick unless direction is already 9.
          self.firing = false;
          
          if (self.direction == 9) {
            self.direction = 8;
          } else {
            self.direction = 9;
          }
          
        }
        
      }
      
    } else if (self.type == 40300) {
      
      self.y += GameState.scrollDelta;
      
      if (self.health > 0) {
        
        // cannon is alive and tracks player
        self.direction = GameState.directionIndex(GameState.player.x - self.x, GameState.player.y - self.y);
        
        if (self.timer <= 0) {
          
          LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.direction][0] * self.offsetX, self.y + GameState.directionOffsets[self.direction][1] * self.offsetY, 0, 0, -2);
          self.timer = self.reloadTimer;
          
        } else {
          
          self.timer--;
          
        }
        
      } else {
        
        // cannon has exhausted all health points
        if (self.firing && (GameState.frameTimeMs > 0)) {
          
          LevelLoader.releaseActor(self);
          
        } else {
        
          // Same as type 30300, except the toggle starts from 8: the first dead tick gives 8
          // unless direction is already 8.
          self.firing = false;
          
          if (self.direction == 8) {
            self.direction = 9;
          } else {
            self.direction = 8;
          }
          
        }
        
      }
      
    } else if (self.type == 50300) {
      
      // In states 0 and 1, type 50300 is a rotating sprinkler whose frame is a phase clock:
      // positive frames fire and non-positive frames rest.
      switch (self.state) {
        
        case 0:
        case 1:
          
          if (self.health > 0) {
          
            if (self.parent != null) {
              self.x = (short) (self.parent.x + self.dx);
              self.y = (short) (self.parent.y + self.dy);
            } else {
              self.y += GameState.scrollDelta;
            }
            
            // frame climbs each tick, and once it exceeds maxFrame it jumps to -cycleLength and
            // climbs back. With maxFrame 10 and cycleLength 5, the piece fires for frames 1 to 11
            // and rests for frames -5 to 0: eleven ticks on, six off.
            if (self.frame > 0) {
              
              // timer in this case represents cooldown between firing bullets
              if (self.timer <= 0) {
                
                // counter advances by spin per shot and wraps by 24, so from a start in 0..24 with
                // positive spin it stays within 1..24. It indexes circleOffsets directly, while
                // counter / 4 picks directionOffsets slot 0 to 6.
                self.counter += self.spin;
                
                while (self.counter > 24) {
                  self.counter = (short) (self.counter - 24);
                }
                
                LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.counter / 4][0] * self.offsetX, self.y + GameState.directionOffsets[self.counter / 4][1] * self.offsetY, GameState.circleOffsets[self.counter][0], GameState.circleOffsets[self.counter][1], -2);
                
                self.timer = self.reloadTimer;
                
              } else {
                
                self.timer--;
                
              }
              
              if (self.frame > self.maxFrame) {
                self.frame = (short) -self.cycleLength;
              } else {
                self.frame++;
              }
              
              // While firing, direction climbs to 3 and then alternates between 2 and 3, since
              // reaching 4 resets it to 2. During the rest phase it steps back down to 0.
              self.direction++;
              if (self.direction == 4) self.direction = 2;
              
              self.firing = true;
              
            } else {
              
              self.firing = false;
              
              if (self.direction > 0) self.direction--;
              self.frame++;
              
            }
            
          } else {
          
            // direction below 4 marks a piece not yet handled as dead. Setting it to 4 makes this
            // block run once: it lowers the parent's timer and sets the parent's reloadTimer to
            // -1.
            if (self.direction < 4) {
            
              self.parent.timer--;
              self.parent.reloadTimer = -1;
              
              self.firing = false;
              self.imageId = -1;
                
              // return to non-firing position
              self.direction = 4;
              
            }
            
          }
          break;
          
        // In state 100 the piece is pinned to its parent and sweeps through circleOffsets while
        // reloadTimer is 0 or above. reloadTimer drops each tick, so a value R gives R + 1 firing
        // ticks. Each shot sets timer to 1, and later shots wait for the parent to set timer to
        // -1.
        case 100:
          
          if (self.health > 0) {
            
            self.x = (short) (self.parent.x + self.dx);
            self.y = (short) (self.parent.y + self.dy);
            
            if (self.reloadTimer >= 0) {
              
              self.firing = true;
              
              if (self.timer < 0) {
                
                // counter runs through the offset table at frame steps per entry
                self.counter++;
                // frame is used as a divisor here and must not be zero; each circleOffsets entry
                // lasts frame shots, for example frame 3 gives 3 shots per entry across 0..31.
                if (self.counter >= 32 * self.frame) self.counter = 0;
                
                // With frame 3 and counter 16, as updateBoss writes into its emitter children, the
                // first shot has counter 17. That reads circleOffsets[5] and directionOffsets[1].
                LevelLoader.spawnBullet(self.x + GameState.directionOffsets[self.counter / self.frame / 4][0] * self.offsetX, self.y + GameState.directionOffsets[self.counter / self.frame / 4][1] * self.offsetY, GameState.circleOffsets[self.counter / self.frame][0], GameState.circleOffsets[self.counter / self.frame][1], -2);
                
                self.timer = 1;
                
              }
              
              self.reloadTimer--;
              
              self.direction++;
              if (self.direction == 4) self.direction = 2;
              
            } else {
              
              self.firing = false;
              
              if (self.direction > 0) self.direction--;
              
            }
            
          } else {
            
            // As in states 0 and 1, direction below 4 marks a piece not yet handled as dead. This
            // variant also requires a parent and does not touch the parent's reloadTimer.
            if ((self.parent != null) && (self.direction < 4)) {
              
              self.parent.timer--;
              self.imageId = -1;
              self.direction = 4;
              self.firing = false;
              
            }
            
          }
          break;
          
      }
      
    }
    
    // calculate draw offset
    self.srcX = (short) (self.width * self.direction);
    
  }
  
  /**
   * Moves the sprite along one of eight directionOffsets headings in legs of frameLimit ticks,
   * turning by turnRate between legs. Bouncing sprites turn only when grounded and then stop
   * moving, since turnRate is cleared and nothing here brings frame back to frameLimit or below.
   * On level 2 the sprite is deactivated while laserActive is false, but the rest of the tick
   * still runs. Dead sprites only get srcX refreshed.
   */
  public static void updateDirectionalMove(Sprite self) {
    
    // deactivate on level 2 while the laser is not active
    if (LevelLoader.currentLevel == 2) {
      if (!GameLogic.laserActive)  self.active = false;
    }
    
    if (self.reloadTimer < 0) self.reloadTimer = 0;
        
    if (self.health > 0) {
      
      // With frameLimit 4 and no bouncing, frame runs 1 to 4 on moving ticks and reaches 5 on a
      // still tick. The next tick turns, resets frame to 0 and moves, so each cycle is six ticks
      // with five moves.
      if (self.frame > self.frameLimit) {
          
        if ((self.turnRate != 0) && (((self.bouncing) && (self.grounded)) || !self.bouncing)) {
          self.direction += self.turnRate;
          // A single add or subtract of 8 keeps direction in 0..7 while turnRate lies between -8
          // and 8. direction indexes directionOffsets below, so it must stay in range.
          if (self.direction < 0) self.direction += 8;
          if (self.direction > 7) self.direction -= 8;
        }
        
        if (!self.bouncing) {
            
          self.frame = 0;
          
        } else {
          
          self.turnRate = 0;
          
        }
        
      } else {
        
        self.frame++;
        
      }
      
      // check frame to see if it is time to stop
      if (self.frame <= self.frameLimit) {
        
        self.x += self.dx * GameState.directionOffsets[self.direction][0];
        // scrollDelta is added to y on moving and still ticks alike, so the sprite keeps pace with
        // the scroll.
        self.y += self.dy * GameState.directionOffsets[self.direction][1] + GameState.scrollDelta;
        
      } else {
        
        self.y += GameState.scrollDelta;
        
      }
    
      // firing is raised here once timer is 0 or below; nothing in this method lowers it.
      if (self.timer <= 0) {
        self.firing = true;
      }
      
    }
    
    
    self.srcX = (short) (self.direction * self.width);
    
  }
  
  /**
   * Follows the same movement and turning rules as updateDirectionalMove, without the level check,
   * and also places child 0 as an overlay for the current heading. On death it does a one-shot
   * cleanup, then drifts with the scroll while toggling direction between 8 and 9. children must
   * hold at least one entry.
   */
  public static void updateTurnAndVelocity(Sprite self) {
    
    if (self.reloadTimer < 0) self.reloadTimer = 0;
        
    if (self.health > 0) {
      
      if (self.frame > self.frameLimit) {
          
        if ((self.turnRate != 0) && (((self.bouncing) && (self.grounded)) || !self.bouncing)) {
          self.direction += self.turnRate;
          if (self.direction < 0) self.direction += 8;
          if (self.direction > 7) self.direction -= 8;
        }
        
        if (!self.bouncing) {
            
          self.frame = 0;
          
        } else {
          
          self.turnRate = 0;
          
        }
        
      } else {
        
        self.frame++;
        
      }
      
      // check frame to see if it is time to stop
      if (self.frame <= self.frameLimit) {
        
        self.x += self.dx * GameState.directionOffsets[self.direction][0];
        self.y += self.dy * GameState.directionOffsets[self.direction][1] + GameState.scrollDelta;
        
      } else {
        
        self.y += GameState.scrollDelta;
        
      }
    
      if (self.timer <= 0) {
        self.firing = true;
      }
      
      Sprite overlay = self.children[0];
      // The overlay's dx and dy are set per heading 0 to 7. Children pinned to a parent in
      // updateShooter take the parent position plus dx, dy, so these values place the overlay
      // relative to this sprite.
      switch (self.direction) {
        
        case 0:  overlay.dx =  0; overlay.dy = -5; break;
        case 1:  overlay.dx = -1; overlay.dy = -5; break;
        case 2:  overlay.dx =  0; overlay.dy = -5; break;
        case 3:  overlay.dx =  2; overlay.dy = -3; break;
        case 4:  overlay.dx =  0; overlay.dy = -1; break;
        case 5:  overlay.dx = -2; overlay.dy = -3; break;
        case 6:  overlay.dx =  0; overlay.dy = -5; break;
        case 7:  overlay.dx =  1; overlay.dy = -5; break;
        
      }
      
    } else {
      
      // firing acts as a one-shot flag, so the overlay is cleared and a pickup rolled only on the
      // first dead tick.
      if (self.firing) {
        
        self.firing = false;
        
        self.children[0].imageId = -1;
        self.children[0].firing = false;
        
        LevelLoader.spawnRandomPickup(self.x, self.y);
        
        // Release happens only if frameTimeMs exceeds 500 on that first dead tick. Otherwise the
        // wreck stays, scrolling and toggling direction between 8 and 9.
        if (GameState.frameTimeMs > 500) {
          LevelLoader.releaseActor(self);
        }
        
      }
      
      self.y += GameState.scrollDelta;
      
      if (self.direction == 8) {
        self.direction = 9;
      } else {
        self.direction = 8;
      }
      
    }
    
    
    self.srcX = (short) (self.width * self.direction);
    
  }
  
  /**
   * timer is a y threshold. Once y reaches it, the sprite hops toward the player under gravity.
   * Before that, it only falls by dy / 2 and shows direction 2.
   */
  public static void updateBounce(Sprite self) {
    
    if (self.y >= self.timer) {
        
      // dx is pushed 5 toward the player each tick and clamped to plus or minus maxSpeed, but only
      // dx / 3 is applied. With maxSpeed 12 and the player to the right, dx goes 5, 10, 12 and x
      // moves 1, 3, 4.
      if (self.x > GameState.player.x) {
        self.dx -= 5;
      } else if (self.x < GameState.player.x) {
        self.dx += 5;
      }
      
      if (self.dx > self.maxSpeed) {
        self.dx = self.maxSpeed;
      } else if (self.dx < -self.maxSpeed) {
        self.dx = (short) -self.maxSpeed;
      }
      
      self.x += self.dx / 3;
      
      // Gravity adds 1 to dy up to maxFall, and only half of dy is applied, truncated toward zero.
      self.dy++;
      if (self.dy > self.maxFall) self.dy = self.maxFall;
      
      self.y += self.dy / 2;
      
      // frame and direction both flip on each hopping tick. srcX uses direction, so the drawn
      // column alternates between 0 and 1.
      self.frame = (short) (1 - self.frame);
        
      if (self.direction == 0) {
        self.direction = 1;
      } else {
        self.direction = 0;
      }
      
    } else {
      
      // Before the threshold dy is not increased, so the fall keeps its current speed.
      self.direction = 2;
      self.y += self.dy / 2;
      
    }
    
    self.srcX = (short) (self.width * self.direction);
    
  }
  
  /**
   * Only state 1 is handled. counter and spin act as extra x and y impulses, clamped and decaying
   * by one per tick, added on top of dx and dy. While y + height / 2 is positive, the sprite
   * checks live entries of actorPool groups 0 and 5 and the player, and each contact pushes
   * counter and spin away from the other body.
   */
  public static void resolveCollisions(Sprite self) {
    
    int sparkX, sparkY;
    
    int canMerge = 0;
    
    short a;
    
    switch (self.state) {
        
      case 1:
        
        self.counter = (short) GameState.clamp(self.counter, -32, 32);
        self.spin = (short) GameState.clamp(self.spin, -48, 48);
        
        // dx and dy are scaled down before use: x gains dx / 12 rounded, y gains dy / 5 truncated,
        // and each also gains impulse / 17. For example, x 50, dx 18 and counter 20 give 624 / 12
        // = 52, plus 1, so x becomes 53.
        self.x = (short) (((self.x * 12) + self.dx + 6) / 12 + self.counter / 17);
        self.y = (short) (((self.y * 5) + self.dy) / 5 + self.spin / 17 + GameState.scrollDelta);  // force object to fall slightly slower along Y axis
      
        // merging with another stone is only possible while still moving
        if ((self.counter == 0) && (self.spin == 0)) {
          canMerge = 0;
        } else {
          // canMerge is decided before the decay, so an impulse of 1 still allows a merge on the
          // tick it reaches 0.
          canMerge = 1;
          
          if (self.counter > 0) self.counter--;
          if (self.counter < 0) self.counter++;
          
          if (self.spin > 0) self.spin--;
          if (self.spin < 0) self.spin++;
          
        }
        
        if ((self.y + (self.height / 2)) > 0) {  // only needs to check for collisions when in view
          
          short countTotal;
          int countCurrent;
          
          countTotal = LevelLoader.activeCounts[0];
          countCurrent = 0;
          
          // countCurrent counts every non-dead entry, self included, and the loop stops once it
          // reaches activeCounts[0]. Entries after the last counted live one are not visited, so
          // this relies on activeCounts[0] matching the live entries in the pool.
          for (a=0; a<LevelLoader.actorPool[0].length; a++) {
            
            if (countCurrent < countTotal) {
              
              if (!LevelLoader.actorPool[0][a].dead) {
                
                if (self != LevelLoader.actorPool[0][a]) {
                  
                  // A type 400 body loses 8 health and this sprite is kicked away from the contact
                  // midpoint. On x the kick is 9. On y it is 6 toward smaller y when the midpoint
                  // has the larger y, and 8 toward larger y otherwise.
                  if ((LevelLoader.actorPool[0][a].type == 400) && GameLogic.collides(self, LevelLoader.actorPool[0][a])) {
                    
                    sparkX = (LevelLoader.actorPool[0][a].x + self.x) / 2;
                    sparkY = (LevelLoader.actorPool[0][a].y + self.y) / 2;
                    
                    LevelLoader.actorPool[0][a].health -= 8;
                    
                    if (sparkX > self.x) {
                      self.counter -= 9;
                    } else {
                      self.counter += 9;
                    }
                    
                    if (sparkY > self.y) {
                      self.spin -= 6;
                    } else {
                      self.spin += 8;
                    }
                    
                  } else if ((canMerge != 0) && (LevelLoader.actorPool[0][a].type == 700) && (LevelLoader.actorPool[0][a].state == 1) && GameLogic.collides(self, LevelLoader.actorPool[0][a])) {
                    
                    // A merge hands this sprite's impulses to the other type 700 body, then forces
                    // the two apart. This sprite gets at least 5 away; the other has its sign set
                    // to point away and gains one more. For example, counter 4 against a body to
                    // the right holding 2: the other becomes 6 and then 7, and this sprite becomes
                    // -9.
                    LevelLoader.actorPool[0][a].counter += self.counter;
                    LevelLoader.actorPool[0][a].spin += self.spin;
                    
                    if (LevelLoader.actorPool[0][a].x > self.x) {
                      if (self.counter > 0) self.counter *= -1;
                      self.counter -= 5;
                      
                      if (LevelLoader.actorPool[0][a].counter < 0) LevelLoader.actorPool[0][a].counter *= -1;
                      LevelLoader.actorPool[0][a].counter++;
                    } else {
                      if (self.counter < 0) self.counter *= -1;
                      self.counter += 5;
                      
                      if (LevelLoader.actorPool[0][a].counter > 0) LevelLoader.actorPool[0][a].counter *= -1;
                      LevelLoader.actorPool[0][a].counter--;
                    }
                    
                    if (LevelLoader.actorPool[0][a].y > self.y) {
                      if (self.spin > 0) self.spin *= -1;
                      self.spin -= 5;
                      
                      if (LevelLoader.actorPool[0][a].spin < 0) LevelLoader.actorPool[0][a].spin *= -1;
                      LevelLoader.actorPool[0][a].spin++;
                    } else {
                      if (self.spin < 0) self.spin *= -1;
                      self.spin += 5;
                      
                      if (LevelLoader.actorPool[0][a].spin > 0) LevelLoader.actorPool[0][a].spin *= -1;
                      LevelLoader.actorPool[0][a].spin--;
                    }
                    
                    // Clearing canMerge limits this sprite to one merge per tick.
                    canMerge = 0;
                    
                  }
                  
                }
              
                countCurrent++;
                
              }
              
            } else {
              break;
            }
            
          }
          
          // Group 5 uses the same live-count scan. A contact spawns an explosion at the midpoint
          // and kicks this sprite 9 away from the other body on each axis.
          countTotal = LevelLoader.activeCounts[5];
          countCurrent = 0;
          
          for (a=0; a<LevelLoader.actorPool[5].length; a++) {
            
            if (countCurrent < countTotal) {
            
              if (!LevelLoader.actorPool[5][a].dead) {
                if (GameLogic.collides(self, LevelLoader.actorPool[5][a])) {
                  
                  LevelLoader.spawnExplosionIfNone((LevelLoader.actorPool[5][a].x + self.x) / 2, (LevelLoader.actorPool[5][a].y + self.y) / 2);
                  
                  if (LevelLoader.actorPool[5][a].x < self.x) {
                    self.counter += 9;
                  } else {
                    self.counter -= 9;
                  }
                  
                  if (LevelLoader.actorPool[5][a].y > self.y) {
                    self.spin -= 9;
                  } else {
                    self.spin += 9;
                  }
                  
                  // only the first colliding pickup is handled
                  break;
                  
                }
                
                countCurrent++;
                
              }
              
            } else {
              break;
            }
            
          }
          
          // The player counts only while in state 1 with countdown at or below 0. The sign flips
          // before each 6 step send this sprite at least 6 away from the player, whatever its
          // previous impulse. steerLock takes 6 or -6 by side, and the player's dy is pushed 40
          // away on y.
          if ((GameState.player.state == 1) && (GameState.countdown <= 0) && GameLogic.collides(GameState.player, self)) {
            
            // player.timer grows by one per contact while it is not negative.
            if (GameState.player.timer >= 0) GameState.player.timer++;
            
            if (GameState.player.x > self.x) {
              if (self.counter > 0) self.counter *= -1;
              self.counter -= 6;
              GameState.steerLock = 6;
            } else {
              if (self.counter < 0) self.counter *= -1;
              self.counter += 6;
              GameState.steerLock = -6;
            }
            
            if (GameState.player.y > self.y) {
              if (self.spin > 0) self.spin *= -1;
              self.spin -= 6;
              GameState.player.dy += 40;
            } else {
              if (self.spin < 0) self.spin *= -1;
              self.spin += 6;
              GameState.player.dy -= 40;
            }
            
          }
          
        }
        break;
        
    }
  }
  
  /**
   * Runs a body that bounces inside a box and periodically arms one of three children. Once health
   * is gone, it lifts away in state 10 and drives player.state. Clearing active when bonusActive
   * is false does not stop the rest of this tick.
   */
  public static void updatePatrol(Sprite self) {
    
    if (!GameLogic.bonusActive) {
      self.active = false;
    }
    
    // disable firing
    self.firing = false;
    
    switch (self.state) {
      
      case 0:
        
        if (self.health > 0) {
          
          // firing is cleared at the top of every tick and raised only when timer is 0, so it
          // reflects timer == 0 on this tick alone. Destroyed child turrets lower this timer in
          // updateShooter.
          if (self.timer == 0) {
            
            self.firing = true;
            
          } else {
        
            // trigger the children in turn
            if (self.counter <= 0) {
              
              // Every spin + 1 ticks, the next child in the rotation 0, 1, 2 is armed: reloadTimer
              // spin * 2 sets the burst, timer -1 fires at once, and in updateShooter's anchored
              // mode counter -1 tracks the player. A dead child is skipped but still takes its
              // turn.
              if (!self.children[self.frame].dead) {
                self.children[self.frame].counter = -1;
                self.children[self.frame].reloadTimer = (short) (self.spin * 2);
                self.children[self.frame].timer = -1;
              }
              
              self.frame++;
              if (self.frame > 2) self.frame = 0;
              
              self.counter = self.spin;
              
            } else {
              self.counter--;
            }
            
          }
          
          self.x += self.dx;
          self.y += self.dy;
          
          // Velocity flips only while it still points out of the box (x 40 to 80, y 32 to 60), so
          // the sprite does not flip back and forth outside the edges.
          if (self.y > 60 && self.dy > 0) {
            self.dy *= -1;
          } else if (self.y < 32 && self.dy < 0) {
            self.dy *= -1;
          }
          
          if (self.x > 80 && self.dx > 0) {
            self.dx *= -1;
          } else if (self.x < 40 && self.dx < 0) {
            self.dx *= -1;
          }
          
        } else {
          
          // dy is zeroed before state 10, where it grows by 2 per tick and serves as a clock: it
          // exceeds 99 after 50 ticks.
          self.dy = 0;
          
          self.state = 10;
          
        }
        break;
      
      case 10:  // destruction state
        
        self.firing = false;
        
        self.y--;
        self.dy += 2;
        
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-24, 24), self.y + GameState.randomInRange(-24, 24));
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-48, 48), self.y + GameState.randomInRange(-48, 48));
          
        // Only with bonusActive is the player pulled up with the wreck and its state set: 3 while
        // the wreck climbs, and 2 once dy exceeds 99 and y is below -50, at which point the wreck
        // is released.
        if (GameLogic.bonusActive) {
          
          GameState.player.y--;
          
          if ((self.dy > 99) && (self.y < -50)) {
            GameState.player.state = 2;
          
            LevelLoader.releaseActor(self);
          } else {
            GameState.player.state = 3;
          }
          
        }
        break;
      
    }
    
  }
  
  /**
   * A boss with four states. State 0 arms pairs of children while it wanders. State 1 moves to x
   * 60, y 45, then drives two emitter children in turn. State 9 bounces under clamped gravity, and
   * state 10 lifts away and releases it. It moves from 0 to 1 when timer is 2 or less, from 1 to 9
   * when timer is 0 or less, and from 9 to 10 when health is gone.
   */
  public static void updateBoss(Sprite self) {
    
    switch (self.state) {
      
      case 0:
        
        if (self.timer > 2) {
          
          // Every spawnDelay + 1 ticks, one pair of children (0 and 1, up to 8 and 9) gets a
          // 20-tick burst and an immediate shot, with frame walking from 0 to 4.
          if (self.cooldown <= 0) {
          
            self.children[self.frame * 2].reloadTimer = 20;
            self.children[self.frame * 2].timer = -1;
            
            self.children[self.frame * 2 + 1].reloadTimer = 20;
            self.children[self.frame * 2 + 1].timer = -1;
            
            self.frame++;
            if (self.frame > 4) self.frame = 0;
            
            self.cooldown = self.spawnDelay;
            
          } else {
            
            self.cooldown--;
            
          }
          
          if (self.y > 45 && self.dy > 0) {
            self.dy *= -1;
          } else if (self.y < 22 && self.dy < 0) {
            self.dy *= -1;
          }
          
          if (self.x > 75 && self.dx > 0) {
            self.dx *= -1;
          } else if (self.x < 45 && self.dx < 0) {
            self.dx *= -1;
          }
          
          // Positions move by (d + 15) / 30 of a unit. With x 60, a dx of 14 leaves x at 60 and a
          // dx of 15 moves it to 61, so dx 1 on its own leaves x unchanged.
          self.x = (short) (((self.x * 30) + self.dx + 15) / 30);
          self.y = (short) (((self.y * 30) + self.dy + 15) / 30);
          
        } else {
          
          // Reaching timer 2 or less sets up the attack: spawnDelay 160 for emitter bursts,
          // cooldown 5, and counter 0, so state 1 starts by moving into position.
          self.spawnDelay = 160;
          self.cooldown = 5;
          self.frame = 0;
          
          self.dx = 1;
          self.dy = 1;
          self.counter = 0;
          
          self.state++;
          
        }
        break;
      
      case 1:  // attack state
        
        if (self.timer > 0) {
          
          // counter other than -1 means still travelling. y steps up to 45 and x steps toward 60,
          // one unit per tick, each zeroing its velocity on arrival. When both are zero, the boss
          // switches to attacking by setting counter to -1.
          if (self.counter != -1) {
            
            // move into position before attacking
            if (self.y < 45) {
              self.y++;
            } else {
              self.dy = 0;
            }
            
            if (self.x > 60) {
              self.x--;
            } else if (self.x < 60) {
              self.x++;
            } else {
              self.dx = 0;
            }
            
            if ((self.dx == 0) && (self.dy == 0)) {
              self.dx = 1;
              self.dy = 1;
              self.counter = -1;
            }
            
          } else {
          
            // When cooldown runs out, the other of children 10 and 11 is armed with frame 3,
            // counter 16, a spawnDelay burst and an immediate shot, and cooldown restarts at 192.
            // The first switch after state 0 picks 10, because frame was reset to 0.
            if (self.cooldown <= 0) {
              
              // switch between two missile emitters
              if (self.frame != 10) {
                self.frame = 10;
              } else {
                self.frame = 11;
              }
              
              self.children[self.frame].frame = 3;
              self.children[self.frame].counter = 16;
              self.children[self.frame].reloadTimer = self.spawnDelay;
              self.children[self.frame].timer = -1;
              
              self.cooldown = 192;
              
            } else {
            
              // update working missile emitter
              if (self.children[self.frame].direction < 4) {
                
                // While the emitter's direction is below 4, its counter advances each tick on top
                // of any step the emitter makes itself. On every tick where cooldown is a multiple
                // of 5, its burst is trimmed by one and a shot is re-armed.
                self.children[self.frame].counter++;
                
                if ((self.cooldown % 5) == 0) {
                  self.children[self.frame].reloadTimer--;
                  self.children[self.frame].timer = -1;
                }
                
              } else {
                
                // Otherwise cooldown halves before the decrement each tick, so 192 runs 95, 46,
                // 22, 10, 4, 1, -1. The next emitter is armed on the eighth tick instead of after
                // about 192.
                self.cooldown /= 2;
                
              }
              
              self.cooldown--;
              
            }
            
            // The attack sway uses fixed speeds: plus or minus 1 in y between 39 and 44, and plus
            // or minus 2 in x between 56 and 64.
            if (self.y > 44 && self.dy > 0) {
              self.dy = -1;
            } else if (self.y < 39 && self.dy < 0) {
              self.dy = 1;
            }
            
            if (self.x > 64 && self.dx > 0) {
              self.dx = -2;
            } else if (self.x < 56 && self.dx < 0) {
              self.dx = 2;
            }
            
            // With the player in state 1, the player's dx is subtracted before the /30 scaling.
            // With dx 2 and positive x, x rises by one only when player.dx is -13 or less, and
            // falls by one only when it is 18 or more.
            if (GameState.player.state == 1) {
              self.x = (short) (((self.x * 30) + self.dx - GameState.player.dx + 15) / 30);
            } else {
              self.x = (short) (((self.x * 30) + self.dx + 15) / 30);
            }
            
            self.y += self.dy;
            
          }
          
        } else {
          
          // timer reaching 0 ends the attack: the boss enters state 9 with firing set.
          self.dy = 0;
          
          self.state = 9;
          
          self.firing = true;
          
        }
        break;
      
      case 9:  // destruction state
        
        if (self.health > 0) {
          
          self.dy++;
          // Gravity adds 1 to dy, GameLogic.clampLimits entries 2 and 3 bound it, and the y step
          // is (dy + 1) / 3 of a unit: y 20 with dy 4 gives 65 / 3 = 21.
          self.dy = (short) GameState.clamp(self.dy, GameLogic.clampLimits[2], GameLogic.clampLimits[3]);
          
          self.y = (short) (((self.y * 3) + self.dy + 1) / 3);  // force object to fall slightly slower along Y axis
          
          // dy flips at y -7 and 45 only while it points outward, and x sways between 44 and 76 at
          // speed 1.
          if (self.y > 45 && self.dy > 0) {
            self.dy *= -1;
          } else if (self.y < -7 && self.dy < 0) {
            self.dy *= -1;
          }
          
          if (self.x > 76 && self.dx > 0) {
            self.dx = -1;
          } else if (self.x < 44 && self.dx < 0) {
            self.dx = 1;
          }
          
          self.x += self.dx;
          
        } else {
          
          self.dy = 0;
          
          self.state = 10;
          
          self.firing = false;
          
        }
        break;
      
      // Same lift-off as updatePatrol's state 10, but without the bonusActive check. dy grows by 2
      // per tick as a clock and the player is pulled up with state 3. Once dy exceeds 99 with y
      // below -50, the player gets state 2 and the boss is released.
      case 10:  // wrap up state
        
        self.y--;
        self.dy += 2;
        
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-24, 24), self.y + GameState.randomInRange(-24, 24));
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-48, 48), self.y + GameState.randomInRange(-48, 48));
        
        GameState.player.y--;
        
        if ((self.dy > 99) && (self.y < -50)) {
          GameState.player.state = 2;
          
          LevelLoader.releaseActor(self);
        } else {
          GameState.player.state = 3;
        }
        break;
      
    }
    
  }
  
  /**
   * A swooping body that bounces in x 40 to 80 and y 10 to 64 and, while rising, arms a varying
   * number of children. Once dead, state 10 lifts it away and sets player.state to 3 until y drops
   * below -61, then to 2. This method does not release it.
   */
  public static void updateSwoop(Sprite self) {
    
    switch (self.state) {
      
      case 0:
        
        if (self.health > 0) {
          
          // With the player in state 1, the step subtracts player.dx / 8, with the division done
          // before the subtraction, so dx 1 with player.dx 16 moves x by -1.
          if (GameState.player.state == 1) {
            self.x += self.dx - GameState.player.dx  / 8;
          } else {
            self.x += self.dx;
          }
          
          self.y += self.dy;
          
          // firing mirrors timer == 0 each tick.
          if (self.timer == 0) {
            self.firing = true;
          } else {
            self.firing = false;
          }
          
          // On rising ticks where y is a multiple of 11, children 0 to 6 - y / 18 get a 60-tick
          // burst, skipping any whose direction is 9 or more. y 22 arms six and y 44 arms five. y
          // from 0 to 17 arms seven, so children then needs at least seven entries.
          if ((self.dy < 0) && ((self.y % 11) == 0)) {
            for (int a=0; a<(7 - self.y / 18); a++) {
              if (self.children[a].direction < 9) {
                self.children[a].reloadTimer = 60;
                self.children[a].timer = -1;
              }
            }
          }
          
          if (self.y > 64 && self.dy > 0) {
            self.dy *= -1;
          } else if (self.y < 10 && self.dy < 0) {
            self.dy *= -1;
          }
          
          if (self.x > 80 && self.dx > 0) {
            self.dx *= -1;
          } else if (self.x < 40 && self.dx < 0) {
            self.dx *= -1;
          }
          
        } else {
          
          self.dy = 0;
          
          self.state = 10;
          
        }
        break;
      
      case 10:  // destroy state
        
        self.firing = false;
        
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-24, 24), self.y + GameState.randomInRange(-24, 24));
        LevelLoader.spawnExplosionIfNone(self.x + GameState.randomInRange(-48, 48), self.y + GameState.randomInRange(-48, 48));
        
        // The player is pulled up one unit per tick, and state 2 is given only once y is below
        // -61. The wreck's y drops by one per tick after the check.
        GameState.player.y--;
        if (self.y < -61) {
          GameState.player.state = 2;
        } else {
          GameState.player.state = 3;
        }
        
        self.y--;
        break;
      
    }
    
  }
  
}
