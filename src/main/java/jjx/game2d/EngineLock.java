/*
 * The private constructor prevents instances; only EngineLock.class serves as a lock.
 */
package jjx.game2d;

/**
 * Its class object is the lock held while a frame runs or a touch is dispatched.
 */
public final class EngineLock {
	private EngineLock() {
	}
}
