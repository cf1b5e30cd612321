/** Images are decoded and views drawn as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package uk.co.obtanor;

import org.robolectric.annotation.GraphicsMode;
