/*
 * A command event: its name string plus an attached data object.
 */
package jjx.game.event;

public interface Command {
   String getCommand();

   Command getData();
}
