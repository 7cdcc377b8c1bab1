/*
 * Callback receiving one integer value through onProgress.
 */
package jjx.game.event;

public interface IntListener {
   void onProgress(int value);
}
