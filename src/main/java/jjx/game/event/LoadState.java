/*
 * Singleton with one volatile flag, so a value written on one thread is seen by others; the class
 * exposes only a setter.
 */
package jjx.game.event;

/**
 * Whether the last map load finished: loadMap clears it, loadMapData sets it at the end.
 */
public final class LoadState {
   private static final LoadState instance = new LoadState();
   private volatile boolean ready;

   public static LoadState getInstance() {
      return instance;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }
}
