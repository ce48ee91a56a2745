/* Stand-in for the AndEngine engine: something updated every engine tick. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
