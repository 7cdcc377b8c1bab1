/*
 * Callback interface; implementers receive the clicked widget as a Command.
 */
package jjx.game.event;

/**
 * Hears the clicks of buttons and sliders; the command is the clicked widget.
 */
public interface ClickListener {
   void onCommand(Command c);
}
