/* Stand-in for the AndEngine engine: nothing is drawn, so this holds nothing. */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
