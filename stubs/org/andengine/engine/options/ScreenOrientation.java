/* Stand-in for the AndEngine engine: screen orientation choice. */
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
