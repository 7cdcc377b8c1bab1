/*
 * Loads two MapData into an anonymous BaseMapScene whose callbacks do nothing. It checks that the
 * second load replaces the block list rather than adding to it, and that it removes a sprite entry
 * holding an empty list.
 */
package jjx.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;

import jjx.game.commn.Block;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the game loads one map alone, so a second map is loaded here into a bare scene. */
@RunWith(RobolectricTestRunner.class)
public class BaseMapSceneTest {
	@Test
	public void aSecondMapReplacesTheBlocksAndDropsASpriteWhoseFileStoppedShort() {
		// The overrides do nothing, so only loadMapData's own handling of blocks and sprites is
		// tested.
		BaseMapScene scene = new BaseMapScene() {
			public void onLayer(LoadEvent layer) {
			}

			public void onSprite(ObjectDef def) {
			}

			public String[] getSpriteNames() {
				return null;
			}
		};
		MapData first = new MapData();
		first.blocks.add(new Block());
		scene.loadMapData(first);
		// what loadSprites gives for a sprite file it cannot read
		scene.spriteTable.put("unreadable", new ArrayList());

		MapData second = new MapData();
		Block wall = new Block();
		second.blocks.add(wall);
		scene.loadMapData(second);
		// Only the second map's block remains; the first map's block is gone.
		assertEquals(Arrays.asList(wall), scene.blockList);
		assertFalse(scene.spriteTable.containsKey("unreadable"));
	}
}
