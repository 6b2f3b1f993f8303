/*
 * Places map text labels so they do not overlap, and draws them through three shader nodes: one
 * for point labels, one for line labels and one for curve labels. Each addChild overload puts a
 * tile under its matching shader and adds it to m_cTiles. updateCollision queues a
 * CollisionUpdateThread that carries the viewport settings, plus a copy of the tile list when
 * tiles have changed. The thread starts at once if no pass is running and no result is waiting.
 * Otherwise draw starts it after rendering. When the worker sets m_hasCollisionUpdate, draw marks
 * the scene state ready and stamps m_updateTime, which starts the 500 ms fade that isFading
 * reports.
 */
package com.solviren.android.scene;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.solviren.android.geometry.AABB2;
import com.solviren.android.geometry.Point2;
import com.solviren.android.labels.Collidable;
import com.solviren.android.labels.ICollisionListener;
import com.solviren.android.labels.ICollisionTile;
import com.solviren.android.labels.OBBCollidable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MapLabeler extends GeometryNode {
        
         private static final String LOG_TAG = "mq.scene.MapLabeler";
         private List m_collidables;
         private boolean m_updateInProgress;
         private List m_cTiles;
         private static final int LABEL_FADE_DURATION = 500;
         private ShaderNode m_curveShader;
         private boolean m_hasCollisionUpdate;
         private boolean m_hasTileUpdate;
         private ShaderNode m_linearShader;
         private ShaderNode m_pointShader;
         private CollisionUpdateThread m_readyThread;
         private CameraNode m_camera;
         private ICollisionListener m_listener;
         private long m_updateTime;

         public MapLabeler(CameraNode camera, ShaderNode point, ShaderNode linear, ShaderNode curve)
         {
            m_camera = camera;
            m_pointShader = point;
            m_linearShader = linear;
            m_curveShader = curve;
            // Starting one fade length in the past means isFading(t) is true only for t <= 0, so
            // no fade is reported before the first collision result.
            m_updateTime = -LABEL_FADE_DURATION;
            m_hasTileUpdate = false;
            m_hasCollisionUpdate = false;
            m_updateInProgress = false;
            m_cTiles = new ArrayList(15);
            m_collidables = new ArrayList();
            // The three shader nodes become this node's children, and draw renders them; each tile
            // goes under one of them rather than under this node.
            addChild(m_linearShader);
            addChild(m_pointShader);
            addChild(m_curveShader);
         }

         public void addChild(CurveTextPrimitives tile)
         {
           m_curveShader.addChild(tile);
           m_cTiles.add(tile);
           // The flag makes the next updateCollision hand the worker a fresh copy of m_cTiles, so
           // the new tile's labels are gathered.
           m_hasTileUpdate = true;
         }

         public void addChild(LineTextPrimitives tile)
         {
           m_linearShader.addChild(tile);
           m_cTiles.add(tile);
           m_hasTileUpdate = true;
         }

         public void addChild(PointTextPrimitives tile)
         {
           m_pointShader.addChild(tile);
           m_cTiles.add(tile);
           m_hasTileUpdate = true;
         }

         public void bindListener(ICollisionListener listener)
         {
           m_listener = listener;
         }

         public void draw(SceneState state)
         {
           if (state.m_drawImageOnly) {
                 return;
           }
           state.m_fadeDuration = LABEL_FADE_DURATION;
           // A finished worker pass is consumed here, on the draw side. Clearing the flag is also
           // what lets the queued worker start at the bottom of draw.
           if (m_hasCollisionUpdate) {
              state.m_labelUpdateReady = true;
              m_updateTime = SystemClock.elapsedRealtime();
              m_hasCollisionUpdate = false;
           }
           GLES20.glDisable(GLES20.GL_STENCIL_TEST);
           GLES20.glEnable(GLES20.GL_BLEND);
           // Standard alpha blending, so labels with partial alpha composite over the map while
           // they fade.
           GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

           Iterator children = m_children.iterator();
           while (children.hasNext()) {
              SceneNode child = (SceneNode)children.next();
              child.draw(state);
           }
           GLES20.glDisable(GLES20.GL_BLEND);
           // Starts a worker that was queued while an earlier pass was running or its result was
           // still waiting to be drawn.
           if ((m_readyThread != null) && (!m_updateInProgress) && (!m_hasCollisionUpdate)) {
              startReadyThread();
           }
         }

         protected String getLogTag()
         {
           return "mq.scene.MapLabeler";
         }

         public long getUpdateTime()
         {
           return m_updateTime;
         }

         public boolean isFading(long currentTime)
         {
           // Example: with m_updateTime 10000, a time of 10400 gives 400 <= 500 and returns true,
           // while 10600 gives 600 and returns false.
           return currentTime - m_updateTime <= LABEL_FADE_DURATION;
         }

         public void removeChildren()
         {
           m_pointShader.removeChildren();
           m_linearShader.removeChildren();
           m_curveShader.removeChildren();
           m_cTiles.clear();
           // The next updateCollision then passes an empty, non-null snapshot, so the worker
           // clears m_collidables and places nothing.
           m_hasTileUpdate = true;
         }

         private void startReadyThread()
         {
           CollisionUpdateThread temp = m_readyThread;
           // The in-progress flag is set before start so that draw and updateCollision cannot
           // launch a second worker. Clearing the slot lets later updates queue a new one. The
           // worker resets the flag at the end of run.
           m_updateInProgress = true;
           m_readyThread = null;
           temp.start();
         }

         public void updateCollision(int viewportW, int viewportH, float textScaling, float userPreference, ViewVolume worldTransform)
         {

           if (m_hasTileUpdate) {
              // The worker gets a copy because addChild and removeChildren change m_cTiles while
              // the worker may be going through it.
              List cTiles = new ArrayList(m_cTiles.size());
              cTiles.addAll(m_cTiles);
              m_readyThread = new CollisionUpdateThread(viewportW, viewportH, textScaling, userPreference, worldTransform, m_listener, cTiles);
              m_hasTileUpdate = false;
           }
           else
           {
              // With no tile change, a snapshot still queued is kept; otherwise the worker reuses
              // m_collidables from the previous pass.
              List pending = (m_readyThread != null) ? m_readyThread.m_tileUpdate : null;
              m_readyThread = new CollisionUpdateThread(viewportW, viewportH, textScaling, userPreference, worldTransform, m_listener, pending);
           }

           // Only one pass runs at a time, and a finished result must be drawn first; otherwise
           // the thread stays queued and draw starts it.
           if ((!m_updateInProgress) && (!m_hasCollisionUpdate)) {
              startReadyThread();
           }
         }

         class CollidablePriorityComparator
            implements Comparator
         {
            CollidablePriorityComparator()
            {
            }

            /**
             * Sorts by ascending priority; for equal priority, a label whose status is true comes
             * first. Example: priorities 2 and 5 give -3, so 2 goes first. Equal priorities where
             * only o1 has status true give -1. Labels earlier in the order are tested first and so
             * win collisions.
             */
            public int compare(Collidable o1, Collidable o2)
            {
              if (o1.getPriority() == o2.getPriority())
              {
                if (o1.getStatus() == o2.getStatus()) {
                    return 0;
                }
                return o1.getStatus() ?-1:1;
              }
              return o1.getPriority() - o2.getPriority();
            }

            @Override
            public int compare(Object o1, Object o2)
            {
              return compare((Collidable) o1, (Collidable) o2);
            }
         }

       public class CollisionUpdateThread extends Thread
       {
          private ICollisionListener m_listener;
          private List m_placed;
          private float m_viewScale;
          private float m_userTextScale;
          private ViewVolume m_viewVolume;
          private List m_tileUpdate;
          private AABB2 m_viewBounds;

          public CollisionUpdateThread(int viewportWidth, int viewportHeight, float textScaling, float userPreference, ViewVolume worldTransform, ICollisionListener listener)
          {
              m_viewVolume = worldTransform;
              // Text scale passed to each label, for example textScaling 1.5 times userPreference
              // 2 gives 3.0.
              m_viewScale = (textScaling * userPreference);
              m_userTextScale = userPreference;
              // The viewport rectangle from (0,0) to (width, height); labels that do not intersect
              // it are rejected.
              m_viewBounds = new AABB2(0.0F, 0.0F, viewportWidth, viewportHeight);
              m_placed = new ArrayList();
              m_listener = listener;
          }

          public CollisionUpdateThread(int viewportWidth, int viewportHeight, float textScaling, float userPreference, ViewVolume worldTransform, ICollisionListener listener, List collidables){
              this(viewportWidth, viewportHeight, textScaling, userPreference, worldTransform, listener);
              // A null list means the worker reuses m_collidables from the previous pass and only
              // re-tests placement.
              m_tileUpdate = collidables;
          }
          
          /**
           * Walks the sorted list backwards and groups it into runs of equal priority.
           * priorityStart holds the highest index of the current run, and the first OBB label seen
           * in each run is only recorded. For every later OBB with a non-zero unique key, it scans
           * the higher entries of the same run. The first one with the same key whose center
           * differs by more than 10 in x or in y is removed, for example centers (0,0) and (25,3).
           * Centers (0,0) and (4,6) are both kept. Returns the number removed.
           */
          private int cullRepeatLabels()
          {
              int priorityStart = m_collidables.size()-1;
              int priorityEnd = priorityStart;
              int currentPriority = -1;
              int removed = 0;
              for (int i = priorityEnd;i>=0;i--) {
                Collidable c = (Collidable) m_collidables.get(i);
                if (!(c instanceof OBBCollidable)) {
                    continue;
                }
                OBBCollidable obb = (OBBCollidable) c;
                if (obb.getPriority() != currentPriority) {
                    currentPriority = obb.getPriority();
                    priorityStart = i;
                    continue;
                }
                int k = obb.getUniqueKey();
                Point2 currentPosition = obb.getWorldBox().m_center;
                for (int j = i+1; j<=priorityStart;j++) {
                    Collidable temp = (Collidable)m_collidables.get(j);
                    if (!(temp instanceof OBBCollidable)) {
                        continue;
                    }
                    OBBCollidable top = (OBBCollidable)temp;
                    // A unique key of 0 never matches, so those labels are never culled.
                    if (k != 0 && k == top.getUniqueKey()) {
                        Point2 topPosition = top.getWorldBox().m_center;
                        if (Math.abs(currentPosition.x-topPosition.x) > 10 || Math.abs(currentPosition.y - topPosition.y) > 10) {
                            // count the deletion, and update our loop end index
                            m_collidables.remove(j);
                            priorityStart--;
                            removed++;
                            break;
                        }
                    }
                }
              }
              return removed;
          }

          private boolean test(Collidable label)
          {
            // The label has to be projected with the current camera and scales before its bounds
            // are tested against the viewport or other labels.
            label.updateCamera(m_camera, m_viewScale, m_userTextScale);
            if (label.boundsIntersect(m_viewBounds)) {
              Iterator placed = m_placed.iterator();
              while (placed.hasNext()) {
                Collidable p = (Collidable)placed.next();
                if (label.doesCollide(p)) {
                  return false;
                }
              }
              // An accepted label blocks every label tested after it in this pass.
              m_placed.add(label);
              return true;
            }
            return false;
          }

          public void run()
          {
              SystemClock.elapsedRealtime();
              // The collidables are rebuilt only when a tile snapshot was given; they are gathered
              // for this pass's view volume and sorted so that priority order decides placement.
              if (m_tileUpdate != null) {
                  m_collidables.clear();
                  Iterator tiles = m_tileUpdate.iterator();
                  while (tiles.hasNext()) {
                     ICollisionTile tile = (ICollisionTile)tiles.next();
                     m_collidables.addAll(tile.getCollidables(m_viewVolume));
                  }
                  Collections.sort(m_collidables, new CollidablePriorityComparator());
              }
              cullRepeatLabels();
              boolean update = false;
              Iterator collidables = m_collidables.iterator();
              while (collidables.hasNext()) {
                Collidable r = (Collidable)collidables.next();
                r.setStatus(test(r));
                // The listener is notified only if at least one label reports a changed status.
                update = (update) || (r.hasStatusUpdate());
              }

              // The flag is combined with OR so that an earlier result not yet drawn is not lost.
              m_hasCollisionUpdate = m_hasCollisionUpdate || update;

              m_updateInProgress = false;

              // The listener is still notified when another worker is queued, even without status
              // changes, so a redraw can start that worker.
              if ((!m_hasCollisionUpdate) && (m_readyThread == null)) {
                 return;
              }

              if (m_listener != null) {
                m_listener.onCollisionUpdate();
              }
          }
    }
}
