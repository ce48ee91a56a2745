/* Stand-in for the AndEngine engine: a scene shown over another as its child scene. */
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	public MenuScene(Camera pCamera) {
	}
}
